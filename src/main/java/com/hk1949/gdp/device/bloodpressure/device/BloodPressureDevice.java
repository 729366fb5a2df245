/*
 * Operations a blood pressure meter offers: connect with a status listener, measurement with
 * result and error callbacks, history download, clock sync and an AFib waveform request.
 */
package com.hk1949.gdp.device.bloodpressure.device;

import android.content.Context;

public interface BloodPressureDevice {

	void connect(Context context, OnDeviceStatusListener listener);
	
	void disconnect();
	
	void startMeasure(OnParseDataListener onParseDataListener,
			OnMeasureErrorListener onMeasureErrorListener);
	
	void stopMeasure();

	void getAllData(OnGetAllBloodPressureListener l);

	void syncTimeCommand();

	void getAFibWaveform();

}
