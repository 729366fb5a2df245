/*
 * Receives the readings parsed from one completed query.
 */
package com.hk1949.gdp.device.bloodsugar.device;

import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugarData;

import java.util.List;

public interface OnParseDataListener {
	
	public void onQueryData(List<BloodSugarData> data);

}
