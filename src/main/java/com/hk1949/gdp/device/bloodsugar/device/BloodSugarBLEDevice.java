/*
 * Drives one blood glucose meter over Bluetooth LE. connect opens a GATT connection, and the
 * callback chain then discovers the meter's service, reads the first descriptor of the read
 * characteristic, and writes it to turn on notifications before marking the device ready.
 * queryData calls prepare, which polls once a second until the device is ready and then sends the
 * prepare command while collecting config packets. A finish packet triggers the query command and
 * starts collecting data packets, and the next finish packet triggers parsing. GATT callbacks
 * arrive off the main thread, while listener calls are posted to a main-looper handler. dataType,
 * config and buffer are shared across these steps.
 */
package com.hk1949.gdp.device.bloodsugar.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugarData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 蓝牙低功耗血糖设备
 */
public class BloodSugarBLEDevice implements BloodSugarDevice {

	private static final String TAG = "BloodSugarBLEDevice";

	/**
	 * These are the values of dataType. prepare sets TYPE_CONFIG and query sets TYPE_DATA, and the
	 * current value chooses which builder incoming packets are appended to and what a finish
	 * packet means.
	 */
	private static final int TYPE_CONFIG = 1;
	private static final int TYPE_DATA = 2;

	private BluetoothDevice bloodSugarDevice;

	private BluetoothGatt bluetoothGatt;
	private BluetoothGattService bluetoothGattService;
	private BluetoothGattCharacteristic readCharacteristic;
	private BluetoothGattCharacteristic writeCharacteristic;

	private Context context;
	private OnDeviceStatusListener onDeviceStatusListener;
	private OnParseDataListener onParseDataListener;

	/**
	 * config collects hex from the config phase and is recreated by each prepare. buffer collects
	 * hex from the data phase and is recreated when the config phase finishes. Both are read
	 * together by getRawDatas.
	 */
	private StringBuilder config;
	private StringBuilder buffer;

	private int dataType;
	/**
	 * The handler is bound to the main looper, so listener callbacks, the one-second retry and the
	 * timeout all run on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * This flag is atomic because the GATT callback thread sets it and prepare reads it on the
	 * main thread. It is false from each connect until the notification descriptor write succeeds.
	 */
	private AtomicBoolean canReadOrWrite = new AtomicBoolean(false);

	private BluetoothGattCallback bluetoothGattCallback =
			new BluetoothGattCallback() {

				/**
				 * 设备连接还是断开，都会调用此方法
				 * @param gatt
				 * @param status
				 * @param newState BluetoothProfile.STATE_CONNECTED 是连接成功，
				 * BluetoothProfile.STATE_DISCONNECTED 是连接已断开
				 */
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
					Log.d(TAG, "连接/断开 status : " + status + " : " + Integer.toHexString(status));
					if (status == BluetoothGatt.GATT_SUCCESS) {
						Log.d(TAG, "连接/断开 操作成功");
					} else if (newState == BluetoothGatt.GATT_FAILURE) {
						Log.d(TAG, "连接/断开 操作失败");
					}

					Log.d(TAG, "新状态 newState : " + newState);

					if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						Log.d(TAG, "连接已断开");
					} else if (newState == BluetoothProfile.STATE_CONNECTING) {
						Log.d(TAG, "正在连接");
					} else if (newState == BluetoothProfile.STATE_CONNECTED) {
						Log.d(TAG, "已连接");
					} else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
						Log.d(TAG, "正在断开连接");
					}

					bluetoothGatt = gatt;

					// Status 133 closes this gatt and calls connect again with the same context
					// and listener. That resets canReadOrWrite and opens a fresh gatt, and no
					// disconnect is reported for this case.
					if (status == 133) {
						bluetoothGatt.close();
						connect(context, onDeviceStatusListener);
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						// A disconnect closes the gatt whether or not its status is success.
						bluetoothGatt.close();

						if (onDeviceStatusListener != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									onDeviceStatusListener.onDisconnect();
								}
							});
						}
					} else if (status == BluetoothGatt.GATT_SUCCESS
							&& newState == BluetoothProfile.STATE_CONNECTED) {
						// Service discovery starts before onConnect is posted, so the listener
						// hears about the connection while the device is still not ready.
						// prepare's polling covers that gap.
						bluetoothGatt.discoverServices();

						if (onDeviceStatusListener != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									onDeviceStatusListener.onConnect();
								}
							});
						}
					}
				}

				/**
				 * 当发现新服务时，会调用此方法
				 * @param gatt
				 * @param status
				 */
				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status) {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						//step1
						bluetoothGattService = BloodSugarBLEDeviceFinder.getBloodSugarService(gatt.getServices());
						readCharacteristic = BloodSugarBLEDeviceFinder.getReadCharacteristic(bluetoothGattService.getCharacteristics());
						writeCharacteristic = BloodSugarBLEDeviceFinder.getWriteCharacteristic(bluetoothGattService.getCharacteristics());

						// If the read or write characteristic is missing, the chain stops here and
						// a disconnect is reported instead of continuing.
						if (bloodSugarDevice == null ||
								readCharacteristic == null ||
								writeCharacteristic == null) {

							handler.post(new Runnable() {
								@Override
								public void run() {
									onDeviceStatusListener.onDisconnect();
								}
							});

						} else {
							//step2
							gatt.readDescriptor(
									readCharacteristic.getDescriptors().get(0)
							);
						}
					}
				}

				/**
				 * 当收到设备通知数据时，会调用此方法
				 * @param gatt
				 * @param characteristic
				 */
				@Override
				public void onCharacteristicChanged(BluetoothGatt gatt,
													BluetoothGattCharacteristic characteristic) {
					// The hex is lowercase, which matters because isFinish and isIgnore compare
					// against lowercase prefixes.
					String hex = bytesToHexString(characteristic.getValue());

					if (hex != null) {
						Log.i(TAG, "接收到的数据：" + hex);

						// The meaning of a finish packet depends on the phase: it either ends the
						// config phase and sends the query, or ends the data phase and triggers
						// parsing.
						if (BloodSugarDataParser.isFinish(hex)) {

							if (dataType == TYPE_CONFIG) {

								Log.i(TAG, "config 接收结束");
								// A fresh buffer keeps data from an earlier query out of this one.
								// Its capacity of 1440 chars fits 120 records of 12 chars each.
								buffer = new StringBuilder(1440);

								query();

							} else if (dataType == TYPE_DATA)  {

								Log.i(TAG, "data 接收结束");
								// The parser rotates buffer by the offset stored in config and
								// cuts it into 12-char records. Each record is then parsed with
								// config, which supplies the unit.
								List<String> rawDatas =
										BloodSugarDataParser.getRawDatas(
												config.toString(),
												buffer.toString()
										);

								final List<BloodSugarData> datas = new ArrayList<BloodSugarData>(rawDatas.size());
								for (int i = 0; i < rawDatas.size(); i ++) {
									datas.add(
											BloodSugarDataParser.parse(
													config.toString(),
													rawDatas.get(i)
											)
									);
								}

								Log.i(TAG, "完成数据解析");
								if (onParseDataListener != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											// The timeout is removed on the main thread before
											// results are delivered, so a finished query is not
											// disconnected afterwards.
											handler.removeCallbacks(queryDataTimeoutRunnable);
											onParseDataListener.onQueryData(datas);
										}
									});
								}

							}

						} else if (!BloodSugarDataParser.isIgnore(hex)) {

							if (dataType == TYPE_DATA) {

								buffer.append(hex);

							} else if (dataType == TYPE_CONFIG) {

								config.append(hex);

							}

						}

					}

				}

				/**
				 * 当描述器读取完毕时，会调用此方法
				 * @param gatt
				 * @param descriptor
				 * @param status
				 */
				@Override
				public void onDescriptorRead(BluetoothGatt gatt,
											 BluetoothGattDescriptor descriptor, int status) {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						//step3
						gatt.setCharacteristicNotification(readCharacteristic, true);
						BluetoothGattDescriptor descriptor2 = readCharacteristic.getDescriptors().get(0);
						descriptor2.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						gatt.writeDescriptor(descriptor2);
					}
				}

				/**
				 * 当描述器写入完毕时，会调用此方法
				 * @param gatt
				 * @param descriptor
				 * @param status
				 */
				@Override
				public void onDescriptorWrite(BluetoothGatt gatt,
											  BluetoothGattDescriptor descriptor, int status) {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						Log.d(TAG, "设备准备好，可以读写");
						// This is the only place the flag becomes true, which ends prepare's retry
						// loop.
						canReadOrWrite.set(true);
					}
				}

			};

	/**
	 * Posted only by the timed queryData. It disconnects, closes the gatt, and cancels any pending
	 * prepare retry so polling stops. Because it already runs on the main thread, it calls
	 * onDisconnect directly.
	 */
	private Runnable queryDataTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "查询超时");
			disconnect();
			if (bluetoothGatt != null) {
				bluetoothGatt.close();
			}

			handler.removeCallbacks(prepareRunnable);
			if (onDeviceStatusListener != null) {
				onDeviceStatusListener.onDisconnect();
			}
		}

	};

	private Runnable prepareRunnable = new Runnable() {
		@Override
		public void run() {
			prepare();
		}
	};

	/**
	 * Instances are created only through createFrom.
	 */
	private BloodSugarBLEDevice(BluetoothDevice bloodSugarDevice) {
		this.bloodSugarDevice = bloodSugarDevice;
	}

	public static BloodSugarBLEDevice
			createFrom(BluetoothDevice bloodSugarDevice) {
		return new BloodSugarBLEDevice(bloodSugarDevice);
	}

	@Override
	public void connect(Context context, OnDeviceStatusListener onDeviceStatusListener) {
		Log.d(TAG, "请求连接设备");

		this.context = context;
		this.onDeviceStatusListener = onDeviceStatusListener;
		// Each new connection starts out not ready, even after a reconnect caused by status 133.
		canReadOrWrite.set(false);

		// Connects with autoConnect set to false. The returned gatt is stored so that disconnect
		// works before any callback arrives.
		bluetoothGatt = bloodSugarDevice.connectGatt(context, false, bluetoothGattCallback);
	}

	@Override
	public void disconnect() {
		Log.d(TAG, "请求断开连接");
		// This only requests the disconnect. The gatt is closed later, in the STATE_DISCONNECTED
		// branch of the callback.
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
	}

	@Override
	public void queryData(OnParseDataListener onParseDataListener) {
		this.onParseDataListener = onParseDataListener;

		Log.d(TAG, "开始查询");
		// There is no timeout here, so prepare keeps retrying every second for as long as the
		// device is not ready.
		prepare();
	}

	@Override
	public void queryData(OnParseDataListener onParseDataListener, long timeout) {
		this.onParseDataListener = onParseDataListener;

		Log.d(TAG, "开始查询");
		prepare();

		// A timeout of 0 means none. A value of 10000, for example, runs the timeout runnable 10 s
		// later unless the results arrive first.
		if (timeout != 0) {
			handler.postDelayed(queryDataTimeoutRunnable, timeout);
		}
	}

	/**
	 * 设备可读写时发送准备指令("BT:9")读取配置，否则每秒重试
	 */
	private void prepare() {

		if (canReadOrWrite.get()) {
			Log.d(TAG, "设备可以读写");
			// config is reset and the phase is set before the command is written, so the device's
			// replies land in the new config builder.
			config = new StringBuilder();
			dataType = TYPE_CONFIG;

			if (writeCharacteristic == null) {
				return;
			}

			writeCharacteristic.setValue(BloodSugarDataParser.getPrepareCommand());
			bluetoothGatt.writeCharacteristic(writeCharacteristic);

		} else {
			Log.d(TAG, "设备还不能读写，重试中...");
			// The retry re-posts itself each second. Only the timeout runnable removes it.
			handler.postDelayed(prepareRunnable, 1000);

		}

	}

	private void query() {
		// The phase switches before the write, so replies to the query command go into buffer.
		dataType = TYPE_DATA;
		if (writeCharacteristic == null) {
			return;
		}

		writeCharacteristic.setValue(BloodSugarDataParser.getQueryCommand());
		bluetoothGatt.writeCharacteristic(writeCharacteristic);
	}

	/**
	 * Returns two lowercase hex digits per byte. For example, {0x0A, 0xF5} gives "0af5". A null or
	 * empty array gives null, and the caller skips it.
	 */
	private String bytesToHexString(byte[] bytes) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (bytes == null || bytes.length <= 0) {
			return null;
		}
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns a negative byte into 0–255. For example, -11 becomes 245,
			// which is "f5".
			int v = bytes[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}



}
