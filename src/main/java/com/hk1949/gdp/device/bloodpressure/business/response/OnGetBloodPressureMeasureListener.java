/*
 * Receives a record query result: the fetched records, never null from the requester, or the
 * failing exception.
 */
package com.hk1949.gdp.device.bloodpressure.business.response;

import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;

import java.util.List;

public interface OnGetBloodPressureMeasureListener {

    void onGetBloodPressureMeasureSuccess(List<BloodPressure> bloodPressureList);

    void onGetBloodPressureMeasureFail(Exception e);
}
