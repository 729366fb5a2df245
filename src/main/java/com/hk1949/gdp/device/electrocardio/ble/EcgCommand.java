/*
 * Holds the UUIDs and command byte arrays used to talk to the ECG device over BLE. Each UUID
 * getter checks whether the device name contains "BT18" and picks one of two UUID sets on that
 * basis. As a result, the service, notify and write lookups made for one device always come from
 * the same set. Command getters build a new array on every call.
 */
package com.hk1949.gdp.device.electrocardio.ble;

import com.clj.fastble.data.BleDevice;

/**
 * 心电设备的蓝牙指令与服务 UUID
 */
public class EcgCommand {
    /**
     * Intent extra key under which the BleDevice is passed between screens.
     */
    public static final String KEY_DATA = "key_data";

    public static final String PREFIX_SERVICE_ECG = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
    public static final String PREFIX_CHARACTERISTIC_NOTIFY = "49535343-1e4d-4bd9-ba61-23c647249616";
    public static final String PREFIX_CHARACTERISTIC_WRITE = "49535343-8841-43f4-a8d4-ecbe34729bb3";

    /**
     * Set used when the device name contains "BT18". These are 16-bit UUIDs written in the
     * Bluetooth base UUID form.
     */
    public static final String PREFIX_SERVICE_ECG_BT18 = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String PREFIX_CHARACTERISTIC_NOTIFY_BT18 = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String PREFIX_CHARACTERISTIC_WRITE_BT18 = "0000ffe2-0000-1000-8000-00805f9b34fb";

    public static byte[] getStopCommand() {
        return new byte[]{(byte) 0xf0, (byte) 0x81, (byte) 0x82, (byte) 0x70, (byte) 0x00, (byte) 0x8f};
    }

    public static byte[] get4kCommand() {
        return new byte[]{(byte) 0x00, (byte) 0x08, (byte) 0x00, (byte) 0x10, (byte) 0x00, (byte) 0x00, (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x02};
    }

    public static String getServiceUuid(BleDevice bleDevice) {
        // Case-sensitive substring test. Any other name falls back to the default set.
        if (bleDevice.getName().contains("BT18")) {
            return PREFIX_SERVICE_ECG_BT18;
        }
        return PREFIX_SERVICE_ECG;
    }

    public static String getServiceNotifyUuid(BleDevice bleDevice) {
        if (bleDevice.getName().contains("BT18")) {
            return PREFIX_CHARACTERISTIC_NOTIFY_BT18;
        }
        return PREFIX_CHARACTERISTIC_NOTIFY;
    }

    public static String getServiceWriteUuid(BleDevice bleDevice) {
        if (bleDevice.getName().contains("BT18")) {
            return PREFIX_CHARACTERISTIC_WRITE_BT18;
        }
        return PREFIX_CHARACTERISTIC_WRITE;
    }

    public static byte[] getModeCommand(int mode) {
        // Only modes 0 to 3 have a command. Each is a seven-byte array, and the four differ only
        // in their last two bytes. Any other value returns null, and the settings screen only ever
        // passes 0 to 3.
        switch (mode) {
            case 0:
                return new byte[]{(byte) 0xf0, (byte) 0x81, (byte) 0x82, (byte) 0x71, (byte) 0x01, (byte) 0x03, (byte) 0x8a};
            case 1:
                return new byte[]{(byte) 0xf0, (byte) 0x81, (byte) 0x82, (byte) 0x71, (byte) 0x01, (byte) 0x02, (byte) 0x8b};
            case 2:
                return new byte[]{(byte) 0xf0, (byte) 0x81, (byte) 0x82, (byte) 0x71, (byte) 0x01, (byte) 0x01, (byte) 0x8c};
            case 3:
                return new byte[]{(byte) 0xf0, (byte) 0x81, (byte) 0x82, (byte) 0x71, (byte) 0x01, (byte) 0x00, (byte) 0x8d};
            default:
                return null;
        }
    }
}
