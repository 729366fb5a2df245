/*
 * Runs one live blood pressure measurement on the device held by BloodPressureDeviceManager, then
 * hands the result to AddBPDataActivity. onCreate registers on EventBus, builds the views and the
 * exit dialog, then starts the measurement with a parse listener and an error listener.
 * Intermediate pressure readings update the ring and the label. onMeasureFinish packs the results
 * into the shared intent field, and either forwards it at once or first waits for onAFibFinish to
 * add waveform data. Errors and back presses go through a dialog before returning to
 * BloodPressureActivity, while a disconnect event returns there directly.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bloodpressure.device.BloodPressureDevice;
import com.hk1949.gdp.device.bloodpressure.device.BloodPressureDeviceManager;
import com.hk1949.gdp.device.bloodpressure.device.OnMeasureErrorListener;
import com.hk1949.gdp.device.bloodpressure.device.OnParseDataListener;
import com.hk1949.gdp.device.bloodpressure.event.BPDisconnectEvent;
import com.hk1949.gdp.widget.CommonTipDialog;
import com.hk1949.gdp.widget.RoundProgressBar;
import com.norvefen.android.DeviceType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BPStep3Activity extends BaseActivity implements View.OnClickListener {

    private static float gaoya;
    private static float diya;
    private static int xinlv;

    RoundProgressBar mRoundProgressBar;
    private TextView mTvBpValue;

    int iUserZone = 0;
    int iLastUserZone = 0;
    boolean bDiscoveryFinish = false;
    int iTotalUserZone = 1;
    int iCurrentConnectedDeviceType = DeviceType.NONE;
    protected static final String TAG = "HL-Lib-Sample-Bluetooth-Full";

    /**
     * Starts as the "give up measuring?" dialog from initView, but handleError replaces it with an
     * error dialog, so a back press after an error shows the error dialog instead.
     */
    private CommonTipDialog exitDialog;

    /**
     * Built in onMeasureFinish and reused by onAFibFinish, so onAFibFinish depends on
     * onMeasureFinish having run first.
     */
    private Intent intent;
    private BloodPressureDevice bloodPressureDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before measuring starts, so a disconnect during the measurement reaches
        // onBPDisconnect; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_bpstep3);
        // initView must run before measure, because the measurement callbacks write to
        // mRoundProgressBar and mTvBpValue.
        initView();
        measure();
    }

    private void measure() {
        bloodPressureDevice = BloodPressureDeviceManager.get();
        // With no held device, nothing is measured and the screen stays at 0 until the user backs
        // out.
        if (bloodPressureDevice == null) {
            return;
        }
        connectToMeasure();
    }

    private void connectToMeasure() {
        bloodPressureDevice.startMeasure(new OnParseDataListener() {
            @Override
            public void onMeasureStart() {
                Toast.makeText(BPStep3Activity.this, "提示：测量已开始，请保持安静端坐，等待3-5秒", Toast.LENGTH_LONG).show();

                // Resets the ring and the label to 0, so values from any earlier run are cleared.
                hideProgressDialog();
                mRoundProgressBar.setProgress(0);
                mTvBpValue.setText(String.valueOf(0));
            }

            @Override
            public void onMeasureStop() {
                Toast.makeText(BPStep3Activity.this, "停止测量，断开连接", Toast.LENGTH_SHORT).show();
                bloodPressureDevice.disconnect();
                finish();
            }

            @Override
            public void onMeasureResult(int i) {
                // Each live reading goes straight to both widgets; a reading of 120 sets progress
                // 120 and the text "120".
                mRoundProgressBar.setProgress(i);
                mTvBpValue.setText(String.valueOf(i));
            }

            @Override
            public void onLowPower() {
                Toast.makeText(BPStep3Activity.this, "设备电量不足，断开连接", Toast.LENGTH_LONG).show();
                bloodPressureDevice.disconnect();
                finish();
            }

            @Override
            public void onMeasureFinish(int systolic, int diastolic, int heartRate, int afib) {
                intent = new Intent(getActivity(), AddBPDataActivity.class);
                intent.putExtra("gaoya", systolic);
                intent.putExtra("diya", diastolic);
                intent.putExtra("xinlv", heartRate);
                intent.putExtra("afib", afib);
                // Records the source as 1, whereas the manual entry screen saves with data source
                // 0.
                intent.putExtra("dataSource", 1);

                // Only afib values 0 or 1 trigger a waveform fetch. For example, afib 1 keeps the
                // device connected and waits for onAFibFinish, while afib 2 disconnects and opens
                // AddBPDataActivity immediately.
                if (afib == 0 || afib == 1) {
                    showProgressDialog("正在获取房颤波形数据");
                    // The waveform request runs 1000 ms later on mHandler, and the progress dialog
                    // stays up until onAFibFinish hides it.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bloodPressureDevice.getAFibWaveform();
                        }
                    }, 1000);
                } else {
                    Toast.makeText(BPStep3Activity.this, "测量完成，断开连接", Toast.LENGTH_SHORT).show();
                    bloodPressureDevice.disconnect();
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onAFibFinish(String aFibData) {
                hideProgressDialog();
                Toast.makeText(BPStep3Activity.this, "测量完成，断开连接", Toast.LENGTH_SHORT).show();
                bloodPressureDevice.disconnect();
                // Adds the waveform to the intent already holding systolic, diastolic, heart rate
                // and afib from onMeasureFinish.
                intent.putExtra("aFibData", aFibData);
                startActivity(intent);
                finish();
            }
        }, new OnMeasureErrorListener() {
            @Override
            public void onUnknownError() {
                handleError("未知错误");
            }

            @Override
            public void onLowPressureOrLowHeartRate() {
                handleError("压力<40mmHg或者有效心率<4次/分钟");
            }

            @Override
            public void onLongTimeInflate() {
                handleError("连续充气时间过长");
            }

            @Override
            public void onHighPressure() {
                handleError("充气压力超过300mmHg");
            }

            @Override
            public void onCannotCheckDpOrSpRate() {
                handleError("未能检测出[收缩/舒张]速率");
            }
        });
    }

    /**
     * Shows the error text under a retry prompt. onSure disconnects and returns to
     * BloodPressureActivity without calling stopAndRelease, and the dialog is skipped while the
     * activity is finishing.
     */
    private void handleError(String error) {
        exitDialog = new CommonTipDialog(this, R.style.dialog_warn);
        exitDialog.setTitle("测量失败，请重试！\n" + error);
        exitDialog.cancelBtnVisible();
        exitDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {

            @Override
            public void onSure() {
                bloodPressureDevice.disconnect();
                exitDialog.dismiss();
                startBPMainScreen();
            }

            @Override
            public void onCancel() {

            }
        });
        if (!getActivity().isFinishing()) {
            exitDialog.show();
        }
    }

    private void initView() {
        setTitle("血压测量");
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 血压读数
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        mRoundProgressBar.setProgress(0);
        mTvBpValue = (TextView) findViewById(R.id.tv_bp_value);
        mTvBpValue.setText(String.valueOf(0));

        exitDialog = new CommonTipDialog(BPStep3Activity.this, R.style.dialog_warn);
        // Not cancelable, so only its own buttons close it.
        exitDialog.setCancelable(false);
        exitDialog.setTitle("确认放弃测量？");
        exitDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {

            @Override
            public void onSure() {
                // Stops the measurement and releases the device before leaving this screen.
                stopAndRelease();
                startBPMainScreen();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Asks for confirmation, then always returns to BloodPressureActivity rather than the previous step.
     */
    @Override
    public void onBackPressed() {
        // super is never called, so back never pops the stack directly; leaving happens only
        // through the dialog's onSure.
        if (!getActivity().isFinishing()) {
            exitDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_top_left) {
            onBackPressed();
        }
    }

    private void startBPMainScreen() {
        startActivity(startIntent(BloodPressureActivity.class));
        finish();
    }

    private void enable(final String device) {

        // A value of 1 selects the BPM branch and 2 the BGM branch; any other value, including the
        // initial DeviceType.NONE, does nothing.
        if (iCurrentConnectedDeviceType == 1) {
            enableBpmFunction();
        }

        if (iCurrentConnectedDeviceType == 2) {
            enableBgmFunction();
        }
    }

    private static void enableBgmFunction() {}

    private static void enableBpmBleFunction() {}

    private static void enableBpmFunction() {}

    boolean hint = true;
    @Override
    public void onDestroy() {
        hint = false;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cleared after unregistering; a later onBackPressed would have no dialog to show.
        exitDialog = null;
    }

    /**
     * A device-side disconnect returns to BloodPressureActivity at once, without the exit dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBPDisconnect(BPDisconnectEvent event) {
        // Skips both the exit dialog and stopAndRelease.
        startBPMainScreen();
    }

    /**
     * stopMeasure runs before disconnect. unhold runs even when measure() found no device.
     */
    private void stopAndRelease() {
        if (bloodPressureDevice != null) {
            bloodPressureDevice.stopMeasure();
            bloodPressureDevice.disconnect();
        }
        BloodPressureDeviceManager.unhold();
    }
}
