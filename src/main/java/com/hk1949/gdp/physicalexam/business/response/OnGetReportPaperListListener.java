/*
 * Callbacks for report sheets, which arrive as a List of DictPhysicalGroup on success, or as an
 * Exception on failure.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.DictPhysicalGroup;

import java.util.List;

/**
 * 获取体检报告单监听
 */
public interface OnGetReportPaperListListener {
    void onGetReportPaperListSuccess(List<DictPhysicalGroup> dictPhysicalGroupList);

    void onGetReportPaperListFail(Exception e);
}
