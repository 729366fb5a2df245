/*
 * Finds exam reports not yet attached to the user, using a phone number and verification code, and
 * attaches chosen ones. Unlike the BusinessResponse-based requesters, both replies are judged by
 * reading the top-level result field and comparing it with the string success. Data is read out as
 * a JSON string and parsed again, and errors use the message field.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.physicalexam.business.response.OnBindReportListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetUnBindReportListener;
import com.hk1949.gdp.physicalexam.data.model.ReportBinder;
import com.hk1949.gdp.physicalexam.data.model.UnBindExamReport;
import com.hk1949.gdp.physicalexam.data.net.HaPhysicalVisitUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnBindReportRequester extends BusinessRequester {

    public String queryUnAttachReports(String userId, String mobilephone, String code
            , final OnGetUnBindReportListener onGetUnBindReportListener) {
        // The code argument is posted under verifyCode with the phone under mobilephone; the user
        // id goes in the URL.
        Map<String, Object> map = new HashMap<>();
        map.put("mobilephone", mobilephone);
        map.put("verifyCode", code);
        String data = dataParser.toDataStr(map);
        return asyncBusinessRequester.postViaHttp(HaPhysicalVisitUrl.queryUnAttachReports(userId), data
                , new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        // Calling equals on the literal keeps a missing or null result field on
                        // the failure branch instead of throwing.
                        if ("success".equals(dataParser.getValue(result, "result", String.class))) {
                            String objectList = dataParser.getValue(result, "data", String.class);
                            List<UnBindExamReport> list = dataParser.parseList(objectList, UnBindExamReport.class);
                            // The parsed list is passed on as is, with no empty or null
                            // substitution.
                            onGetUnBindReportListener.onGetUnAttachReportSuccess(list);
                        } else {
                            // Failure text comes from the top-level message field, not from an
                            // error field as in ReportRequester.
                            onGetUnBindReportListener.onGetUnAttachReportFail(getErrorException(
                                    dataParser.getValue(result, "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetUnBindReportListener.onGetUnAttachReportFail(e);
                    }
                });
    }

    public String bindReports(String userId, List<ReportBinder> binders, OnBindReportListener onBindReportListener) {
        // The binder list itself is the body, serialized as a JSON array rather than wrapped in a
        // map.
        String data = dataParser.toDataStr(binders);
        return asyncBusinessRequester.postViaHttp(HaPhysicalVisitUrl.attachHospitalReports(userId)
                , data, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        if ("success".equals(dataParser.getValue(result, "result", String.class))) {
                            String dataList = dataParser.getValue(result, "data", String.class);
                            // On success the data array is parsed as Person records and handed to
                            // the listener.
                            List<Person> persons = dataParser.parseList(dataList, Person.class);
                            onBindReportListener.onBindReportSuccess(persons);
                        } else {
                            onBindReportListener.onBindReportFail(getErrorException(
                                    dataParser.getValue(result, "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        // Transport failures reach the same bind fail callback as server refusals.
                        onBindReportListener.onBindReportFail(e);
                    }
                });
    }
}
