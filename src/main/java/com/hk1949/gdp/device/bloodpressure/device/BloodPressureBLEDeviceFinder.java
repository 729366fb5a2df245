package com.hk1949.gdp.device.bloodpressure.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * Recognises the BLE blood pressure meter: the AFib meter (name containing "BPM") or the older
 * HL858 (name containing "HL858"), both with the serial service fff0: notify characteristic fff4
 * (read) and write characteristic fff5.
 */
class BloodPressureBLEDeviceFinder {
    private static final String[] DEVICE_NAMES = {"BPM", "HL858"};
    private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID READ_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");

    static boolean isBloodPressureDevice(BluetoothDevice device) {
        if (device == null || device.getName() == null) {
            return false;
        }
        for (String name : DEVICE_NAMES) {
            if (device.getName().contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * null when the meter's service is not among them.
     */
    static BluetoothGattService getBloodPressureService(List<BluetoothGattService> services) {
        if (services != null) {
            for (BluetoothGattService service : services) {
                if (SERVICE_UUID.equals(service.getUuid())) {
                    return service;
                }
            }
        }
        return null;
    }

    static BluetoothGattCharacteristic getReadCharacteristic(List<BluetoothGattCharacteristic> characteristics) {
        return find(characteristics, READ_UUID);
    }

    static BluetoothGattCharacteristic getWriteCharacteristic(List<BluetoothGattCharacteristic> characteristics) {
        return find(characteristics, WRITE_UUID);
    }

    private static BluetoothGattCharacteristic find(List<BluetoothGattCharacteristic> characteristics, UUID uuid) {
        if (characteristics != null) {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (uuid.equals(characteristic.getUuid())) {
                    return characteristic;
                }
            }
        }
        return null;
    }
}
