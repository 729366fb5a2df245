/*
 * Callbacks for report types; success passes a List of ReportType, failure the Exception that
 * occurred.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.ReportType;

import java.util.List;

/**
 * 获取报告单类型监听
 */
public interface OnGetReportTypeListener {
    void onGetReportTypeSuccess(List<ReportType> typeList);

    void onGetReportTypeFail(Exception e);
}
