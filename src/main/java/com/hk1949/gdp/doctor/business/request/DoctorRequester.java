/*
 * Fetches one doctor from the server and hands the result to an OnGetDoctorListener. The URL built
 * by DoctorUrl is posted through asyncBusinessRequester; a success is then parsed asynchronously
 * into a GenericBusinessResponse<DoctorBean> by dataParser. Both request and parse failures end in
 * onGetDoctorFail, so the listener receives exactly one of its two callbacks per path shown.
 */
package com.hk1949.gdp.doctor.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.doctor.business.response.OnGetDoctorListener;
import com.hk1949.gdp.doctor.data.net.DoctorUrl;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;

public class DoctorRequester extends BusinessRequester {
    /**
     * Returns whatever postViaHttp returns for this request.
     */
    public String getDoctorById(String token, String doctorId, final OnGetDoctorListener onGetDoctorListener){
        String url = DoctorUrl.getDoctorById(token, doctorId);
        return asyncBusinessRequester.postViaHttp(url, null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String responseJson) {
                // The anonymous GenericTypeWrapper subclass keeps the full generic type, so the
                // parser can build the wrapped DoctorBean and not just a raw response.
                dataParser.asyncParseObject(responseJson,  new GenericTypeWrapper<GenericBusinessResponse<DoctorBean>>(){}.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object object) {
                        GenericBusinessResponse<DoctorBean> doctorResponse = (GenericBusinessResponse<DoctorBean>) object;
                        // A null parse result and a response the server marks as not successful
                        // are both reported as failures.
                        if (doctorResponse != null && doctorResponse.success()) {
                            onGetDoctorListener.onGetDoctorSuccess(doctorResponse.getData());
                        } else {
                            // A null response gets the fixed message "解析失败"; otherwise the
                            // server's own message becomes the exception text.
                            onGetDoctorListener.onGetDoctorFail(getErrorException(doctorResponse == null ? "解析失败" : doctorResponse.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                // Transport or business errors are passed on unchanged.
                onGetDoctorListener.onGetDoctorFail(e);
            }
        });
    }
}
