/*
 * Queries physical-exam packages in four ways: one method loads a single package by id and
 * hospital, and three send different filters to the same package-query URL. The single-package
 * call parses its reply directly inside the listener. The three list queries build a
 * GenericBusinessResponse<Pager<PhysicalExamService>> type, deserialize through
 * dataParser.asyncParseObject, and then report the total record count together with the page's
 * list. Each path ends in one success or fail call on the given listener, and each method returns
 * postViaHttp's result at once.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.Pager;
import com.hk1949.gdp.physicalexam.business.response.OnGetAllPackageListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetPackageListener;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalPackageQueryParam;
import com.hk1949.gdp.physicalexam.data.net.PhysicalPackageUrl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhysicalPackageRequester extends BusinessRequester {
    /**
     * id and hospitalCode travel in the URL, so the body is an empty string.
     */
    public String getPackageById(String id, final String hospitalCode, final OnGetPackageListener onGetPackageListener) {
        return asyncBusinessRequester.postViaHttp(PhysicalPackageUrl.queryPhysicalPackageById(id, hospitalCode), "", new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse responseData = null;
                responseData = dataParser.parseObject(response, BusinessResponse.class);
                if (responseData.success()) {
                    PhysicalExamService examService = null;
                    String examPackage = responseData.getData();
                    examService = dataParser.parseObject(examPackage, PhysicalExamService.class);
                    // A successful envelope whose data yields no object is still reported as a
                    // failure with a fixed message, so the success callback never receives null.
                    if (examService==null) {
                        onGetPackageListener.onGetPackageFail(getErrorException("套餐数据为空"));
                        return;
                    }
                    // An absent group list is replaced by an empty one, so callers reading the
                    // groups of the returned service need no null check.
                    if (examService.getPhysicalPackageGroupList() == null)
                        examService.setPhysicalPackageGroupList(new ArrayList<>());
                    onGetPackageListener.onGetPackageSuccess(examService);
                } else {
                    // Here the error text for a refused request is read from the "message" key of
                    // the raw response.
                    String msg = dataParser.getValue(response, "message", String.class);
                    Exception e = getErrorException(msg);
                    onGetPackageListener.onGetPackageFail(e);
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetPackageListener.onGetPackageFail(e);
            }
        });
    }

    /**
     * Only the search name, pageNo and pageCount of examService are sent, the numbers as strings;
     * page 3 with 10 per page, for example, gives {"search":...,"pageNo":"3","pageCount":"10"}.
     */
    public String queryAllPackage(String cityCode, PhysicalExamService examService, final OnGetAllPackageListener onGetAllPackageListener) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("search", examService.getSearchName());
        paramMap.put("pageNo", "" + examService.getPageNo());
        paramMap.put("pageCount", "" + examService.getPageCount());
        String jsonParam = dataParser.toDataStr(paramMap);
        return asyncBusinessRequester.postViaHttp(PhysicalPackageUrl.queryPhysicalPackage(), jsonParam, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(final String response) {
                // The empty anonymous subclass lets getType return the full nested generic type,
                // which a class literal cannot express because of erasure; asyncParseObject needs
                // this type to build the pager and its PhysicalExamService items.
                Type type = new GenericTypeWrapper<GenericBusinessResponse<Pager<PhysicalExamService>>>() {
                }.getType();
                dataParser.asyncParseObject(response, type, new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object result) {
                        GenericBusinessResponse<Pager<PhysicalExamService>> queryResponse = null;
                        queryResponse = (GenericBusinessResponse<Pager<PhysicalExamService>>) result;
                        // queryResponse is null when parsing produced nothing. That case and a
                        // refused request both go to the fail branch, the first with a fixed
                        // message and the second with the server's message.
                        if (queryResponse != null && queryResponse.success()) {
                            List<PhysicalExamService> serviceList = queryResponse.getData().getObjectList();
                            if (serviceList == null)
                                serviceList = new ArrayList<PhysicalExamService>();
                            // The total comes from the pager and not from the list size, so a
                            // caller can tell whether more pages remain: a total of 45 with 20
                            // items on this page means later pages exist.
                            onGetAllPackageListener.onGetAllPackageSuccess(queryResponse.getData().getTotalRecord(), serviceList);
                        } else {
                            onGetAllPackageListener.onGetAllPackageFail(getErrorException(queryResponse == null ? "解析失败" : queryResponse.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetAllPackageListener.onGetAllPackageFail(e);
            }
        });
    }


    /**
     * The whole query object is serialized as the body, so every field it holds is sent; the reply
     * is handled exactly as in queryAllPackage.
     */
    public String querySelectTypePackage(String cityCode, PhysicalPackageQueryParam physicalPackageQueryParam, final OnGetAllPackageListener onGetAllPackageListener) {
        String jsonParam = dataParser.toDataStr(physicalPackageQueryParam);
        return asyncBusinessRequester.postViaHttp(PhysicalPackageUrl.queryPhysicalPackage(), jsonParam, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(final String response) {
                Type type = new GenericTypeWrapper<GenericBusinessResponse<Pager<PhysicalExamService>>>() {
                }.getType();
                dataParser.asyncParseObject(response, type, new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object result) {
                        GenericBusinessResponse<Pager<PhysicalExamService>> queryResponse = null;
                        queryResponse = (GenericBusinessResponse<Pager<PhysicalExamService>>) result;
                        if (queryResponse != null && queryResponse.success()) {
                            List<PhysicalExamService> serviceList = queryResponse.getData().getObjectList();
                            if (serviceList == null)
                                serviceList = new ArrayList<PhysicalExamService>();
                            onGetAllPackageListener.onGetAllPackageSuccess(queryResponse.getData().getTotalRecord(), serviceList);
                        } else {
                            onGetAllPackageListener.onGetAllPackageFail(getErrorException(queryResponse == null ? "解析失败" : queryResponse.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetAllPackageListener.onGetAllPackageFail(e);
            }
        });
    }


    /**
     * Builds the filter by hand: page 1 only, physicalType "05", a nested location object and the
     * school id. Here pageNo and schoolIdNo go in as numbers, not as strings as in
     * queryAllPackage.
     */
    public String queryYoungPackage(String cityCode, int schoolCode, final OnGetAllPackageListener onGetAllPackageListener) {
        City city = new City();
        city.setCityCode(cityCode);
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("pageNo", 1);
        paramMap.put("physicalType", "05");
        // The City instance is serialized as a nested object under "location", and the code sets
        // only its cityCode.
        paramMap.put("location", city);
        paramMap.put("schoolIdNo", schoolCode);
        String jsonParam = dataParser.toDataStr(paramMap);
        return asyncBusinessRequester.postViaHttp(PhysicalPackageUrl.queryPhysicalPackage(), jsonParam, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(final String response) {
                Type type = new GenericTypeWrapper<GenericBusinessResponse<Pager<PhysicalExamService>>>() {
                }.getType();
                dataParser.asyncParseObject(response, type, new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object result) {
                        GenericBusinessResponse<Pager<PhysicalExamService>> queryResponse = null;
                        queryResponse = (GenericBusinessResponse<Pager<PhysicalExamService>>) result;
                        // The same outcome rules apply as in queryAllPackage: an empty parse or a
                        // refused request fails, and a missing list becomes an empty one.
                        if (queryResponse != null && queryResponse.success()) {
                            List<PhysicalExamService> serviceList = queryResponse.getData().getObjectList();
                            if (serviceList == null)
                                serviceList = new ArrayList<PhysicalExamService>();
                            onGetAllPackageListener.onGetAllPackageSuccess(queryResponse.getData().getTotalRecord(), serviceList);
                        } else {
                            onGetAllPackageListener.onGetAllPackageFail(getErrorException(queryResponse == null ? "解析失败" : queryResponse.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetAllPackageListener.onGetAllPackageFail(e);
            }
        });
    }
}
