/*
 * Two callbacks report a password update's outcome: success carries nothing, and failure carries
 * the exception.
 */
package com.hk1949.gdp.mine.setting.business.response;

public interface OnUpdatePasswordListener {
    void onUpdatePasswordSuccess();
    void onUpdatePasswordFail(Exception e);
}
