/*
 * Posts blood pressure records to the server and fetches them back, both asynchronously. Each
 * public method serializes its body with the inherited dataParser and builds the URL from the
 * access token. It then returns whatever string asyncBusinessRequester.postViaHttp returns. On
 * transport success the raw response is parsed through asyncParseObject into a
 * GenericBusinessResponse of the expected shape. A null parse, or a response that does not report
 * success, becomes a failure built by getErrorException. Transport errors reach the listener
 * unchanged. A successful callback receives an empty list rather than null when the server sends
 * no records.
 */
package com.hk1949.gdp.device.bloodpressure.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.device.bloodpressure.business.response.OnBloodPressureSaveBatchedListener;
import com.hk1949.gdp.device.bloodpressure.business.response.OnGetBloodPressureMeasureListener;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.data.net.BloodPressureUrl;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.Pager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodPressureRequester extends BusinessRequester {

    /**
     * Asks for every record of the given person modified since tm. The result arrives only through
     * the listener.
     */
    public String queryBloodPressureMeasure(String accessToken, String id, long tm, OnGetBloodPressureMeasureListener
            listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("personIdNo", id);
        map.put("startModifyTime", tm);
        map.put("pageNo", 1);
        // A single first page sized Integer.MAX_VALUE asks the server for all matching rows at
        // once, so callers need not page.
        map.put("pageCount", Integer.MAX_VALUE);
        String data = dataParser.toDataStr(map);
        String url = BloodPressureUrl.query(accessToken);
        return asyncBusinessRequester.postViaHttp(url, data, new OnRequestBusinessListener() {

            @Override
            public void onBusinessSuccess(final String response) {
                // The anonymous subclass keeps the nested generic type at runtime, so the parser
                // can build a Pager of BloodPressure instead of untyped data.
                Type type = new GenericTypeWrapper<GenericBusinessResponse<Pager<BloodPressure>>>() {
                }.getType();
                dataParser.asyncParseObject(response, type, new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object data) {
                        GenericBusinessResponse<Pager<BloodPressure>> genericBusinessResponse = (GenericBusinessResponse<Pager<BloodPressure>>) data;
                        if (genericBusinessResponse != null && genericBusinessResponse.success()) {
                            List<BloodPressure> list = genericBusinessResponse.getData().getObjectList();
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            listener.onGetBloodPressureMeasureSuccess(list);
                        } else {
                            // A null result means the body could not be parsed, so a fixed
                            // parse-failure message replaces the server message.
                            listener.onGetBloodPressureMeasureFail(getErrorException(genericBusinessResponse == null ? "解析失败" : genericBusinessResponse.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                listener.onGetBloodPressureMeasureFail(e);
            }
        });
    }

    /**
     * Uploads the whole list as one request body. On success the server answers with a list of
     * records, handed to the listener as cloudDataList.
     */
    public String saveBatched(String accessToken, List<BloodPressure> dataList, final
    OnBloodPressureSaveBatchedListener listener) {
        String data = dataParser.toDataStr(dataList);
        String url = BloodPressureUrl.saveBatched(accessToken);
        return asyncBusinessRequester.postViaHttp(url, data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(final String response) {
                Type type = new GenericTypeWrapper<GenericBusinessResponse<List<BloodPressure>>>() {
                }.getType();
                dataParser.asyncParseObject(response, type, new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object data) {
                        GenericBusinessResponse<List<BloodPressure>> res = ((GenericBusinessResponse<List<BloodPressure>>) data);
                        if (res != null && res.success()) {
                            List<BloodPressure> cloudDataList = res.getData();
                            if (cloudDataList == null) {
                                cloudDataList = new ArrayList<>();
                            }
                            // The next allowed upload time is read separately from the raw
                            // response's message field rather than from the parsed object.
                            String nextCanUploadTime = dataParser.getValue(response, "message", String.class);
                            listener.onBloodPressureSaveBatchedSuccess(cloudDataList, nextCanUploadTime);
                        } else {
                            listener.onBloodPressureSaveBatchedFail(getErrorException(res == null ? "解析失败" : res.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                listener.onBloodPressureSaveBatchedFail(e);
            }
        });
    }
}
