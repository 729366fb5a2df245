package com.norvefen.android.bt.interfaces;

import android.content.Context;
import android.os.Handler;

import java.util.Vector;

/**
 * Finding meters: discovery filtered by device name, with results reported to a Handler as
 * numbered messages (1004 device list, 1007 not found, 1011 discovery finished, ...).
 */
public interface IBlueToothCommunication {
	void setContext(Context context);

	void setHandler(Handler handler);

	boolean isBlueToothReady();

	boolean isRunning();

	void startCommunication() throws Exception;

	void stopCommunication();

	boolean isDiscovering();

	void doDiscovery();

	void cancelDiscovery();

	void setBlueToothDeviceNameFilter(Vector<String> filter);

	void setDiscoveryMode(int mode);

	int getDiscoveryMode();

	void setAutoPair(boolean pair);

	boolean getAutoPair();

	void useBLEonly(boolean ble);

	void setSkipIfNotPaired(boolean skip);

	boolean getSkipIfNotPaired();
}
