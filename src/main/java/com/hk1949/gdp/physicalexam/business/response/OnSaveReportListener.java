/*
 * Callbacks for saving an exam report: bare success, or failure carrying the Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

/**
 * 保存体检报告监听
 */
public interface OnSaveReportListener {
    void onSaveReportSuccess();

    void onSaveReportFail(Exception e);
}
