/*
 * Registers a username and password with the backend's user-auth endpoint by HTTP POST, then
 * reports success or an exception through the listener. It returns whatever postViaHttp returns.
 */
package com.hk1949.gdp.global.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.business.response.OnSetEaseMobTokenListener;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.net.UserUrl;

import java.util.HashMap;
import java.util.Map;

public class UserRequester extends BusinessRequester {

    public String setEaseMobToken(
            String easemobUsername,
            String easemobPassword,
            final OnSetEaseMobTokenListener onSetEaseMobTokenListener) {
        // Both credentials go into a map that dataParser serializes as the request body.
        Map<String, Object> args = new HashMap<>();
        args.put("username", easemobUsername);
        args.put("password", easemobPassword);

        String dataStr = dataParser.toDataStr(args);

        return asyncBusinessRequester.postViaHttp(
                UserUrl.huanxinUserAuth(easemobPassword),
                dataStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        // Parsed with a type token into a GenericBusinessResponse of String; only
                        // the success flag is checked and the data is ignored.
                        GenericBusinessResponse<String> genericBusinessResponse
                                = (GenericBusinessResponse<String>) dataParser.parseObject(
                                response,
                                new GenericTypeWrapper<GenericBusinessResponse<String>>() {
                                }.getType());
                        if (genericBusinessResponse.success()) {
                            onSetEaseMobTokenListener.onSetEaseMobTokenSuccess();
                        } else {
                            // The failure message is read from the raw response's "error" field.
                            onSetEaseMobTokenListener.onSetEaseMobTokenFail(
                                    getErrorException(dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception exception) {
                        // Request failures are passed to the listener unchanged.
                        onSetEaseMobTokenListener.onSetEaseMobTokenFail(exception);
                    }
                });
    }

}
