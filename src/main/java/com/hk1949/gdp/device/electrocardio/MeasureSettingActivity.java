/*
 * Lets the user pick a measurement duration and then tap one of four lead layouts to start an ECG
 * measurement through a bound ECGConnectionService. onCreate registers with EventBus, builds the
 * views, asks for location permissions on API 23+ and binds the service, storing the binder once
 * connected. A layout tap reads the checked duration, maps the layout to a mode number, installs a
 * start listener on the service and calls startMeasure. When the service reports the start,
 * MeasureHintActivity opens with mode and minute and this screen finishes. onDestroy clears the
 * listener, unregisters and unbinds, and stops the service only after a back press.
 */
package com.hk1949.gdp.device.electrocardio;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.electrocardio.service.ECGConnectionService;
import com.hk1949.gdp.event.EventECGSocketBroken;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeasureSettingActivity extends BaseActivity implements View.OnClickListener {
    ECGConnectionService.ECGConnectionBinder mECGConnectionBinder;
    ServiceConnection mECGServiceConnection;

    /**
     * Set only in onBackPressed. Finishing any other way, such as after a measurement starts,
     * leaves it false, so onDestroy leaves the service running.
     */
    boolean needStopService = false;


    CompoundButton rbOneMinute;
    CompoundButton rbThreeMinutes;
    CompoundButton rbFiveMinutes;
    CompoundButton rbTenMinute;
    CompoundButton rbManual;
    View layMoNiXiong;
    View layJianYiZhiTi;
    View layMoNiZhiTi;
    View layZhiTi;

    /**
     * One listener is shared by all five duration buttons, so they act as a single choice.
     * Unchecking the previously checked button re-enters this listener, and that nested reset
     * unchecks the tapped button again. Applying isChecked afterwards restores the tapped state.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_electrocardio_measure_setting);
        initViews();
        setTitle("测量设定");
        setLeftImageButtonListener(finishActivity);
        // request location permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<String>();
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!permissionList.isEmpty()) { // 未授予的权限为空，表示都授予了
                // Request code 5 is the value handled in onRequestPermissionsResult.
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 5);
            }
        }
        bindECGService();
    }

    /**
     * ThreadMode.MAIN runs the toast and finish on the UI thread, whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onECGSocketBroken(EventECGSocketBroken event) {
        ToastFactory.showToast(getActivity(), "连接异常断开!");
        finish();
    }

    private void bindECGService() {
        Intent intent = new Intent(getActivity(), ECGConnectionService.class);
        mECGServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Until this callback runs, mECGConnectionBinder is null and layout taps start
                // nothing.
                mECGConnectionBinder = (ECGConnectionService.ECGConnectionBinder) service;
                Logger.e("已绑定心电Service Binder");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Because the binder is already null here, the onBackPressed below marks the
                // service for stopping but skips stopMeasure.
                mECGConnectionBinder = null;
                ToastFactory.showToast(getActivity(), "心电服务绑定异常，请重试");
                // 心电服务运行异常，退出
                onBackPressed();
            }
        };
        // The only flag is BIND_ABOVE_CLIENT, without BIND_AUTO_CREATE. Binding therefore does not
        // create the service, and onServiceConnected fires only while the service is running.
        bindService(intent, mECGServiceConnection, Context.BIND_ABOVE_CLIENT);
    }

    /**
     * 权限结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Becomes false if any permission was denied. If the request is cancelled with
                // empty arrays, the loop does not run and the activity stays open.
                boolean per = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                        per = false;
                    }
                }
                if (!per) {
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

    private void setOnCheckListener(CompoundButton compoundButton) {
        compoundButton.setOnCheckedChangeListener(listener);
    }

    /**
     * Compares by reference, so every button except buttonView is unchecked.
     */
    private void resetRadioButtons(CompoundButton buttonView) {
        if (rbOneMinute != buttonView) {
            rbOneMinute.setChecked(false);
        }
        if (rbThreeMinutes != buttonView) {
            rbThreeMinutes.setChecked(false);
        }
        if (rbFiveMinutes != buttonView) {
            rbFiveMinutes.setChecked(false);
        }
        if (rbTenMinute != buttonView) {
            rbTenMinute.setChecked(false);
        }
        if (rbManual != buttonView) {
            rbManual.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        // getSelectedMinute returns 0 when no duration is checked and -1 for manual.
        final int minute = getSelectedMinute();
        if (minute == 0) {
            ToastFactory.showToast(getActivity(), "请选择测量时间!");
            return;
        }
        int mode;
        // Maps the tapped layout to a mode number. For example, layZhiTi gives 2 and
        // layJianYiZhiTi gives 3.
        switch (v.getId()) {
            case R.id.layMoNiXiong:
                mode = 0;
                break;
            case R.id.layJianYiZhiTi:
                mode = 3;
                break;
            case R.id.layMoNiZhiTi:
                mode = 1;
                break;
            case R.id.layZhiTi:
                mode = 2;
                break;
            default:
                mode = 3;
                break;
        }
        final int finalMode = mode;
        // If the service is not bound yet, the tap does nothing and shows no message.
        if (mECGConnectionBinder != null) {
            // Each tap replaces the service's listener, so only the latest tap's mode and minute
            // reach MeasureHintActivity.
            mECGConnectionBinder.getService().setOnMeaureStartOrStopListener(new ECGConnectionService.OnMeaureStartOrStopListener() {
                @Override
                public void onStart() {
                    // The launch is posted through mHandler instead of running inside the service
                    // callback. finish() then closes this screen without a back press, so the
                    // service keeps running.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = makeNewIntent(MeasureHintActivity.class);
                            intent.putExtra("mode", finalMode);
                            intent.putExtra("minute", minute);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

                @Override
                public void onStop() {

                }
            });
            // Only the mode goes to the service; the minute is used only in the intent built in
            // onStart.
            mECGConnectionBinder.getService().startMeasure(mode);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity. onDestroy runs afterwards, so the flag set on
        // the next line is already true when it checks it.
        super.onBackPressed();
        needStopService = true;
        // stop measure
        if (mECGConnectionBinder != null) {
            mECGConnectionBinder.getService().stopMeasure();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Buttons are checked in this fixed order and the first checked one wins, for example 3 for
     * rbThreeMinutes. The result is 0 when none is checked.
     */
    private int getSelectedMinute() {
        if (rbOneMinute.isChecked()) {
            return 1;
        }
        if (rbThreeMinutes.isChecked()) {
            return 3;
        }
        if (rbFiveMinutes.isChecked()) {
            return 5;
        }
        if (rbTenMinute.isChecked()) {
            return 10;
        }
        if (rbManual.isChecked()) {
            return -1;
        }
        return 0;
    }

    private void stopService() {
        Intent stopECGServiceIntent = new Intent(getActivity(), ECGConnectionService.class);
        stopService(stopECGServiceIntent);
    }

    private void unBindECGService() {
        unbindService(mECGServiceConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops the service from calling back into a destroyed activity
        // after unbinding.
        if (mECGConnectionBinder != null) {
            mECGConnectionBinder.getService().setOnMeaureStartOrStopListener(null);
            mECGConnectionBinder = null;
        }
        EventBus.getDefault().unregister(this);
        // Unbinds even if onServiceConnected never fired, because bindService was always called in
        // onCreate.
        unBindECGService();
        // Only a back press sets the flag, so the service is stopped only when the user backs out
        // of this screen.
        if (needStopService) {
            stopService();
        }
    }

}
