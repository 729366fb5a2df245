/*
 * Looks up schools either by related hospital ids or by county; both public methods go through one
 * private querySchool that posts the filter to the school URL. The reply is deserialized
 * asynchronously into a GenericBusinessResponse holding a List of School. The caller's
 * OnGetSchoolListener is told the result from that deserialization callback rather than directly
 * from the HTTP callback.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.physicalexam.business.response.OnGetSchoolListener;
import com.hk1949.gdp.physicalexam.data.model.School;
import com.hk1949.gdp.physicalexam.data.net.SchoolUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolRequester extends BusinessRequester {
    /**
     * 通过医院查询学校
     *
     * @param onGetSchoolListener
     * @param hospitalIds
     * @return
     */
    public String querySchoolByHospital(List<Integer> hospitalIds,
                                        OnGetSchoolListener onGetSchoolListener) {
        // Only the hospital filter is set; county is passed as null.
        return querySchool(hospitalIds, null, onGetSchoolListener);
    }

    /**
     * 根据区县查询学校
     *
     * @param onGetSchoolListener
     * @param county
     * @return
     */
    public String querySchoolByCounty(String county, OnGetSchoolListener onGetSchoolListener) {
        // Only the county filter is set; the hospital id list is passed as null.
        return querySchool(null, county, onGetSchoolListener);
    }

    private String querySchool(List<Integer> hospitalIds, String county,
                               final OnGetSchoolListener onGetSchoolListener) {
        // Both keys are always put in the map, the unused one with a null value; how that null is
        // written out is up to dataParser.
        Map<String, Object> map = new HashMap<>();
        map.put("county", county);
        map.put("relateHospitalIds", hospitalIds);
        String data = dataParser.toDataStr(map);
        return asyncBusinessRequester.postViaHttp(SchoolUrl.getSchools(), data
                , new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        // The anonymous GenericTypeWrapper subclass carries the full generic type,
                        // including List of School, to the deserializer, which a plain class
                        // literal could not do because of erasure.
                        dataParser.asyncParseObject(result,
                                new GenericTypeWrapper<GenericBusinessResponse<List<School>>>() {
                                }.getType(), new OnAsyncDeserializeListener() {
                                    @Override
                                    public void onAsyncDeserializeSuccess(Object object) {
                                        // This cast is unchecked and relies on the type token
                                        // passed to asyncParseObject above.
                                        GenericBusinessResponse<List<School>> response
                                                = (GenericBusinessResponse<List<School>>) object;
                                        if (response != null && response.success()) {
                                            // Null data is turned into an empty ArrayList, so a
                                            // successful reply always delivers a list.
                                            List<School> schools = response.getData() == null
                                                    ? new ArrayList<School>() : response.getData();
                                            onGetSchoolListener.onGetSchoolSuccess(schools);
                                        } else {
                                            // A null response gets a fixed fallback text passed to
                                            // getErrorException; otherwise the server's own
                                            // message is used.
                                            onGetSchoolListener.onGetSchoolFail(
                                                    getErrorException(response == null ? "解析失败" : response.getMessage()));
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetSchoolListener.onGetSchoolFail(e);
                    }
                });
    }
}
