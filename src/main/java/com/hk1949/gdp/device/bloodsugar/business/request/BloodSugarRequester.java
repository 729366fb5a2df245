/*
 * Sends blood sugar queries and batch saves as HTTP POSTs through asyncBusinessRequester and
 * returns whatever postViaHttp returns. Each reply is parsed asynchronously into a
 * GenericBusinessResponse before the caller's listener is told the result. There are three paths
 * to failure: a transport error, a parse that yields null, and a response that reports no success.
 */
package com.hk1949.gdp.device.bloodsugar.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.device.bloodsugar.business.response.OnBloodSugarSaveBatchedListener;
import com.hk1949.gdp.device.bloodsugar.business.response.OnGetBloodSugarMeasureListener;
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.gdp.device.bloodsugar.data.net.BloodSugarUrl;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.Pager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodSugarRequester extends BusinessRequester {

    /**
     * 查询血糖测量数据
     * @param token
     * @param deviceUnit
     * @param startModifyTime
     * @param onGetBloodSugarMeasureListener
     * @return
     */
    public String queryBloodSugarMeasure(String token, String deviceUnit , long startModifyTime
            , final OnGetBloodSugarMeasureListener onGetBloodSugarMeasureListener){
        // pageNo 1 with pageCount Integer.MAX_VALUE asks for one page big enough to hold every row
        // modified since startModifyTime, so no paging is needed. Note that the deviceUnit
        // argument is sent under the key personIdNo.
        Map<String, Object> params= new HashMap<>();
        params.put("personIdNo", deviceUnit);
        params.put("startModifyTime",startModifyTime);
        params.put("pageNo", 1);
        params.put("pageCount", Integer.MAX_VALUE);
        // The token goes into the URL built by BloodSugarUrl, not into the JSON body.
        String url = BloodSugarUrl.query(token);
        String paramsStr = dataParser.toDataStr(params);
        return asyncBusinessRequester.postViaHttp(url, paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String s) {
                // The anonymous subclass keeps the full nested generic type, so the parser can
                // build Pager<BloodSugar> rather than raw maps.
                Type type = new GenericTypeWrapper<GenericBusinessResponse<Pager<BloodSugar>>>(){}.getType();
                dataParser.asyncParseObject(s, type, new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        List<BloodSugar> bsList = null;
                        GenericBusinessResponse<Pager<BloodSugar>> gResponse = (GenericBusinessResponse<Pager<BloodSugar>>) o;
                        // A null result means parsing failed and gets the fixed parse-failure
                        // message; otherwise the server's own message is wrapped by
                        // getErrorException.
                        if(gResponse != null && gResponse.success()){
                            bsList = gResponse.getData().getObjectList();
                            // A missing object list becomes an empty list, so the success callback
                            // never receives null.
                            if(bsList == null){
                                bsList = new ArrayList<>();
                            }
                            onGetBloodSugarMeasureListener.onGetBloodSugarMeasureSuccess(bsList);
                        }else{
                            onGetBloodSugarMeasureListener.onGetBloodSugarMeasureFail(getErrorException(gResponse == null ? "解析失败" : gResponse.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                // Transport-level failures reach the listener without being wrapped.
                onGetBloodSugarMeasureListener.onGetBloodSugarMeasureFail(e);
            }
        });
    }

    /**
     * 保存血糖测量数据
     * @param token
     * @param bsList
     * @param onBloodSugarSaveBatchedListener
     * @return
     */
    public String saveBatched(String token, List<BloodSugar> bsList, final OnBloodSugarSaveBatchedListener onBloodSugarSaveBatchedListener){
        // The whole list is serialized as the request body in a single call, so one request
        // carries every row.
        String bpListStr = dataParser.toDataStr(bsList);
        String url = BloodSugarUrl.saveBatched(token);
        return asyncBusinessRequester.postViaHttp(url, bpListStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String s) {
                // Unlike the query, this reply is a plain list of BloodSugar, not wrapped in a
                // Pager.
                Type type = new GenericTypeWrapper<GenericBusinessResponse<List<BloodSugar>>>(){}.getType();
                dataParser.asyncParseObject(s, type, new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        List<BloodSugar> idList = null;
                        GenericBusinessResponse<List<BloodSugar>> gResponse = (GenericBusinessResponse<List<BloodSugar>>) o;
                        if(gResponse != null && gResponse.success()){
                            idList = gResponse.getData();
                            // A missing data list becomes empty, so callers can iterate it without
                            // a null check.
                            if(idList == null){
                                idList = new ArrayList<>();
                            }
                            onBloodSugarSaveBatchedListener.onBloodSugarSaveBatchedSuccess(idList);
                        }else{
                            onBloodSugarSaveBatchedListener.onBloodSugarSaveBatchedFail(getErrorException(gResponse == null ? "解析失败" : gResponse.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                onBloodSugarSaveBatchedListener.onBloodSugarSaveBatchedFail(e);
            }
        });
    }
}
