/*
 * Callbacks for one report's detail: a HealthReport on success, an Exception on failure.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.HealthReport;

public interface OnGetReportDetailListener {
    void onGetReportDetailSuccess(HealthReport healthReport);

    void onGetReportDetailFail(Exception e);
}
