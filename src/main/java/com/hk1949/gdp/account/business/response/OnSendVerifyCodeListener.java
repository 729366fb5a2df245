/*
 * Receives whether sending a verification code succeeded, or the exception that stopped it.
 */
package com.hk1949.gdp.account.business.response;

public interface OnSendVerifyCodeListener {
    void onSendVerifyCodeSuccess();
    void onSendVerifyCodeFail(Exception e);
}
