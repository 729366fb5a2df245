/*
 * Shows the user's most recent ECG measurement as summary text and as heart-rate and ST trend
 * charts, and starts the Bluetooth measurement flow. On create it asks EcgDataRequester for the
 * last record; if that record has no section data, EcgLocalInflater downloads it and the query is
 * run again. The rqEcg flag keeps at most one query pending, and sync-success and login broadcasts
 * re-run the query. The measure button leads through enabling Bluetooth, scanning, bonding and a
 * pairing watcher to ECGConnectionService. While the activity is started, EventBus connection
 * events close the progress dialog and open the measure settings or report failure.
 */
package com.hk1949.gdp.device.electrocardio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bl.BlueToothScan;
import com.hk1949.gdp.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.gdp.device.electrocardio.business.process.EcgLocalInflater;
import com.hk1949.gdp.device.electrocardio.business.request.EcgDataRequester;
import com.hk1949.gdp.device.electrocardio.business.response.OnGetLastMeasureRecordListener;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.data.model.EcgSectionData;
import com.hk1949.gdp.device.electrocardio.receiver.BluetoothConnectActivityReceiver;
import com.hk1949.gdp.device.electrocardio.service.ECGConnectionService;
import com.hk1949.gdp.device.electrocardio.ui.service.EcgSynchronizeService;
import com.hk1949.gdp.event.EventECGConnctionSuccess;
import com.hk1949.gdp.event.EventECGConnectionFailed;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;
import com.norvefen.android.bt.BTInfo;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity itself handles clicks only for the measure button; the two chart tabs use tabClick
 * instead.
 */
public class ElectrocardioActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null means there is no record to show. Each query callback sets it, and showSummary,
     * showChartData and the inflater's constructor all read it.
     */
    private EcgMeasureRecord lastMeasureRecord;
    private LineChart heartRateVariationView;
    private LineChart stLineChartView;
    /**
     * Created lazily on the first missing-parts callback and then reused. Once it reports
     * finished(), a further missing-parts result shows a toast instead of downloading, so the
     * query-and-download cycle cannot repeat forever.
     */
    private EcgLocalInflater ecgLocalInflater;

    TextView tvSituation;
    TextView tvDuration;
    TextView tvBPM;
    TextView tvPR;
    TextView tvQRS;
    TextView tvQT;
    TextView tvST;
    TextView tvTimeValue;
    TextView tvDurationTitle;
    TextView tvTab1;
    TextView tvTab2;
    View vTabBottom1;
    View vTabBottom2;
    /**
     * Both lists are replaced as a whole by showChartData. A value's list index becomes its x
     * position in the chart.
     */
    List<Double> newSTData = new ArrayList<Double>();
    List<Integer> newHeartData = new ArrayList<Integer>();

    protected DataParser mDataParser = DataParserFactory.getDataParser();
    private TextView tvLastReportTitle;
    /**
     * This flag is true while a last-record query is pending. Every callback resets it. Calls made
     * while it is set are dropped, not queued.
     */
    private AtomicBoolean rqEcg = new AtomicBoolean(false);

    private LoginSuccessReceiver loginSuccessReceiver;
    /**
     * Registered in onCreate and unregistered in onDestroy only on API 19 and above. The two
     * version checks must stay the same.
     */
    private BluetoothConnectActivityReceiver bluetoothConnectActivityReceiver = new BluetoothConnectActivityReceiver();
    private SyncSuccessReceiver syncSuccessReceiver = new SyncSuccessReceiver();
    private EcgDataRequester ecgDataRequester = new EcgDataRequester();

    /**
     * Shared by both tabs: any view other than tvTab1 is treated as the second tab. resetTab runs
     * first so that only the chosen tab keeps the highlight colour.
     */
    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetTab();
            if (v.getId() == R.id.tvTab1) {
                ElectrocardioActivity.this.tvTab1.setTextColor(getResources().getColor(R.color.blue_1));
                vTabBottom1.setBackgroundColor(getResources().getColor(R.color.blue_1));
                heartRateVariationView.setVisibility(View.VISIBLE);
                stLineChartView.setVisibility(View.GONE);
            } else {
                ElectrocardioActivity.this.tvTab2.setTextColor(getResources().getColor(R.color.blue_1));
                vTabBottom2.setBackgroundColor(getResources().getColor(R.color.blue_1));
                heartRateVariationView.setVisibility(View.GONE);
                stLineChartView.setVisibility(View.VISIBLE);
            }
        }

        // Puts both tab labels back to the plain text colour and clears both underline views.
        private void resetTab() {
            tvTab1.setTextColor(getResources().getColor(R.color.black_text));
            tvTab2.setTextColor(getResources().getColor(R.color.black_text));
            vTabBottom1.setBackgroundColor(Color.TRANSPARENT);
            vTabBottom2.setBackgroundColor(Color.TRANSPARENT);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrocardio);
        // ACTION_PAIRING_REQUEST is only public from API 19, so the receiver is registered only
        // there, on this context, where the system's pairing request arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            registerReceiver(bluetoothConnectActivityReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
        }
        // The dialog is not cancelable, so during scanning and connecting it closes only through
        // the scan, pairing or EventBus callbacks.
        mBluetoothDialog = new BaseLoadingProgressDialog(this, R.style.loading_progressdialog);
        mBluetoothDialog.setCancelable(false);
        tvLastReportTitle = (TextView) findViewById(R.id.tvLastReportTitle);
        tvLastReportTitle.setText("上次检测报告");
        tvDurationTitle = (TextView) findViewById(R.id.tvTimeValue);
        tvTimeValue = (TextView) findViewById(R.id.tvTimeValue);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        tvBPM = (TextView) findViewById(R.id.tvBPM);
        tvPR = (TextView) findViewById(R.id.tvPR);
        tvQRS = (TextView) findViewById(R.id.tvQRS);
        tvQT = (TextView) findViewById(R.id.tvQT);
        tvST = (TextView) findViewById(R.id.tvST);
        tvSituation = (TextView) findViewById(R.id.tvSituation);
        tvTab1 = (TextView) findViewById(R.id.tvTab1);
        tvTab2 = (TextView) findViewById(R.id.tvTab2);
        tvTab1.setOnClickListener(tabClick);
        tvTab2.setOnClickListener(tabClick);
        vTabBottom1 = findViewById(R.id.vTabBottom1);
        vTabBottom2 = findViewById(R.id.vTabBottom2);


        heartRateVariationView = (LineChart) findViewById(R.id.heartRateVariationView);
        stLineChartView = (LineChart) findViewById(R.id.mLineChartView);
        // Blank no-data texts keep both charts empty until the first query result arrives.
        heartRateVariationView.setNoDataText("");
        heartRateVariationView.setNoDataTextDescription("");
        heartRateVariationView.setDescription("");
        stLineChartView.setNoDataText("");
        stLineChartView.setNoDataTextDescription("");
        stLineChartView.setDescription("");

        setTitle("心电");
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The orientation decides which title control leads to HistoryActivity: text in landscape,
        // an icon in portrait. Both go through the login check first. Any other orientation value
        // gets neither control.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            setRightText("历史记录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (jumpToLoginIfNotLoginNow()) {
                        Intent intent = new Intent(getActivity(), HistoryActivity.class);
                        startActivity(intent);
                    }
                }
            });

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRightImg(R.drawable.icon_top_lishishuju, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (jumpToLoginIfNotLoginNow()) {
                        Intent intent = new Intent(getActivity(), HistoryActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        initViews();
        // This action string must match the one checked in SyncSuccessReceiver, or a sync never
        // reloads the record.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncSuccessReceiver, new IntentFilter("EcgLocalNetSynchronizer.ACTION_SYNC_ECG_SUCCESS"));
        // The last local record shows at once; a sync-success or login broadcast loads it again.
        rqEcg();
        // Network is checked only once, at creation; startEcgSync also skips guide mode.
        if (NetworkUtil.hasNetwork(this)) {
            startEcgSync();
        }
    }

    /**
     * Starts EcgSynchronizeService with its sync action, unless the app is in guide mode.
     */
    private void startEcgSync() {
        if (!AppConfig.isGuideMode()) {
            Log.e("EcgSync", "启动同步服务-心电");
            Intent intent = new Intent(this, EcgSynchronizeService.class);
            intent.setAction("com.hk1949.gdp.device.electrocardio.ui.service.ACTION_ECG_SYNC");
            startService(intent);
        }
    }

    /**
     * In guide mode it opens the login screen and returns false. The caller then does not
     * navigate. The login receiver is registered on the application context only once, thanks to
     * the null check, and later triggers a sync and a reload. onDestroy unregisters it.
     */
    private boolean jumpToLoginIfNotLoginNow() {
        if (AppConfig.isGuideMode()) {
            if (loginSuccessReceiver == null) {
                loginSuccessReceiver = new LoginSuccessReceiver();
                getActivity().getApplicationContext().registerReceiver(loginSuccessReceiver, new IntentFilter("action_login_success"));
            }
            Intent intent = new Intent();
            intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
            startActivity(intent);
            return false;
        } else {
            return true;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Queries the last record for the current person. The three callbacks cover three cases: a
     * full record, no record, or a record without parts. Each of them clears the flag so that the
     * next query can run.
     */
    private void rqEcg() {
        if (rqEcg.get()) {
            return;
        }
        rqEcg.set(true);
        ecgDataRequester.queryLastMeasureRecord(this, super.mUserManager.getPersonId(), new OnGetLastMeasureRecordListener() {
            @Override
            public void onGetLastMeasureRecordSuccess(EcgMeasureRecord record) {
                lastMeasureRecord = record;
                showSummary();
                showChartData();
                rqEcg.set(false);
            }

            @Override
            public void onNoLastMesaureRecord(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "最近一次没有测量数据");
                lastMeasureRecord = null;
                showSummary();
                showChartData();
                rqEcg.set(false);
            }

            @Override
            public void onNoPartsData(final EcgMeasureRecord record, Exception e) {
                lastMeasureRecord = record;
                hideProgressDialog();
                rqEcg.set(false);
                if (ecgLocalInflater != null) {
                    if (ecgLocalInflater.finished()) {
                        Toast.makeText(ElectrocardioActivity.this, "无效数据", Toast.LENGTH_SHORT).show();
                    } else {
                        downloadFromNetwork();
                    }
                } else {
                    downloadFromNetwork();
                }
            }
        });
    }

    /**
     * On success the query runs again and should now find the parts stored locally. On failure the
     * activity finishes after a toast.
     */
    private void downloadFromNetwork() {
        if (ecgLocalInflater == null) {
            // The inflater is bound to the record present at its first creation. Later calls reuse
            // it with that same record.
            ecgLocalInflater = new EcgLocalInflater(this, mUserManager.getToken(), lastMeasureRecord);
        }
        showProgressDialog("加载网络数据...");
        ecgLocalInflater.tryInflate(new EcgLocalInflater.InflateListener() {
            @Override
            public void onSuccess() {
                hideProgressDialog();
                rqEcg();
            }

            @Override
            public void onFail() {
                hideProgressDialog();
                Toast.makeText(ElectrocardioActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds both charts from the current record and closes any progress dialog. It then selects
     * the heart-rate tab, so each reload returns to that tab.
     */
    private void showChartData() {
        newSTData = EcgDataProcessor.getStHeight(lastMeasureRecord);
        newHeartData = EcgDataProcessor.getHeartRate(lastMeasureRecord);
        showHeartRateChart();
        showSTChart();
        hideProgressDialog();
        tvTab1.performClick();
    }

    /**
     * Duration is shown as hh:mm:ss from milliseconds. For example, 3725000 ms gives sec 3725,
     * hours 1, total minutes 62 reduced to 2, and seconds 5, which prints "01:02:05". Hours of 99
     * or more print as 99; 360000 s, for instance, is 100 h and shows "99".
     */
    private void showSummary() {
        if (lastMeasureRecord == null) {
            tvTimeValue.setText("");
            tvDuration.setText("检测持续时间:");
            tvBPM.setText("心率:");
            tvQRS.setText("QRS宽度:");
            tvPR.setText("PR间期:");
            tvQT.setText("QT间期:");
            tvST.setText("ST高度:");
            tvSituation.setText("");
        } else {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            tvTimeValue.setText(dateFormat.format(new Date(lastMeasureRecord.getMeasureDatetime())));
            long sec = lastMeasureRecord.getMeasureDuration() / 1000;
            long _h = sec / 3600;
            // This is the total number of minutes. It is reduced modulo 60 only after the hours
            // are formatted.
            long _m = sec / 60;
            String h = "";
            String m = "";
            String s = "";
            if (_h >= 99) {
                h = 99 + "";
            } else if (_h < 10) {
                h = "0" + _h;
            } else {
                h = _h + "";
            }
            _m = _m % 60;
            if (_m < 10) {
                m = "0" + _m;
            } else {
                m = _m + "";
            }
            long x = sec % 60;
            if (x < 10) {
                s = "0" + x;
            } else {
                s = x + "";
            }

            tvDuration.setText("检测持续时间:" + h + ":" + m + ":" + s);
            tvBPM.setText("心率:" + lastMeasureRecord.getHeartRate() + "次/分钟");
            tvQRS.setText("QRS宽度:" + lastMeasureRecord.getQrsWidth() + "ms");
            tvPR.setText("PR间期:" + lastMeasureRecord.getPrInterval() + "ms");
            tvQT.setText("QT间期:" + lastMeasureRecord.getQtInterval() + "ms");
            tvST.setText("ST高度:" + lastMeasureRecord.getStHeight() + "mV");
            Logger.e("共有节点 " + lastMeasureRecord.getEcgParts().size());
            // Each part's info is masked to its low 13 bits and passed to getSituation. The result
            // is split on commas and each label is counted across all parts. Parts giving "A,B"
            // and "A" produce A:2 and B:1.
            Map<String, Integer> situations = new HashMap<>();
            for (EcgSectionData data : lastMeasureRecord.getEcgParts()) {
                String s1 = EcgDataProcessor.getSituation(data.getInfo() & 8191).trim();
                // Parts whose label text is empty after trimming add no count.
                if (TextUtils.isEmpty(s1)) {
                    continue;
                }
                String[] split = s1.split(",");
                Logger.e("situations = " + s1 + " ");
                for (int i = 0; i < split.length; i++) {
                    Logger.e("key = " + split[i] + " ");
                    situations.put(split[i], situations.get(split[i]) == null ? 1 : situations.get(split[i]) + 1);
                }
            }
            // Every entry is appended with a trailing comma. HashMap order decides the display
            // order, which is not fixed.
            tvSituation.setText("");
            for (String key : situations.keySet()) {
                Logger.e(key + ":" + situations.get(key) + "次");
                tvSituation.append(key + ":" + situations.get(key) + "次,");
            }
        }
    }

    View ivMeasure;
    /**
     * A new scanner replaces this one on every scan.
     */
    BlueToothScan mBlueToothScan;
    BaseLoadingProgressDialog mBluetoothDialog;

    private void initViews() {
        ivMeasure = findViewById(R.id.ivMeasure);
        ivMeasure.setOnClickListener(this);
    }

    private static final int REQ_CODE_BLUETOOTH = 1001;

    /**
     * A scan starts only when the user enabled Bluetooth from the system request; any other result
     * does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_BLUETOOTH) {                   //启动手机蓝牙返回结果
            if (resultCode == RESULT_OK) {
                scanDevice();
            }
        }
    }

    /**
     * Shows the scanning dialog and scans for devices matching the given name string. Each found
     * device is handled by its bond state: an unbonded device gets a bond request, a bonding one
     * is watched, and a bonded one is connected at once.
     */
    private void scanDevice() {
        mBluetoothDialog.setProgressDialogJint("正在扫描...");
        mBluetoothDialog.show();
        mBlueToothScan = new BlueToothScan(getActivity(), "Dual-SPP-BT18-BT12");
        mBlueToothScan.startScan();
        mBlueToothScan.setBTInfoListener(new BlueToothScan.IGetBTInfo() {
            @Override
            public void stop() {
                mBluetoothDialog.cancel();
                ToastFactory.showToast(getActivity(), "扫描已停止");
            }

            @Override
            public void outOfTime() {
                mBluetoothDialog.cancel();
                ToastFactory.showToast(getActivity(), "扫描设备超时，请打开设备重试");
            }

            @Override
            public void getBTInfo(BTInfo info, BluetoothDevice device) {

                Logger.e("找到设备 " + device.getName() + " , 匹配状态 " + device.getBondState());
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    try {
                        Logger.e("开始配对 " + device.getBondState());
                        // createBond is called through reflection and its return value is not
                        // checked. The outcome is seen only through watchPairResult polling the
                        // bond state.
                        Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
                        Logger.e("配对结束 " + device.getBondState());
                        mBluetoothDialog.setProgressDialogJint("正在匹配设备,可能会花费您十几秒的时间");
                        // The flag must be true before the watcher starts, because its loop runs
                        // only while the flag holds.
                        paring = true;
                        watchPairResult(device);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "自动配对设备异常,请打开设置，进入蓝牙，扫描设备" + device.getName() + "并手动匹配");
                    }
                } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    paring = false;
                    startConnectDevice(device);
                } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    mBluetoothDialog.setProgressDialogJint("正在匹配设备,可能会花费您十几秒的时间");
                    paring = true;
                    watchPairResult(device);
                }
            }
        });
    }

    /**
     * The dialog text and the service start go to mHandler, so callers on the pairing watcher
     * thread do not touch them directly. Any running ECGConnectionService is stopped first, so the
     * connection restarts with this device, which is passed as the "device" extra.
     */
    private void startConnectDevice(final BluetoothDevice device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBluetoothDialog.setProgressDialogJint("正在建立连接...");
                stopService();
                Intent intent = new Intent(getActivity(), ECGConnectionService.class);
                intent.putExtra("device", device);
                startService(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivMeasure) {
            if (enableBluetoothIfNoEnable()) {
                scanDevice();
            }
        }
    }

    /**
     * Returns true only if Bluetooth is already on. Otherwise it opens the system enable request,
     * and scanning resumes from onActivityResult.
     */
    private boolean enableBluetoothIfNoEnable() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();  //获取手机蓝牙适配器
        if (!bluetoothAdapter.isEnabled()) {      //如果没有开启蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQ_CODE_BLUETOOTH);
            return false;
        } else {
            return true;
        }
    }

    /**
     * True while a bond is pending. The watcher loop clears it itself on BONDED or NONE. Clearing
     * it anywhere else ends the loop within about one sleep period.
     */
    boolean paring = false;

    /**
     * Starts a new thread on every call that polls the bond state once a second, with no time
     * limit. BONDED leads to a connection, NONE closes the dialog with a toast on mHandler, and
     * any other state sleeps and checks again.
     */
    private void watchPairResult(final BluetoothDevice device) {
        new Thread() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                while (paring) {
                    Logger.e("device.getBondState() " + device.getBondState());
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        paring = false;
                        Logger.e("匹配耗时 " + (System.currentTimeMillis() - start) + " ms");
                        startConnectDevice(device);
                    } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        paring = false;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mBluetoothDialog.cancel();
                                ToastFactory.showToast(getActivity(), "匹配异常请打开设备重试");
                            }
                        });
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }.start();

    }

    /**
     * Connection events are received only between onStart and onStop. Events posted while the
     * activity is stopped do not reach these subscribers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread. It closes the dialog and opens MeasureSettingActivity through
     * makeNewIntent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onECGConnctionSuccess(EventECGConnctionSuccess event) {
        mBluetoothDialog.cancel();
        startActivity(makeNewIntent(MeasureSettingActivity.class));
        ToastFactory.showToast(getActivity(), "心电设备已建立连接!");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onECGConnectionFailed(EventECGConnectionFailed event) {
        mBluetoothDialog.cancel();
        ToastFactory.showToast(getActivity(), "心电设备连接失败，请重试!");
    }

    private void stopService() {
        stopService(new Intent(getActivity(), ECGConnectionService.class));
    }

    /**
     * Stops the connection service and unregisters all three receivers. The Bluetooth receiver
     * keeps the same API 19 check as its registration, because unregistering a receiver that was
     * never registered throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService();
        if (loginSuccessReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncSuccessReceiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            unregisterReceiver(bluetoothConnectActivityReceiver);
        }
    }

    /**
     * fitScreen clears the previous zoom first, so reloads do not compound. The x scale is size
     * divided by 60, and 1 below 60 points: 150 points give 2.5, 45 points give 1. X labels are
     * the indices, and the left axis is fixed to 0 to 300.
     */
    private void showHeartRateChart() {
        heartRateVariationView.setNoDataText("");
        heartRateVariationView.setNoDataTextDescription("");
        heartRateVariationView.setDescription("");
        //按每屏约60个点缩放
        heartRateVariationView.fitScreen();
        heartRateVariationView.zoom((newHeartData.size() / 60 == 0 ? 1f : newHeartData.size() / 60f), 1, ScreenUtil.getScreenWidth(getActivity()), 0, YAxis.AxisDependency.RIGHT);
        XAxis xAxis = heartRateVariationView.getXAxis();
        List<String> xValues = new ArrayList<String>();
        for (int i = 0; i < newHeartData.size(); i++) {
            xValues.add(String.valueOf(i));
        }
        xAxis.setValues(xValues);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        heartRateVariationView.getAxisRight().setEnabled(false);
        YAxis leftAxis = heartRateVariationView.getAxisLeft();
        leftAxis.setAxisMinValue(0);
        leftAxis.setAxisMaxValue(300);

        List<Entry> yValues = new ArrayList<Entry>();
        for (int i = 0; i < newHeartData.size(); i++) {
            // In this chart API, an Entry takes the value first and its x index second.
            Entry value = new Entry(newHeartData.get(i), i);
            yValues.add(value);
        }
        LineDataSet lineDataSet = new LineDataSet(yValues, "心率变化趋势(次/分钟)");
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setColor(getActivity().getResources().getColor(R.color.blue_3));

        LineData lineData = new LineData(xValues, lineDataSet);
        heartRateVariationView.setData(lineData);
    }

    /**
     * Built the same way as the heart-rate chart but with a fixed −3 to 3 axis. Limit lines are
     * cleared first so that each reload does not stack duplicate dashed lines at 0.2 and −0.1.
     */
    private void showSTChart() {
        stLineChartView.setNoDataText("");
        stLineChartView.setNoDataTextDescription("");
        stLineChartView.setDescription("");
        //按每屏约60个点缩放
        stLineChartView.fitScreen();
        stLineChartView.zoom((newSTData.size() / 60 == 0 ? 1f : newSTData.size() / 60f), 1, ScreenUtil.getScreenWidth(getActivity()), 0, YAxis.AxisDependency.RIGHT);
        XAxis xAxis = stLineChartView.getXAxis();
        List<String> xValues = new ArrayList<String>();
        for (int i = 0; i < newSTData.size(); i++) {
            xValues.add(String.valueOf(i));
        }
        xAxis.setValues(xValues);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        stLineChartView.getAxisRight().setEnabled(false);
        YAxis leftAxis = stLineChartView.getAxisLeft();
        leftAxis.setAxisMinValue(-3);
        leftAxis.setAxisMaxValue(3);

        leftAxis.removeAllLimitLines();
        LimitLine ll1 = new LimitLine(0.2f, "0.2");
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll1.setTextSize(12f);
        ll1.setTextColor(Color.RED);
        leftAxis.addLimitLine(ll1);
        LimitLine ll2 = new LimitLine(-0.1f, "-0.1");
        ll2.enableDashedLine(10f, 10f, 0f);
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        ll2.setTextSize(12f);
        ll2.setTextColor(Color.RED);
        leftAxis.addLimitLine(ll2);

        List<Entry> yValues = new ArrayList<Entry>();
        for (int i = 0; i < newSTData.size(); i++) {
            Entry value = new Entry(newSTData.get(i).floatValue(), i);
            yValues.add(value);
        }
        LineDataSet lineDataSet = new LineDataSet(yValues, "ST变化趋势(mV)");
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setColor(getActivity().getResources().getColor(R.color.blue_3));

        LineData lineData = new LineData(xValues, lineDataSet);
        stLineChartView.setData(lineData);
    }

    /**
     * Registered only in guide mode by jumpToLoginIfNotLoginNow. On the login action it starts a
     * sync and reloads the last record.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                Log.e("WR", "ElectrocardioActivity LoginSuccessReceiver");
                startEcgSync();
                rqEcg();
            }
        }
    }

    /**
     * Only reloads the last record. If a query is already pending, the reload is dropped by the
     * rqEcg flag.
     */
    private class SyncSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("EcgLocalNetSynchronizer.ACTION_SYNC_ECG_SUCCESS".equals(intent.getAction())) {
                rqEcg();
            }
        }
    }
}
