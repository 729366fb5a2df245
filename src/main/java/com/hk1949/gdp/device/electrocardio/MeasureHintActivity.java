/*
 * Shows measurement instructions with a 15-second countdown, then opens MeasuringActivity,
 * forwarding the "minute" and "mode" extras from its own intent with defaults -1 and 1; the jump
 * button does the same at once. While open, it binds to ECGConnectionService, requests location
 * permissions on Android M and above, and finishes when an EventECGSocketBroken event arrives on
 * EventBus. The countdown is a Runnable posted on mHandler once a second, started in onStart and
 * removed in onStop. onDestroy unregisters from EventBus, unbinds, and stops the service when the
 * binding was lost.
 */
package com.hk1949.gdp.device.electrocardio;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

public class MeasureHintActivity extends BaseActivity {
    private Button btnJump;
    private TextView tvClock;

    /**
     * Seconds left, reset only in onCreate; onStart does not reset it, so after a stop the
     * countdown resumes from where it paused.
     */
    private int timeLeft = 15;
    /**
     * Set only in onServiceDisconnected; it makes onDestroy stop the service as well as unbind.
     */
    boolean needStopService = false;
    // 每秒倒计时一次，归零后进入测量页面
    Runnable updateLeftTime = new Runnable() {
        @Override
        public void run() {
            // The value is decremented before display, so the first tick shows 14. After 15 ticks
            // it reaches 0, the measuring screen opens and nothing is reposted.
            timeLeft--;
            tvClock.setText("倒计时：" + timeLeft + "秒");
            if (timeLeft == 0) {
                startActivity(makeNewIntent(MeasuringActivity.class)
                        .putExtra("minute", getIntent().getIntExtra("minute", -1))
                        .putExtra("mode", getIntent().getIntExtra("mode", 1)));
                finish();
            } else {
                // Each run posts exactly one next run, which keeps the one-second chain going.
                updateLeftTime();
            }
        }
    };
    ServiceConnection mECGServiceConnection;
    ECGConnectionService.ECGConnectionBinder mECGConnectionBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrocardio_measure_hint);
        setLeftImageButtonListener(finishActivity);
        setTitle("测量须知");
        initViews();
        timeLeft = 15;
        // Paired with the unregister in onDestroy; it is needed for onECGSocketBroken to receive
        // events.
        EventBus.getDefault().register(this);

        // Only permissions not yet granted are requested, under request code 5, which
        // onRequestPermissionsResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
            }

        }

        // Binding happens without waiting for the permission result; a denial finishes the
        // activity later.
        bindECGService();
    }

    private void unBindECGService() {
        unbindService(mECGServiceConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The activity unbinds whenever a connection was registered in bindECGService.
        if (mECGServiceConnection != null) {
            unBindECGService();
        }
        if (needStopService) {
            stopService();
        }
    }

    /**
     * MAIN thread mode lets the toast and finish run on the UI thread whichever thread posts the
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
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mECGConnectionBinder = (ECGConnectionService.ECGConnectionBinder) iBinder;
                Logger.e("已绑定心电Service Binder");
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mECGConnectionBinder = null;
                ToastFactory.showToast(getActivity(),
                        "心电服务绑定异常，请重试");
                if (mECGConnectionBinder != null) {
                    mECGConnectionBinder.getService().stopMeasure();
                }
                needStopService = true;
                finish();
            }
        };
        // BIND_AUTO_CREATE is not passed, so the connection completes only once the service has
        // been created elsewhere; BIND_ABOVE_CLIENT ranks the service above this activity in
        // importance.
        bindService(intent, mECGServiceConnection, BIND_ABOVE_CLIENT);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                boolean granted = true;
                // Any denied entry clears granted; an empty result array, as when the request is
                // interrupted, leaves it true and the activity stays open.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: "
                                + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> Permission Denied: "
                                + permissions[i]);
                        granted = false;
                    }
                }
                if (!granted) {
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
        // mHandler comes from BaseActivity; the Runnable runs on that handler's thread one second
        // later.
        mHandler.postDelayed(updateLeftTime, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending callback pauses the countdown while the screen is not visible;
        // onStart posts it again.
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
                // Same intent as the one the countdown builds when it reaches zero.
                startActivity(makeNewIntent(MeasuringActivity.class)
                        .putExtra("minute", getIntent().getIntExtra("minute", -1))
                        .putExtra("mode", getIntent().getIntExtra("mode", 1)));
                finish();
            }
        });
    }

    /**
     * Stops the service outright, separately from unbinding this activity's connection.
     */
    private void stopService() {
        Intent intent = new Intent(getActivity(), ECGConnectionService.class);
        stopService(intent);
    }
}
