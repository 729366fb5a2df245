/*
 * Callbacks that deliver two String-to-String maps, types first and levels second, in one success
 * call, or an Exception on failure.
 */
package com.hk1949.gdp.physicalexam.business.response;

import java.util.Map;

/**
 * 获取类型和级别的监听器
 */
public interface OnGetTypeAndLevelListener {
    void onGetTypeAndLevelSuccess(Map<String, String> typeMap, Map<String, String> levelMap);

    void onGetTypeAndLevelFail(Exception e);
}
