/*
 * Lets the user pick a measurement duration from five mutually exclusive buttons, then tap one of
 * four mode areas to send a mode command to the connected BLE ECG device and move on to
 * BLEMeasureHintActivity. onCreate resolves the GATT write characteristic for the device passed in
 * the intent. onClick reads the chosen duration, maps the tapped view to a mode, writes
 * EcgCommand.getModeCommand(mode) through BleManager and posts the navigation. EventBus disconnect
 * events close the screen, and the registration made in onCreate is dropped in onDestroy. The
 * device is disconnected only when the screen is left with the back button.
 */
package com.hk1949.gdp.device.electrocardio.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.electrocardio.ble.event.BleDisconnectEvent;
import com.hk1949.gdp.event.EventECGSocketBroken;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.Logger;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置测量时间
 */
public class BLEMeasureSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Duration buttons. The shared listener keeps at most one of them checked, and
     * getSelectedMinute reads them in declaration order.
     */
    CompoundButton rbOneMinute;
    CompoundButton rbThreeMinutes;
    CompoundButton rbFiveMinutes;
    CompoundButton rbTenMinute;
    CompoundButton rbManual;

    /**
     * Mode areas. onClick maps each of these to a mode number from 0 to 3.
     */
    View layMoNiXiong;
    View layJianYiZhiTi;
    View layMoNiZhiTi;
    View layZhiTi;

    /**
     * Device received under EcgCommand.KEY_DATA; it is forwarded unchanged to the next screen.
     */
    private BleDevice bleDevice;
    private BluetoothGatt gatt;
    private BluetoothGattService bluetoothGattService;
    /**
     * Stays null when BleManager has no GATT for the device, and onClick then shows the disconnect
     * toast instead of writing.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_electrocardio_measure_setting);
        bleDevice = getIntent().getParcelableExtra(EcgCommand.KEY_DATA);
        initViews();
        setTitle("测量设定");
        setLeftImageButtonListener(finishActivity);

        // The service and characteristic UUIDs depend on the device name, which selects either the
        // BT18 set or the default set in EcgCommand.
        gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);

        if (gatt != null) {
            bluetoothGattService = gatt.getService(UUID.fromString(EcgCommand.getServiceUuid(bleDevice)));
            notifyCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(EcgCommand.getServiceNotifyUuid(bleDevice)));
            writeCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(EcgCommand.getServiceWriteUuid(bleDevice)));
        }
    }

    /**
     * Runs on the main thread, so the toast and finish happen on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onECGSocketBroken(EventECGSocketBroken event) {
        ToastFactory.showToast(getActivity(), "连接异常断开!");
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 5 is handled here, and a single denied permission ends the screen. For
        // example, one granted and one denied result leaves isGranted false. Other codes go to the
        // superclass.
        switch (requestCode) {
            case 5:
                boolean isGranted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                        isGranted = false;
                    }
                }
                if (!isGranted) {
                    ToastFactory.showToast(getActivity(), "您未获取与蓝牙设备通讯的权限，请退出后重试");
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void initViews() {
        rbOneMinute = (RadioButton) findViewById(R.id.rbOneMinute);
        rbThreeMinutes = (RadioButton) findViewById(R.id.rbThreeMinutes);
        rbFiveMinutes = (RadioButton) findViewById(R.id.rbFiveMinutes);
        rbTenMinute = (RadioButton) findViewById(R.id.rbTenMinute);
        rbManual = (RadioButton) findViewById(R.id.rbManual);
        layMoNiXiong = findViewById(R.id.layMoNiXiong);
        layJianYiZhiTi = findViewById(R.id.layJianYiZhiTi);
        layMoNiZhiTi = findViewById(R.id.layMoNiZhiTi);
        layZhiTi = findViewById(R.id.layZhiTi);

        setOnCheckListener(rbOneMinute);
        setOnCheckListener(rbThreeMinutes);
        setOnCheckListener(rbFiveMinutes);
        setOnCheckListener(rbTenMinute);
        setOnCheckListener(rbManual);


        layMoNiXiong.setOnClickListener(this);
        layJianYiZhiTi.setOnClickListener(this);
        layMoNiZhiTi.setOnClickListener(this);
        layZhiTi.setOnClickListener(this);
    }

    /**
     * Shared by all five duration buttons. It clears the other four before reapplying the new
     * state, so the buttons act as one exclusive choice.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.e("buttonView id " + buttonView.getId() + " isChecked " + isChecked);
            resetRadioButtons(buttonView);
            if (isChecked) {
                buttonView.setChecked(true);
            } else {
                buttonView.setChecked(false);
            }
        }
    };

    private void setOnCheckListener(CompoundButton buttonView) {
        buttonView.setOnCheckedChangeListener(listener);
    }

    /**
     * Compares by reference, so the button that fired keeps its state while every other duration
     * button is cleared.
     */
    private void resetRadioButtons(CompoundButton buttonView) {
        if (rbOneMinute != buttonView) rbOneMinute.setChecked(false);
        if (rbThreeMinutes != buttonView) rbThreeMinutes.setChecked(false);
        if (rbFiveMinutes != buttonView) rbFiveMinutes.setChecked(false);

        if (rbTenMinute != buttonView) rbTenMinute.setChecked(false);
        if (rbManual != buttonView) rbManual.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // A value of 0 means nothing is selected. Manual yields -1, which passes this check.
        final int minute = getSelectedMinute();
        if (minute == 0) {
            ToastFactory.showToast(getActivity(), "请选择测量时间!");
            return;
        }
        // layJianYiZhiTi and any other view fall back to mode 3
        int mode = 3;
        switch (v.getId()) {
            case R.id.layMoNiXiong:
                mode = 0;
                break;
            case R.id.layMoNiZhiTi:
                mode = 1;
                break;
            case R.id.layZhiTi:
                mode = 2;
                break;
            default:
                break;
        }

        // Null when the GATT or the characteristic could not be resolved in onCreate.
        if (writeCharacteristic == null) {
            ToastFactory.showToast(getActivity(), "连接异常断开!");
            return;
        }
        // The write is asynchronous. Both callbacks only log, switching to the UI thread first.
        BleManager.getInstance().write(
                bleDevice,
                writeCharacteristic.getService().getUuid().toString(),
                writeCharacteristic.getUuid().toString(),
                EcgCommand.getModeCommand(mode),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("WR W", "write success, current: " + current
                                        + " total: " + total
                                        + " justWrite: " + HexUtil.formatHexString(justWrite, true));
                            }
                        });
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("WR W", exception.toString());
                            }
                        });
                    }
                });

        // Copied into a final local so the anonymous Runnable can capture it.
        final int finalMode = mode;
        // Navigation is posted at once and does not wait for the write result. The hint screen
        // receives the device, the mode and the minute, which is -1 for manual, and then this
        // screen finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = makeNewIntent(BLEMeasureHintActivity.class);
                intent.putExtra(EcgCommand.KEY_DATA, bleDevice);
                intent.putExtra("mode", finalMode);
                intent.putExtra("minute", minute);
                startActivity(intent);
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDisconnect(BleDisconnectEvent event) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Read by onDestroy. Only the back-button path disconnects the device, while finishing
        // after a mode tap leaves the connection open for the next screen.
        needStopService = true;
    }

    boolean needStopService = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The first checked button wins, in the order below. The listener normally leaves at most one
     * checked.
     */
    private int getSelectedMinute() {
        if (rbOneMinute.isChecked()) return 1;
        if (rbThreeMinutes.isChecked()) return 3;
        if (rbFiveMinutes.isChecked()) return 5;
        if (rbTenMinute.isChecked()) return 10;
        if (rbManual.isChecked()) return -1;
        return 0;
    }

    private void stopConnect() {
        // Disconnects only if a device was passed in and BleManager still reports it connected.
        if (bleDevice != null && BleManager.getInstance().isConnected(bleDevice)) {
            BleManager.getInstance().disconnect(bleDevice);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        if (needStopService) stopConnect();
    }
}
