/*
 * Callbacks for exam report lists; success passes HealthReport entries as a List, failure the
 * Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.HealthReport;

import java.util.List;

/**
 * 获取体检报告单监聽器
 */
public interface OnGetReportListListener {
    void onGetReportListSuccess(List<HealthReport> reportList);

    void onGetReportListFail(Exception e);
}
