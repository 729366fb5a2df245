/*
 * Failure callbacks passed to startMeasure; the first four pair with the four error-code checks in
 * each parser.
 */
package com.hk1949.gdp.device.bloodpressure.device;

public interface OnMeasureErrorListener {
	void onHighPressure();

	void onLongTimeInflate();

	void onLowPressureOrLowHeartRate();

	void onCannotCheckDpOrSpRate();

	void onUnknownError();
}
