/*
 * Receives whether a verification check passed, or the exception that stopped it.
 */
package com.hk1949.gdp.account.business.response;

public interface OnVerifyListener {
    void onVerifySuccess();
    void onVerifyFail(Exception e);
}
