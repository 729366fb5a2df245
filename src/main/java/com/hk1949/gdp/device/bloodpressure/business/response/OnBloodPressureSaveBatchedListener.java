/*
 * Receives a batched upload result: the server's record copies and next-upload time text, or the
 * failing exception.
 */
package com.hk1949.gdp.device.bloodpressure.business.response;

import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;

import java.util.List;

public interface OnBloodPressureSaveBatchedListener {

    void onBloodPressureSaveBatchedSuccess(List<BloodPressure> cloudDataList, String nextCanUploadTime);

    void onBloodPressureSaveBatchedFail(Exception e);
}
