/*
 * Builds JSON request bodies for login and for doctor lookup and posts them through the inherited
 * asyncBusinessRequester. The response is then turned into listener callbacks. Each public method
 * returns whatever string postViaHttp returns. Login responses are parsed synchronously into a
 * BusinessResponse envelope whose data holds the Person. The doctor list is parsed on an AsyncTask
 * into a generic paged response. Network failures go straight to the listener's failure method.
 */
package com.hk1949.gdp.account.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.account.business.response.OnLoginListener;
import com.hk1949.gdp.account.data.net.PersonUrl;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.business.response.OnGetDoctorsListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.Pager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonRequester extends BusinessRequester {

    public String login(final String phone, final String password,
                        final OnLoginListener onLoginListener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("mobilephone", phone);
        reqMap.put("password", password);
        String body = dataParser.toDataStr(reqMap);
        return asyncBusinessRequester.postViaHttp(PersonUrl.login(), body, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String responseBody) {
                BusinessResponse businessResponse = dataParser.parseObject(responseBody,
                                BusinessResponse.class);
                // Success is judged by the envelope's own flag. On success its data string is
                // parsed a second time as a Person, and the token comes from the same envelope,
                // while the middle callback argument is always null.
                if(businessResponse.success()) {
                    Person person = dataParser.parseObject(businessResponse.getData(), Person.class);
                    onLoginListener.onLoginSuccess(person,null,businessResponse.getToken());
                } else {
                    // The server's message is wrapped into an exception by the inherited
                    // getErrorException.
                    onLoginListener.onLoginFail(getErrorException(businessResponse.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onLoginListener.onLoginFail(e);
            }
        });
    }

    public String loginByVerifyCode(String mobilePhone, String verifyCode,
                                    final OnLoginListener onLoginListener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("mobilephone", mobilePhone);
        reqMap.put("code", verifyCode);
        reqMap.put("sourceData", 3);
        String body = dataParser.toDataStr(reqMap);
        // Uses the V2 verify-code login URL. The response is handled the same way as in login.
        return asyncBusinessRequester.postViaHttp(PersonUrl.loginByVerifyCodeV2(), body,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseBody) {
                        BusinessResponse businessResponse = dataParser.parseObject(responseBody, BusinessResponse.class);
                        if(businessResponse.success()) {
                            Person person = dataParser.parseObject(businessResponse.getData(), Person.class);
                            onLoginListener.onLoginSuccess(person,null,businessResponse.getToken());
                        } else {
                            onLoginListener.onLoginFail(getErrorException(businessResponse.getMessage()));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onLoginListener.onLoginFail(e);
                    }
                });
    }

    private String getDoctors(String personId, String idCardNo, List<Integer> statusList,
                              final OnGetDoctorsListener onGetDoctorsListener) {
        Map<String, Object> req = new HashMap<>();
        // Asks for page 1 with a page size of Integer.MAX_VALUE, so every matching doctor comes
        // back in a single page.
        req.put("pageNo", 1);
        req.put("pageCount", Integer.MAX_VALUE);
        // The ID-card number goes into the body as personIdNo, while personId is placed in the
        // URL.
        req.put("personIdNo", idCardNo);
        req.put("statusList", statusList);
        String body = dataParser.toDataStr(req);
        return asyncBusinessRequester.postViaHttp(PersonUrl.getDoctors(personId), body,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseBody) {
                        // The anonymous GenericTypeWrapper subclass supplies the full nested
                        // generic Type. JsonDataParser writes that Type into a TypeReference and
                        // parses off the UI thread.
                        dataParser.asyncParseObject(responseBody,
                                new GenericTypeWrapper<GenericBusinessResponse<Pager<DoctorBean>>>() {
                                }.getType(),
                                new OnAsyncDeserializeListener() {
                                    @Override
                                    public void onAsyncDeserializeSuccess(Object object) {
                                        GenericBusinessResponse<Pager<DoctorBean>> businessResponse
                                                = (GenericBusinessResponse<Pager<DoctorBean>>) object;
                                        // A null object means the background parse threw, and it
                                        // is reported with the fixed "解析失败" text. A parsed but
                                        // unsuccessful response is reported with the server's
                                        // message instead.
                                        if(businessResponse != null && businessResponse.success()) {
                                            List<DoctorBean> doctorList =  businessResponse.getData().getObjectList();
                                            // A missing object list is replaced with an empty one,
                                            // so the success callback never receives null.
                                            if(doctorList == null) {
                                                doctorList = new ArrayList<>();
                                            }
                                            onGetDoctorsListener.onGetDoctorsSuccess(doctorList);
                                        } else {
                                            onGetDoctorsListener.onGetDoctorsFail(
                                                    getErrorException(businessResponse == null ? "解析失败" : businessResponse.getMessage()));
                                        }

                                    }
                                });
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetDoctorsListener.onGetDoctorsFail(e);
                    }
                });
    }

    /**
     * Requests only doctors whose status is 5 or 6, through the shared single-page query.
     */
    public String getOutServiceDoctors(String personId, String idCardNo, OnGetDoctorsListener onGetDoctorsListener) {
        List<Integer> statusList = new ArrayList<>();
        statusList.add(5);
        statusList.add(6);
        return getDoctors(personId, idCardNo, statusList, onGetDoctorsListener);
    }
}
