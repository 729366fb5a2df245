/*
 * Reads one uric acid result from a Bluetooth LE meter and hands it to the analysis screen. A tap
 * on the data button starts a scan, and the first device whose name matches a fixed name stops the
 * scan and is connected. Notifications are then enabled on one service characteristic. The first
 * 20-byte frame with 0x51 at index 4 is decoded into a timestamp and a value, sent to
 * UricAcidAnalyzeActivity with the range passed in by the caller, and the link is dropped.
 * Progress dialogs and toasts track each stage, and onDestroy cancels any scan and connection.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.device.uricacid.data.model.UaRangeBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

//尿酸测量页
public class UricAcidMeasureActivity extends NewBaseActivity {

    CommonTitle ctTitle;
    Button btnData;

    /**
     * Range object received under the "uaRange" extra; it is only forwarded to the analysis
     * screen.
     */
    private UaRangeBean uaRangeBean;

    private BluetoothGattService bluetoothGattService;
    private BluetoothGattCharacteristic notifyCharacteristic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uric_acid_measure);
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initValue() {
        uaRangeBean = (UaRangeBean) getIntent().getSerializableExtra("uaRange");
        // The manager is initialised with the application before the tuning calls below and before
        // any scan: one reconnect attempt after 5000 ms, a 20 s connect timeout and a 5 s
        // operation timeout.
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance().enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20 * 1000)
                .setOperateTimeout(5 * 1000);

    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        btnData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    /**
     * Guards against connecting more than once per scan: set on the first matching result and
     * cleared one second after the scan finishes, so a later tap can match again.
     */
    private boolean isHaveDevice;
    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                showProgressDialog("正在扫描，请耐心等待...");
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice result) {
                // Accepts a name that contains the fixed name or is contained in it, so a longer
                // or shortened advertised name still matches; a null name is skipped.
                if (result.getName() != null && ("BeneCheck".contains(result.getName()) || result.getName().contains("BeneCheck"))) {
                    if (isHaveDevice == false) {
                        isHaveDevice = true;
                        // Scan is cancelled before connecting; any further matches are ignored
                        // anyway because isHaveDevice is now true.
                        BleManager.getInstance().cancelScan();
                        connect(result);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The dialog is hidden here only when nothing matched; after a match the
                // connection callbacks own the dialog.
                if (isHaveDevice == false) {
                    hideProgressDialog();
                    ToastFactory.showToast(getActivity(),"未扫描到心电设备，请检查是否打开设备开关或者重新开启设备");
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isHaveDevice = false;
                    }
                }, 1000);
            }
        });
    }

    private boolean isGetData = false;//是否获取了数据

    private void connect(final BleDevice bleDevice) {
        // Reset for each connection so the first valid frame from this device is handled; once it
        // is set, later frames are ignored.
        isGetData = false;
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                showProgressDialog("正在建立连接...");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),"连接失败，请重新连接");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Notifications are set up only when the manager still reports the device as
                // connected; otherwise the dialog is just closed.
                if (BleManager.getInstance().isConnected(bleDevice)) {
                    showProgressDialog("正在获取测量数据，请稍等...");
                    notifyData(bleDevice);
                } else {
                    hideProgressDialog();
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                hideProgressDialog();
                if (isActiveDisConnected) {
                    Toast.makeText(getActivity(), "已断开连接", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "设备连接已断开", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private BluetoothGatt gatt;

    /**
     * Looks up the notify characteristic on the connected device and subscribes to it. If the
     * service or characteristic is absent, the user is told and the device is disconnected
     * instead.
     */
    private void notifyData(final BleDevice bleDevice) {
        //获取BluetoothGatt
        gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        if (gatt != null) {
            //获取支持通知的Service
            bluetoothGattService = gatt.getService(UUID.fromString("00001000-0000-1000-8000-00805f9b34fb"));
            //获取某个支持通知service的通知Characteristic
            notifyCharacteristic = bluetoothGattService == null ? null : bluetoothGattService.getCharacteristic(UUID.fromString("00001002-0000-1000-8000-00805f9b34fb"));
        }
        if (notifyCharacteristic == null) {
            hideProgressDialog();
            ToastFactory.showToast(getActivity(), "未找到设备测量服务，请重新连接");
            stopConnect(bleDevice);
            return;
        }

        BleManager.getInstance().notify(
                bleDevice,
                notifyCharacteristic.getService().getUuid().toString(),
                notifyCharacteristic.getUuid().toString(),
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), "获取测量数据失败，请重新连接");
                        stopConnect(bleDevice);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Log.e("WR", " bytes:" + HexUtil.formatHexString(data) + "  " + Arrays.toString(data));
                        // Only the first frame that is exactly 20 bytes long with 0x51 at index 4
                        // is taken; other notifications are logged and dropped.
                        if (isGetData == false && data.length == 20 && data[4] == 0x51) {
                            isGetData = true;
                            // Date parts come straight from single bytes 12 to 16, with 2000 added
                            // to the year byte.
                            int year = data[12] + 2000;
                            int month = data[13];
                            int day = data[14];
                            int hour = data[15];
                            int minute = data[16];
                            // Raw reading is little-endian over bytes 17 and 18: byte 17 = 0x2C
                            // and byte 18 = 0x01 give 1 * 256 + 44 = 300.
                            double dataValue = (data[18] & 0xFF) * 256 + (data[17] & 0xFF);
                            // Scaled as raw * 0.1 / 16.81 * 1000: 300 gives 30 / 16.81 * 1000 ≈
                            // 1784.65, and intValue below truncates that to 1784.
                            dataValue = dataValue * 0.1 / 16.81 * 1000;
                            int value = Double.valueOf(dataValue).intValue();
                            Log.e("WR", " data:" + year + "-" + getTime(month) + "-" + getTime(day) + " " + getTime(hour) + ":" + getTime(minute) + " value：" + value);
                            String measureTime = year + "-" + getTime(month) + "-" + getTime(day) + " " + getTime(hour) + ":" + getTime(minute);
                            Intent intent = new Intent(getActivity(), UricAcidAnalyzeActivity.class);
                            intent.putExtra("measureTime", measureTime);
                            intent.putExtra("value", value);
                            intent.putExtra("uaRange", uaRangeBean);
                            // FINISHN_UI is checked in onActivityResult. This screen finishes
                            // when the analysis screen returns RESULT_OK.
                            startActivityForResult(intent, FINISHN_UI);
                            // Marks this screen's result as OK for its caller before the
                            // connection is dropped.
                            setResult(RESULT_OK);
                            hideProgressDialog();
                            stopConnect(bleDevice);
                        }
                    }
                });
    }

    /**
     * Null-safe, and only disconnects a device the manager reports as connected, so failure paths
     * can call it without checks.
     */
    private void stopConnect(BleDevice bleDevice) {
        if (bleDevice != null) {
            if (BleManager.getInstance().isConnected(bleDevice)) {
                BleManager.getInstance().disconnect(bleDevice);
            }
        }
    }

    /**
     * Pads values below 10 with a leading zero for the timestamp text: 5 becomes "05", while 12
     * stays "12".
     */
    private String getTime(int d) {
        if (d < 10) {
            return "0" + d;
        }
        return d + "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == FINISHN_UI) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending isHaveDevice reset, then cancels any scan and disconnects all
        // devices held by the manager.
        handler.removeCallbacksAndMessages(null);
        BleManager.getInstance().cancelScan();
        BleManager.getInstance().disconnectAllDevice();
        super.onDestroy();
    }

    private static final int FINISHN_UI = 1;

    /**
     * Used only to delay the isHaveDevice reset; its queue is cleared in onDestroy.
     */
    Handler handler = new Handler();
}
