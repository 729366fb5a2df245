/*
 * Callback for a blood pressure measurement: start, result, finish, stop and low power.
 */
package com.hk1949.gdp.device.bloodpressure.device;

public interface OnParseDataListener {
    void onMeasureStart();

    void onMeasureFinish(int sbp, int dbp, int pulseRate, int afib);

    void onAFibFinish(String result);

    void onMeasureStop();

    void onMeasureResult(int value);

    void onLowPower();
}
