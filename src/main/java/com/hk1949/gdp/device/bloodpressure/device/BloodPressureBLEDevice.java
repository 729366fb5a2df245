/*
 * Drives one Bluetooth LE blood pressure meter over GATT: a static scan finds a matching device,
 * and each instance then connects, finds the read and write characteristics, turns on
 * notifications and reports onConnect. Commands go out through the write characteristic, and every
 * notification comes back through onCharacteristicChanged. There, the String field currentState
 * decides whether a packet finishes the measure setup, is parsed as a live measurement, or is
 * gathered into the stored-records download. The device name picks one of two command and parser
 * sets, the BloodPressureDataParser one or the BloodPressureAFibDataParser one. Listener calls are
 * posted to a main-looper Handler, so they run on the main thread, not on the Bluetooth callback
 * thread.
 */
package com.hk1949.gdp.device.bloodpressure.device;

import android.bluetooth.BluetoothAdapter;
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

import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.event.BPDisconnectEvent;
import com.hk1949.gdp.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * 蓝牙血压计
 */
public class BloodPressureBLEDevice implements BloodPressureDevice {
    /**
     * The scanned peripheral. Its name is read on every command and parse to choose between the
     * two protocol sets.
     */
    private BluetoothDevice bloodPressureBLEDevice;

    /**
     * Set from each onConnectionStateChange callback. It stays null until the first one arrives,
     * and disconnect does nothing while it is null.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattService bluetoothGattService;
    /**
     * Filled by onServicesDiscovered. Notifications arrive on readCharacteristic and commands are
     * written to writeCharacteristic, so every send method returns quietly until discovery has set
     * it.
     */
    private BluetoothGattCharacteristic readCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Static, so it is shared by every caller in the process. While it is true, a second scan call
     * returns at once and its listener is never called.
     */
    private static AtomicBoolean scaning = new AtomicBoolean(false);
    private static final String STATE_DISCONNECTED = "STATE_DISCONNECTED";
    private static final String STATE_CONNECTED = "STATE_CONNECTED";
    private static final String STATE_ONCE_MEASURE_CONFIGURE = "STATE_ONCE_MEASURE_CONFIGURE";
    private static final String STATE_ONCE_MEASURING = "STATE_ONCE_MEASURING";
    private static final String STATE_GET_ALL_DATA = "STATE_GET_ALL_DATA";
    /**
     * The receive mode for notifications. startMeasure and getAllData set it from the caller's
     * thread, and the GATT callbacks read and change it.
     */
    private String currentState = STATE_DISCONNECTED;

    private static final String TAG = "BloodPressureBLEDevice";

    private Context context;
    private OnDeviceStatusListener onDeviceStatusListener;
    private OnParseDataListener onParseDataListener;
    private OnMeasureErrorListener onMeasureErrorListener;
    private OnGetAllBloodPressureListener onGetAllBloodPressureListener;

    /**
     * Static and public, so it is shared by all instances. It is overwritten with byte 5 of any
     * notification whose hex form starts with the prefix checked in onCharacteristicChanged, as a
     * signed byte.
     */
    public static int INITIAL_YEAR;

    /**
     * Bound to the main looper. It carries every listener callback and the 1 s delayed commands.
     */
    private Handler handler;
    /**
     * In milliseconds. It is used both as the wait before the start command after setup and as the
     * wait before disconnect.
     */
    private static final int START_DELAY = 1000;

    /**
     * Private, so instances come from createFrom or from a successful scan.
     */
    private BloodPressureBLEDevice(BluetoothDevice bloodPressureBLEDevice) {
        this.bloodPressureBLEDevice = bloodPressureBLEDevice;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Wraps a device that was found elsewhere. No connection is made until connect is called.
     */
    public static BloodPressureBLEDevice createFrom(BluetoothDevice device) {
        return new BloodPressureBLEDevice(device);
    }

    /**
     * Throws BluetoothNotEnableException when the adapter is off. Otherwise it starts an LE scan
     * that ends with exactly one listener call: a device on the first match, or null after 10 s
     * with no match.
     */
    public static void scan(final OnScanBloodPressureDeviceListener onScanBPDeviceListener) throws BluetoothNotEnableException {
        // Per scan. It keeps the listener to one device even if several matching results are
        // handled before the stop takes effect.
        final AtomicBoolean deviceNotified = new AtomicBoolean(false);
        // Per scan. Set once this scan has seen a matching device.
        final AtomicBoolean deviceFound = new AtomicBoolean(false);
        // A scan already runs, so this call is dropped without calling its listener.
        if (scaning.get()) {
            return;
        }
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            throw new BluetoothNotEnableException();
        }

        // Posts both the found-device callback and the timeout to the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                Log.e(TAG, "搜索到设备：" + device.getName());
                // The match test lives in BloodPressureBLEDeviceFinder. Other advertisements are
                // only logged.
                if (BloodPressureBLEDeviceFinder.isBloodPressureDevice(device)) {
                    Log.e(TAG, "搜索到血压设备：" + device.getName());
                    bluetoothAdapter.stopLeScan(this);
                    // Marking this scan as found turns its pending timeout into a no-op.
                    deviceFound.set(true);
                    scaning.set(false);
                    if (onScanBPDeviceListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Read and set on the main thread, so only the first posted
                                // runnable of this scan builds and reports a device.
                                if (!deviceNotified.get()) {
                                    deviceNotified.set(true);
                                    BloodPressureBLEDevice bloodPressureBLEDevice = new BloodPressureBLEDevice(device);
                                    onScanBPDeviceListener.onScanDevice(bloodPressureBLEDevice);
                                }
                            }
                        });
                    }
                }
            }
        };
        // Runs 10 s after the scan starts (1000 * 10 ms). It reports null only when this scan has
        // seen no matching device.
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Also needs the static flag to still be set, so nothing is stopped or reported
                // twice once this scan has already ended.
                if (!deviceFound.get() && scaning.get()) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    scaning.set(false);
                    if (onScanBPDeviceListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onScanBPDeviceListener.onScanDevice(null);
                            }
                        });
                    }
                }
            }
        };
        // Set before starting, so a call that comes in while the scan runs returns early.
        scaning.set(true);
        bluetoothAdapter.startLeScan(leScanCallback);
        handler.postDelayed(timeoutRunnable, 1000 * 10);
    }

    /**
     * Starts a direct connection (autoConnect false). The context and listener are kept because a
     * status-133 failure reconnects with them. onConnect is posted only after notifications are
     * enabled in onDescriptorWrite.
     */
    @Override
    public void connect(Context context, OnDeviceStatusListener onDeviceStatusListener) {
        Log.e(TAG, "请求连接设备");
        Log.e(TAG, "当前状态：" + currentState);
        this.context = context;
        this.onDeviceStatusListener = onDeviceStatusListener;
        // Every later step runs in bluetoothGattCallback. This method returns before any of it
        // happens.
        bloodPressureBLEDevice.connectGatt(context, false, bluetoothGattCallback);
    }

    /**
     * Waits START_DELAY (1 s) before asking the stack to disconnect. Closing the GATT and calling
     * onDisconnect happen later, in onConnectionStateChange.
     */
    @Override
    public void disconnect() {
        Log.e(TAG, "请求断开连接");
        if (bluetoothGatt != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothGatt.disconnect();
                }
            }, START_DELAY);
        }
    }

    /**
     * Stores the listeners and enters setup mode. The next notification moves the state machine to
     * measuring and schedules the start command.
     */
    @Override
    public void startMeasure(OnParseDataListener onParseDataListener, OnMeasureErrorListener onMeasureErrorListener) {
        Log.e(TAG, "开始测量");
        this.onParseDataListener = onParseDataListener;
        this.onMeasureErrorListener = onMeasureErrorListener;
        currentState = STATE_ONCE_MEASURE_CONFIGURE;
        Log.e(TAG, "当前状态：" + currentState);
        sendOnceMeasureConfigCommand();
    }

    /**
     * Sends only the stop command. currentState is not changed here.
     */
    @Override
    public void stopMeasure() {
        Log.e(TAG, "结束测量");
        sendStopCommand();
    }

    /**
     * Switches notifications to the download parser before the query is sent, so the first reply
     * is read as a stored-records packet.
     */
    @Override
    public void getAllData(OnGetAllBloodPressureListener onGetAllBloodPressureListener) {
        Log.e(TAG, "获取所有数据");
        currentState = STATE_GET_ALL_DATA;
        Log.e(TAG, "当前状态：" + currentState);
        this.onGetAllBloodPressureListener = onGetAllBloodPressureListener;
        sendGetAllDataCommand();
    }

    /**
     * Connection order: connected, then discoverServices, then read the first descriptor of the
     * read characteristic, then enable notifications and write that descriptor, and finally
     * onDescriptorWrite reports onConnect.
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery status is ignored. No callback is posted and the connection stays
            // open.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.e(TAG, "发现设备");
                bluetoothGattService = BloodPressureBLEDeviceFinder.getBloodPressureService(gatt.getServices());
                // Both characteristics come from the service the finder picked. A null from either
                // one sends the flow to the onDisconnect branch below.
                readCharacteristic = BloodPressureBLEDeviceFinder.getReadCharacteristic(bluetoothGattService.getCharacteristics());
                writeCharacteristic = BloodPressureBLEDeviceFinder.getWriteCharacteristic(bluetoothGattService.getCharacteristics());
                if (bloodPressureBLEDevice != null && readCharacteristic != null && writeCharacteristic != null) {
                    // Assumes the read characteristic has at least one descriptor. The read result
                    // only serves as the trigger to enable notifications in onDescriptorRead.
                    BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptors().get(0);
                    gatt.readDescriptor(descriptor);
                } else {
                    // Reports onDisconnect but does not close or disconnect the GATT itself.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDeviceStatusListener.onDisconnect();
                        }
                    });
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.e(TAG, "连接/断开 status : " + status + " : " + Integer.toHexString(status));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "连接/断开 操作成功");
            } else {
                Log.e(TAG, "连接/断开 操作失败");
            }
            Log.e(TAG, "新状态 newState : " + newState);
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "连接已断开");
                // Posted for every disconnected state, whatever the status. The onDisconnect
                // listener fires for any disconnect except status 133, and on status 8 for an old device.
                EventBus.getDefault().post(new BPDisconnectEvent());
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.e(TAG, "正在连接");
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e(TAG, "已连接");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.e(TAG, "正在断开连接");
            }

            bluetoothGatt = gatt;

            // Only a successful status runs the connect and disconnect steps. Other statuses go to
            // the 133 and fallback branches below.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // Service discovery is the next step of the connect chain, and
                        // onServicesDiscovered carries on from there.
                        bluetoothGatt.discoverServices();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        currentState = STATE_DISCONNECTED;
                        Log.e(TAG, "当前状态：" + currentState);
                        // Closes the GATT client, so the next connect call opens a new one.
                        bluetoothGatt.close();
                        if (onDeviceStatusListener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onDeviceStatusListener.onDisconnect();
                                }
                            });
                        }
                        break;
                }
            } else if (status == 133) {
                // For status 133 the handle is closed and a new connectGatt starts at once, with
                // no limit on how many times this can repeat.
                Log.e(TAG, "133 设备拥堵");
                gatt.close();
                connect(context, onDeviceStatusListener);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || (status == 8 && isOldDevice())) {
                // 旧设备收到8时按断开处理，关闭连接
                currentState = STATE_DISCONNECTED;
                Log.e(TAG, "当前状态：" + currentState);
                bluetoothGatt.close();
                if (onDeviceStatusListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDeviceStatusListener.onDisconnect();
                        }
                    });
                }
            }
        }

        // A failed read ends the chain here, so onConnect is never reported.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Turns on local delivery of notifications. The ENABLE_NOTIFICATION_VALUE write
                // then asks the peripheral to send them.
                gatt.setCharacteristicNotification(readCharacteristic, true);
                BluetoothGattDescriptor resultDescriptor = readCharacteristic.getDescriptors().get(0);
                resultDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(resultDescriptor);
            }
        }

        // A failed write leaves currentState unchanged and calls no listener.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // connected only after DescriptorWrite is ok
                currentState = STATE_CONNECTED;
                Log.e(TAG, "当前状态：" + currentState);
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

        // The hex form is lowercase and two digits per byte, so every prefix and contains test on
        // it must use lowercase hex.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] bytes = characteristic.getValue();
            //获取设备的 参考初始 年份
            String hex = bytesToHexString(bytes);
            if (hex.startsWith("335303")) {
                INITIAL_YEAR = bytes[5];
            }
            // In STATE_DISCONNECTED and STATE_CONNECTED, packets are dropped after the year check.
            switch (currentState) {
                case STATE_DISCONNECTED:

                    break;
                case STATE_CONNECTED:

                    break;
                // The first notification after the setup command is taken as its reply, whatever
                // it holds.
                case STATE_ONCE_MEASURE_CONFIGURE:
                    // 配置完成后延迟发送开始测量命令
                    currentState = STATE_ONCE_MEASURING;
                    Log.e(TAG, "当前状态：" + currentState);
                    // The start command goes out 1 s later on the main thread, by which time
                    // currentState already reads measuring.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendStartOnceMeasureCommand();
                        }
                    }, START_DELAY);
                    break;
                // Live packets go to parse as both hex text and raw bytes.
                case STATE_ONCE_MEASURING:
                    parse(bytesToHexString(bytes), bytes);
                    break;
                // Download packets go to the synchronized parseForAllData.
                case STATE_GET_ALL_DATA:
                    parseForAllData(bytes);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Setup step of a single measurement. For non-old devices it writes the same start command
     * that sendStartOnceMeasureCommand writes later.
     */
    private void sendOnceMeasureConfigCommand() {
        if (writeCharacteristic == null) return;
        if (isOldDevice()) {
            writeCharacteristic.setValue(BloodPressureDataParser.getPrepareCommand());
        } else {
            writeCharacteristic.setValue(BloodPressureAFibDataParser.getStartCommand());
        }
        bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Writes the time-sync command of the current protocol set. Nothing here changes currentState.
     */
    @Override
    public void syncTimeCommand() {
        if (writeCharacteristic == null) return;
        if (isOldDevice()) {
            writeCharacteristic.setValue(BloodPressureDataParser.getSyncTimeCommand());
        } else {
            writeCharacteristic.setValue(BloodPressureAFibDataParser.getSyncTimeCommand());
        }
        bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Runs from the delayed runnable after setup.
     */
    private void sendStartOnceMeasureCommand() {
        if (writeCharacteristic == null) return;
        if (isOldDevice()) {
            writeCharacteristic.setValue(BloodPressureDataParser.getStartCommand());
        } else {
            writeCharacteristic.setValue(BloodPressureAFibDataParser.getStartCommand());
        }
        bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    private void sendStopCommand() {
        if (writeCharacteristic == null) return;
        if (isOldDevice()) {
            writeCharacteristic.setValue(BloodPressureDataParser.getStopCommand());
        } else {
            writeCharacteristic.setValue(BloodPressureAFibDataParser.getStopCommand());
        }
        bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Replies are gathered by parseForAllData while currentState is STATE_GET_ALL_DATA.
     */
    private void sendGetAllDataCommand() {
        if (writeCharacteristic == null) return;
        if (isOldDevice()) {
            writeCharacteristic.setValue(BloodPressureDataParser.getQueryAllDataCommand());
        } else {
            writeCharacteristic.setValue(BloodPressureAFibDataParser.getQueryAllDataCommand());
        }
        bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Always uses the BloodPressureAFibDataParser command, with no old-device check. Its replies
     * go to the AFib waveform branches of parse.
     */
    @Override
    public void getAFibWaveform() {
        if (writeCharacteristic == null) return;
        writeCharacteristic.setValue(BloodPressureAFibDataParser.getAFibWaveformDataCommand());
        bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Each byte is masked to 0 to 255 and padded to two lowercase digits. For example, bytes 0x0A
     * and 0xFF give "0aff". A null or empty array gives null.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            //0xFF是二进制的11111111，即8个1
            String hv = Integer.toHexString(src[i] & 0xFF);
            if (hv.length() < 2) {
                //不够两位，补个0
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Protocol switch for every command and parser. It needs getName to be non-null and tests it
     * for a fixed model substring.
     */
    private boolean isOldDevice() {
        return bloodPressureBLEDevice.getName().contains("HL858");
    }

    /**
     * Hands one live measurement packet to the parser of the device's protocol. The first
     * predicate that matches wins, so the order of the else-if chain decides which callback a
     * packet gets.
     */
    private void parse(final String data, final byte[] rawData) {
        Log.e("WR", "parse() bytes:" + data + "  " + Arrays.toString(rawData));
        // Empty notifications give null hex and are dropped.
        if (data == null) return;
        if (isOldDevice()) {
            if (BloodPressureDataParser.isStart(data)) {
                if (onParseDataListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onParseDataListener.onMeasureStart();
                        }
                    });
                }
            } else if (BloodPressureDataParser.isNormalMeasureResult(data)) {
                if (onParseDataListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onParseDataListener.onMeasureResult(BloodPressureDataParser.getBloodPressure(data));
                        }
                    });
                }
            } else if (BloodPressureDataParser.isFinish(data)) {
                if (onParseDataListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The finish values are read from the hex text, and a packet under 10
                            // bytes (20 hex digits) is silently ignored.
                            if (data.length() < 20)
                                return;
                            onParseDataListener.onMeasureFinish(BloodPressureDataParser.getHighValue(data),
                                    BloodPressureDataParser.getLowValue(data),
                                    BloodPressureDataParser.getHeartRate(data),
                                    -1);
                        }
                    });
                }

            } else if (BloodPressureDataParser.isLowPower(data)) {
                if (onParseDataListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onParseDataListener.onLowPower();
                        }
                    });
                }

            } else if (BloodPressureDataParser.isError(data)) {
                // The error kind is in raw byte 1. Each kind maps to one OnMeasureErrorListener
                // method, and any unknown code goes to onUnknownError.
                if (BloodPressureDataParser.isLowPressureOrLowHeartRate(rawData[1])) {
                    if (onParseDataListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onMeasureErrorListener.onLowPressureOrLowHeartRate();
                            }
                        });
                    }

                } else if (BloodPressureDataParser.isLongTimeInflate(rawData[1])) {
                    if (onParseDataListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onMeasureErrorListener.onLongTimeInflate();
                            }
                        });
                    }

                } else if (BloodPressureDataParser.isHighPressure(rawData[1])) {
                    if (onParseDataListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onMeasureErrorListener.onHighPressure();
                            }
                        });
                    }

                } else if (BloodPressureDataParser.isCannotCheckDpOrSpRate(rawData[1])) {
                    if (onParseDataListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onMeasureErrorListener.onCannotCheckDpOrSpRate();
                            }
                        });
                    }
                } else {
                    if (onParseDataListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onMeasureErrorListener.onUnknownError();
                            }
                        });
                    }
                }
            } else if (BloodPressureDataParser.isStop(data)) {
                if (onParseDataListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onParseDataListener.onMeasureStop();
                        }
                    });
                }
            }
        } else {
            // The unsigned copy lets AFib parsers read byte values 0 to 255. For example, byte -1
            // becomes 255.
            final short[] buffer = new short[rawData.length];
            for (int i = 0; i < rawData.length; i++) {
                buffer[i] = (short) (rawData[i] & 0xff);
            }
            // Old devices report AFib as -1 in onMeasureFinish. Here the last onMeasureFinish
            // argument comes from getAFib.
            if (BloodPressureAFibDataParser.isStart(data)) {
                if (onParseDataListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onParseDataListener.onMeasureStart();
                        }
                    });
                }
            } else if (BloodPressureAFibDataParser.isNormalMeasureResult(data)) {
                if (onParseDataListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onParseDataListener.onMeasureResult(BloodPressureAFibDataParser.getBloodPressure(buffer));
                        }
                    });
                }
            } else if (BloodPressureAFibDataParser.isFinish(data)) {
                if (onParseDataListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 结果数据长度不是14字节时按未知错误处理
                            if (rawData.length != 14) {
                                onMeasureErrorListener.onUnknownError();
                                return;
                            }
                            int heartRate = BloodPressureAFibDataParser.getHeartRate(buffer);
                            // 心率超过240视为无效结果
                            if (heartRate > 240) {
                                onMeasureErrorListener.onCannotCheckDpOrSpRate();
                                return;
                            }
                            // 含有 ffffff 的数据视为无效结果
                            if (data.contains("ffffff")) {
                                // The match is on hex text, so any six f digits in a row count,
                                // even across byte boundaries. For example, bytes 0x0f 0xff 0xff
                                // 0xf0 give "0ffffff0".
                                onMeasureErrorListener.onCannotCheckDpOrSpRate();
                                return;
                            }

                            onParseDataListener.onMeasureFinish(BloodPressureAFibDataParser.getHighValue(buffer),
                                    BloodPressureAFibDataParser.getLowValue(buffer),
                                    heartRate,
                                    BloodPressureAFibDataParser.getAFib(buffer));
                        }
                    });
                }
            } else if (BloodPressureAFibDataParser.isError(data) && rawData.length > 1) {
                // 56 <code>: the meter stopped with an error; the kind is in byte 1.
                final byte code = rawData[1];
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (BloodPressureAFibDataParser.isLowPressureOrLowHeartRate(code)) {
                            onMeasureErrorListener.onLowPressureOrLowHeartRate();
                        } else if (BloodPressureAFibDataParser.isLongTimeInflate(code)) {
                            onMeasureErrorListener.onLongTimeInflate();
                        } else if (BloodPressureAFibDataParser.isHighPressure(code)) {
                            onMeasureErrorListener.onHighPressure();
                        } else if (BloodPressureAFibDataParser.isCannotCheckDpOrSpRate(code)) {
                            onMeasureErrorListener.onCannotCheckDpOrSpRate();
                        } else {
                            onMeasureErrorListener.onUnknownError();
                        }
                    }
                });
            } else if (BloodPressureAFibDataParser.isAFibStart(data)) {
                // Begins a new AFib waveform and drops any partial one.
                sb = new StringBuffer();
            } else if (BloodPressureAFibDataParser.isAFibData(data)) {
                // Keeps hex digits 6 to 37, which are bytes 3 to 18, so each waveform packet must
                // be at least 19 bytes long.
                String realData = data.substring(6, 38);
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(realData);
            } else if (BloodPressureAFibDataParser.isAFibFinish(data)) {
                // The whole waveform is reported as one hex string, and the buffer is cleared for
                // the next run.
                final String afibAllData = sb.toString();
                sb = null;
                if (onParseDataListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onParseDataListener.onAFibFinish(afibAllData);
                        }
                    });
                }
            } else if (BloodPressureAFibDataParser.isStop(data)) {
                if (onParseDataListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onParseDataListener.onMeasureStop();
                        }
                    });
                }
            } else if (BloodPressureAFibDataParser.isLowPower(data)) {
                if (onParseDataListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onParseDataListener.onLowPower();
                        }
                    });
                }
            }
        }
    }

    /**
     * Collects waveform hex between the AFib start and finish packets.
     */
    private StringBuffer sb;

    /**
     * Holds the unsigned records of one download. It is replaced only when a start header arrives
     * and stays in place after a list is posted.
     */
    private List<short[]> getAllDataBuffer = null;

    /**
     * Record count taken from the non-old start header. The record whose byte 3 equals it ends the
     * download.
     */
    private int dataSize;

    /**
     * Builds the stored-records list from notification packets and posts it to
     * onGetAllBloodPressureListener on the main thread. A start header with count byte 0 posts
     * null first, and for non-old devices the same packet then also resets the buffer.
     */
    private synchronized void parseForAllData(byte[] rawData) {
        Log.e("WR", "parseForAllData() bytes:" + Arrays.toString(rawData));
        String hex = bytesToHexString(rawData);
        if (hex.startsWith("333702")) {
            // Byte 4 read as unsigned, so 0xFF counts as 255, not as -1.
            int ctrl = rawData[4] & 0xFF;
            if (ctrl == 0){
                if (onGetAllBloodPressureListener != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onGetAllBloodPressureListener.onGetAllBloodPressure(null);
                        }
                    });
                }
            }
        }
        // Unsigned copy of the packet. Records are stored in this form and the start and finish
        // prefixes are compared against it.
        final short[] buffer = new short[rawData.length];
        for (int i = 0; i < rawData.length; i++) {
            buffer[i] = (short) (rawData[i] & 0xff);
        }

        if (isOldDevice()) {
            // The two hex strings in HEX_PREFIX_IGNORE are parsed base 16 and matched against
            // bytes 0 and 1. A match opens a new buffer and the packet itself is not stored.
            if (buffer[0] == Short.valueOf(BloodPressureDataParser.HEX_PREFIX_IGNORE[0], 16) && buffer[1] == Short.valueOf(BloodPressureDataParser.HEX_PREFIX_IGNORE[1], 16)) {
                getAllDataBuffer = new ArrayList<>();
                Log.e(TAG, "开始发数据，准备接收");
                return;
            }
            // Old-format records are 8 bytes. Other lengths are dropped, and this includes the
            // session-finish packet unless it is also 8 bytes.
            if (rawData.length != 8) {
                Log.e(TAG, "长度不正确，丢弃");
                return;
            }

            // A record whose first two bytes are 0xFF 0xFF is skipped and never buffered.
            if (buffer[0] == 255 && buffer[1] == 255) {
                Log.e(TAG, "无效数据，全是ff，丢弃");
                return;
            }

            // On the finish prefix, each buffered record is converted and the list is posted.
            // Without an earlier start header the buffer is null and nothing is posted.
            if (buffer[0] == Short.valueOf(BloodPressureDataParser.HEX_PREFIX_SESSION_FINISH[0], 16) &&
                    buffer[1] == Short.valueOf(BloodPressureDataParser.HEX_PREFIX_SESSION_FINISH[1], 16)) {
                if (getAllDataBuffer != null) {
                    Log.e(TAG, "接收结束，解析 : " + getAllDataBuffer.size());
                    final List<BloodPressure> bps = new ArrayList<>();
                    for (int i = 0; i < getAllDataBuffer.size(); i++) {
                        bps.add(BloodPressureDataParser.getBloodPressureForAllDataFormat(getAllDataBuffer.get(i)));
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onGetAllBloodPressureListener != null) {
                                onGetAllBloodPressureListener.onGetAllBloodPressure(bps);
                            }
                        }
                    });
                }

                return;
            }

            // Records that arrive before any start header are dropped.
            if (getAllDataBuffer != null) {
                Log.e(TAG, "接收数据到缓冲区");
                getAllDataBuffer.add(buffer);
            }

        } else {
            // 首包 333702 的第5字节为数据条数，收到序号等于条数的数据时结束接收
            String h = bytesToHexString(rawData);
            // The header matches only at the start of the packet. Finding it resets the buffer and
            // takes the record count.
            if (h.startsWith("333702")) {
                // The unsigned count from byte 4. For example, a header with byte 4 = 3 means
                // three 14-byte records follow.
                dataSize = buffer[4];
                getAllDataBuffer = new ArrayList<>();
                Log.e(TAG, "开始发数据，准备接收");
                return;
            }
            // Non-old records are exactly 14 bytes, and other packets are dropped without changing
            // the buffer.
            if (rawData.length != 14) {
                Log.e(TAG, "长度不正确，丢弃");
                return;
            }

            // The record is stored before the end check, so the last record is part of the posted
            // list.
            if (getAllDataBuffer != null) {
                Log.e(TAG, "接收数据到缓冲区");
                getAllDataBuffer.add(buffer);
            }
            // Byte 3 is compared to the count. With dataSize 3, the record whose byte 3 is 3 ends
            // the download, and all records buffered since the header are converted and posted,
            // even if some sequence numbers were missed.
            if (buffer[3] == dataSize) {
                if (getAllDataBuffer != null) {
                    Log.e(TAG, "接收结束，解析 : " + getAllDataBuffer.size());
                    final List<BloodPressure> bps = new ArrayList<>();
                    for (int i = 0; i < getAllDataBuffer.size(); i++) {
                        bps.add(BloodPressureAFibDataParser.getBloodPressureForAllDataFormat(getAllDataBuffer.get(i)));
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onGetAllBloodPressureListener != null) {
                                onGetAllBloodPressureListener.onGetAllBloodPressure(bps);
                            }
                        }
                    });
                }
            }
        }
    }
}
