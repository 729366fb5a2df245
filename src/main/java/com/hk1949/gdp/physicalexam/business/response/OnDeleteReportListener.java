/*
 * Callbacks for deleting reports: a no-argument success, or failure carrying an Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

public interface OnDeleteReportListener {
    void onDeleteReportListSuccess();

    void onDeleteReportListFail(Exception e);
}
