/*
 * Shows a measuring hint screen with a 15-second countdown, then opens BLEMeasuringActivity with
 * the device, mode and minute extras this screen received. The countdown runs only while the
 * screen is visible: onStart schedules a one-second tick, onStop removes it, and each tick
 * reschedules itself until it reaches zero. The jump button skips the wait and passes the same
 * extras, and EventBus disconnect events close the screen.
 */
package com.hk1949.gdp.device.electrocardio.ble;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.electrocardio.ble.event.BleDisconnectEvent;
import com.hk1949.gdp.device.electrocardio.service.ECGConnectionService;
import com.hk1949.gdp.event.EventECGSocketBroken;
import com.hk1949.gdp.factory.ToastFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BLEMeasureHintActivity extends BaseActivity {

    private Button btnJump;
    private TextView tvClock;
    /**
     * Reset in onCreate but not in onStart, so coming back to the screen resumes the count where
     * it stopped.
     */
    private int timeLeft = 15;
    boolean needStopService = false;

    Runnable updateLeftTime = new Runnable() {
        @Override
        public void run() {
            // The first tick shows 14; after 15 ticks, about 15 seconds, the count reaches 0 and
            // the screen moves on.
            timeLeft--;
            tvClock.setText("倒计时：" + timeLeft + "秒");
            if (timeLeft == 0) {
                Intent intent = makeNewIntent(BLEMeasuringActivity.class);
                intent.putExtra("key_data", (BleDevice) getIntent().getParcelableExtra("key_data"));
                // Missing extras fall back to mode 1 and minute -1.
                intent.putExtra("mode", getIntent().getIntExtra("mode", 1));
                intent.putExtra("minute", getIntent().getIntExtra("minute", -1));
                BLEMeasureHintActivity.this.startActivity(intent);
                BLEMeasureHintActivity.this.finish();
            } else {
                updateLeftTime();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrocardio_measure_hint);
        setLeftImageButtonListener(finishActivity);
        setTitle("测量须知");
        initViews();
        timeLeft = 15;
        // Registered here and unregistered only in onDestroy, so disconnect events close the
        // screen even while it is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (needStopService) {
            stopService();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onECGSocketBroken(EventECGSocketBroken ecgSocketBroken) {
        ToastFactory.showToast(getActivity(), "连接异常断开!");
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDisconnect(BleDisconnectEvent event) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Stays true while every returned result is granted; a single denied permission
                // makes it false.
                boolean byNoPermission = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                        byNoPermission = false;
                    }
                }
                // Any denial shows the notice and closes the screen instead of continuing.
                if (!byNoPermission) {
                    ToastFactory.showToast(getActivity(), "您未获取与蓝牙设备通讯的权限，请退出后重试");
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void updateLeftTime() {
        // Each call posts one tick, and the tick calls back here, so exactly one tick is pending
        // while counting.
        mHandler.postDelayed(updateLeftTime, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending tick pauses the countdown while the screen is hidden; onStart posts
        // a fresh one.
        mHandler.removeCallbacks(updateLeftTime);
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateLeftTime();
    }

    private void initViews() {
        btnJump = (Button) findViewById(R.id.btnJump);
        tvClock = (TextView) findViewById(R.id.tvClock);
        btnJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-off as the countdown reaching zero, with the same extras and defaults.
                Intent intent = makeNewIntent(BLEMeasuringActivity.class);
                intent.putExtra("key_data", (BleDevice) getIntent().getParcelableExtra("key_data"));
                intent.putExtra("mode", getIntent().getIntExtra("mode", 1));
                intent.putExtra("minute", getIntent().getIntExtra("minute", -1));
                BLEMeasureHintActivity.this.startActivity(intent);
                BLEMeasureHintActivity.this.finish();
            }
        });
    }


    private void stopService() {
        stopService(new Intent(getActivity(), ECGConnectionService.class));
    }


}
