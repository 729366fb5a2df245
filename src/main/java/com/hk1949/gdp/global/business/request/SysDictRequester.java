/*
 * Queries system dictionary entries for a list of type codes by HTTP POST. The response is
 * deserialized asynchronously into a map from type code to its entries, and the result or an
 * exception is reported through OnGetSysDictListener.
 */
package com.hk1949.gdp.global.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.business.response.OnGetSysDictListener;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.SysDict;
import com.hk1949.gdp.global.data.net.SysDictUrl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SysDictRequester extends BusinessRequester {

    public String queryByType(
            List<String> sysTypes,
            final OnGetSysDictListener onGetSysDictListener) {
        // The list of type codes itself is the request body.
        String dataStr = dataParser.toDataStr(sysTypes);

        return asyncBusinessRequester.postViaHttp(
                SysDictUrl.query(),
                dataStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        // The anonymous GenericTypeWrapper subclass captures the full nested
                        // generic type, so the parser can build the map of lists rather than raw
                        // objects.
                        dataParser.asyncParseObject(
                                response,
                                new GenericTypeWrapper<GenericBusinessResponse<Map<String, List<SysDict>>>>() {
                                }.getType(),
                                new OnAsyncDeserializeListener() {
                                    @Override
                                    public void onAsyncDeserializeSuccess(Object bean) {
                                        GenericBusinessResponse<Map<String, List<SysDict>>> genericBusinessResponse
                                                = (GenericBusinessResponse<Map<String, List<SysDict>>>) bean;
                                        // A null bean means deserialization failed; it is reported
                                        // as a failure with a fixed parse-failure message.
                                        // Otherwise the envelope's own message is used, unlike
                                        // MemberRequester's raw "error" field.
                                        if (genericBusinessResponse != null && genericBusinessResponse.success()) {
                                            Map<String, List<SysDict>> sysDictList = genericBusinessResponse.getData();
                                            // A missing data map is replaced by an immutable empty
                                            // map, so success always delivers a non-null map.
                                            sysDictList = sysDictList == null ? Collections.<String, List<SysDict>>emptyMap() : sysDictList;
                                            onGetSysDictListener.onGetSysDictSuccess(sysDictList);
                                        } else {
                                            onGetSysDictListener.onGetSysDictFail(getErrorException(genericBusinessResponse == null ? "解析失败" : genericBusinessResponse.getMessage()));
                                        }
                                    }
                                }
                        );
                    }

                    @Override
                    public void onBusinessFail(Exception exception) {
                        onGetSysDictListener.onGetSysDictFail(exception);
                    }
                });
    }

}
