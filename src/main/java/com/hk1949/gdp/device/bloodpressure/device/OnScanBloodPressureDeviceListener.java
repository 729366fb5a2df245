/*
 * Callback that hands over each blood pressure device found while scanning.
 */
package com.hk1949.gdp.device.bloodpressure.device;

public interface OnScanBloodPressureDeviceListener {
    void onScanDevice(BloodPressureDevice device);
}
