/*
 * Callbacks for requesting a code: success carries nothing, failure carries the Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

/**
 * 获取CODE监听器
 */
public interface OnGetCodeListener {
    void onGetCodeSuccess();

    void onGetCodeFail(Exception e);
}
