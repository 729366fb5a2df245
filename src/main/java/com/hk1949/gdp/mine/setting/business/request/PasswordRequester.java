/*
 * Sends a password update for the given order number. The UpdatePassword model is turned into a
 * request body by the inherited dataParser and posted to URL.updateUserPassword through
 * asyncBusinessRequester. The reply is parsed as a BusinessResponse. When success() holds, the
 * listener's onUpdatePasswordSuccess is called. Otherwise the server message is wrapped by
 * getErrorException and handed to onUpdatePasswordFail, which also receives any exception from the
 * transport layer.
 */
package com.hk1949.gdp.mine.setting.business.request;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.mine.setting.business.response.OnUpdatePasswordListener;
import com.hk1949.gdp.mine.setting.data.model.UpdatePassword;
import com.hk1949.gdp.url.URL;

public class PasswordRequester extends BusinessRequester {


    public String updataPassword(final String orderNumber, UpdatePassword updatePassword,
                                 final OnUpdatePasswordListener onUpdatePasswordListener) {
        String jsonStr = dataParser.toDataStr(updatePassword);
        String url = URL.updateUserPassword(orderNumber);
        // The returned string comes straight from postViaHttp; outcomes reach the caller only
        // through onUpdatePasswordListener.
        return asyncBusinessRequester.postViaHttp(url, jsonStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String json) {
                BusinessResponse response = dataParser.parseObject(json, BusinessResponse.class);
                if (response.success()) {
                    onUpdatePasswordListener.onUpdatePasswordSuccess();
                } else {
                    onUpdatePasswordListener.onUpdatePasswordFail(getErrorException(response.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onUpdatePasswordListener.onUpdatePasswordFail(e);
            }
        });
    }
}
