/*
 * Keeps one shared controller over the default Bluetooth adapter that scans for nearby devices
 * whose names contain a configured text and reports results to a caller-supplied Handler as
 * numbered messages. The caller sets a Context, a Handler and a name filter, then calls
 * startCommunication. That call reads the bonded devices, registers one receiver for adapter and
 * device broadcasts, and then either turns the adapter on or starts a scan. The receiver and the
 * public methods coordinate through the shared flags bRun, bDeviceFound, bCancelDiscovery and
 * isDiscovering.
 */
package com.norvefen.android.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.interfaces.IBlueToothCommunication;

import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

public class BlueToothCommunication implements IBlueToothCommunication {
	protected final static String TAG = "H&L-BaseLib-BlueTooth";
	protected final static boolean D = true;


	/**
	 * The receiver only checks for this mode, cancelling the scan at the first matching device;
	 * 1002 or any other value lets the scan run until the adapter finishes it.
	 */
	public static final int DISCOVERY_MODE_FOUND_AND_CANCEL_DISCOVERY = 1001;
	public static final int DISCOVERY_MODE_FOUND_AND_FINISH_DISCOVERY = 1002;
	/**
	 * DISCOVER_BLUETOOTH_CLASSIC_ONLY , which rejects Bluetooth LE devices
	 */
	public static final int DISCOVER_BLUETOOTH_CLASSIC_ONLY = 1;
	/**
	 * DISCOVER_BLUETOOTH_CLASSIC_AND_LE , which accepts both classic & LE devices
	 */
	public static final int DISCOVER_BLUETOOTH_CLASSIC_AND_LE = 2;
	
	/**
	 * Lazily created by getInstance; the constructor is private, so this is the only way to get an
	 * instance.
	 */
	public static BlueToothCommunication aBlueToothCommunication = null;
	/**
	 * Static, so every instance uses the same adapter; isBlueToothReady and
	 * prepareBluetoothAdapter fetch it once when it is still null.
	 */
	protected static BluetoothAdapter mBluetoothAdapter = null;
	protected Context aContext = null;
	protected boolean bRun = false;
	protected Set<BluetoothDevice> aPairedBT = null;
	/**
	 * Rebuilt on every start from the bonded set; the receiver compares found addresses against it
	 * when skip-if-not-paired is on.
	 */
	protected ArrayList<BTInfo> aPairedBTList = null;
	protected ArrayList<BTInfo> aOnlineDeviceList = new ArrayList<BTInfo>();
	private ArrayList<BTInfo> aTmpDeviceList = new ArrayList<BTInfo>();
	protected BTInfo aBTInfo = null;
	protected boolean bAutoPair = false;
	protected boolean bSkipDeviceIFNotPaired = false;
	/**
	 * Reset by doDiscovery, set by the receiver on a name match, and read when discovery finishes
	 * to decide whether message 1007 is sent.
	 */
	protected boolean bDeviceFound = false;

	private boolean isDiscovering = false;

	private int iDefaultDiscoveryMode = DISCOVERY_MODE_FOUND_AND_CANCEL_DISCOVERY;

	/**
	 * While null, filterFoundBTDevice returns false, so no found device is ever reported.
	 */
	private Vector<String> aFilter = null;


	/**
	 * Set only when cancelDiscovery stops a running scan, so the DISCOVERY_FINISHED broadcast that
	 * follows is ignored unless a device had already matched.
	 */
	private boolean bCancelDiscovery = false;
	/**
	 * Only affects LE devices: any value other than DISCOVER_BLUETOOTH_CLASSIC_AND_LE makes the
	 * receiver drop them.
	 */
	private int iDiscoverFilter = DISCOVER_BLUETOOTH_CLASSIC_AND_LE;

	/**
	 * When true, classic and dual-mode devices fall through to the unknown branch and are dropped,
	 * leaving only LE devices.
	 */
	private boolean bUseBLEonly = false;

	public void setDiscoverFilter(int filter)
	{
		this.iDiscoverFilter = filter;
	}

	public int getDiscoverFilter()
	{
		return this.iDiscoverFilter;
	}

	public static BlueToothCommunication getInstance() {
		if (aBlueToothCommunication == null)
			aBlueToothCommunication = new BlueToothCommunication();
		return aBlueToothCommunication;
	}

	private Handler mHandler;

	private BlueToothCommunication() {
	}

	@Override
	public void setContext(Context c) {
		aContext = c;
	}

	@Override
	public void setHandler(Handler h) {
		mHandler = h;
	}

	@Override
	public void useBLEonly(boolean ble) {
		bUseBLEonly = ble;
	}

	@Override
	public boolean isBlueToothReady() {
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return (mBluetoothAdapter != null);
	}

	@Override
	public void setSkipIfNotPaired(boolean skip) {
		bSkipDeviceIFNotPaired = skip;
	}

	@Override
	public boolean getSkipIfNotPaired() {
		return bSkipDeviceIFNotPaired;
	}

	/**
	 * Needs aContext and mHandler to be non-null; startCommunication checks both first. Returns
	 * false after posting message 1005 when no adapter exists.
	 */
	private boolean prepareBluetoothAdapter() {
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mBluetoothAdapter == null) {
			mHandler.obtainMessage(1005).sendToTarget();
			return false;
		}

		aPairedBT = mBluetoothAdapter.getBondedDevices();
		aPairedBTList = new ArrayList<BTInfo>();

		if (aPairedBT.size() > 0) {
			for (BluetoothDevice device : aPairedBT) {
				// aBTInfo ends up as the last bonded device listed here, or stays as before when
				// none are bonded.
				aBTInfo = new BTInfo();
				aBTInfo.setDeviceName(device.getName());
				aBTInfo.setDeviceAddress(device.getAddress());
				aPairedBTList.add(aBTInfo);
			}
		}

		// Unregistering first keeps a repeated start from registering the same receiver twice; the
		// exception thrown when it was not registered is ignored.
		try {
			Log.d(TAG,
					"for safety reason , unregisterReceiver before registerReceiver!");
			aContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}

		// The one receiver listens for adapter state changes, found devices, discovery finished
		// and ACL disconnect requests.
		IntentFilter mIntentFilter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		try {
			aContext.registerReceiver(mReceiver, mIntentFilter);

		} catch (Exception e) {

		}

		mIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		try {
			aContext.registerReceiver(mReceiver, mIntentFilter);
		} catch (Exception e) {

		}

		mIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		try {
			aContext.registerReceiver(mReceiver, mIntentFilter);
		} catch (Exception e) {

		}

		mIntentFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		try {
			aContext.registerReceiver(mReceiver, mIntentFilter);
		} catch (Exception e) {

		}

		return true;
	}

	@Override
	public boolean isRunning() {
		return bRun;
	}

	@Override
	public void stopCommunication() {
		// Does nothing unless a session is running: it cancels an active scan, empties the lists,
		// posts 10002 and unregisters the receiver.
		if (bRun) {
			if (D)
				Log.d(TAG, "stopBTCommunication()");

			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
					&& mBluetoothAdapter.isDiscovering())
				mBluetoothAdapter.cancelDiscovery();

			clearData();

			if (mHandler != null)
				mHandler.obtainMessage(10002)
						.sendToTarget();

			bRun = false;
			bCancelDiscovery = false;
			try {
				aContext.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void startCommunication() throws Exception {

		if (!bRun) {
			if (aContext == null || mHandler == null)
				throw new Exception("context or handler cannot be null");

			if (D)
				Log.d(TAG, "startBTCommunication()");

			// bRun is set before preparing so that, if preparation fails, stopCommunication passes
			// its bRun guard and unregisters the receiver.
			bRun = true;
			if (!prepareBluetoothAdapter()) {
				stopCommunication();
				return;
			}

			// If the adapter is off, only enable() is requested here; the later STATE_ON broadcast
			// runs stopCommunication then startCommunication, and that second start reaches
			// doDiscovery.
			if (!mBluetoothAdapter.isEnabled()) {
				mHandler.obtainMessage(1006)
						.sendToTarget();
				mBluetoothAdapter.enable();
			} else {
				doDiscovery();
				mHandler.obtainMessage(10001).sendToTarget();
			}
		}
	}

	protected void clearData() {
		bRun = false;
		if (aOnlineDeviceList != null)
			aOnlineDeviceList.clear();
		if (aTmpDeviceList != null)
			aTmpDeviceList.clear();
	}

	private void statusOnlineDeviceList() {
		Message message = mHandler.obtainMessage(1004);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("ONLINE_DEVICE_LIST", aOnlineDeviceList);
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
	
	@Deprecated
	@Override
	public void setAutoPair(boolean pair) {
		bAutoPair = pair;
	}

	@Deprecated
	@Override
	public boolean getAutoPair() {
		return bAutoPair;
	}

	@Override
	public void setDiscoveryMode(int mode) {
		this.iDefaultDiscoveryMode = mode;
	}
	
	@Override
	public int getDiscoveryMode() {
		return this.iDefaultDiscoveryMode;
	}

	@Override
	public boolean isDiscovering() {
		return isDiscovering;
	}

	@Override
	public void cancelDiscovery() {
		// bCancelDiscovery is raised only when a scan was actually running, because only then does
		// a finishing broadcast follow; isDiscovering is cleared either way.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			bCancelDiscovery = true;
			mBluetoothAdapter.cancelDiscovery();
		}

		Log.d(TAG, "cancelDiscovery()");
		isDiscovering = false;
	}

	@Override
	public void doDiscovery() {
		bDeviceFound = false;

		// A running scan is cancelled and given 100 ms before a new one starts.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			cancelDiscovery();

			try {
				Thread.sleep(100);
			} catch (Exception e) {

			}
		}

		Log.d(TAG, "doDiscovery()");
		bRun = true;
		aTmpDeviceList.clear();

		// With a null adapter the call throws, the exception is caught here, and isDiscovering
		// stays false.
		try {
			mBluetoothAdapter.startDiscovery();
			isDiscovering = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null)
				return;

			String action = intent.getAction();

			if (action == null)
				return;
			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				Log.i(TAG, "device is going to disconnect!");
				// Message 1008 carries arg1 = 1 and arg2 = -1; its "BTInfo" entry is null when the
				// broadcast has no device extra.
				Message message = mHandler.obtainMessage(1008, 1, -1);

				BluetoothDevice aDisconnecting = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				BTInfo disconnectInfo = null;
				if (aDisconnecting != null) {
					disconnectInfo = new BTInfo();
					disconnectInfo.setDeviceName(aDisconnecting.getName());
					disconnectInfo.setDeviceAddress(aDisconnecting.getAddress());
				}

				Bundle bundle = new Bundle();
				bundle.putParcelable("BTInfo", disconnectInfo);
				message.setData(bundle);

				mHandler.sendMessage(message);
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice aDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Devices that report no name are dropped before any other check.
				if (aDevice != null && aDevice.getName() == null)
					return;

				// Address comparison ignores case against the bonded snapshot taken at start; a
				// device matching no bonded address is skipped.
				if (getSkipIfNotPaired()) {
					boolean filter = false;
					Log.i(TAG, "checking none paired device");

					for (BTInfo info : aPairedBTList) {
						if (aDevice.getAddress().equalsIgnoreCase(
								info.getDeviceAddress())) {
							filter = true;
						}
					}

					if (filter == false) {
						Log.i(TAG, "skip none paired device!");
						return;
					}
				}

				Log.i(TAG,
						"check bt device name = " + aDevice.getName()
								+ ",Mac Address=" + aDevice.getAddress());
				// Example: with filter {"Scale"}, a device named "MyScale 01" matches because
				// indexOf finds "Scale" at index 2.
				if (aDevice != null
						&& filterFoundBTDevice(aDevice.getName())) {
					// In this mode the scan stops at the first match. bCancelDiscovery stays
					// false, so the finish broadcast is still handled: since bDeviceFound is true,
					// it posts only 1011.
					if (iDefaultDiscoveryMode == BlueToothCommunication.DISCOVERY_MODE_FOUND_AND_CANCEL_DISCOVERY) {
						if (mBluetoothAdapter.isDiscovering())
							mBluetoothAdapter.cancelDiscovery();

						isDiscovering = false;
					}
					
					// Set before the type check, so a device rejected below still counts as found
					// when discovery finishes.
					bDeviceFound = true;

					BTInfo info = new BTInfo();
					info.setDeviceAddress(aDevice.getAddress());
					info.setDeviceName(aDevice.getName());
					try
					{
						// Classic is accepted unless BLE-only is on; LE only under the
						// classic-and-LE filter; dual unless BLE-only is on; any other type is
						// dropped.
						if((!bUseBLEonly && aDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC))
						{
							Log.i(TAG, "ACTION =" + action + ",name = " + aDevice.getName() + ",bluetooth type = classic");
							info.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
						}
						else if (aDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
							Log.i(TAG, "ACTION =" + action + ",name = " + aDevice.getName() + ",bluetooth type = Low energy");

							if(getDiscoverFilter() != DISCOVER_BLUETOOTH_CLASSIC_AND_LE)
							{
								Log.i(TAG, "Bluetooth LE device rejected! because return value getDiscoveryBluetoothType() is not DISCOVER_BLUETOOTH_CLASSIC_AND_LE");
								return;
							}
							
							info.setType(BluetoothDevice.DEVICE_TYPE_LE);
						} 
						else if (!bUseBLEonly && aDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
							Log.i(TAG, "ACTION =" + action + ",name = " + aDevice.getName() + ",bluetooth type = Dual");
							info.setType(BluetoothDevice.DEVICE_TYPE_DUAL);
						} 
						else {
							Log.i(TAG, "ACTION =" + action + ",name = " + aDevice.getName() + ",bluetooth type = unknown");
							return;
						}
					}
					catch (NoSuchMethodError e)
					{
						// getType() is unavailable on older platforms, treat as classic
						info.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
					}
						
					
					// A new list replaces the old one each time, so every 1004 message carries
					// exactly one device, the latest match.
					aOnlineDeviceList = null;
					aOnlineDeviceList = new ArrayList<BTInfo>();
					aOnlineDeviceList.add(info);
					Message message = mHandler.obtainMessage(1004);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("ONLINE_DEVICE_LIST", aOnlineDeviceList);
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			}
			else if(BluetoothDevice.ACTION_NAME_CHANGED.equals(action)){
				
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// A finish caused by cancelDiscovery is ignored unless a device had matched; the
				// flag is cleared so the next finish is handled normally.
				if (bCancelDiscovery) {
					bCancelDiscovery = false;

					if (!bDeviceFound)
						return;
				}



				Log.d(TAG, "ACTION_DISCOVERY_FINISHED");
				// 1007 is posted only when no device matched; 1011 is posted on every finish that
				// gets this far.
				if (!bDeviceFound) {
					mHandler.obtainMessage(1007)
							.sendToTarget();
					bDeviceFound = false;
				}
				
				mHandler.obtainMessage(1011).sendToTarget();
				
				try {
					Thread.sleep(100);
				} catch (Exception e) {

				}
			}

			else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			}

			else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
				// Posts 1009 and stops the session. The extra unregister covers the case where no
				// session was running, since stopCommunication then skips its own unregister.
				case BluetoothAdapter.STATE_OFF:
					Log.i(TAG, "Bluetooth off!");
					Message msg = mHandler
							.obtainMessage(1009);
					mHandler.sendMessage(msg);

					if (isRunning()) {
						stopCommunication();
					}
					
					
					try {
						if (aContext != null && mReceiver != null) {
							aContext.unregisterReceiver(mReceiver);
						}
					} catch (Exception e) {
						
					}
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:

					break;
				case BluetoothAdapter.STATE_ON:
					Log.i(TAG, "Bluetooth on!");
					try {
						// Stop then start re-registers the receiver and begins a fresh scan; any
						// failure from startCommunication is only printed.
						stopCommunication();
						startCommunication();
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case BluetoothAdapter.STATE_TURNING_ON:

					break;
				}
			}
		}
	};
	
	
	/**
	 * Case-sensitive substring match; a null name, a null filter or an empty filter vector all
	 * give false.
	 */
	private boolean filterFoundBTDevice(String aDeviceName) {
		
		if (aDeviceName == null || aFilter == null) {
			return false;
		}
		
		// a device matches when its name contains any of the configured filter names
		for(String filterName : aFilter) {
			if(aDeviceName.indexOf(filterName) != -1) {
				return true;
			}
		}
			
		return false;
	}

	@Override
	public void setBlueToothDeviceNameFilter(Vector<String> aFilterList) {
		// Keeps a reference to the caller's vector, so later changes to it affect matching.
		this.aFilter = aFilterList;
	}
}
