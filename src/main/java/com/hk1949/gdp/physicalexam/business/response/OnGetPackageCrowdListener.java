/*
 * Callbacks that deliver a single String-to-String map on success, or the Exception on failure.
 */
package com.hk1949.gdp.physicalexam.business.response;

import java.util.Map;

/**
 * 获取适合人群和体检目的
 */
public interface OnGetPackageCrowdListener {
    void onGetPackageCrowdSuccess(Map<String, String> map);

    void onGetPackageCrowdFail(Exception e);
}
