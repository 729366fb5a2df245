/*
 * Callbacks for unbound exam reports: a List of UnBindExamReport on success, the Exception on
 * failure.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.UnBindExamReport;

import java.util.List;

public interface OnGetUnBindReportListener {
    void onGetUnAttachReportSuccess(List<UnBindExamReport> resultList);

    void onGetUnAttachReportFail(Exception e);
}
