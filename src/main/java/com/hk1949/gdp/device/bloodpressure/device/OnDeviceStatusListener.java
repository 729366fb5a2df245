/*
 * The callback pair passed to BloodPressureDevice.connect for connect and disconnect events.
 */
package com.hk1949.gdp.device.bloodpressure.device;

public interface OnDeviceStatusListener {
	void onConnect();
	void onDisconnect();
}
