/*
 * Fetches the cities that offer the physical-exam service. A map holding physicalServiceSign set
 * to true is serialized and posted. The reply is deserialized asynchronously through
 * dataParser.asyncParseObject, and the listener receives either the city list or an exception.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.physicalexam.business.response.OnGetCitiesListener;
import com.hk1949.gdp.physicalexam.data.net.LocationUrl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationRequester extends BusinessRequester {

    public String searchPhysicalCity(final OnGetCitiesListener onGetCitiesListener){
        String url = LocationUrl.searchCity();

        Map<String, Object> request = new HashMap<>();
        // This flag is the only criterion sent; the body is the serialized form of this map.
        request.put("physicalServiceSign", true);
        String data = dataParser.toDataStr(request);

        return asyncBusinessRequester.postViaHttp(
                url,
                data,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String business) {
                        // The anonymous subclass of GenericTypeWrapper keeps the full nested
                        // generic type. That lets the parser build a GenericBusinessResponse whose
                        // data is a List of City, not untyped values.
                        Type listType = new GenericTypeWrapper<GenericBusinessResponse<List<City>>>(){}.getType();
                        dataParser.asyncParseObject(business, listType, new OnAsyncDeserializeListener() {
                            @Override
                            public void onAsyncDeserializeSuccess(Object data) {
                                // The cast is unchecked; it matches because the parser was given
                                // listType above.
                                GenericBusinessResponse<List<City>> response =
                                        (GenericBusinessResponse<List<City>>) data;
                                // A null parse result is reported as a failure with a fixed
                                // parse-failure message. A successful response with no data yields
                                // an empty list, so the success callback never receives null.
                                if(response != null && response.success()){
                                    List<City> list =
                                            response.getData() == null ? new ArrayList<City>() : response.getData();
                                    onGetCitiesListener.onGetCitiesSuccess(list);
                                }else {
                                    onGetCitiesListener.onGetCitiesFail(
                                            getErrorException(response == null ? "解析失败" : response.getMessage()));
                                }
                            }
                        });
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetCitiesListener.onGetCitiesFail(e);
                    }
                }
        );
    }
}
