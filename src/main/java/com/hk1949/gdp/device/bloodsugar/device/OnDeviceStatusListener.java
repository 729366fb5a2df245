/*
 * Notifies about device connection state changes.
 */
package com.hk1949.gdp.device.bloodsugar.device;

public interface OnDeviceStatusListener {
	
	public void onConnect();
	
	public void onDisconnect();

}
