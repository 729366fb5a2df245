/*
 * Lets the user read readings from a Bluetooth LE blood sugar meter and hands them to one of two
 * screens. Tapping "all data" or "one reading" records the query type and calls connect().
 * connect() starts an LE scan with a 10 second timeout, connects to the first matching meter,
 * queries its readings, and opens BSGetDatasActivity with the whole list or AddBSDataActivity with
 * the newest entry. A second path through BlueToothScan is set up in onCreate and is started only
 * by addBloodSugar; its result goes to the screen selected by mode. onCreate also requests
 * location permissions and closes the screen if any are refused.
 */
package com.hk1949.gdp.device.bloodsugar.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bl.BlueToothScan;
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugarData;
import com.hk1949.gdp.device.bloodsugar.device.BloodSugarBLEDevice;
import com.hk1949.gdp.device.bloodsugar.device.BloodSugarBLEDeviceFinder;
import com.hk1949.gdp.device.bloodsugar.device.BloodSugarDevice;
import com.hk1949.gdp.device.bloodsugar.device.OnDeviceStatusListener;
import com.hk1949.gdp.device.bloodsugar.device.OnParseDataListener;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.norvefen.android.bt.BTInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 血糖连接
 */
public class PrepareConnectBSDeviceActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_nextBtn, tv_orderBtn;
    TextView tvSomeData;
    TextView tvAllDatas;
    TextView tvLinkDevice;
    /**
     * Read only by the BlueToothScan listener: a value of 1 opens BSGetDatasActivity, and any
     * other value, including the default 0, opens AddBSDataActivity.
     */
    int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_bs);
        setTitle("连接血糖仪");
        setLeftImageButtonListener(finishActivity);
        tv_nextBtn = (TextView) findViewById(R.id.tv_nextBtn);
        tv_orderBtn = (TextView) findViewById(R.id.tv_orderBtn);
        tvLinkDevice = (TextView) findViewById(R.id.tvLinkDevice);
        tvAllDatas = (TextView) findViewById(R.id.tvAllDatas);
        tvSomeData = (TextView) findViewById(R.id.tvSomeData);
        tvAllDatas.setOnClickListener(this);
        tvLinkDevice.setOnClickListener(this);
        tvSomeData.setOnClickListener(this);
        // Only builds the scanner and its listener; no scan starts until addBloodSugar or a tap
        // calls connect().
        initCommunication();
        // From Android 6.0, LE scan results need location permission at runtime, so any location
        // permission not yet granted is collected and requested in one batch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (!permissions.isEmpty()) {
                // Request code 5 is the case that onRequestPermissionsResult checks; any other
                // code goes to the superclass.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResult) {
        switch (requestCode) {
            case 5:
                // Starts true and becomes false on any explicit denial; results that are neither
                // granted nor denied leave it unchanged.
                boolean isAllPermissionGranted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResult[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResult[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                        isAllPermissionGranted &= false;
                    }
                }
                // A single refused permission is enough to show the toast and finish, because
                // scanning cannot work without it.
                if (!isAllPermissionGranted) {
                    ToastFactory.showToast(getActivity(), "您未获取与蓝牙设备通讯的权限，请退出后重试");
                    finish();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResult);
                break;
        }
    }

    BlueToothScan mBlueToothScan;

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen hides the progress dialog and stops the BlueToothScan path; the LE
        // scan from connect() is stopped only in onDestroy or by its own timeout.
        hideProgressDialog();
        mBlueToothScan.stopScan();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout before the activity goes away so stopScanRunnable cannot run
        // afterwards. The adapter is null if connect() never ran, so the null check skips
        // stopLeScan in that case.
        handler.removeCallbacks(stopScanRunnable);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }

        super.onDestroy();
        // Runs after super.onDestroy and clears the progress dialog reference kept on the
        // activity.
        getActivity().mProressDialog = null;
    }

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private Handler handler = new Handler();
    private Runnable stopScanRunnable;
    private BloodSugarDevice bloodSugarDevice;
    private static final int QUERY_TYPE_ALL = 1;
    private static final int QUERY_TYPE_ONE = 2;
    private int queryType;
    /**
     * Becomes true on the first matching device and gates repeated onLeScan hits, which can still
     * arrive before stopLeScan takes effect. onDisconnect clears it so a later scan can match
     * again.
     */
    private AtomicBoolean scanSuccess = new AtomicBoolean(false);
    private void initCommunication() {
        // The listener gets one of three outcomes: an explicit stop, a timeout, or a found device.
        // The first two only hide the dialog and show a toast.
        mBlueToothScan = new BlueToothScan(getActivity(), "HL568");
        mBlueToothScan.setBTInfoListener(new BlueToothScan.IGetBTInfo() {
            @Override
            public void stop() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "扫描已停止");
            }

            @Override
            public void outOfTime() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "扫描设备超时，请打开设备重试");
            }

            @Override
            public void getBTInfo(BTInfo btInfo, BluetoothDevice device) {

                Intent intent = new Intent();
                if (mode == 1) {
                    intent.setClass(getActivity(), BSGetDatasActivity.class);

                    intent.putExtra("BTInfo", btInfo);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), AddBSDataActivity.class);
                    intent.putExtra("BTInfo", btInfo);
                    startActivity(intent);
                }

                // Finishes this screen after starting the target, so Back does not return to the
                // connect screen.
                finish();

            }
        });
    }

    /**
     * 连接血糖设备
     */
    public void connect() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Replaces the default adapter with the one from BluetoothManager, so only this second
        // lookup is used.
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // If Bluetooth is off, the method asks the system to turn it on with request code 1 and
        // returns without scanning.
        if (!mBluetoothAdapter.isEnabled()) { //蓝牙未打开

            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
            return;
        } else {
            // A new callback is built on every connect() call, and onDestroy and the timeout stop
            // the scan through this field.
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (scanSuccess.get()) {
                        return;
                    }
                    // On the first device the finder accepts, the method marks success, cancels
                    // the timeout, and stops scanning before connecting, so the timeout toast
                    // never fires for a found device.
                    if (BloodSugarBLEDeviceFinder.isBloodSugarDevice(device)) {
                        scanSuccess.set(true);
                        handler.removeCallbacks(stopScanRunnable);
                        mBluetoothAdapter.stopLeScan(this);
                        bloodSugarDevice = BloodSugarBLEDevice.createFrom(device);
                        // The dialog changes are posted to handler, which was created with the
                        // activity and so runs them on the main thread. They keep their order:
                        // hide "寻找设备", then show "传输中".
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                            }
                        });

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog("传输中");
                            }
                        });
                        bloodSugarDevice.connect(PrepareConnectBSDeviceActivity.this, new OnDeviceStatusListener() {
                            @Override
                            public void onConnect() {

                                bloodSugarDevice.queryData(new OnParseDataListener() {
                                    @Override
                                    public void onQueryData(List<BloodSugarData> bloodSugarDataList) {

                                        // Discards a result that arrives after onDisconnect has
                                        // already reset the session.
                                        if (!scanSuccess.get()) {
                                            return;
                                        }
                                        // The meter is released as soon as the readings arrive;
                                        // the list is then processed locally.
                                        bloodSugarDevice.disconnect();

                                        // The field list is cleared and refilled each time, so a
                                        // new query never mixes with the old one.
                                        bloodSugarDatas.clear();
                                        bloodSugarDatas.addAll(bloodSugarDataList);


                                        // After reversing, index 0 holds what was the last entry
                                        // the device returned. For example, a device list of [a,
                                        // b, c] becomes [c, b, a], and the single-reading path
                                        // uses c.
                                        Collections.reverse(bloodSugarDatas);
                                        // An empty meter gives only a toast; no screen is opened.
                                        if (bloodSugarDatas.isEmpty()) {
                                            Toast.makeText(PrepareConnectBSDeviceActivity.this,
                                                    "血糖仪上没有数据,请先使用试纸测量", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // queryType was set by the button that started this scan;
                                        // QUERY_TYPE_ALL passes the whole reversed list.
                                        if (queryType == QUERY_TYPE_ALL) {
                                            Intent intent = new Intent(getActivity(), BSGetDatasActivity.class);
                                            intent.putExtra("key_all_blood_sugar_data", bloodSugarDatas);
                                            startActivity(intent);
                                        } else if (queryType == QUERY_TYPE_ONE) {
                                            Intent intent = new Intent(getActivity(), AddBSDataActivity.class);
                                            // The raw value is divided by 18.0f before it is
                                            // passed on. For example, a raw value of 108 becomes
                                            // 6.0f; the mode and measure date go with it
                                            // unchanged.
                                            float value = bloodSugarDatas.get(0).getValue() / 18.0f;
                                            intent.putExtra("bsValue", value);
                                            intent.putExtra("condition", bloodSugarDatas.get(0).getMode());
                                            intent.putExtra("date", bloodSugarDatas.get(0).getMeasureDate());
                                            startActivity(intent);
                                        }
                                        hideProgressDialog();
                                    }
                                }, 10 * 1000L);

                            }

                            @Override
                            public void onDisconnect() {
                                // Resets the device and the success flag so the next connect()
                                // scan can accept a new meter.
                                bloodSugarDevice = null;
                                scanSuccess.set(false);
                                hideProgressDialog();
                            }
                        });
                    }
                }
            };
            // Fires 10 seconds after the scan starts unless a match removed it first. It reports
            // failure only when no device was created, and always stops the scan.
            stopScanRunnable = new Runnable() {
                @Override
                public void run() {
                    if (bloodSugarDevice == null) {
                        hideProgressDialog();
                        Toast.makeText(PrepareConnectBSDeviceActivity.this, "没有搜索到血糖测量设备",
                                Toast.LENGTH_SHORT).show();
                    }
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                }
            };
            mBluetoothAdapter.startLeScan(leScanCallback);
            handler.postDelayed(stopScanRunnable, 10 * 1000);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The two data buttons differ only in queryType, which decides where the readings go once
        // the query finishes.
        switch (v.getId()) {
            case R.id.tvAllDatas:
                queryType = QUERY_TYPE_ALL;
                showProgressDialog("寻找设备", false);
                connect();
                break;
            case R.id.tvSomeData:
                queryType = QUERY_TYPE_ONE;
                showProgressDialog("寻找设备", false);
                connect();
                break;
            case R.id.tvLinkDevice:
                intent.setClass(getActivity(), MainActivity.class);
                // Opens MainActivity and passes 4 under key_launch_page.
                intent.putExtra("key_launch_page", 4);
                startActivity(intent);
                break;

        }
    }


    /**
     * Holds the readings from the last successful query; it is filled in onQueryData and passed
     * whole to BSGetDatasActivity.
     */
    ArrayList<BloodSugarData> bloodSugarDatas = new ArrayList<>();

    /**
     * Starts the BlueToothScan path, whose listener hides the dialog on stop or timeout and
     * forwards the found BTInfo according to mode.
     */
    private void addBloodSugar() {
        showProgressDialog("正在搜索设备");
        mBlueToothScan.startScan();

    }

}
