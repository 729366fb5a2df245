package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Stand-in for FastBLE's BleScanCallback (com.clj.fastble 2.3.x).
 */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    /** Every advertisement seen. */
    public void onLeScan(BleDevice bleDevice) {
    }

    /** Each device the first time it is seen in this scan. */
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
