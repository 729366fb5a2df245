package com.norvefen.android.bt.interfaces;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.norvefen.android.bpm.NoBTWriterException;

/**
 * The byte link to one meter. It reports to its Handler: what 1 = state change (arg1 the state,
 * 3 = connected), 2 = one received byte (arg1 the byte, obj the characteristic UUID text),
 * 9 = connection closed, 10 = connection failed.
 */
public interface IBlueToothChatService {
	void setHandler(Handler handler);

	void setBlueToothAdapter(BluetoothAdapter adapter);

	BluetoothAdapter getBlueToothAdapter();

	void setState(int state);

	int getState();

	void start();

	void connect(String address);

	void stop();

	void write(byte[] buffer) throws NoBTWriterException;

	void write(byte[] buffer, Object customWriter) throws NoBTWriterException;
}
