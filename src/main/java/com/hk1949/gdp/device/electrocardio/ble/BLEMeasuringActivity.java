/*
 * Runs a live ECG measurement from a BLE device. It opens a BLEECGBluetoothConnection and sends
 * raw packets to a background looper thread, which splits, filters, downsamples and draws them,
 * while the screen shows per-section analysis values and a running timer. Analysed sections arrive
 * through the connection callback and build up in sectionDataList, which later becomes the saved
 * EcgMeasureRecord. The stop button, a BleDisconnectEvent or, when a minute limit is given, the
 * timer all end a measurement through onClickStopButton, which stops the device once and offers to
 * save. In guide mode saving waits for a login broadcast; the lead layout follows measure mode,
 * orientation and ECGConst.GRID_HEIGHT.
 */
package com.hk1949.gdp.device.electrocardio.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.data.BleDevice;
import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.electrocardio.DataConvertUtil;
import com.hk1949.gdp.device.electrocardio.ble.event.BleDisconnectEvent;
import com.hk1949.gdp.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.gdp.device.electrocardio.business.request.EcgDataRequester;
import com.hk1949.gdp.device.electrocardio.business.response.OnSaveMeasureRecordListener;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.data.model.EcgSectionData;
import com.hk1949.gdp.device.electrocardio.filter.BaselineFilter;
import com.hk1949.gdp.device.electrocardio.filter.Frequency50HzFilter;
import com.hk1949.gdp.device.electrocardio.filter.WaveFilter;
import com.hk1949.gdp.device.electrocardio.ui.service.EcgSynchronizeService;
import com.hk1949.gdp.device.electrocardio.widget.ECGBackgroudView;
import com.hk1949.gdp.device.electrocardio.widget.ECGConst;
import com.hk1949.gdp.device.electrocardio.widget.ECGDrawer;
import com.hk1949.gdp.device.electrocardio.widget.ECGStandardView;
import com.hk1949.gdp.event.ECGOnCaculateHeightFinish;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DecimalUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;
import com.hk1949.gdp.widget.CommonTipDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BLEMeasuringActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Divided by five grid heights in DataAnylysisThread to get the downsampling group size. It is
     * public static and can be changed from outside, so onCreate sets it back to 500 before the
     * thread is built.
     */
    public static int SAMPLING = 500;


    public static int GD = 300;
    public static int FRAMES = 199 - 1;
    ECGBackgroudView ECGBackgroudView;
    TextView tvTimer;
    /**
     * Read from the "key_data" intent extra in onCreate before initBLEConnection, because the
     * connection is built with it.
     */
    private BleDevice bleDevice;

    /**
     * Shown when the user confirms saving but no analysed section exists; its only button finishes
     * the activity.
     */
    private AlertDialog cannotSaveDialog;


    /**
     * 数据分析和绘制的线程
     */
    DataAnylysisThread mDataAnylysisThread;
    /**
     * 当前屏幕显示方向
     */
    int currentOrientation;

    ECGDrawer mECGDrawer;
    ViewGroup topContainer;

    /**
     * 第一个标准视图
     */
    ECGStandardView ecgStandardView1;
    /**
     * 第二个标准视图
     */
    ECGStandardView ecgStandardView2;
    /**
     * 第三个标准视图
     */
    ECGStandardView ecgStandardView3;
    /**
     * 心率
     */
    TextView tvHeartRate;
    /**
     * QRS间期
     */
    TextView tvQRS;
    /**
     * PR间期
     */
    TextView tvPR;
    /**
     * QT间期
     */
    TextView tvQT;
    /**
     * ST段
     */
    TextView tvST;
    /**
     * 心电状态
     */
    TextView tvSituation;
    /**
     * 切换按钮
     */
    ImageView ivQiehuan;
    /**
     * 结束按钮
     */
    ImageView ivStop;
    /**
     * 顶部占位
     */
    View vTopSpace;


    /**
     * 存储数据段
     */
    private List<EcgSectionData> sectionDataList = new ArrayList<>();

    /**
     * Source of the current user written into the saved record.
     */
    private UserManager mUserManager = UserManager.getInstance(this);


    private boolean isBeginReadData = false;


    /**
     * 开始测量时的时间戳
     */
    long startMeasureTime;
    /**
     * 结束测量时测量耗时
     */
    long endMeasureTime;

    /**
     * Measurement length limit in minutes from the "minute" extra; -1 means no limit and the timer
     * counts up from the start time instead.
     */
    int minute = -1;

    /**
     * 是否已停止测量
     */
    boolean stopMeasure = false;

    /**
     * Lead layout mode from the "mode" extra, default 3. Modes 1 and 2 show three switchable
     * leads, mode 0 shows two channels, and any other value shows a single view.
     */
    private int measureMode = 3;

    /**
     * Created in initBLEConnection; every stop, save and cleanup path goes through it.
     */
    private BLEECGBluetoothConnection bleEcgConnection;


    /**
     * 是否完成测量任务
     */
    boolean finishJob = false;
    /**
     * Sends the finished record; onDestroy cancels its pending requests.
     */
    private EcgDataRequester ecgDataRequester = new EcgDataRequester();
    private BaseLoadingProgressDialog saveLoadDialog;

    /**
     * Filter pairs for channels 2 and 3, created by DataAnylysisThread's constructor. Each
     * filtered channel has its own pair, so the two channels never share a filter object.
     */
    WaveFilter baselineFilter1;
    WaveFilter f50HzFilter1;
    WaveFilter baselineFilter2;
    WaveFilter f50HzFilter2;
    /**
     * Registered only when saving is attempted in guide mode; onDestroy unregisters it.
     */
    private LoginReceiver loginSuccessReceiver;

    /**
     * Daemon timer driving the once-per-second task; it is cancelled on stop and in onDestroy.
     */
    Timer timer = new Timer(true);

    /**
     * Counts whole seconds in now and posts a timer-text update through mHandler. When a minute
     * limit exists, it also ends the measurement once the limit is reached.
     */
    TimerTask task = new TimerTask() {
        int now = 0;

        @Override
        public void run() {

            // Skips the tick while the activity is finishing, so no UI update is posted for a
            // closing screen.
            if (isFinishing()) {
                Log.e("O_O", "task run, finish return");
                return;
            }
            now++;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The limited branch uses the tick count, not the wall clock. With minute=5
                    // and now=75 the text is "00:01:15/00:05:00"; at now=300 the timer is
                    // cancelled, finishJob is set and the stop path runs.
                    if (minute > 0) {
                        if (minute * 60 <= now) {
                            timer.cancel();
                            task.cancel();
                            // Marks the session as completed. getEcgMeasureRecord then records the
                            // full limit instead of the measured duration.
                            finishJob = true;
                            onClickStopButton();
                        }
                        String sMin = String.valueOf(minute);
                        if (sMin.length() == 1) {
                            sMin = "0" + sMin;
                        }
                        String sSec = String.valueOf(now % 60);
                        String sHrs = String.valueOf(now / 60);
                        if (sSec.length() == 1) {
                            sSec = "0" + sSec;
                        }
                        if (sHrs.length() == 1) {
                            sHrs = "0" + sHrs;
                        }
                        tvTimer.setText("00:" + sHrs + ":" + sSec + "/00:" + sMin + ":00");
                    } else {
                        // The unlimited branch derives elapsed time from startMeasureTime and caps
                        // hours at "99". For example, 3725 seconds gives hour 1, 62 minutes (shown
                        // as 02) and 5 seconds, so the text is "01:02:05".
                        long seconds = (System.currentTimeMillis() - startMeasureTime) / 1000;
                        long time = seconds;
                        long hour = time / (60 * 60);
                        time = time / 60;
                        String sHour = "";
                        String sMin = "";
                        String sSec = "";
                        sHour = hour >= 99 ? "99" : hour < 10 ? "0" + hour : hour + "";
                        sMin = time % 60 < 10 ? "0" + time % 60 : time % 60 + "";
                        sSec = seconds % 60 < 10 ? "0" + seconds % 60 : seconds % 60 + "";
                        tvTimer.setText(sHour + ":" + sMin + ":" + sSec);
                    }
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters. Statics and the EventBus registration come first, so grid-height
        // and disconnect events can reach this instance, and startRecordECGData runs last, after
        // every view the callbacks touch has been found.
        super.onCreate(savedInstanceState);
        SAMPLING = 500;
        // Sets the shared static CONST1 used by ECGDrawer before the layout is inflated.
        ECGDrawer.CONST1 = DecimalUtil.divide(3.3f * 10, 12288f);
        EventBus.getDefault().register(this);
        bleDevice = getIntent().getParcelableExtra("key_data");
        initBLEConnection();
        measureMode = getIntent().getIntExtra("mode", 3);
        currentOrientation = getResources().getConfiguration().orientation;

        setContentView(R.layout.activity_electrocardio_measuring);
        saveLoadDialog = new BaseLoadingProgressDialog(this, R.style.loading_progressdialog);

        minute = getIntent().getIntExtra("minute", -1);

        mECGDrawer = (ECGDrawer) findViewById(R.id.ecgDrawer);
        mECGDrawer.setMode(measureMode);


        topContainer = (ViewGroup) findViewById(R.id.topContainer);
        ecgStandardView1 = (ECGStandardView) findViewById(R.id.ecgStandardView1);
        ecgStandardView2 = (ECGStandardView) findViewById(R.id.ecgStandardView2);
        ecgStandardView3 = (ECGStandardView) findViewById(R.id.ecgStandardView3);
        ECGBackgroudView = (ECGBackgroudView) findViewById(R.id.ECGBackgroudView);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        // Shows the initial text in the same format the timer task uses, with the limit appended
        // only when one was given.
        if (minute != -1) {
            String sMin = String.valueOf(minute);
            if (sMin.length() == 1) {
                sMin = "0" + sMin;
            }
            tvTimer.setText("00:00:00" + "/00:" + sMin + ":00");
        } else {
            tvTimer.setText("00:00:00");
        }
        tvHeartRate = (TextView) findViewById(R.id.tvHeartRate);
        tvQRS = (TextView) findViewById(R.id.tvQRS);
        tvPR = (TextView) findViewById(R.id.tvPR);
        tvQT = (TextView) findViewById(R.id.tvQT);
        tvST = (TextView) findViewById(R.id.tvST);
        tvSituation = (TextView) findViewById(R.id.tvSituation);
        ivQiehuan = (ImageView) findViewById(R.id.ivQiehuan);
        ivStop = (ImageView) findViewById(R.id.ivStop);
        vTopSpace = findViewById(R.id.vTopSpace);

        ivQiehuan.setOnClickListener(this);
        ivStop.setOnClickListener(this);

        // Built up front so that onSure can show it right away when there is nothing to save.
        cannotSaveDialog = new AlertDialog.Builder(this).
                setTitle("测量时间太短，没有分析价值，无法保存数据")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BLEMeasuringActivity.this.finish();
                    }
                }).create();

        startRecordECGData();
    }

    /**
     * Wires the device callbacks. Raw packets go to the analysis thread, and analysed results
     * become EcgSectionData entries plus label updates.
     */
    private void initBLEConnection() {
        bleEcgConnection = new BLEECGBluetoothConnection(getActivity(), bleDevice);
        bleEcgConnection.setECGBlueToothCallBack(new BLEECGBluetoothConnection.ECGBlueToothCallBack() {
            @Override
            public void onReceiveData(byte[] bytes) {
                // Relies on mDataAnylysisThread already existing; startRecordECGData creates it
                // before bleEcgConnection.startRecord is called.
                mDataAnylysisThread.handleData(bytes);
            }

            @Override
            public void onAnylysisData(ECGJNIData ecgjniData) {
                EcgSectionData ecgSectionData = EcgDataProcessor.createEcgSectionDataFromECGJNIData(ecgjniData);
                // The serial number is the list position before the add, so serial numbers run 0,
                // 1, 2 and so on in arrival order.
                ecgSectionData.setSerialNo(sectionDataList.size());
                sectionDataList.add(ecgSectionData);

                // A zero value leaves the previous text in place, so the labels keep the last
                // non-zero reading.
                if (ecgSectionData.getHeartRate() != 0) {
                    tvHeartRate.setText(String.valueOf(ecgSectionData.getHeartRate()));
                }
                if (ecgSectionData.getQrsWidth() != 0) {
                    tvQRS.setText(ecgSectionData.getQrsWidth() + "ms");
                }
                if (ecgSectionData.getPrInterval() != 0) {
                    tvPR.setText(ecgSectionData.getPrInterval() + "ms");
                }
                if (ecgSectionData.getQtInterval() != 0) {
                    tvQT.setText(ecgSectionData.getQtInterval() + "ms");
                }
                if (ecgSectionData.getStHeight() != 0) {
                    tvST.setText(ecgSectionData.getStHeight() + "mV");
                }

                tvSituation.setText(EcgDataProcessor.getSituation(ecgSectionData.getInfo()));
            }
        });
    }



    /**
     * 开始记录心电信号数据
     */
    private void startRecordECGData() {
        Logger.e("开始记录心电数据");
        // Records the start time, starts the one-second timer with a one-second delay, starts the
        // analysis thread only once and then asks the device to begin sending. Nothing happens if
        // the connection was not created.
        if (bleEcgConnection != null) {
            startMeasureTime = System.currentTimeMillis();
            timer.schedule(task, 1000, 1000);
            if (mDataAnylysisThread == null) {
                mDataAnylysisThread = new DataAnylysisThread();
                mDataAnylysisThread.start();
            }
            bleEcgConnection.startRecord();
        }
    }

    /**
     * Offers to save the session. The dialog cannot be dismissed by cancel gestures, so the user
     * must choose either save or discard.
     */
    protected void showSaveDialog() {
        if (isFinishing()) {
            Log.e("O_O", "MeasuringActivity showSaveDialog, finish return");
            return;
        }

        CommonTipDialog dialog = new CommonTipDialog(this);
        dialog.setTitle("是否保存本次测量结果？");
        dialog.setCancelable(false);
        dialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {

            @Override
            public void onSure() {
                // Saving is allowed only when at least one analysed section was collected;
                // otherwise cannotSaveDialog explains and then finishes.
                if (canSave()) {
                    saveMeasureRecord();
                } else {
                    cannotSaveDialog.show();
                }
            }

            @Override
            public void onCancel() {
                // Discarding stops the device again before closing; bleEcgConnection's own
                // stopMeasure is what actually runs here.
                stopMeasure();
                finish();
            }
        });
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onECGOnCaculateHeightFinish(ECGOnCaculateHeightFinish event) {
        onCaculateHeightFinish();
    }

    /**
     * A lost device connection is treated like the user pressing stop, so finishJob stays false
     * and the measured duration is used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDisconnect(BleDisconnectEvent event) {

        finishJob = false;
        onClickStopButton();
    }

    /**
     * Applies ECGConst.GRID_HEIGHT once it is known. It re-lays out the lead views, sizes the top
     * spacer in grid units, and configures the lead views for the measure mode.
     */
    private void onCaculateHeightFinish() {

        Logger.e("已算出每个格子高度为 " + ECGConst.GRID_HEIGHT);
        if (ecgStandardView1 != null) {
            ecgStandardView1.requestLayout();
        }
        if (ecgStandardView2 != null) {
            ecgStandardView2.requestLayout();
        }
        if (ecgStandardView3 != null) {
            ecgStandardView3.requestLayout();


        }
        if (vTopSpace != null) {
            ViewGroup.LayoutParams layoutParams = vTopSpace.getLayoutParams();
            layoutParams.height = 2 * ECGConst.GRID_HEIGHT;
            vTopSpace.setLayoutParams(layoutParams);
        }
        // A value of -1 means the screen is too short for the grid, so the activity shows a hint
        // suited to the orientation and finishes.
        if (ECGConst.GRID_HEIGHT == -1) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ToastFactory.showToast(getActivity(), "您的设备高度过小，无法为您展示测量结果。");
            } else {
                ToastFactory.showToast(getActivity(), "您的设备高度过小，请切换为竖屏重试。");
            }
            finish();
        }
        // Modes 1 and 2 can switch between limb leads I–III and augmented leads aVR, aVL and aVF.
        // The labels follow the drawer's current mode.
        if (measureMode == 1 || measureMode == 2) {
            ivQiehuan.setVisibility(View.VISIBLE);
            if (mECGDrawer.getMode() == 1) {
                ecgStandardView1.setMarkText("|");
                ecgStandardView2.setMarkText("||");
                ecgStandardView3.setMarkText("|||");
            } else {
                ecgStandardView1.setMarkText("aVR");
                ecgStandardView2.setMarkText("aVL");
                ecgStandardView3.setMarkText("aVF");
            }

        } else {
            ivQiehuan.setVisibility(View.GONE);
            // Mode 0 hides the first view and gives the remaining two a 10-grid height starting at
            // grid 6. Any other mode keeps only the second view visible.
            if (measureMode == 0) {
                ecgStandardView1.setMarkText(" ");
                ecgStandardView1.setVisibility(View.GONE);
                ecgStandardView2.setTotalHeightGridNum(10);
                ecgStandardView2.setBeginGridNum(6);

                ecgStandardView3.setBeginGridNum(6);
                ecgStandardView3.setTotalHeightGridNum(10);

                ecgStandardView2.setMarkText("MV1");
                ecgStandardView3.setMarkText("MV2");
            } else {
                ecgStandardView1.setMarkText(" ");
                ecgStandardView1.setVisibility(View.GONE);
                ecgStandardView2.setMarkText(" ");
                ecgStandardView3.setMarkText(" ");
                ecgStandardView3.setVisibility(View.GONE);

            }
        }

        // In mode 3 the spacer set earlier to 2 grids is overridden: 8 grids in portrait and 4 in
        // landscape.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (measureMode == 3 && vTopSpace != null) {
                ViewGroup.LayoutParams layoutParams = vTopSpace.getLayoutParams();
                layoutParams.height = 8 * ECGConst.GRID_HEIGHT;
                vTopSpace.setLayoutParams(layoutParams);
            }

        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && measureMode == 3) {

            if (vTopSpace != null) {
                ViewGroup.LayoutParams layoutParams = vTopSpace.getLayoutParams();
                layoutParams.height = 4 * ECGConst.GRID_HEIGHT;
                vTopSpace.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.e("mars", "currentOrientation " + currentOrientation + "  this.getResources().getConfiguration().orientation " + this.getResources().getConfiguration().orientation);
        // Returns early when the orientation is unchanged, so only a real portrait/landscape
        // switch rebuilds the top area.
        if (currentOrientation == this.getResources().getConfiguration().orientation) {
            return;
        }
        currentOrientation = this.getResources().getConfiguration().orientation;


        // Inflates a new top layout and points the label fields at its views. The old texts are
        // read first and copied over so the readings survive the swap.
        View topRootView = getLayoutInflater().inflate(R.layout.activity_electrocardio_measuring_top, null);

        String heartRate = (String) tvHeartRate.getText();
        String qrs = (String) tvQRS.getText();
        String pr = (String) tvPR.getText();
        String qt = (String) tvQT.getText();
        String st = (String) tvST.getText();
        tvHeartRate = (TextView) topRootView.findViewById(R.id.tvHeartRate);
        tvQRS = (TextView) topRootView.findViewById(R.id.tvQRS);
        tvPR = (TextView) topRootView.findViewById(R.id.tvPR);
        tvQT = (TextView) topRootView.findViewById(R.id.tvQT);
        tvST = (TextView) topRootView.findViewById(R.id.tvST);

        tvHeartRate.setText(heartRate);
        tvQRS.setText(qrs);
        tvPR.setText(pr);
        tvQT.setText(qt);
        tvST.setText(st);

        // The background grid count depends on mode and orientation: mode 3 uses 14 in landscape
        // and 20 in portrait, and mode 0 uses 22 in both.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            topContainer.removeAllViews();
            topContainer.addView(topRootView);
            if (measureMode == 3) {
                ECGBackgroudView.setGridNum(14);
            } else if (measureMode == 0) {
                ECGBackgroudView.setGridNum(22);
            }
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            topContainer.removeAllViews();
            topContainer.addView(topRootView);
            if (measureMode == 0) {
                ECGBackgroudView.setGridNum(22);
            } else if (measureMode == 3) {
                ECGBackgroudView.setGridNum(20);
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        Logger.e("onStop");
        // Tells the drawer the screen is hidden; onStart clears the flag when the activity becomes
        // visible again.
        mECGDrawer.setIsInBackground(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mECGDrawer.setIsInBackground(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e("onPause");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivQiehuan) {
            changeStandardView();
        } else if (id == R.id.ivStop) {
            // A manual stop does not count as a completed session, so the measured duration is
            // saved instead of the full limit.
            finishJob = false;
            onClickStopButton();
        }
    }

    /**
     * 点击结束按钮
     */
    private void onClickStopButton() {
        // Only the first call stops the device, fixes endMeasureTime as elapsed milliseconds and
        // cancels the timer. Later calls, such as a disconnect after a manual stop, only show the
        // save dialog again.
        if (!stopMeasure) {
            showProgressDialog("正在中断连接...", true);
            stopMeasure = true;
            stopMeasure();
            endMeasureTime = System.currentTimeMillis() - startMeasureTime;
            timer.cancel();
            hideProgressDialog();
            showSaveDialog();
        } else {
            showSaveDialog();
        }
    }

    /**
     * 切换导联
     */
    private void changeStandardView() {

        // Flips the drawer's lead mode, then relabels and redraws the three views to match the new
        // mode.
        mECGDrawer.changeMode();

        if (mECGDrawer.getMode() == 1) {
            ecgStandardView1.setMarkText("|");
            ecgStandardView2.setMarkText("||");
            ecgStandardView3.setMarkText("|||");
        } else {
            ecgStandardView1.setMarkText("aVR");
            ecgStandardView2.setMarkText("aVL");
            ecgStandardView3.setMarkText("aVF");
        }
        ecgStandardView1.invalidate();
        ecgStandardView2.invalidate();
        ecgStandardView3.invalidate();
    }

    private void stopMeasure() {
        if (bleEcgConnection != null) {
            bleEcgConnection.stopMeasure();
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the activity's resources in turn: event subscriptions, the timer, the analysis
        // thread, the drawer, device callbacks, pending requests and the login receiver.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        task.cancel();
        timer.cancel();
        if (mDataAnylysisThread != null) {
            // The quit runnable runs on the analysis thread itself, so Looper.myLooper() there is
            // that thread's looper, and quitting it lets run() return.
            mDataAnylysisThread.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() != null) {
                        Looper.myLooper().quit();
                        Logger.e("数据处理线程已退出Lopper");
                    }
                }
            });
        }
        if (mECGDrawer != null) {
            mECGDrawer.destroy();
        }

        if (bleEcgConnection != null) {
            // Detaching the callback first stops further packets or results from reaching views
            // that are being destroyed. The device is stopped only if no stop path has already
            // done so.
            bleEcgConnection.setECGBlueToothCallBack(null);
            if (!stopMeasure) {
                stopMeasure = true;
                bleEcgConnection.stopMeasure();
            }
        }


        if (ecgDataRequester != null) {
            ecgDataRequester.cancelAllRequest();
        }

        if (loginSuccessReceiver != null) {
            unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
    }

    /**
     * Not calling super keeps the activity open; the measurement ends only through the stop
     * button, timer expiry or a disconnect event.
     */
    @Override
    public void onBackPressed() {
        // 测量过程中禁用返回键
    }

    private void saveMeasureRecord() {

        // In guide mode the user must log in first. The receiver is registered once, and its
        // broadcast triggers the actual save.
        if (AppConfig.isGuideMode()) { // 新手模式，登录成功后再保存
            if (loginSuccessReceiver == null) {
                loginSuccessReceiver = new LoginReceiver();
                registerReceiver(loginSuccessReceiver, new IntentFilter("action_login_success"));
            }
            startActivity(new Intent(BLEMeasuringActivity.this, VerifyCodeLoginActivity.class));
        } else {
            EcgMeasureRecord ecgMeasureRecord = getEcgMeasureRecord();
            doSave(ecgMeasureRecord);
        }
    }

    /**
     * Uses the full limit as the duration only when the timer ended the session. For example,
     * minute=5 gives 300000 ms, while a stop at 95.4 s gives 95 s, truncated, which is 95000 ms.
     */
    private EcgMeasureRecord getEcgMeasureRecord() {

        long useTimeSecond = 0;
        if (minute != -1 && finishJob) {
            useTimeSecond = minute * 60;

        } else {
            useTimeSecond = endMeasureTime / 1000;
        }

        EcgMeasureRecord ecgMeasureRecord = EcgDataProcessor.createEcgMeasureRecord(
                sectionDataList,
                bleEcgConnection.getCachedData(),
                mUserManager.getCurrentUser(),
                useTimeSecond * 1000,
                measureMode,
                "");
        return ecgMeasureRecord;
    }

    /**
     * Shows the loading dialog while the record is sent. Success and failure both close the
     * dialog, show a message and finish the activity.
     */
    private void doSave(EcgMeasureRecord ecgMeasureRecord) {
        saveLoadDialog.show();
        ecgDataRequester.SaveMeasureRecord(this, ecgMeasureRecord, new OnSaveMeasureRecordListener() {

            @Override
            public void onSaveMeasureRecordSuccess(String s) {
                saveLoadDialog.cancel();
                ToastFactory.showToast(getActivity(), s);
                // 有网络时启动心电同步服务
                syncToNetwork();
                finish();
            }

            @Override
            public void onSaveMeasureRecordFail(Exception e) {
                saveLoadDialog.cancel();
                Toast.makeText(BLEMeasuringActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }


    private boolean canSave() {
        return !sectionDataList.isEmpty();
    }

    private void syncToNetwork() {
        // The sync service is started only when a network is available and the app is not in guide
        // mode.
        if (NetworkUtil.hasNetwork(this) && !AppConfig.isGuideMode()) {
            Log.e("EcgSync", "启动同步服务-心电");
            Intent intent = new Intent(this, EcgSynchronizeService.class);
            intent.setAction("com.hk1949.gdp.device.electrocardio.ui.service.ACTION_ECG_SYNC");
            startService(intent);
        }
    }


    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the login-success action. It rebuilds the record at that moment, so
            // all sections collected until then are included.
            if ("action_login_success".equals(intent.getAction())) {
                doSave(getEcgMeasureRecord());
            }
        }
    }

    /**
     * 数据分析线程
     */
    class DataAnylysisThread extends Thread {

        /**
         * 线程消息处理Handler
         */
        private Handler mHandler;
        /**
         * 当前波数组中已经填充的数据下标，[0,63]
         */
        int curIndex = 0;
        /**
         * 一帧心电波形数据的长度
         */
        int oneFrameWaveDataLength = 64;

        /**
         * 将数据转换为短整型的数组
         */
        short[] shortDataArray;

        {
            // The packet buffer holds 128 shorts, two interleaved channels of 64 samples each, and
            // is reused for every packet.
            shortDataArray = new short[oneFrameWaveDataLength * 2];
        }

        /**
         * 通道1的数据
         */
        short[] mChannel1;
        /**
         * 通道2的数据
         */
        short[] mChannel2;
        /**
         * 通道3的数据
         */
        short[] mChannel3;
        /**
         * 存储一帧波形数据，[[通道1数据],[通道2数据],[通道3数据]]
         */
        short[][] waveData = new short[3][oneFrameWaveDataLength];

        /**
         * Number of raw samples merged into one drawn point. It is fixed when the thread is
         * created, from SAMPLING and the current GRID_HEIGHT.
         */
        int groupSize = -1;

        public DataAnylysisThread() {
            super();
            mChannel1 = new short[shortDataArray.length / 2];
            mChannel2 = new short[shortDataArray.length / 2];
            mChannel3 = new short[shortDataArray.length / 2];
            baselineFilter1 = new BaselineFilter(oneFrameWaveDataLength);
            baselineFilter2 = new BaselineFilter(oneFrameWaveDataLength);
            f50HzFilter1 = new Frequency50HzFilter(oneFrameWaveDataLength);
            f50HzFilter2 = new Frequency50HzFilter(oneFrameWaveDataLength);
            // One drawn unit is five grid heights. For example, with GRID_HEIGHT 10 the value is
            // 50, and 500 / 50 gives a groupSize of 10.
            int value = (int) DecimalUtil.multiply(5.0f, ECGConst.GRID_HEIGHT);
            groupSize = DecimalUtil.divide(SAMPLING, value);
            Logger.e("满足整除的一帧波形长度 : " + oneFrameWaveDataLength);
        }

        /**
         * Posts the work to this thread's handler. If the looper has not started yet, mHandler is
         * null and the packet is dropped; empty or null packets are ignored.
         */
        public void handleData(final byte[] bytes) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bytes == null || bytes.length == 0) {
                            return;
                        }
                        DataConvertUtil.bytesToShorts(bytes, shortDataArray);
                        int channel2Size = shortDataArray.length / 2;
                        // 奇数位为通道2，偶数位为通道3
                        for (int i = 0; i < channel2Size; i++) {
                            mChannel2[i] = shortDataArray[i * 2 + 1];
                            mChannel3[i] = shortDataArray[i * 2];
                        }


                        // Fills the frame one sample at a time. Storing the 64th sample at index
                        // 63 resets curIndex and processes the whole frame, so each 64 samples
                        // cause one draw.
                        for (int i = 0; i < channel2Size; i++) {
                            if (curIndex == oneFrameWaveDataLength - 1) {
                                // 填充数据
                                waveData[0][curIndex] = mChannel1[i];
                                waveData[1][curIndex] = mChannel2[i];
                                waveData[2][curIndex] = mChannel3[i];

                                // 准备下一次数据分析
                                curIndex = 0;

                                // Row 0 is only downsampled. Rows 1 and 2 pass through their 50 Hz
                                // filter, then their baseline filter, then downsampling.
                                short[] _waveData1 = getDividedData(waveData[0], groupSize);
                                short[] _waveData2 = baselineFilter1.filter(f50HzFilter1.filter(waveData[1]));
                                _waveData2 = getDividedData(_waveData2, groupSize);

                                short[] _waveData3 = baselineFilter2.filter(f50HzFilter2.filter(waveData[2]));
                                _waveData3 = getDividedData(_waveData3, groupSize);

                                // getDividedData returns newly allocated arrays, so refilling
                                // waveData for the next frame does not change what was handed to
                                // the drawer. Drawing runs on this analysis thread.
                                drawData(new short[][]{_waveData1, _waveData2, _waveData3});
                            } else {//填充数据
                                waveData[0][curIndex] = mChannel1[i];
                                waveData[1][curIndex] = mChannel2[i];
                                waveData[2][curIndex] = mChannel3[i];
                                curIndex++;
                            }
                        }
                    }

                    private void drawData(short[][] waveData) {
                        mECGDrawer.draw(waveData);
                    }
                });
            }
        }

        /**
         * 每 groupSize 个点取最大值，对数据降采样
         */
        public short[] getDividedData(short[] data, int groupSize) {
            // Output length is the ceiling of length / groupSize. For example, 64 samples with
            // groupSize 10 give 7 points, and the last point covers indices 60 to 63.
            short[] newData = new short[data.length % groupSize == 0 ? data.length / groupSize : data.length / groupSize + 1];

            for (int i = 0; i < newData.length; i++) {
                int start = i * groupSize;
                int end = (i + 1) * groupSize;
                if (end > data.length) {
                    end = data.length;
                }
                // Each output point is the largest sample in its group, so peaks are kept when the
                // data is thinned.
                short max = data[start];

                for (int j = start; j < end; j++) {
                    if (max < data[j]) {
                        max = data[j];
                    }
                }
                newData[i] = max;
            }
            return newData;
        }


        @Override
        public void run() {
            // Prepares a looper for this thread and binds mHandler to it; loop() then blocks and
            // runs posted packets until onDestroy quits the looper.
            Looper.prepare();
            mHandler = new Handler();
            Looper.loop();
        }
    }


}
