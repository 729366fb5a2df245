/*
 * Shows the most recent ECG measurement report and starts the Bluetooth LE flow that finds and
 * connects an ECG recorder. Report data reaches rqEcg from a sync-success or login-success
 * broadcast. rqEcg queries the last record, may first inflate its section data from the network,
 * and then fills the summary texts and the heart-rate and ST trend charts. The measure button runs
 * a chain of checks before scanning: Bluetooth enabled, fine location granted, GPS on. Each check
 * that has to ask the user resumes the chain from onActivityResult or onRequestPermissionsResult.
 * A matching device is connected and handed to BLEMeasureSettingActivity, and this screen keeps it
 * so it can disconnect before a new measurement and on destroy.
 */
package com.hk1949.gdp.device.electrocardio.ble;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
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
import com.hk1949.gdp.device.electrocardio.HistoryActivity;
import com.hk1949.gdp.device.electrocardio.ble.comm.ObserverManager;
import com.hk1949.gdp.device.electrocardio.ble.event.BleDisconnectEvent;
import com.hk1949.gdp.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.gdp.device.electrocardio.business.process.EcgLocalInflater;
import com.hk1949.gdp.device.electrocardio.business.request.EcgDataRequester;
import com.hk1949.gdp.device.electrocardio.business.response.OnGetLastMeasureRecordListener;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.data.model.EcgSectionData;
import com.hk1949.gdp.device.electrocardio.ui.service.EcgSynchronizeService;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener only for the measure button; the two chart tabs use the separate
 * tabClick listener.
 */
public class BLEElectrocardioActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the system enable-Bluetooth dialog, matched in onActivityResult.
     */
    private static final int REQ_CODE_BLUETOOTH = 0x3e9;

    TextView tvTimeValue, tvDuration, tvBPM, tvPR, tvQRS, tvQT,
            tvST, tvSituation, tvTab1, tvTab2;

    private LineChart heartRateVariationView;

    private LineChart stLineChartView;

    private BleDevice currentBleDevice;

    private TextView tvLastReportTitle;
    TextView tvDurationTitle;

    View ivMeasure;
    BaseLoadingProgressDialog mBluetoothDialog;
    /**
     * True once onScanning has found and started connecting a matching device. onScanFinished
     * reads it to decide whether to report that nothing was found, then resets it for the next
     * scan.
     */
    boolean isHave = false;

    /**
     * Trend series extracted from lastMeasureRecord by showChartData; each list index becomes one
     * x position on its chart.
     */
    List<Double> newSTData = new ArrayList<Double>();
    List<Integer> newHeartData = new ArrayList<Integer>();
    protected DataParser mDataParser = DataParserFactory.getDataParser();

    /**
     * Record shown in the summary and charts; null means the query found no last measurement, and
     * the summary then shows bare captions.
     */
    private EcgMeasureRecord lastMeasureRecord;

    /**
     * Created lazily in guide mode the first time a login is needed, so it is registered at most
     * once; onDestroy unregisters it.
     */
    private LoginSuccessReceiver loginSuccessReceiver;
    /**
     * Set while a last-record query is in flight so that overlapping triggers (login, sync
     * broadcasts, the re-query after a download) do not start a second request; every listener
     * branch clears it.
     */
    private AtomicBoolean rqEcg = new AtomicBoolean(false);
    private SyncSuccessReceiver syncSuccessReceiver = new SyncSuccessReceiver();
    View vTabBottom1, vTabBottom2;
    private EcgDataRequester ecgDataRequester = new EcgDataRequester();
    /**
     * Created on the first download and then reused. Its finished state is what stops rqEcg from
     * downloading again when a record still lacks section data.
     */
    private EcgLocalInflater ecgLocalInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrocardio);


        // The BLE library is configured before any scan: one reconnect attempt after 5000 ms, a 20
        // s connect timeout and a 5 s operation timeout.
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

        // Not cancelable, so the user cannot dismiss it during a scan or connection; the scan and
        // connect callbacks close it.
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


        // Landscape gets a text button and portrait an icon for the history screen; both open it
        // only when jumpToLoginIfNotLoginNow reports a logged-in user.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRightText("历史记录", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (jumpToLoginIfNotLoginNow()) {
                        Intent intent = new Intent(getActivity(), HistoryActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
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

        // Registered before the sync service is started, so a success broadcast that triggers
        // rqEcg is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncSuccessReceiver,
                new IntentFilter("EcgLocalNetSynchronizer.ACTION_SYNC_ECG_SUCCESS"));

        // Without network no sync is started here, so the report only loads after a later sync or
        // login broadcast.
        if (NetworkUtil.hasNetwork(this)) {
            startEcgSync();
        }
    }

    /**
     * Does nothing in guide mode; otherwise starts EcgSynchronizeService with the ECG sync action.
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
     * Returns true when not in guide mode. In guide mode it registers LoginSuccessReceiver on the
     * application context once and opens the login screen. It then returns false so the caller
     * does not navigate, and the later login broadcast starts sync and loads the report.
     */
    private boolean jumpToLoginIfNotLoginNow() {
        if (AppConfig.isGuideMode()) {
            if (loginSuccessReceiver == null) {
                loginSuccessReceiver = new LoginSuccessReceiver();
                getActivity().getApplicationContext()
                        .registerReceiver(loginSuccessReceiver, new IntentFilter("action_login_success"));
            }
            Intent intent = new Intent();
            intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
            startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Queries the last measurement for the current person and routes three outcomes. A full record
     * is displayed, and no record clears the display. A record without section data triggers a
     * network download followed by another query.
     */
    private void rqEcg() {
        if (rqEcg.get()) {
            return;
        }
        rqEcg.set(true);
        ecgDataRequester.queryLastMeasureRecord(this, mUserManager.getPersonId(), new OnGetLastMeasureRecordListener() {
            @Override
            public void onGetLastMeasureRecordSuccess(EcgMeasureRecord ecgMeasureRecord) {
                lastMeasureRecord = ecgMeasureRecord;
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
            public void onNoPartsData(EcgMeasureRecord ecgMeasureRecord, Exception e) {
                lastMeasureRecord = ecgMeasureRecord;
                hideProgressDialog();
                // The flag is cleared before downloading; otherwise the rqEcg call made after a
                // successful download would return immediately.
                rqEcg.set(false);

                // If the inflater already ran and the record still has no section data, the data
                // is reported as invalid instead of downloading again. This keeps query and
                // download from looping endlessly.
                if (ecgLocalInflater != null && ecgLocalInflater.finished()) {
                    Toast.makeText(BLEElectrocardioActivity.this, "无效数据", Toast.LENGTH_SHORT).show();
                } else {
                    downloadFromNetwork();
                }
            }
        });

    }

    /**
     * Fetches the record's section data through EcgLocalInflater behind a progress dialog. Success
     * re-runs rqEcg to read the now complete record; failure shows a network error and closes the
     * screen.
     */
    private void downloadFromNetwork() {
        if (ecgLocalInflater == null) {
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
                Toast.makeText(BLEElectrocardioActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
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
     * Rebuilds both trend series from lastMeasureRecord and redraws both charts. It then clicks
     * the first tab, so the heart-rate chart is the visible one after every reload.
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
     * Fills the summary labels; with no record each label is reset to its bare caption.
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
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tvTimeValue.setText(sdf.format(new Date(lastMeasureRecord.getMeasureDatetime())));
        // Duration is in milliseconds and shown as HH:MM:SS. Example: 3725000 ms gives 3725 s,
        // hour 1 as "01", minute 62 reduced to 2 as "02", second 5 as "05", so "01:02:05". Hours
        // of 99 or more are shown as "99".
        long totalSeconds = lastMeasureRecord.getMeasureDuration() / 1000;
        long hour = totalSeconds / 3600;
        // Total minutes at this point; the modulo below reduces them to the minute field.
        long minute = totalSeconds / 60;
        String strHour = hour >= 99 ? "99" : hour < 10 ? "0" + hour : hour + "";
        minute %= 60;
        String strMinutes = minute < 10 ? "0" + minute : minute + "";
        long second = totalSeconds % 60;
        String strSeconds = second < 10 ? "0" + second : second + "";
        tvDuration.setText("检测持续时间:" + strHour + ":" + strMinutes + ":" + strSeconds);

        tvBPM.setText("心率:" + lastMeasureRecord.getHeartRate() + "次/分钟");

        tvQRS.setText("QRS宽度:" + lastMeasureRecord.getQrsWidth() + "ms");
        tvPR.setText("PR间期:" + lastMeasureRecord.getPrInterval() + "ms");
        tvQT.setText("QT间期:" + lastMeasureRecord.getQtInterval() + "ms");
        tvST.setText("ST高度:" + lastMeasureRecord.getStHeight() + "mV");
        Logger.e("共有节点 " + lastMeasureRecord.getEcgParts().size());
        // Counts how often each rhythm label occurs across all sections of the record.
        Map<String, Integer> situation = new HashMap<>();
        for (EcgSectionData ecgSectionData : lastMeasureRecord.getEcgParts()) {
            int ecgInfo = ecgSectionData.getInfo();
            // Only the low 13 bits of the section info are passed to getSituation. Its result may
            // hold several labels separated by commas, and an empty result is skipped.
            String sit = EcgDataProcessor.getSituation(ecgInfo & 0x1FFF).trim();
            if (TextUtils.isEmpty(sit)) {
                continue;
            }
            String[] rithys = sit.split(",");
            Logger.e("situations = " + sit + " ");
            for (int i = 0; i < rithys.length; i++) {
                Logger.e("key = " + rithys[i] + " ");

                // Adds one to the label's count, starting at 1 on first sight. Example: sections
                // yielding "A,B" and "A" leave A at 2 and B at 1.
                situation.put(rithys[i], situation.get(rithys[i]) == null ? 1 : (situation.get(rithys[i]) + 1));
            }
        }
        // Each label is printed as "label:count次," with a trailing comma, and HashMap gives the
        // labels no fixed order.
        tvSituation.setText("");
        for (String key :
                situation.keySet()) {
            Logger.e(key + ":" + situation.get(key) + "次");
            tvSituation.append(key + ":" + situation.get(key) + "次" + ",");
        }

    }

    private void initViews() {
        ivMeasure = findViewById(R.id.ivMeasure);
        ivMeasure.setOnClickListener(this);
    }

    private static final int REQUEST_CODE_OPEN_GPS = 1002;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 1003;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After Bluetooth is enabled, the flow continues through checkPermissions before any scan.
        if (requestCode == REQ_CODE_BLUETOOTH && resultCode == RESULT_OK) {
            checkPermissions();
        }

        // Returning from location settings rechecks GPS and scans only if it is now on. If GPS is
        // still off, nothing happens until the user presses measure again.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            if (checkGPSIsOpen()) {
                startScan();
            }
        }

    }

    /**
     * Scans and stops at the first device whose name is a substring of "Dual-SPP-BT12-BT18" or
     * contains "BT18" or "BT12", then connects to it at once. The dialog shown when the scan
     * starts stays up until a connect callback or the not-found case closes it.
     */
    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                mBluetoothDialog.setProgressDialogJint("正在扫描，请耐心等待...");
                mBluetoothDialog.show();
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }


            @Override
            public void onScanning(BleDevice result) {
                // The null check guards the name tests, since scanned devices can report no name.
                if (result.getName() != null && ("Dual-SPP-BT12-BT18".contains(result.getName()) || result.getName().contains("BT18") || result.getName().contains("BT12"))) {
                    isHave = true;
                    // The scan is cancelled before connecting, and isHave is already true, so the
                    // end of the scan shows no not-found message.
                    BleManager.getInstance().cancelScan();
                    connect(result);
                }

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (!isHave) {
                    // Nothing matched: the scan dialog is closed and the user is asked to check or
                    // restart the device.
                    mBluetoothDialog.cancel();
                    ToastFactory.showToast(getActivity(), "未扫描到心电设备，请检查是否打开设备开关或者重新开启设备");
                }
                isHave = false;
            }
        });
    }

    /**
     * Connects through the BLE library and reports progress in the shared dialog.
     */
    private void connect(final BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                mBluetoothDialog.setProgressDialogJint("正在建立连接...");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                mBluetoothDialog.cancel();
                ToastFactory.showToast(getActivity(), "连接失败，请重新连接");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Stored so stopConnect can disconnect this device before the next measurement and
                // when the screen is destroyed.
                currentBleDevice = bleDevice;
                // The measurement settings screen opens only if the device is still connected; the
                // dialog is closed in either case.
                if (BleManager.getInstance().isConnected(bleDevice)) {
                    Intent intent = new Intent(getActivity(), BLEMeasureSettingActivity.class);
                    intent.putExtra("key_data", bleDevice);
                    startActivity(intent);
                }
                mBluetoothDialog.cancel();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                mBluetoothDialog.cancel();
                // Only an unexpected disconnect is reported; disconnects made by stopConnect come
                // back as active and just close the dialog. Observers and EventBus subscribers are
                // notified so they can react to the lost device.
                if (!isActiveDisConnected) {
                    Toast.makeText(getActivity(), "连接异常断开", Toast.LENGTH_LONG).show();
                    ObserverManager.getInstance().notifyObserver(device);
                    EventBus.getDefault().post(new BleDisconnectEvent());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMeasure:
                // Any existing connection is dropped first, so the new scan starts from a
                // disconnected state.
                stopConnect();
                // If Bluetooth is off, the enable request is shown and the flow resumes in
                // onActivityResult instead of here.
                if (enableBluetoothIfNoEnable()) {
                    checkPermissions();
                }
                break;
        }
    }

    /**
     * Returns true when Bluetooth is already on; otherwise asks the system to enable it and
     * returns false.
     */
    private boolean enableBluetoothIfNoEnable() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (!adapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQ_CODE_BLUETOOTH);
            return false;
        }
        return true;
    }

    private void stopConnect() {
        if (currentBleDevice != null && BleManager.getInstance().isConnected(currentBleDevice)) {
            BleManager.getInstance().disconnect(currentBleDevice);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects the device and unregisters both receivers so none of them outlives the
        // screen.
        stopConnect();
        if (loginSuccessReceiver != null) {
            getActivity().getApplicationContext()
                    .unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncSuccessReceiver);
    }

    /**
     * Draws heart-rate values against their index. The y axis is fixed to 0..300 and only the left
     * axis is shown.
     */
    private void showHeartRateChart() {
        heartRateVariationView.setNoDataText("");
        heartRateVariationView.setNoDataTextDescription("");
        heartRateVariationView.setDescription("");

        // Zoom keeps about 60 points across the screen width. Example: 150 points gives 150/60f =
        // 2.5. Below 60 points the integer division is 0, so zoom stays 1.
        float zoom = newHeartData.size() / 60 == 0 ? 1 : newHeartData.size() / 60f;

        // fitScreen resets the previous zoom, so repeated reloads do not multiply the zoom factor.
        heartRateVariationView.fitScreen();
        heartRateVariationView.zoom(zoom, 1f,
                ScreenUtil.getScreenWidth(getActivity()), 0, YAxis.AxisDependency.RIGHT);
        XAxis xAxis = heartRateVariationView.getXAxis();

        // X labels are the indices 0..n-1; the same list is passed to LineData so labels and
        // entries line up.
        List<String> xValList = new ArrayList<>();
        for (int i = 0; i < newHeartData.size(); i++) {
            xValList.add(String.valueOf(i));
        }
        xAxis.setValues(xValList);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis rightAxis = heartRateVariationView.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = heartRateVariationView.getAxisLeft();
        leftAxis.setAxisMinValue(0);
        leftAxis.setAxisMaxValue(300);

        List<Entry> valsD1 = new ArrayList<Entry>();
        for (int i = 0; i < newHeartData.size(); i++) {
            // Entry takes the value first and its x index second.
            valsD1.add(new Entry(newHeartData.get(i), i));
        }

        LineDataSet setHeart = new LineDataSet(valsD1, "心率变化趋势(次/分钟)");
        setHeart.setDrawCircles(false);
        setHeart.setDrawValues(false);
        setHeart.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        setHeart.setLineWidth(2);
        setHeart.setColor(getActivity().getResources().getColor(R.color.blue_3));

        LineData data = new LineData(xValList, setHeart);
        heartRateVariationView.setData(data);
    }

    /**
     * Laid out like the heart-rate chart, but with the ST series, a fixed -3..3 mV axis and two
     * dashed red limit lines.
     */
    private void showSTChart() {
        stLineChartView.setNoDataText("");
        stLineChartView.setNoDataTextDescription("");
        stLineChartView.setDescription("");
        float zoom = newSTData.size() / 60 == 0 ? 1 : newSTData.size() / 60f;

        stLineChartView.fitScreen();
        stLineChartView.zoom(zoom, 1f,
                ScreenUtil.getScreenWidth(getActivity()), 0, YAxis.AxisDependency.RIGHT);
        XAxis xAxis = stLineChartView.getXAxis();

        List<String> xValList = new ArrayList<>();
        for (int i = 0; i < newSTData.size(); i++) {
            xValList.add(String.valueOf(i));
        }
        xAxis.setValues(xValList);

        //        设置x轴显示位置为底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis rightAxis = stLineChartView.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = stLineChartView.getAxisLeft();
        leftAxis.setAxisMinValue(-3);
        leftAxis.setAxisMaxValue(3);

        // Existing limit lines are removed first; otherwise each reload would add another pair.
        leftAxis.removeAllLimitLines();
        // Upper reference line at 0.2 mV, labelled above it at the left.
        LimitLine ll1 = new LimitLine(0.2f, "0.2");
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll1.setTextSize(12f);
        ll1.setTextColor(Color.RED);
        leftAxis.addLimitLine(ll1);

        // Lower reference line at -0.1 mV, labelled below it at the left.
        LimitLine ll2 = new LimitLine(-0.1f, "-0.1");
        ll2.enableDashedLine(10f, 10f, 0f);
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        ll2.setTextSize(12f);
        ll2.setTextColor(Color.RED);
        leftAxis.addLimitLine(ll2);

        List<Entry> valsD2 = new ArrayList<Entry>();
        for (int i = 0; i < newSTData.size(); i++) {
            valsD2.add(new Entry(newSTData.get(i).floatValue(), i));
        }

        LineDataSet setST = new LineDataSet(valsD2, "ST变化趋势(mV)");
        setST.setDrawValues(false);
        setST.setDrawCircles(false);
        setST.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        setST.setLineWidth(2);
        setST.setColor(getActivity().getResources().getColor(R.color.blue_3));
        LineData data = new LineData(xValList, setST);
        stLineChartView.setData(data);
    }

    /**
     * Selects one of the two chart tabs. All tab styling is reset, then the clicked tab is
     * highlighted and only its chart is made visible. Any view other than tvTab1 selects the
     * second tab.
     */
    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resetTab();
            if (view.getId() == R.id.tvTab1) {
                tvTab1.setTextColor(getResources().getColor(R.color.blue_1));
                vTabBottom1.setBackgroundColor(getResources().getColor(R.color.blue_1));
                heartRateVariationView.setVisibility(View.VISIBLE);
                stLineChartView.setVisibility(View.GONE);
            } else {
                tvTab2.setTextColor(getResources().getColor(R.color.blue_1));
                vTabBottom2.setBackgroundColor(getResources().getColor(R.color.blue_1));
                heartRateVariationView.setVisibility(View.GONE);
                stLineChartView.setVisibility(View.VISIBLE);
            }
        }

        private void resetTab() {
            tvTab1.setTextColor(getResources().getColor(R.color.black_text));
            tvTab2.setTextColor(getResources().getColor(R.color.black_text));
            vTabBottom1.setBackgroundColor(Color.TRANSPARENT);
            vTabBottom2.setBackgroundColor(Color.TRANSPARENT);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Registered only in guide mode; on the login-success broadcast it starts the sync service and
     * loads the last report.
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
     * Reloads the report whenever the local broadcast for a finished ECG sync arrives.
     */
    private class SyncSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("EcgLocalNetSynchronizer.ACTION_SYNC_ECG_SUCCESS".equals(intent.getAction())) {
                rqEcg();
            }
        }
    }

    /**
     * Forwards each permission granted from the location request to onPermissionGranted. Denied
     * permissions are ignored, so the measure flow simply stops there.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted(permissions[i]);
                    }
                }
            }
        }
    }

    /**
     * Stops with a toast if Bluetooth is off. Otherwise it requests fine location only if it is
     * not yet granted; an already granted permission goes straight to onPermissionGranted.
     */
    private void checkPermissions() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_LONG).show();
            return;
        }
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionDeniedList.toArray
                    (new String[permissionDeniedList.size()]), REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * On Android 6.0 and later with GPS off, a non-cancelable dialog is shown. It either opens
     * location settings, which return through REQUEST_CODE_OPEN_GPS, or closes the screen on
     * cancel. Otherwise the scan starts directly.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings
                                                    .ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })

                            .setCancelable(false)
                            .show();
                } else {
                    startScan();
                }
                break;
        }
    }

    /**
     * Reports whether the GPS provider is enabled; a missing location service counts as off.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
