/*
 * Callbacks for updating a report: a no-argument success, or failure with its Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

public interface OnUpdateReportListener {
    void onUpdateReportSuccess();

    void onUpdateReportFail(Exception e);
}
