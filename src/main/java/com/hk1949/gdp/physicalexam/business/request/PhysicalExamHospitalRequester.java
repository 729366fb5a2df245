/*
 * Queries the hospitals that have opened the physical-exam service, optionally narrowed to a
 * province and city. The request map is serialized and posted to the all-hospitals URL. The reply
 * is deserialized asynchronously into a GenericBusinessResponse holding a list of Hospital, and
 * the listener receives either that list or an exception.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.global.data.net.HospitalUrl;
import com.hk1949.gdp.physicalexam.business.response.OnGetHospitalListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhysicalExamHospitalRequester extends BusinessRequester {

    public String queryOpenedServiceHospital(String city, City cityBean, final OnGetHospitalListener onGetHospitalListener) {
        Map<String, Object> request = new HashMap<>();
        // With no City object only the service flag is sent, so the body carries no province code
        // or city code.
        if(cityBean != null){
            //城市组成的对象
            request.put("provinceCode", cityBean.getProvince());
            request.put("cityCode", cityBean.getCityCode());
        }

        request.put("physicalServiceSign", true);

        String data = dataParser.toDataStr(request);
        return asyncBusinessRequester.postViaHttp(
                HospitalUrl.getAllHospital(),
                data,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String business) {
                        // The anonymous wrapper subclass carries the full nested generic type to
                        // the parser; a plain class literal would lose the Hospital element type
                        // through erasure.
                        Type listType = new GenericTypeWrapper<GenericBusinessResponse<List<Hospital>>>() {
                        }.getType();
                        dataParser.asyncParseObject(business, listType, new OnAsyncDeserializeListener() {
                            @Override
                            public void onAsyncDeserializeSuccess(Object data) {
                                GenericBusinessResponse<List<Hospital>> businessResponse =
                                        (GenericBusinessResponse<List<Hospital>>) data;
                                // A null parse result and a server refusal both end in
                                // onGetHospitalFail, and the null case gets a fixed parse-failure
                                // message.
                                if (businessResponse != null && businessResponse.success()) {
                                    List<Hospital> hospitalList = businessResponse.getData();

                                    // Null data becomes an empty list, so the success callback
                                    // never receives null.
                                    hospitalList =
                                            hospitalList == null ? new ArrayList<Hospital>() : hospitalList;

                                    onGetHospitalListener.onGetHospitalSuccess(
                                            hospitalList);
                                } else {
                                    onGetHospitalListener.onGetHospitalFail(
                                            getErrorException(businessResponse == null ? "解析失败" : businessResponse.getMessage()));
                                }
                            }
                        });
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        // Network-level errors pass straight through to the listener.
                        onGetHospitalListener.onGetHospitalFail(e);
                    }
                }
        );
    }
}
