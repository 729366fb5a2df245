package com.hk1949.gdp.device.bloodsugar.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * Recognises the BLE glucose meter (HL568 series, name containing "HL568") and its serial
 * service: service fff0 with the notify characteristic fff4 (read) and the write characteristic
 * fff5.
 */
public class BloodSugarBLEDeviceFinder {
    private static final String DEVICE_NAME = "HL568";
    private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID READ_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");

    public static boolean isBloodSugarDevice(BluetoothDevice device) {
        return device != null && device.getName() != null && device.getName().contains(DEVICE_NAME);
    }

    /**
     * null when the meter's service is not among them.
     */
    public static BluetoothGattService getBloodSugarService(List<BluetoothGattService> services) {
        if (services != null) {
            for (BluetoothGattService service : services) {
                if (SERVICE_UUID.equals(service.getUuid())) {
                    return service;
                }
            }
        }
        return null;
    }

    public static BluetoothGattCharacteristic getReadCharacteristic(List<BluetoothGattCharacteristic> characteristics) {
        return find(characteristics, READ_UUID);
    }

    public static BluetoothGattCharacteristic getWriteCharacteristic(List<BluetoothGattCharacteristic> characteristics) {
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
