/*
 * Callback pair for a bind request: success carries no data, and failure carries the cause.
 */
package com.hk1949.gdp.recharge.business.response;

public interface OnBindCardListener {
    void onBindSuccess();
    void onBindFail(Exception e);
}
