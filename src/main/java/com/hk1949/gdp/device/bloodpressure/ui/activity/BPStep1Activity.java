/*
 * Starts a blood-pressure reading over Bluetooth LE. On Android M and later it asks for the
 * location permissions needed to scan, and closes if any is denied. Each button starts a scan and
 * records a mode. When a device is found it is stored and held in BloodPressureDeviceManager. In
 * mode 1 the screen connects, syncs the device time and opens BPStep2Activity. In mode 2 it opens
 * BPGetAllDataActivity without connecting. onResume resets the connection flag and disconnects any
 * earlier device, so each return to this screen begins from a disconnected state. onDestroy
 * releases the held device.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bloodpressure.device.BloodPressureBLEDevice;
import com.hk1949.gdp.device.bloodpressure.device.BloodPressureDevice;
import com.hk1949.gdp.device.bloodpressure.device.BloodPressureDeviceManager;
import com.hk1949.gdp.device.bloodpressure.device.BluetoothNotEnableException;
import com.hk1949.gdp.device.bloodpressure.device.OnDeviceStatusListener;
import com.hk1949.gdp.device.bloodpressure.device.OnScanBloodPressureDeviceListener;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class BPStep1Activity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "Bluetooth";
    private TextView tv_nextBtn;
    private TextView tv_orderBtn;
    private TextView tvGetAll;
    private LinearLayout lay_right_text;
    private Intent intent;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private Runnable stopScanRunnable;
    /**
     * Set only in the connect callback and cleared in onResume. While true, later scan reports do
     * not start a second connection or navigation.
     */
    private boolean isConnected = false;
    private BloodPressureDevice bloodPressureDevice;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    int mode; // 1 表示获取最新数据  2 表示获取全部数据

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpmeasure);
        initView();
        setListeners();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Runtime permission checks only apply from API 23. Only the missing permissions are
        // requested, under request code 5, which onRequestPermissionsResult matches below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // Check for location permissions.
            if (!permissions.isEmpty()) requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(stopScanRunnable);
        mBluetoothAdapter.stopLeScan(leScanCallback);
        // The device handed to BloodPressureDeviceManager in the scan callback is released here,
        // then disconnected if one was found.
        BloodPressureDeviceManager.unhold();
        if (bloodPressureDevice != null) {
            bloodPressureDevice.disconnect();
        }
    }

    /**
     * 权限的授权回执
     * @param requestCode   调起系统弹框的Code
     * @param permissions   系统弹框中返回值
     * @param grantResults  成功与否
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 5: { //选择蓝牙模式时调用
                boolean granted = true;
                for (int i = 0; i < permissions.length; i++) {
                    // A single denial closes the screen. An empty result array leaves granted true.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> "+"Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> "+"Permission Denied: " + permissions[i]);
                        granted = false;
                    }
                }
                // If even one requested permission comes back denied, a toast is shown and the
                // screen closes, because scanning cannot proceed.
                if (granted == false) {
                    ToastFactory.showToast(getActivity(), "您未获取与蓝牙设备通讯的权限，请退出后重试");
                    finish();
                }
                break;

            }
            default: {
                // Any request code other than 5 is passed to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    private void initView() {
        setTitle("血压测量");
        setVoiceController();
        setLeftImageButtonListener(finishActivity);

        tv_nextBtn = (TextView) findViewById(R.id.tv_nextBtn);
        tv_orderBtn = (TextView) findViewById(R.id.tv_orderBtn);
        tvGetAll = (TextView) findViewById(R.id.tvGetAll);
    }

    private void setListeners() {
        tv_nextBtn.setOnClickListener(this);
        tv_orderBtn.setOnClickListener(this);
        tvGetAll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nextBtn:
                // 连接蓝牙并获取最新数据
                showProgressDialog("正在搜索设备");
                scanBloodPressureDevice();
                // The scan listener reads mode when it reports a device, so mode must already hold
                // 1 or 2 by the time that callback arrives.
                mode = 1;
                break;
            case R.id.tv_orderBtn:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // MainActivity is opened with launch page 4, as in the "key_launch_page" extra.
                intent.putExtra("key_launch_page", 4);
                startActivity(intent);
                break;
            case R.id.tvGetAll:
                // 获取全部数据
                Log.e("O_O", "获取全部数据");
                // Unlike the mode 1 path, this passes false as the second argument to
                // showProgressDialog.
                showProgressDialog("正在搜索设备",false);
                scanBloodPressureDevice();
                mode = 2;
                break;
        }
    }

    private void scanBloodPressureDevice() {
        try {
            // The scan reports its result through the listener. A null device means none was
            // found.
            BloodPressureBLEDevice.scan(new OnScanBloodPressureDeviceListener() {
                @Override
                public void onScanDevice(BloodPressureDevice bloodPressureDevice) {
                    Log.e("BloodPressureBLEDevice", "onScanDevice");
                    // With no device, the user is told nothing was found and the progress dialog
                    // is dismissed. Nothing is held and no navigation happens.
                    if (null == bloodPressureDevice) {
                        Toast.makeText(BPStep1Activity.this,"没有搜索到血压设备",Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                        return;
                    }
                    BPStep1Activity.this.bloodPressureDevice = bloodPressureDevice;
                    // Holding the device in the manager lets the next screens reach it. The hold
                    // is released by unhold in onDestroy.
                    BloodPressureDeviceManager.hold(BPStep1Activity.this.bloodPressureDevice);
                    if (isConnected == false) {
                        // Mode 1 needs a live connection before moving on. Mode 2 goes straight to
                        // BPGetAllDataActivity with only the held device.
                        if (mode == 1) {
                            BPStep1Activity.this.bloodPressureDevice.connect(BPStep1Activity.this, new OnDeviceStatusListener() {
                                @Override
                                public void onConnect() {
                                    BPStep1Activity.this.isConnected = true;
                                    Toast.makeText(BPStep1Activity.this,"建立连接",Toast.LENGTH_SHORT).show();
                                    // Once connected, a time-sync command is sent before
                                    // BPStep2Activity opens. BPStep2Activity is started without a
                                    // "mode" extra, so it defaults to its first layout.
                                    BPStep1Activity.this.bloodPressureDevice.syncTimeCommand();
                                    Intent intent = new Intent(BPStep1Activity.this.getActivity(),BPStep2Activity.class);
                                    startActivity(intent);
                                    hideProgressDialog();
                                }

                                @Override
                                public void onDisconnect() {
                                    // If the link drops, for example before onConnect, the user
                                    // sees a toast and the dialog closes. The flag and navigation
                                    // are left unchanged.
                                    Toast.makeText(BPStep1Activity.this,"连接已断开",Toast.LENGTH_SHORT).show();
                                    hideProgressDialog();
                                }
                            });
                        } else {
                            Intent intent = new Intent(BPStep1Activity.this.getActivity(), BPGetAllDataActivity.class);
                            startActivity(intent);
                            hideProgressDialog();
                        }
                    }
                }
            });
        } catch (BluetoothNotEnableException e) {
            e.printStackTrace();
            // When Bluetooth is off, the system enable dialog is shown with request code 1. The
            // scan is not retried automatically, so the user has to tap again.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }
    }
    private void setVoiceController() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed whenever this screen leaves the foreground, including when the
        // next step opens on top of it.
        hideProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back here, for example from BPStep2Activity's screens, clears the connection flag
        // and drops the old link, so the next tap scans and connects afresh.
        isConnected = false;
        if (bloodPressureDevice != null) {
            bloodPressureDevice.disconnect();
        }
    }

}
