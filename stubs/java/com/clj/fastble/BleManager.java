/*
 * Keeps one Connection per MAC address, which turns the GATT events that devices.GattLink delivers
 * into the app's callbacks. Unlike FastBLE, a scan does no radio work: it lists the meters that
 * devices.MeterRegistry.getSwitchedOn returns, in one pass.
 */
package com.clj.fastble;

import android.app.Application;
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

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import devices.GattLink;
import devices.Meter;
import devices.MeterRegistry;
import devices.RobolectricBluetooth;

/**
 * Stand-in for FastBLE's BleManager (com.clj.fastble 2.3.x) with the calls the app makes. A scan
 * reports the meters switched on in devices.MeterRegistry and finishes after 10 s or at
 * cancelScan; connect opens a GATT connection to the meter (through devices.GattLink, so what the
 * app writes reaches the meter stand-in, also when written on the BluetoothGatt that
 * getBluetoothGatt returns), notify enables notifications by writing the configuration
 * descriptor, write sends data in packets of 20 bytes. Callbacks run on the main looper.
 */
public class BleManager {
    private static final String TAG = "BleManager";
    private static final long SCAN_TIMEOUT = 10000;
    private static final int PACKET_SIZE = 20;
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BleManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean logEnabled;

    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            finishScan();
        }
    };

    private final Map<String, Connection> connections = new HashMap<>();

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application application) {
        this.context = application;
    }

    public BleManager enableLog(boolean enable) {
        this.logEnabled = enable;
        return this;
    }

    /**
     * The count and interval here, and the two timeouts below, are dropped: the stub never retries
     * a connection and never times out a connection or an operation.
     */
    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public void scan(final BleScanCallback callback) {
        if (scanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        scanCallback = callback;
        scanResults.clear();
        callback.onScanStarted(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Meter meter : MeterRegistry.getSwitchedOn()) {
                    if (scanCallback != callback) {
                        return;
                    }
                    // Each meter is reported once per scan with a fixed RSSI of -60 and with no
                    // scan-rule filtering by name, address or UUID, which FastBLE applies when a
                    // rule is set.
                    BleDevice device = new BleDevice(meter.getName(), meter.getAddress(), -60, meter.getScanRecord());
                    scanResults.add(device);
                    callback.onLeScan(device);
                    callback.onScanning(device);
                }
            }
        });
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT);
    }

    public void cancelScan() {
        if (scanCallback != null) {
            finishScan();
        }
    }

    private void finishScan() {
        handler.removeCallbacks(scanTimeout);
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        if (callback != null) {
            callback.onScanFinished(new ArrayList<>(scanResults));
        }
    }

    public BluetoothGatt connect(final BleDevice bleDevice, final BleGattCallback callback) {
        callback.onStartConnect();
        Meter meter = MeterRegistry.find(bleDevice.getMac());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (meter == null || adapter == null) {
            fail(callback, bleDevice, "device not found");
            return null;
        }
        Connection connection = new Connection(bleDevice, callback);
        BluetoothDevice device = adapter.getRemoteDevice(bleDevice.getMac());
        GattLink link = new GattLink(meter, connection, null);
        BluetoothGatt gatt = device.connectGatt(context, false, link);
        if (gatt == null) {
            fail(callback, bleDevice, "connectGatt failed");
            return null;
        }
        link.setGatt(gatt);
        connection.gatt = gatt;
        connections.put(bleDevice.getMac(), connection);
        RobolectricBluetooth.attach(gatt, meter.getServices(), link);
        if (!gatt.connect()) {
            connections.remove(bleDevice.getMac());
            fail(callback, bleDevice, "connect failed");
        }
        return gatt;
    }

    private void fail(final BleGattCallback callback, final BleDevice device, final String reason) {
        log("connect fail: " + reason);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_OTHER, reason));
            }
        });
    }

    public boolean isConnected(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection != null && connection.connected;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection == null ? null : connection.gatt;
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (connection != null) {
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid, final BleNotifyCallback callback) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null
                : find(connection.gatt, serviceUuid, characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CCC_UUID);
        if (descriptor == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!"));
                }
            });
            return;
        }
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        connection.gatt.setCharacteristicNotification(characteristic, true);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.notifyCallbacks.remove(characteristic.getUuid());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt writeDescriptor fail"));
                }
            });
        }
    }

    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data, final BleWriteCallback callback) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null
                : find(connection.gatt, serviceUuid, characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        if (characteristic == null || data == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support write!"));
                }
            });
            return;
        }
        final int total = Math.max(1, (data.length + PACKET_SIZE - 1) / PACKET_SIZE);
        for (int i = 0; i < total; i++) {
            final byte[] packet = new byte[Math.min(PACKET_SIZE, data.length - i * PACKET_SIZE)];
            System.arraycopy(data, i * PACKET_SIZE, packet, 0, packet.length);
            characteristic.setValue(packet);
            // All packets go out in one loop, each judged by writeCharacteristic's return value;
            // FastBLE sends the next packet only after the previous write's callback and reports
            // success from that callback's status.
            final boolean written = connection.gatt.writeCharacteristic(characteristic);
            final int current = i + 1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (written) {
                        callback.onWriteSuccess(current, total, packet);
                    } else {
                        callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt writeCharacteristic fail"));
                    }
                }
            });
            if (!written) {
                return;
            }
        }
    }

    /**
     * The characteristic of the service with that UUID, preferring one with the wanted properties
     * (a device may use one UUID for two characteristics).
     */
    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, String serviceUuid, String characteristicUuid, int properties) {
        // FastBLE takes the first characteristic with the UUID from
        // BluetoothGattService.getCharacteristic; this search skips any that lack the wanted
        // properties and gives null when none has them.
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            return null;
        }
        UUID uuid = UUID.fromString(characteristicUuid);
        BluetoothGattCharacteristic match = null;
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            if (uuid.equals(characteristic.getUuid())) {
                if ((characteristic.getProperties() & properties) != 0) {
                    return characteristic;
                }
                match = characteristic;
            }
        }
        return (match != null && (match.getProperties() & properties) != 0) ? match : null;
    }

    private void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * One connection and the app's callbacks for it; as the GattLink's client it hears the GATT
     * events.
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.discoverServices()) {
                    connections.remove(device.getMac());
                    fail(callback, device, "discoverServices failed");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnected = connected;
                connected = false;
                if (connections.get(device.getMac()) == this) {
                    connections.remove(device.getMac());
                }
                gatt.close();
                // A disconnect before service discovery has succeeded gives the app no callback
                // here, whereas FastBLE reports it as a failed connection.
                if (wasConnected) {
                    final boolean active = activeDisconnect;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDisConnected(active, device, gatt, status);
                        }
                    });
                }
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connections.remove(device.getMac());
                fail(callback, device, "discover services status " + status);
                return;
            }
            connected = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectSuccess(device, gatt, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            final BleNotifyCallback notifyCallback = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
            if (notifyCallback == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        notifyCallback.onNotifySuccess();
                    } else {
                        notifyCallback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
            if (notifyCallback != null && characteristic.getValue() != null) {
                // Called straight from the GATT event, not posted to the main looper as FastBLE
                // does with notification data.
                notifyCallback.onCharacteristicChanged(characteristic.getValue().clone());
            }
        }
    }
}
