/*
 * Runs one Bluetooth Low Energy GATT connection and posts its events to the Handler given through
 * setHandler, which must be set before connect, stop or setState, since each of them posts to it.
 * connect opens GATT with a fresh callback. When the link comes up, services are discovered, the
 * read, write and any extra listener characteristics are matched by UUID, and their notifications
 * or indications are enabled by writing the client configuration descriptor. Incoming values are
 * posted byte by byte as what 2, state changes as what 1 and failures as what 10. Characteristic
 * and descriptor writes all pass through one queue and are held back while a write is still
 * pending.
 */
package com.norvefen.android.bt.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bpm.NoBTWriterException;
import com.norvefen.android.bt.interfaces.IBlueToothChatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BlueToothLeChatService implements IBlueToothChatService{
	private static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueToothLeChatService";
	public static final String ACTION_GATT_CONNECTED = "com.norvefen.android.bt.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.norvefen.android.bt.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.norvefen.android.bt.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.norvefen.android.bt.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.norvefen.android.bt.EXTRA_DATA";

	public final static int STATE_GATT_SERVICES_DISCOVERED = 2001;
	/**
	 * These UUID strings are compared case-insensitively against discovered characteristics, so
	 * their letter case does not matter.
	 */
	private String serviceUUID;
	private String characteristicReadUUID;
	private String characteristicWriteUUID;
	/**
	 * Filled during service discovery and null before it, so write(byte[]) throws
	 * NoBTWriterException until discovery has matched the write UUID.
	 */
	private BluetoothGattCharacteristic characteristicWrite;
	private BluetoothGattCharacteristic characteristicRead;
	private BluetoothGatt mBluetoothGatt;
	// Member fields
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	/**
	 * Compared with STATE_CONNECTED in the GATT callback to skip a repeated connected event. It is
	 * also assigned directly in connect and in the callback without posting a message.
	 */
	private int mState;
	/**
	 * Receives every posted message and stays null until setHandler is called.
	 */
	private Handler mHandler;

	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_DISCONNECTED = 1;
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing
													// connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote
													// device
	public static final int STATE_LOST = 6;

	private Context context;
	private BluetoothGattCallback mGattCallback = null;

	/**
	 * Set once the read characteristic's subscription has been queued. It makes later
	 * onServicesDiscovered calls return early and decides in onDescriptorWrite between
	 * STATE_CONNECTED and a fresh discovery.
	 */
	private boolean serviceFound = false;
	/**
	 * Null or empty means only the read characteristic is subscribed.
	 */
	private ArrayList<String> extraCharacteristicListenerUUID = null;
	/**
	 * True while a write issued by doWriteDescibe waits for its onCharacteristicWrite or
	 * onDescriptorWrite callback.
	 */
	private boolean isWrite = false;

	private BlueToothLeChatService() {

	}

	public BlueToothLeChatService(BluetoothAdapter bluetoothAdapter,
			Context context, String serviceUUID, String readUUID,
			String writeUUID) {
		mBluetoothAdapter = bluetoothAdapter;
		this.mState = STATE_NONE;
		this.context = context;
		this.serviceUUID = serviceUUID;
		this.characteristicReadUUID = readUUID;
		this.characteristicWriteUUID = writeUUID;
	}

	/**
	 * Like the five-argument constructor, but it also keeps the given list of extra UUIDs by
	 * reference. Their notifications or indications are enabled during discovery.
	 */
	public BlueToothLeChatService(BluetoothAdapter bluetoothAdapter,
			Context context, String serviceUUID, String readUUID,
			String writeUUID, ArrayList<String> extraCharacteristicListenerUUIDArrayList) {
		mBluetoothAdapter = bluetoothAdapter;
		this.mState = STATE_NONE;
		this.context = context;
		this.serviceUUID = serviceUUID;
		this.characteristicReadUUID = readUUID;
		this.characteristicWriteUUID = writeUUID;
		this.extraCharacteristicListenerUUID = extraCharacteristicListenerUUIDArrayList;
	}

	@Override
	public synchronized void setState(int state) {
		if (D)
			Log.d(TAG, "setState() " + mState + " -> " + state);
		mState = state;
		mHandler.obtainMessage(1, state, -1)
				.sendToTarget();
	}

	/**
	 * Return the current connection state.
	 */
	@Override
	public synchronized int getState() {
		return mState;
	}

	private void initial() {
		if (D)
			Log.d(TAG, "BlueToothChatService initial");

	}

	// Sends every received byte to the handler, tagged with the characteristic UUID
	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			for (byte byteChar : data) {
				mHandler.obtainMessage(
						2,
						(int) byteChar, -1,
						characteristic.getUuid().toString()).sendToTarget();
			}
		}
	}

	/**
	 * Start the chat service.
	 */
	@Override
	public synchronized void start() {
		if (D)
			Log.d(TAG, "BlueToothChatService start");
		initial();
	}

	/**
	 * Close the GATT connection and reset the service state.
	 */
	@Override
	public void stop() {
		if (D)
			Log.d(TAG, "BlueToothLeChatService synchronized stop");

		// Posted before anything is closed, so the handler sees STATE_NONE even when no GATT was
		// open.
		this.setState(STATE_NONE);

		if (mBluetoothAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
		}

		// Message 9 is posted only when there was a GATT connection to close.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			
			Message msg = mHandler
					.obtainMessage(9);
			mHandler.sendMessage(msg);
		}
		// Reset so the next link rediscovers its services, and writes queued for the old link are
		// dropped; with isWrite cleared, the first new write goes out directly.
		serviceFound=false;
		isWrite = false;
		sWriteQueue.clear();
	}

	@Override
	public void connect(String address) {
		try {
			this.setState(STATE_CONNECTING);
			// These checks only log. A null adapter or an invalid address makes the calls below
			// throw, and the catch turns that into message 10 followed by STATE_LOST.
			if (mBluetoothAdapter == null || address == null) {
				Log.w(TAG,
						"BluetoothAdapter not initialized or unspecified address.");
			}
			 serviceFound=false;
			final BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(address);
			if (device == null) {
				Log.w(TAG, "Device not found.  Unable to connect.");
			}
			// We want to directly connect to the device, so we are setting the
			// autoConnect parameter to false.
			mGattCallback = getGattCallback();
			// An earlier GATT is closed before it is replaced, without posting message 9 as stop
			// does.
			if (mBluetoothGatt != null) {
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
			mBluetoothGatt = device.connectGatt(context, false,
					mGattCallback);
			Log.d(TAG, "Trying to create a new gatt connection.");
			mState = STATE_CONNECTING;
		} catch (Exception e) {
			// Message 10 is sent before setState posts STATE_LOST, so the handler receives the
			// failure code first.
			Log.e(TAG, "device.connectGatt failed!");
			
			Message msg = mHandler
					.obtainMessage(10);
			mHandler.sendMessage(msg);
			this.setState(STATE_LOST);
		}
	}

	@Override
	public void write(byte[] buffer) throws NoBTWriterException {
		// Delegates to the two-argument form with the characteristic found during discovery.
		if (characteristicWrite == null)
			throw new NoBTWriterException("BLE characteristicWrite is null");
		write(buffer, characteristicWrite);
	}

	@Override
	public void write(byte[] buffer, Object customWriter)
			throws NoBTWriterException {
		// Both write forms fail here, before touching the queue, when no GATT is open.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.e(TAG, "BluetoothAdapter not initialized");
			throw new NoBTWriterException("BLE gatt is not connected");
		}
		if (customWriter != null
				&& customWriter instanceof BluetoothGattCharacteristic) {
			BluetoothGattCharacteristic aCustomWriter = (BluetoothGattCharacteristic) customWriter;
			aCustomWriter.setValue(buffer);
			// The buffer travels with the characteristic and is set again when the write is
			// issued, so a queued write sends its own bytes even if a later call changes the
			// characteristic's value in the meantime.
			writeDescriptor(new Object[] { aCustomWriter, buffer });
			return;
		}
		// Scans every characteristic of every discovered service and stops at the first
		// case-insensitive match, so an upper-case UUID string still matches the lower-case form
		// getUuid().toString() returns.
		if (customWriter != null && customWriter instanceof String) {
			BluetoothGattCharacteristic aCustomWriter = null;
			String aCustomWriterUUIDString = (String) customWriter;
			boolean foundCharacteristic = false;
			List<BluetoothGattService> gattServices = mBluetoothGatt
					.getServices();
			for (BluetoothGattService gattService : gattServices) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					Log.i(TAG, "aCustomWriter" + gattCharacteristic.getUuid().toString());
					Log.i(TAG, "aCustomWriterUUIDString" + aCustomWriterUUIDString.toString());
					if (gattCharacteristic.getUuid().toString()
							.equalsIgnoreCase(aCustomWriterUUIDString.toString())) {
						aCustomWriter = gattCharacteristic;
						foundCharacteristic = true;
						break;
					}
				}
				if (foundCharacteristic)
					break;
			}
			if (aCustomWriter == null) {
				throw new NoBTWriterException(
						"BluetoothGattCharacteristic not found according to UUID="
								+ aCustomWriterUUIDString);
			} else {
				aCustomWriter.setValue(buffer);
				writeDescriptor(new Object[] { aCustomWriter, buffer });
			}
			return;
		}
		// Null and any writer that is neither a characteristic nor a String end here.
		throw new NoBTWriterException(
				"writer is null or unexpected error! =" + customWriter);

	}

	private BluetoothGattCallback getGattCallback() {
		return new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status,
					int newState) {
				Log.i(TAG, "BluetoothGattCallback connection state="
						+ newState);
				if (newState == BluetoothProfile.STATE_CONNECTED
						&& mState != STATE_CONNECTED) {
					if (D)
						Log.i(TAG, "Connected to GATT server. status="
								+ status);
					// Attempts to discover services after successful connection.
					mBluetoothAdapter.cancelDiscovery();
					// discoverServices sits inside the D block, so service discovery runs only
					// because D is true; setting D to false would stop discovery as well as the
					// logging.
					if (D) {
						boolean startDiscoveryServiceRes = gatt
								.discoverServices();
						Log.i(TAG, "Attempting to start service discovery:"
								+ startDiscoveryServiceRes);
					}
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// On disconnect, STATE_DISCONNECTED is posted first. stop then posts
					// STATE_NONE, and also message 9 if a GATT is still open.
					mState = STATE_DISCONNECTED;
					BlueToothLeChatService.this.setState(mState);
					try {
						stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.i(TAG, "Disconnected from GATT server.");
				}
			}

			public BluetoothGatt getBluetoothGatt() {
				return mBluetoothGatt;
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				// Skips further discovery results once setup has been done; onDescriptorWrite
				// clears the flag before it asks for a new discovery.
				if (serviceFound) {
				   return;
				}
				Log.e(TAG,
						"onServicesDiscovered gatt=" + gatt + ",status="
								+ status);
				if (status == BluetoothGatt.GATT_SUCCESS) {
					if (gatt == null) {
						Log.e(TAG, "gatt is null");
						Message msg = mHandler
								.obtainMessage(10);
						mHandler.sendMessage(msg);
						return;
					} else {

						for (BluetoothGattService gattService : mBluetoothGatt
								.getServices()) {
							Log.d(TAG, "service uuid = " + gattService.getUuid());
							// If several services hold a characteristic with the same UUID, the
							// last one visited becomes the read or write characteristic.
							for (BluetoothGattCharacteristic gattCharacteristic : gattService
									.getCharacteristics()) {
								if (gattCharacteristic.getUuid().toString()
										.equalsIgnoreCase(characteristicReadUUID)) {
									characteristicRead = gattCharacteristic;
								}
								if (gattCharacteristic.getUuid().toString()
										.equalsIgnoreCase(characteristicWriteUUID)) {
									characteristicWrite = gattCharacteristic;
								}
								if (extraCharacteristicListenerUUID != null
										&& extraCharacteristicListenerUUID
												.size() > 0) {
									for (String extraCharacteristicUUID : extraCharacteristicListenerUUID) {
										if (gattCharacteristic.getUuid()
												.toString()
												.equalsIgnoreCase(
														extraCharacteristicUUID)) {
											// A characteristic that supports both gets two queued
											// writes to the same descriptor: first the
											// notification value, then the indication value.
											if (isCharacterisiticNotifiable(gattCharacteristic)) {
												setCharacteristicNotification(
														gattCharacteristic,
														true);
											}
											if (isCharacterisiticIndicator(gattCharacteristic)) {
												setCharacteristicIndicator(
														gattCharacteristic,
														true);
											}
										}
									}
								}
							}
						}
						if (D)
							Log.i(TAG,
									"set notification or indicator characterisc ");
						// Without the read characteristic, message 10 is posted and serviceFound
						// stays false.
						if (characteristicRead == null) {
							Log.e(TAG, "read characteristic not found: " + characteristicReadUUID);
							Message msg = mHandler
									.obtainMessage(10);
							mHandler.sendMessage(msg);
							return;
						}
						// These calls only queue the descriptor writes; the device confirms each
						// one later through onDescriptorWrite.
						if (isCharacterisiticNotifiable(characteristicRead)) {
							setCharacteristicNotification(characteristicRead,
									true);
						}
						
						if (isCharacterisiticIndicator(characteristicRead)) {
							setCharacteristicIndicator(characteristicRead,
									true);
						}
						
						serviceFound=true;
					}
				} else {
					Log.w(TAG,
							"onServicesDiscovered received: " + status);
					Message msg = mHandler
							.obtainMessage(10);
					mHandler.sendMessage(msg);
					serviceFound=false;
				}
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, int status) {
				Log.i(TAG, "characteristic uuid = "
						+ characteristic.getUuid() + ",onCharacteristicWrite , status = " + status);
				// This clears isWrite and sends the next queued item.
				isWrite = false;
				nextWrite();
			};

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, int status) {
				// Only successful reads are posted; a failed read is dropped silently.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
				}
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt,
					BluetoothGattDescriptor descriptor, int status) {
				Log.i(TAG,
						"onDescriptorWrite ,descriptor's owner characteristic="
								+ descriptor.getCharacteristic().getUuid()
								+ ", descriptor uuid = " + descriptor.getUuid() + ",status=" + status);
				// Only descriptor writes on the read characteristic change the state. For example,
				// if it both notifies and indicates, the first successful write posts
				// STATE_CONNECTED and the second posts it again.
				if (characteristicRead != null && descriptor.getCharacteristic().getUuid().toString()
						.equalsIgnoreCase(characteristicRead.getUuid().toString())) {
					if (serviceFound && status == BluetoothGatt.GATT_SUCCESS) {
						mState = STATE_CONNECTED;
						setState(mState);
					} else {
						// A failed write, or one that arrives before setup finished, clears the
						// flag and starts service discovery again, which repeats the whole
						// subscription.
						serviceFound=false;
						gatt.discoverServices();
					}
				}
				// The queue moves on after every descriptor write, whichever characteristic it
				// belongs to.
				isWrite = false;
				nextWrite();
			}
			
		};
	}
	
	
	/**
	 * Issues the item at once only when nothing is queued and no write is pending; otherwise it
	 * appends, keeping first-in first-out order. For example, a read characteristic's notification
	 * request goes out directly, and its indication request waits until onDescriptorWrite calls
	 * nextWrite.
	 */
	private synchronized void writeDescriptor(Object object) {
		if(sWriteQueue.isEmpty() && !isWrite){
            doWriteDescibe(object);
        }else {
           sWriteQueue.add(object);
        }
	}
	
	/**
	 * Does nothing while a write is pending; both GATT write callbacks clear isWrite before
	 * calling this.
	 */
	private synchronized void nextWrite() {
        if(!sWriteQueue.isEmpty() && !isWrite){
        	doWriteDescibe(sWriteQueue.poll());
        }
    }
	
	/**
	 * Each branch sets isWrite before it calls GATT, so a callback arriving on another thread
	 * finds the flag already set. An Object[] entry is a characteristic-and-bytes pair from write,
	 * and an entry of any other type is skipped by moving on to the next.
	 */
	private synchronized void doWriteDescibe(Object object) {
		if(object instanceof BluetoothGattCharacteristic) {
			isWrite = true;
			mBluetoothGatt.writeCharacteristic((BluetoothGattCharacteristic)object);
		}else if(object instanceof BluetoothGattDescriptor) {
			isWrite = true;
			mBluetoothGatt.writeDescriptor((BluetoothGattDescriptor)object);
		}else if(object instanceof Object[]) {
			Object[] pending = (Object[]) object;
			BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) pending[0];
			characteristic.setValue((byte[]) pending[1]);
			isWrite = true;
			mBluetoothGatt.writeCharacteristic(characteristic);
		}else {
			nextWrite();
		}
	}
	/**
	 * Each instance keeps its own queue.
	 */
	private final Queue<Object> sWriteQueue = new ConcurrentLinkedQueue<Object>();

	public static boolean isCharacteristicWriteable(
			BluetoothGattCharacteristic pChar) {
		// True when either write property bit is set, so a characteristic offering only
		// write-without-response also counts.
		return (pChar.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
	}

	public static boolean isCharacterisitcReadable(
			BluetoothGattCharacteristic pChar) {
		return ((pChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0);
	}

	/**
	 * During discovery this check and the indication check are applied separately, and each one
	 * that is true queues its own descriptor write.
	 */
	public boolean isCharacterisiticNotifiable(BluetoothGattCharacteristic pChar) {
		return (pChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
	}
	public boolean isCharacterisiticIndicator(BluetoothGattCharacteristic pChar) {
		return (pChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
	}

	/**
	 * Sets the local notification state of a characteristic and queues the
	 * indication value for its client configuration descriptor.
	 * 
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            Local notification state passed to the GATT client.
	 */
	public void setCharacteristicIndicator(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		// The descriptor write goes through the queue, so indications reach this client only after
		// the device accepts it in onDescriptorWrite; the local setCharacteristicNotification call
		// just enables delivery on this side.
		if (mBluetoothAdapter != null && mBluetoothGatt != null) {
			try {
				mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
				
				// 0x2902 is the standard Client Characteristic Configuration Descriptor. A
				// characteristic without it ends in the catch below, which logs the error.
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
	            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
	            writeDescriptor(descriptor);
			} catch (Exception e) {
				Log.e(TAG, "enable indication failed", e);
				// Only a failure on the read characteristic posts message 10; a failure on an
				// extra listener characteristic is only logged.
				if (characteristic == characteristicRead) {
					Message msg = mHandler
							.obtainMessage(10);
					mHandler.sendMessage(msg);
				}
			}
		} else {
			Log.w(TAG, "BluetoothAdapter not initialized");
		}
	}

	/**
	 * Sets the local notification state of a characteristic and queues the
	 * notification value for its client configuration descriptor.
	 * 
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            Local notification state passed to the GATT client.
	 */
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter != null && mBluetoothGatt != null) {
			try {
				mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
				
				// The same configuration descriptor as in the indication method, written with the
				// notification value instead.
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
	            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	            writeDescriptor(descriptor);
			} catch (Exception e) {
				Log.e(TAG, "enable notification failed", e);
				// The same rule as in the indication method: only the read characteristic's
				// failure reaches the handler.
				if (characteristic == characteristicRead) {
					Message msg = mHandler
							.obtainMessage(10);
					mHandler.sendMessage(msg);
				}
			}
		} else {
			Log.w(TAG, "BluetoothAdapter not initialized");
		}
	}

	
	

	@Override
	public void setHandler(Handler serviceHandler) {
		// Replacing the handler later sends all following messages, GATT callback events included,
		// to the new one.
		mHandler = serviceHandler;
	}

	@Override
	public void setBlueToothAdapter(BluetoothAdapter mAdapter) {
		// Read by connect, by the null checks in write and in both subscribe methods, and by the
		// connected callback when it cancels discovery.
		this.mBluetoothAdapter = mAdapter;

	}

	@Override
	public BluetoothAdapter getBlueToothAdapter() {
		return mBluetoothAdapter;
	}

}
