/*
 * Fetches physical-exam item data from the server in three asynchronous calls: the item classes,
 * the items under one class code, and a paged search of items. Each method hands a URL and an
 * optional JSON body to the inherited asyncBusinessRequester and returns its result at once, while
 * the outcome arrives later through the caller's listener. When a reply comes, the inherited
 * dataParser reads a BusinessResponse envelope and parses its data payload into a list. Each reply
 * ends in exactly one success or fail call on that listener.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.physicalexam.business.response.OnGetClassesListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetExamByIconListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetItemListListener;
import com.hk1949.gdp.physicalexam.data.model.CatesExamCode;
import com.hk1949.gdp.physicalexam.data.model.ExamProjectCategory;
import com.hk1949.gdp.physicalexam.data.net.PhysicalItemUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhysicalItemRequester extends BusinessRequester {
    /**
     * Posts with no body, since the URL alone selects the query; the string returned is
     * postViaHttp's result unchanged, and the categories reach the caller only through the
     * listener.
     */
    public String queryItemClasses(final OnGetClassesListener onGetClassesListener) {
        return asyncBusinessRequester.postViaHttp(PhysicalItemUrl.queryClasses(), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse responseData = null;
                responseData = dataParser.parseObject(response, BusinessResponse.class);
                // A reply the server refused lands in the else branch, where the message is read
                // from the "error" key of the raw response, not from the parsed envelope.
                if (responseData.success()) {
                    String data = responseData.getData();
                    List<ExamProjectCategory> categorys = null;
                    categorys = dataParser.parseList(
                            data,
                            ExamProjectCategory.class);
                    // parseList may yield null for a missing or empty payload; putting an empty
                    // list in its place means the success callback never passes null, so callers
                    // can iterate without a check.
                    if (categorys == null) {
                        categorys = new ArrayList<ExamProjectCategory>();
                    }
                    onGetClassesListener.onGetClassesSuccess(categorys);
                } else {
                    String msg = dataParser.getValue(response, "error", String.class);
                    Exception e = getErrorException(msg);
                    onGetClassesListener.onGetClassesFail(e);
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                // Transport-level failures skip parsing entirely and are forwarded as they are.
                onGetClassesListener.onGetClassesFail(e);
            }
        });
    }

    /**
     * Same flow as queryItemClasses, except that classesCode goes into the URL built by
     * PhysicalItemUrl and the payload is a bare array of CatesExamCode.
     */
    public String queryItemList(final String classesCode, final OnGetItemListListener onGetItemListListener) {
        return asyncBusinessRequester.postViaHttp(PhysicalItemUrl.queryPhysicalItem(classesCode), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse responseData = null;
                responseData = dataParser.parseObject(response, BusinessResponse.class);
                if (responseData.success()) {
                    String data = responseData.getData();
                    List<CatesExamCode> commonExamCodes = null;
                    commonExamCodes = dataParser.parseList(
                            data,
                            CatesExamCode.class);
                    if (commonExamCodes == null) {
                        commonExamCodes = new ArrayList<CatesExamCode>();
                    }
                    onGetItemListListener.onGetItemListSuccess(commonExamCodes);
                } else {
                    String msg = dataParser.getValue(response, "error", String.class);
                    Exception e = getErrorException(msg);
                    onGetItemListListener.onGetItemListFail(e);
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetItemListListener.onGetItemListFail(e);
            }
        });
    }

    /**
     * Only pageNo, pageCount and the search name are read from commonExamCode, and no other field
     * is sent; the two numbers become strings through concatenation, so page 2 is sent as "2".
     */
    public String queryExamByCon(CatesExamCode commonExamCode, final OnGetExamByIconListener onGetExamByIconListener) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("pageNo", "" + commonExamCode.getPageNo());
        paramMap.put("pageCount", "" + commonExamCode.getPageCount());
        paramMap.put("search", commonExamCode.getSearchName());
        // toDataStr turns the map into the JSON body, for example
        // {"pageNo":"1","pageCount":"20","search":"blood"}.
        String jsonParam = dataParser.toDataStr(paramMap);
        return asyncBusinessRequester.postViaHttp(PhysicalItemUrl.queryExamByCon(), jsonParam, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse responseData = null;
                responseData = dataParser.parseObject(response, BusinessResponse.class);
                if (responseData.success()) {
                    String data = responseData.getData();
                    // Unlike the other two calls, this payload wraps the list, so the objectList
                    // field is pulled out before the items are parsed.
                    String objectList = dataParser.getValue(data, "objectList", String.class);
                    List<CatesExamCode> commonExamCodes = null;
                    commonExamCodes = dataParser.parseList(
                            objectList,
                            CatesExamCode.class);
                    if (commonExamCodes == null) {
                        commonExamCodes = new ArrayList<CatesExamCode>();
                    }
                    onGetExamByIconListener.onGetExamByIconSuccess(commonExamCodes);
                } else {
                    String msg = dataParser.getValue(response, "error", String.class);
                    Exception e = getErrorException(msg);
                    onGetExamByIconListener.onGetExamByIconFail(e);
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetExamByIconListener.onGetExamByIconFail(e);
            }
        });
    }
}
