/*
 * Looks up family members by ID with an asynchronous HTTP POST and reports a list of Person or an
 * exception through the listener. The returned string is whatever postViaHttp returns for this
 * request.
 */
package com.hk1949.gdp.global.business.request;

import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.business.response.OnGetMemeberListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.global.data.net.MemberUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家庭成员相关请求
 */
public class MemberRequester extends BusinessRequester {

    /**
     * 查询家庭成员信息
     *
     * @param version             接口版本
     * @param personIdNo          被查询的成员ID
     * @param token               token
     * @param onGetMemberListener 请求回调
     */
    public String queryFamilyMemberById(
            int version,
            int personIdNo,
            String token,
            final OnGetMemeberListener onGetMemberListener) {
        // The ID is sent as a string inside a map that dataParser serializes into the request
        // body.
        Map<String, String> args = new HashMap<>();
        args.put("personIdNo", personIdNo + "");

        String dataStr = dataParser.toDataStr(args);

        return asyncBusinessRequester.postViaHttp(
                MemberUrl.queryFamilyMember(version, token),
                dataStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        // Parsed first into a BusinessResponse envelope; only on success is its
                        // data parsed as a Person list, and a null list becomes empty so the
                        // listener never receives null.
                        BusinessResponse businessResponse = dataParser.parseObject(response, BusinessResponse.class);
                        if (businessResponse.success()) {
                            List<Person> personList = dataParser.parseList(businessResponse.getData(), Person.class);
                            personList = personList == null ? new ArrayList<Person>() : personList;
                            onGetMemberListener.onGetMemeberSuccess(personList);
                        } else {
                            // On a business failure the message comes from the raw response's
                            // "error" field, not from the envelope.
                            onGetMemberListener.onGetMemeberFail(
                                    getErrorException(dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception exception) {
                        // Transport or request failures reach the listener unchanged.
                        onGetMemberListener.onGetMemeberFail(exception);
                    }
                });
    }

}
