/*
 * Callback for a blood sugar query: it receives the fetched list, never null when called from
 * BloodSugarRequester, or the failure.
 */
package com.hk1949.gdp.device.bloodsugar.business.response;

import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;

import java.util.List;

public interface OnGetBloodSugarMeasureListener {
    void onGetBloodSugarMeasureSuccess(List<BloodSugar> bsList);

    void onGetBloodSugarMeasureFail(Exception e);
}
