package com.fromtw.android.tools;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Stand-in for the vendor tools' BlueToothUtils (com.fromtw.android.tools), written from its caller
 * BlueToothAutoPairingReceiver: pairing steps that BluetoothDevice offers only as hidden methods,
 * called by reflection on the given class.
 */
public class BlueToothUtils {

	public static boolean setPin(Class<?> deviceClass, BluetoothDevice device, String pin) throws Exception {
		Method setPin = deviceClass.getMethod("setPin", byte[].class);
		return (Boolean) setPin.invoke(device, new Object[]{pin.getBytes("UTF-8")});
	}

	public static boolean createBond(Class<?> deviceClass, BluetoothDevice device) throws Exception {
		Method createBond = deviceClass.getMethod("createBond");
		return (Boolean) createBond.invoke(device);
	}

	public static boolean cancelPairingUserInput(Class<?> deviceClass, BluetoothDevice device) throws Exception {
		Method cancel = deviceClass.getMethod("cancelPairingUserInput");
		return (Boolean) cancel.invoke(device);
	}
}
