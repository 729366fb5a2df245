/*
 * Scans for Bluetooth LE peripherals through one shared instance and reports results to a
 * caller-supplied Handler as message codes. setContext and setHandler must come before
 * startCommunication, which either reports a missing adapter (1005), asks to enable a disabled one
 * (1006), or starts doDiscovery and sends 10001. The scan callback keeps only devices whose name
 * contains a filter string, drops repeats by address, and reports the list under
 * "ONLINE_DEVICE_LIST" in message 1004, either at once or when the scan ends. A timer posted with
 * this object as its token ends each scan after SCAN_PERIOD and sends 1007 when nothing was
 * reported.
 */
package com.norvefen.android.bt.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fromtw.android.tools.HexToInteger;
import com.fromtw.android.tools.ScanRecord;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.interfaces.IBlueToothCommunication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class BlueToothLeCommunication implements IBlueToothCommunication {

	protected final static String TAG = "H&L-BaseLib-BlueTooth";
	protected final static boolean D = true;

	/**
	 * Created lazily by getInstance, so every caller shares the same scan state.
	 */
	public static BlueToothLeCommunication aBlueToothLeCommunication = null;

	protected Context aContext = null;

	private Handler mHandler;
	protected boolean bRun = false;
	/**
	 * Read and changed by the scan callback and the timeout runnable, and cleared at the start of
	 * each discovery and by clearData; the message bundle is given this list object.
	 */
	protected ArrayList<BTInfo> aOnlineDeviceList = new ArrayList<BTInfo>();;

	protected BTInfo aBTInfo = null;

	/**
	 * In mode 1001 this becomes true after the first report, and the callback then ignores every
	 * later device, so only one device is reported per scan; the timeout sends 1007 only while it
	 * is false.
	 */
	protected boolean bDeviceFound = false;
	private boolean isDiscovering = false;
	private boolean bCancelDiscovery = false;

	private Vector<String> aFilter = null;

	/**
	 * 1001 means each matching BLE peripheral is reported as soon as it is
	 * found, with a message what = 1004. The other value is 1002, which means
	 * all BLE peripherals are collected during discovery and the list is
	 * reported with a message what = 1004 after discovery ends. The list is
	 * stored in the bundle under the key "ONLINE_DEVICE_LIST". The default
	 * value is 1001.
	 */
	private int iDefaultDiscoveryMode = 1001;

	// Adapter for BLE
	protected static BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set only by setContext; until then isBlueToothReady and prepareBluetoothAdapter have no
	 * manager to ask for the adapter.
	 */
	private static BluetoothManager bluetoothManager = null;

	// Stops scanning after 6 seconds.
	private static final long SCAN_PERIOD = 6000L;
	private static Handler stopScanHandler = null;
	/**
	 * stopLeScan needs the same callback object that startLeScan was given, so it is kept here and
	 * replaced only by prepareBluetoothAdapter.
	 */
	private static BluetoothAdapter.LeScanCallback mLeScanCallback;

	private BlueToothLeCommunication() {

	}

	/**
	 * On the first call, new Handler() binds to the calling thread's Looper, so that call must
	 * come from a thread that has one.
	 */
	public static BlueToothLeCommunication getInstance() {
		if (aBlueToothLeCommunication == null) {
			aBlueToothLeCommunication = new BlueToothLeCommunication();
			stopScanHandler = new Handler();
		}
		return aBlueToothLeCommunication;
	}

	@Override
	public void setContext(Context aContext) {
		this.aContext = aContext;
		bluetoothManager = (BluetoothManager) aContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
	}

	@Override
	public void setHandler(Handler aHandler) {
		this.mHandler = aHandler;
	}

	/**
	 * Check if BlueTooth Function ready or not.
	 */
	@Override
	public boolean isBlueToothReady() {
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = bluetoothManager.getAdapter();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return mBluetoothAdapter != null;
	}

	private boolean prepareBluetoothAdapter() {
		if (D) {
			Log.d(TAG, "prepareBluetoothAdapter");
		}

		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = bluetoothManager.getAdapter();
				Log.d(TAG, "prepareBLEAdapter");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The Handler is used here without a check, so setHandler must already have been called.
		if (mBluetoothAdapter == null) { // device not support BT
			mHandler.obtainMessage(1005)
					.sendToTarget();
			return false;
		}

		// for ble device discovery
		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				if (device != null && !bDeviceFound) {
					Log.i(TAG, "LeScanCallback called,device=" + device
							+ ",rssi=" + rssi);

					// Logs each advertisement structure of the raw scan record, for debugging
					// only.
					for (ScanRecord aRecord : ScanRecord
							.parseScanRecord(scanRecord)) {
						Log.i(TAG,
								"scan Record Length="
										+ aRecord.getLength()
										+ ",Type=0x"
										+ HexToInteger.getHexToString(aRecord
												.getType())
										+ ",Data="
										+ new String(aRecord.getData())
										+ "(HEX:"
										+ HexToInteger.getHexToString(aRecord
												.getData()) + ")");
					}

					if (filterFoundBTDevice(device.getName())) {
						aBTInfo = new BTInfo();
						aBTInfo.setAdvertisementRecord(scanRecord);
						aBTInfo.setDeviceAddress(device.getAddress());
						aBTInfo.setDeviceName(device.getName());
						aBTInfo.setType(2);

						boolean isNewDevice = true;

						// The address match ignores case; the loop does not stop at a match but
						// checks the whole list.
						for (BTInfo aInfo : aOnlineDeviceList) {
							Log.i(TAG, "aInfo=" + aInfo.getDeviceAddress()
									+ "" + aBTInfo.getDeviceAddress());
							if (aInfo.getDeviceAddress().equalsIgnoreCase(
									aBTInfo.getDeviceAddress())) {
								isNewDevice = false;
							}
						}

						if (isNewDevice) {

							aOnlineDeviceList.add(aBTInfo);

							Log.i(TAG, "name=" + aBTInfo.getDeviceName()
									+ ",address=" + aBTInfo.getDeviceAddress()
									+ ",advertisement="
									+ HexToInteger.getHexToString(aBTInfo
											.getAdvertisementRecord())
									+ ",type=" + aBTInfo.getType());

							Log.i(TAG, "LeScanCallback , get device name="
									+ device.getName() + ",address = "
									+ device.getAddress()
									+ ",devicelist counter="
									+ aOnlineDeviceList.size());

							// A mode other than 1001 or 1002 still adds the device to the list but
							// reports nothing, and the timeout then sends 1007 because
							// bDeviceFound stays false.
							if (iDefaultDiscoveryMode == 1002) {
								// the list is reported after discovery ends
							} else if (iDefaultDiscoveryMode == 1001) {
								// report the found device by message right away
								Message aMessage = mHandler
										.obtainMessage(1004);
								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList(
										"ONLINE_DEVICE_LIST",
										aOnlineDeviceList);
								aMessage.setData(bundle);
								mHandler.sendMessage(aMessage);
								bDeviceFound = true;
							}
						}
					}
				}
			}
		};

		return true;
	}

	@Override
	public boolean isRunning() {
		return this.bRun;
	}

	@Override
	public void stopCommunication() {
		if (D) {
			Log.d(TAG, "stopBTCommunication()");
		}
		this.clearData();
		// a scan's pending timeout would report "not found" after the stop
		mHandler.removeCallbacksAndMessages(this);
		mHandler.obtainMessage(10002)
				.sendToTarget();

		this.bRun = false;
	}

	@Override
	public void startCommunication() throws Exception {
		if (aContext == null || mHandler == null) {
			throw new Exception("context or handler cannot be null");
		}

		if (this.isRunning()) {
			return;
		}

		// Clears results from any earlier run before a new one begins.
		this.aOnlineDeviceList.clear();

		if (D) {
			Log.d(TAG, "startBTCommunication()");
		}

		this.bRun = true;

		if (!this.prepareBluetoothAdapter()) {
			this.stopCommunication();
		} else if (!mBluetoothAdapter.isEnabled()) {
			mHandler.obtainMessage(1006)
					.sendToTarget();
			mBluetoothAdapter.enable();
		} else {
			doDiscovery();
			mHandler.obtainMessage(10001)
					.sendToTarget();
		}
	}

	/**
	 * Called by stopCommunication; it resets the found flag, empties the list and stops the LE
	 * scan if one is running.
	 */
	protected void clearData() {
		bRun = false;
		bDeviceFound = false;
		if (aOnlineDeviceList != null) {
			aOnlineDeviceList.clear();
		}

		if (isDiscovering) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}

		isDiscovering = false;
		bCancelDiscovery = true;
	}

	@Override
	public boolean isDiscovering() {
		return this.isDiscovering;
	}

	/**
	 * stop device discovery.
	 */
	@Override
	public void cancelDiscovery() {
		if (mBluetoothAdapter != null) {
			bCancelDiscovery = true;
			mHandler.removeMessages(1007);
		}
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		Log.d(TAG, "cancelDiscovery()");
		isDiscovering = false;

	}

	/**
	 * do device discovery.
	 */
	@Override
	public void doDiscovery() {

		bDeviceFound = false;
		aOnlineDeviceList.clear();

		if (mBluetoothAdapter != null) {
			if (this.isDiscovering()) {
				this.cancelDiscovery();
			}

			try {
				Thread.sleep(100);
			} catch (Exception e) {

			}
		}
		Log.d(TAG, "doDiscovery()");
		bRun = true;

		try {
			// an earlier scan's pending timeout would stop this one early
			mHandler.removeCallbacksAndMessages(this);
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			isDiscovering = true;

			// Posted with this object as its token, so removeCallbacksAndMessages(this) in
			// stopCommunication and doDiscovery cancels it; with SCAN_PERIOD 6000 it runs 6 s
			// after the scan starts.
			mHandler.postAtTime(new Runnable() {

				@Override
				public void run() {
					isDiscovering = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);

					if (D) {
						Log.i(TAG, "device found?" + bDeviceFound);
					}

					// Mode 1002 reports the whole collected list once, and only if it holds at
					// least one device.
					if (iDefaultDiscoveryMode == 1002
							&& aOnlineDeviceList.size() > 0) {
						bDeviceFound = true;
						Message aMessage = mHandler
								.obtainMessage(1004);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList(
								"ONLINE_DEVICE_LIST", aOnlineDeviceList);
						aMessage.setData(bundle);
						mHandler.sendMessage(aMessage);
					}

					if (!bDeviceFound) {
						Message aMessage = mHandler
								.obtainMessage(1007);
						// Sent 100 ms later; cancelDiscovery removes it if it is still pending.
						mHandler.sendMessageDelayed(aMessage, 100);
					}
				}

			}, this, SystemClock.uptimeMillis() + SCAN_PERIOD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setBlueToothDeviceNameFilter(Vector<String> aFilter) {
		this.aFilter = aFilter;
	}

	/**
	 * A plain, case-sensitive substring test: with filter ["HL"], "HL-Meter" matches but
	 * "hl-meter" does not. A null name or null filter gives false, so no device is kept until a
	 * filter is set.
	 */
	private boolean filterFoundBTDevice(String aBTDeviceName) {
		if (aBTDeviceName != null && aFilter != null) {
			for (String aFilterName : aFilter) {
				if (aBTDeviceName.indexOf(aFilterName) != -1) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void setDiscoveryMode(int iDefaultDiscoveryMode) {
		this.iDefaultDiscoveryMode = iDefaultDiscoveryMode;
	}

	@Override
	public int getDiscoveryMode() {
		return iDefaultDiscoveryMode;
	}

	/**
	 * This method and the other setters and getters below have no effect here; the getters always
	 * return false.
	 */
	@Override
	public void setAutoPair(boolean bAutoPair) {

	}

	@Override
	public boolean getAutoPair() {
		return false;
	}

	@Override
	public void useBLEonly(boolean bBLEonly) {

	}

	@Override
	public void setSkipIfNotPaired(boolean bSkipNotPaired) {

	}

	@Override
	public boolean getSkipIfNotPaired() {
		return false;
	}

}
