/*
 * Makes the two BMI server calls, a query for records changed after a given time and a batch save.
 * Each call posts a serialized body asynchronously through the inherited asyncBusinessRequester.
 * The response body is then deserialized asynchronously into a GenericBusinessResponse and
 * reported to a BMI-specific listener. On success the listener gets a non-null list. On failure it
 * gets an exception built from the server message, or from a parse-failure text when nothing was
 * parsed. Each method returns the request id that postViaHttp gives back.
 */
package com.hk1949.gdp.device.bmi.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.device.bmi.business.response.OnBMISaveBatchedListener;
import com.hk1949.gdp.device.bmi.business.response.OnGetBMIListener;
import com.hk1949.gdp.device.bmi.data.model.BMI;
import com.hk1949.gdp.device.bmi.data.net.BMIUrl;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.Pager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BMIRequester extends BusinessRequester{
    /**
     * 查询当前用户身体质量数据
     *
     * @param token             token
     * @param personIdNo        用户 idNo
     * @param startModifyTime   大于该属性时间
     * @param listener          请求结果监听对象
     * @return  请求id
     */
    public String queryBMI(String token,
                           String personIdNo,
                           long startModifyTime,
                           final OnGetBMIListener listener) {

        Map<String, Object> data = new HashMap<>();
        data.put("personIdNo", personIdNo);
        data.put("startModifyTime", startModifyTime);
        data.put("pageNo", 1);
        // Page 1 with a page size of Integer.MAX_VALUE asks for every matching record in a single
        // page, and no further pages are requested.
        data.put("pageCount", Integer.MAX_VALUE);

        String dataStr = dataParser.toDataStr(data);

        // The token goes in the URL built by BMIUrl, not in the body.
        String url = BMIUrl.query(token);

        return asyncBusinessRequester.postViaHttp(url, dataStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String businessData) {
                dataParser.asyncParseObject(
                        businessData,
                        new GenericTypeWrapper<GenericBusinessResponse<Pager<BMI>>>() {
                        }.getType(),
                        new OnAsyncDeserializeListener() {
                            @Override
                            public void onAsyncDeserializeSuccess(Object obj) {
                                GenericBusinessResponse<Pager<BMI>> r =
                                        (GenericBusinessResponse<Pager<BMI>>) obj;
                                // A null result means deserialization produced nothing. That case
                                // and a response whose success() is false both go to the fail
                                // callback.
                                if (r != null && r.success()) {
                                    List<BMI> bmis = r.getData().getObjectList();
                                    // A missing object list becomes an empty list, so the success
                                    // callback never receives null.
                                    if (bmis == null) bmis = new ArrayList<>();
                                    listener.onGetBMISuccess(bmis);
                                } else {
                                    listener.onGetBMIFail(getErrorException(r == null ? "解析失败" : r.getMessage()));
                                }
                            }
                        }
                );
            }

            @Override
            public void onBusinessFail(Exception e) {
                // Errors reported by postViaHttp are passed on unchanged, without any parsing.
                listener.onGetBMIFail(e);
            }
        });
    }

    /**
     * 插入BMI数据
     *
     * @param token         token
     * @param data          插入的BMI数据
     * @param listener      插入结果对应监听者
     * @return  请求id
     */
    public String saveBatched(String token,
                              List<BMI> data,
                              final OnBMISaveBatchedListener listener){
        // The list itself is the whole request body, serialized by dataParser.
        String dataStr = dataParser.toDataStr(data);
        String url = BMIUrl.saveBatched(token);
        return asyncBusinessRequester.postViaHttp(url, dataStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String businessData) {
                dataParser.asyncParseObject(
                        businessData,
                        new GenericTypeWrapper<GenericBusinessResponse<List<BMI>>>(){}.getType(),
                        new OnAsyncDeserializeListener() {
                            @Override
                            public void onAsyncDeserializeSuccess(Object obj) {
                                GenericBusinessResponse<List<BMI>> r = (GenericBusinessResponse<List<BMI>>)obj;
                                if(r != null && r.success()){
                                    // Here the response data is the list itself, not a Pager as in
                                    // queryBMI. A null list again becomes an empty one.
                                    List<BMI> bmis = r.getData();
                                    if(bmis == null) bmis = new ArrayList<BMI>();
                                    listener.onBMISaveBatchedSuccess(bmis);
                                }else {
                                    listener.onBMISaveBatchedFail(getErrorException(r == null ? "解析失败" : r.getMessage()));
                                }
                            }
                        }
                );
            }

            @Override
            public void onBusinessFail(Exception e) {
                listener.onBMISaveBatchedFail(e);
            }
        });
    }
}
