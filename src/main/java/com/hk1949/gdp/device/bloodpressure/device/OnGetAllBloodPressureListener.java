/*
 * The callback passed to BloodPressureDevice.getAllData, which receives the list of records.
 */
package com.hk1949.gdp.device.bloodpressure.device;

import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;

import java.util.List;

public interface OnGetAllBloodPressureListener {
	void onGetAllBloodPressure(List<BloodPressure> data);
}
