/*
 * Scans for Bluetooth LE devices and reports the first one whose advertised name passes the
 * electrocardio name filter and overlaps the configured name. The constructor checks for LE
 * support and an adapter. startScan arms a 10-second timeout and starts the scan. onLeScan matches
 * results, sets find and posts the hand-off to mHandler, which stops scanning and passes a BTInfo
 * to the listener. The listener is told of a match, of a timeout, or of a manual stop made before
 * any match.
 */
package com.hk1949.gdp.device.bl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.Logger;
import com.norvefen.android.bt.BTInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class BlueToothScan {
    /**
     * Set through setBTInfoListener; every callback site checks it for null, so it may be set or
     * cleared at any time.
     */
    IGetBTInfo getBTInfoListener;
    BaseActivity mContext;
    public void setBTInfoListener(IGetBTInfo listener) {
        getBTInfoListener = listener;
    }

    private String mDeviceName;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning = false;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's looper; the
     * timeout and the match hand-off run on that thread, and the constructor must run on a thread
     * that has a Looper.
     */
    private Handler mHandler = new Handler();
    private static final long SCAN_PERIOD = 10000;
    /**
     * Runs if no match arrives within SCAN_PERIOD. It stops the scan directly rather than through
     * scanLeDevice(false), so the listener gets outOfTime but not stop.
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (getBTInfoListener != null) {
                getBTInfoListener.outOfTime();
            }
        }
    };
    /**
     * Set once a device passing isElectrocardioDevice also matches mDeviceName; that ends matching
     * for this instance. Later results only log.
     */
    public AtomicBoolean find = new AtomicBoolean(false);

    /**
     * Each failed check shows a toast and finishes the activity: missing LE feature, API level
     * below 18, or no adapter.
     */
    public BlueToothScan(BaseActivity context, String name) {
        mContext = context;
        mDeviceName = name;
        PackageManager pm = mContext.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastFactory.showToast(mContext, "非常抱歉，您的手机不支持蓝牙BLE");
            context.finish();
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // 检查设备上是否支持蓝牙
            if (mBluetoothAdapter == null) {
                ToastFactory.showToast(context, "非常抱歉，您的手机不支持蓝牙BLE");
                context.finish();
            }
        } else {
            ToastFactory.showToast(context, "非常抱歉，您的手机不支持蓝牙BLE");
            context.finish();
        }
    }

    /**
     * When the adapter is off, it asks the system to enable it with request code 1, then starts
     * scanning without waiting for the result.
     */
    public void startScan() {
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mContext.startActivityForResult(enableBtIntent, 1);
            }
        }
        scanLeDevice(true);
    }

    /**
     * With enable true, it arms the timeout and then starts scanning. With false, it stops the
     * scan, cancels the timeout and notifies stop only if a scan was running and no device had
     * been matched, so a stop after a match or after the timeout stays silent.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mHandler.postDelayed(timeOut, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);

        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (getBTInfoListener != null && !find.get() && mScanning) {
                getBTInfoListener.stop();
            }
            mHandler.removeCallbacks(timeOut);
            mScanning = false;

        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Results without a name are dropped before any matching.
            if (device != null && !TextUtils.isEmpty(device.getName())) {
                Logger.e("找到设备 " + device.getName());
                // The else branch is taken both after a match and for names that fail the filter,
                // so both cases log the same line.
                if (!find.get() && isElectrocardioDevice(device.getName())) {
                    // Names match when either contains the other. For example, mDeviceName
                    // "Dual-SPP-BT18-BT12" accepts a device named "BT18", and mDeviceName "BT12"
                    // accepts "Dual-SPP-BT12".
                    if (mDeviceName.contains(device.getName()) || device.getName().contains(mDeviceName)) {
                        // Set here on the callback thread before posting, so results that arrive
                        // before the posted Runnable runs are already rejected.
                        find.set(true);
                        // stopScan runs with find already true, so for this match the listener
                        // gets getBTInfo and never stop.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopScan();
                                mHandler.removeCallbacks(timeOut);
                                BTInfo info = new BTInfo();
                                info.setDeviceAddress(device.getAddress());
                                info.setDeviceName(device.getName());
                                info.setType(2);
                                Log.e("BlueTooth", "deviceName =" + info.getDeviceName() + ",deviceAddress=" + info.getDeviceAddress());
                                if (getBTInfoListener != null) {
                                    getBTInfoListener.getBTInfo(info, device);
                                }
                            }
                        });
                    }
                } else {
                    Logger.e("已找到设备 扫描无效");
                }
            }

        }
    };

    public void stopScan() {
        scanLeDevice(false);
    }

    /**
     * True when the name is a substring of "Dual-SPP-BT18-BT12" or contains one of its three
     * tokens. For example, "SPP-BT1" is a substring and passes, "HC-BT12X" contains "BT12" and
     * passes, and an empty name fails.
     */
    private static boolean isElectrocardioDevice(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        String relationDeviceName = "Dual-SPP-BT18-BT12";
        return relationDeviceName.contains(deviceName)
                || deviceName.contains("Dual-SPP")
                || deviceName.contains("BT18")
                || deviceName.contains("BT12");
    }

    /**
     * 用于获取蓝牙信息的回调接口
     */
    public interface IGetBTInfo {
        /**
         * Called once per match, on mHandler's thread, after scanning has stopped.
         */
        void getBTInfo(BTInfo info, BluetoothDevice device);

        /**
         * Called from the timeout after the scan has been stopped.
         */
        void outOfTime();

        /**
         * Called by stopScan only while a scan is running and before any match.
         */
        void stop();
    }
}
