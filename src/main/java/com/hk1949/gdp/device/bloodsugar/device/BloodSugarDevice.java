/*
 * The contract for a blood sugar meter. Call connect first, then queryData, which reports its
 * results through OnParseDataListener.
 */
package com.hk1949.gdp.device.bloodsugar.device;

import android.content.Context;

public interface BloodSugarDevice {
	
	/**
	 * The listener receives connect and disconnect events for this connection.
	 */
	public void connect(
			Context context,
			OnDeviceStatusListener onDeviceStatusListener);
	
	public void disconnect();
	
	public void queryData(OnParseDataListener onParseDataListener);

	/**
	 * @param onParseDataListener
	 * @param timeout 查询超时时间（毫秒），0 表示不超时
	 */
	public void queryData(OnParseDataListener onParseDataListener, long timeout);

}
