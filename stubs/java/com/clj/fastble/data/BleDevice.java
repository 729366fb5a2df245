/*
 * Scan result holding name, address, signal strength and advertisement bytes as plain values,
 * written to and read from a Parcel in that order.
 */
package com.clj.fastble.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for FastBLE's BleDevice (com.clj.fastble 2.3.x): a device seen by a scan (name,
 * address, signal strength, advertisement).
 */
public class BleDevice implements Parcelable {
    private final String name;
    private final String mac;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(String name, String mac, int rssi, byte[] scanRecord) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mac);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in.readString(), in.readString(), in.readInt(), in.createByteArray());
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
