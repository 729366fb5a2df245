/*
 * Keeps one BloodPressureDevice in a static field so every caller reaches the same instance. get
 * returns null before hold or after unhold, and hold replaces any previous device without
 * disconnecting it.
 */
package com.hk1949.gdp.device.bloodpressure.device;

/**
 * 血压仪的单例状态持有器<br>
 * 用于获取一个静态持有的血压仪状态<br>
 * 
 *
 */
public class BloodPressureDeviceManager {

	private static BloodPressureDevice bloodPressureDevice;

	private BloodPressureDeviceManager() {
	}

	public static void hold(BloodPressureDevice bloodPressureDevice) {
		BloodPressureDeviceManager.bloodPressureDevice = bloodPressureDevice;
	}

	public static BloodPressureDevice get() {
		return bloodPressureDevice;
	}
	
	public static void unhold() {
		bloodPressureDevice = null;
	}

}
