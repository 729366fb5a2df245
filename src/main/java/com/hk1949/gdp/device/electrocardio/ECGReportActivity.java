/*
 * Shows a stored ECG measurement as a report: a patient header, scrolling per-second waveform
 * strips, two scatter plots of RR intervals, heart-rate and ST-height trend charts, a count of
 * detected findings, and a share action that screenshots the report. onCreate takes the record
 * from EcgDataHolder and builds the static parts at once. The waveform list is built only after an
 * ECGOnCaculateHeightFinish2 event, whose handler runs initData once. initData splits the raw
 * bytes into one-second EachSecondData items on an IO thread, then attaches ECGAdapter, whose rows
 * share three BitmapCache objects that onDestroy clears.
 */
package com.hk1949.gdp.device.electrocardio;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.hk1949.anycare.device.electrocardio.jni.ECGJNI;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.common.MyYAxisValueFormatter;
import com.hk1949.gdp.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.gdp.device.electrocardio.data.BitmapCache;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.data.model.EcgSectionData;
import com.hk1949.gdp.device.electrocardio.widget.ECGBackgroudView2;
import com.hk1949.gdp.device.electrocardio.widget.ECGConst;
import com.hk1949.gdp.device.electrocardio.widget.ECGHeartRateView;
import com.hk1949.gdp.device.electrocardio.widget.ECGHorizontalItemView;
import com.hk1949.gdp.device.electrocardio.widget.ECGRRView;
import com.hk1949.gdp.device.electrocardio.widget.ECGStandardView2;
import com.hk1949.gdp.event.ECGOnCaculateHeightFinish2;
import com.hk1949.gdp.utils.AgeUtil;
import com.hk1949.gdp.utils.DecimalUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ScreenShotUtil;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ECGReportActivity extends BaseActivity {
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvAge)
    TextView tvAge;
    @BindView(R.id.tvSex)
    TextView tvSex;
    @BindView(R.id.ecgStandardView1)
    ECGStandardView2 ecgStandardView1;
    @BindView(R.id.ecgStandardView2)
    ECGStandardView2 ecgStandardView2;
    @BindView(R.id.ecgStandardView3)
    ECGStandardView2 ecgStandardView3;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.ECGBackgroudView)
    ECGBackgroudView2 ECGBackgroudView;
    @BindView(R.id.layECGFrame)
    FrameLayout layECGFrame;
    @BindView(R.id.tvECGDes)
    TextView tvECGDes;
    @BindView(R.id.tvECGSituations)
    TextView tvECGSituations;
    @BindView(R.id.rrView)
    ECGRRView mECGRRView;
    @BindView(R.id.heartRateView)
    ECGHeartRateView mECGHeartRateView;
    @BindView(R.id.lineChartHeartRate)
    LineChart lineChartHeartRate;
    @BindView(R.id.lineChartSTHeight)
    LineChart lineChartSTHeight;

    @BindView(R.id.layShare)
    LinearLayout layShare;
    @BindView(R.id.layPart1)
    ViewGroup layPart1;
    @BindView(R.id.layLogo)
    ViewGroup layLogo;
    @BindView(R.id.tvECGType)
    TextView tvECGType;

    /**
     * Stays null until initData completes, so recyclerView has no adapter before then.
     */
    ECGAdapter ecgAdapter;

    public static final String KEY_ECGDATA = "KEY_ECGDATA";

    /**
     * The record for this screen, taken once in onCreate. onCreate finishes before building any
     * view when it is null, so the init methods read it without checks.
     */
    EcgMeasureRecord mData;

    long id;

    ECGJNI mECGJNI = new ECGJNI();

    public static class ECGJNINode {
        public int heartRate;
        String STValue;
        int PRValue;
        int QTValue;
        int QRSValue;
        String situationStrs;
        int situationValue;
    }

    /**
     * One second of waveform for the list. datas is indexed [channel][sample] as returned by
     * getDrawData, lastValue carries the previous second's final samples so a strip can continue
     * the line, and measureMode selects which rows the adapter shows.
     */
    public static class EachSecondData {
        public short[][] datas;
        public short[] lastValue;
        public int measureMode;
    }

    /**
     * Filled on an IO thread by initData and read by ECGAdapter on the main thread. The adapter is
     * attached only in onCompleted, so reading starts only after filling ends.
     */
    LinkedList<ECGReportActivity.EachSecondData> datas = new LinkedList<>();

    /**
     * One cache per row of the strip list, handed to the matching item view in every bound row;
     * onDestroy clears all three.
     */
    BitmapCache mBitmapCache1;
    BitmapCache mBitmapCache2;
    BitmapCache mBitmapCache3;

    /**
     * Guards initData, so only the first ECGOnCaculateHeightFinish2 event builds the strip list
     * and later events are ignored.
     */
    boolean receiveMeasureEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caches are created before the null check on mData because onDestroy clears them
        // unconditionally, and onDestroy still runs after the early finish() below.
        mBitmapCache1 = new BitmapCache();
        mBitmapCache2 = new BitmapCache();
        mBitmapCache3 = new BitmapCache();

        EventBus.getDefault().register(this);

        id = getIntent().getLongExtra("id", -1);

        mData = EcgDataHolder.getInstance().getSessionGlobalEcgData();
        EcgDataHolder.recycle();

        // Without a record there is nothing to draw, so the activity shows a toast and finishes
        // before setContentView. No view is bound, and nothing after this point may run.
        if (mData == null) {
            Toast.makeText(this, "启动参数缺失", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_ecgreport);
        ButterKnife.bind(this);

        initViews();
    }


    /**
     * Sets up the title bar and the share button, then fills everything that does not depend on
     * the per-second data: the header and strip frame size (initECGDraw), the scatter plots and
     * the trend charts. The strip list itself waits for the event handled by
     * onECGOnCaculateHeightFinish2.
     */
    private void initViews() {
        setTitle("心电报告");
        setLeftImageButtonListener(finishActivity);
        setRightText("分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // layPart1 is shown only while the screenshot is taken and is hidden again in
                // onNext. The 100 ms delay lets a layout pass include it before layShare is
                // captured.
                layPart1.setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog("正在为您生成报告...", false);
                        Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                // Runs on the main thread, as subscribeOn shows, since capturing a
                                // view's drawing needs the UI thread. The path of the cached image
                                // is the only item emitted.
                                String path = ScreenShotUtil.getCachedViewShotPath(layShare, System.currentTimeMillis() + "_ecg_report");
                                subscriber.onNext(path);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<String>() {
                                    @Override
                                    public void onCompleted() {
                                        hideProgressDialog();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        hideProgressDialog();
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onNext(final String path) {
                                        // Once the image is written, the section shown for the
                                        // capture is hidden again, and layLogo is hidden from here
                                        // on too.
                                        hideProgressDialog();
                                        layShare.requestLayout();
                                        layPart1.setVisibility(View.GONE);
                                        layLogo.setVisibility(View.GONE);

                                        Logger.e("已生成报告，路径:" + path);

                                        // The board offers four platforms. Picking one builds a
                                        // new ShareAction for that platform, with the captured
                                        // file as a quality-compressed image.
                                        final ShareAction shareBoard = new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                                                .setShareboardclickCallback(new ShareBoardlistener() {
                                                    @Override
                                                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                                                        File file = new File(path);
                                                        UMImage image = new UMImage(getActivity(),
                                                                file);

                                                        image.compressStyle = UMImage.CompressStyle.QUALITY;

                                                        new ShareAction(getActivity())
                                                                .withMedia(image)
                                                                .setPlatform(share_media)
                                                                .share();

                                                    }
                                                });
                                        // Kept in a field and passed to the share board. On
                                        // success it deletes the captured file, so a failed or
                                        // cancelled share leaves the image on disk.
                                        umShareListener = new UMShareListener() {
                                            @Override
                                            public void onResult(SHARE_MEDIA platform) {
                                                Log.d("plat", "platform" + platform);
                                                Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

                                                File file = new File(path);
                                                if(file.exists()){
                                                    file.delete();
                                                    Logger.e("分享完成，本地图片:"+path+"已删除");
                                                }
                                            }

                                            @Override
                                            public void onError(SHARE_MEDIA platform, Throwable t) {
                                                Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                                                if (t != null) {
                                                    Log.d("throw", "throw:" + t.getMessage());
                                                }
                                            }

                                            @Override
                                            public void onCancel(SHARE_MEDIA platform) {
                                                Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onStart(SHARE_MEDIA platform) {
                                            }
                                        };
                                        shareBoard.setCallback(umShareListener).open();


                                    }
                                });
                    }
                }, 100);


            }
        });
        initECGDraw();

        initScatterDiagram();
        initHeartRateChartAndST();
    }

    /**
     * EcgDataProcessor supplies one heart-rate value and one ST height per point, and both charts
     * use the point's index as the x value.
     */
    private void initHeartRateChartAndST() {
        setHeartRateChart(lineChartHeartRate, EcgDataProcessor.getHeartRate(mData));
        setSTChart(lineChartSTHeight, EcgDataProcessor.getStHeight(mData));
    }

    /**
     * Builds two scatter plots from the RR list. Each point of the first pairs an interval with
     * the next one, and each point of the second pairs two successive differences. For rr = [800,
     * 820, 790] the first plot gets (800, 820) and (820, 790), and the second gets (20, -30). n
     * intervals give n-1 and n-2 points, and a list of fewer than two intervals gives no points.
     */
    private void initScatterDiagram() {
        ArrayList<PointF> rrPoints = new ArrayList<>();
        ArrayList<PointF> p2Points = new ArrayList<>();
        List<Integer> rr = EcgDataProcessor.getRR(mData);
        // The bound is size()-1, so an empty list yields -1 and the loop is skipped.
        for (int i = 0; i < rr.size() - 1; i++) {
            PointF p = new PointF();
            p.x = rr.get(i);
            p.y = rr.get(i + 1);
            rrPoints.add(p);

            // The difference point needs index i+2, so it stops one step earlier than the pair
            // point.
            if (i < rr.size() - 2) {
                PointF p2 = new PointF();
                p2.x = rr.get(i + 1) - rr.get(i);
                p2.y = rr.get(i + 2) - rr.get(i + 1);

                Logger.e("p2 x " + p2.x + " y " + p2.y);
                p2Points.add(p2);
            }
        }
        Logger.e("共有节点 " + rrPoints.size());

        mECGRRView.setPoints(rrPoints);
        // The duration is stored in milliseconds and shown as whole seconds, so 65400 becomes
        // "65".
        mECGRRView.setDuration(String.valueOf(mData.getMeasureDuration() / 1000));
        mECGRRView.invalidate();

        Logger.e("共有节点2 " + p2Points.size());

        mECGHeartRateView.setPoints(p2Points);
        mECGHeartRateView.setDuration(String.valueOf(mData.getMeasureDuration() / 1000));
        mECGHeartRateView.invalidate();
    }

    /**
     * Fills the header text and sizes the strip area to the measure mode, at 100 dp per visible
     * row. Mode 3 gets one row, modes 1 and 2 get three, and every other mode gets two. ECGAdapter
     * applies the same mode-to-row choice to each list item, so the two must agree.
     */
    private void initECGDraw() {
        String type = "";

        // A mode outside 0 to 3 leaves the type empty, so the title shows only the trailing text.
        switch (mData.getMeasureMode()) {
            case 0:
                type = "模拟胸导联";
                break;
            case 1:
                type = "模拟肢体导联";
                break;
            case 2:
                type = "肢体导联";
                break;
            case 3:
                type = "简易肢体导联";
                break;
        }
        tvECGType.setText(type + "波形图");

        tvName.setText("姓名:" + mUserManager.getPersonName());

        String ageStr = "";
        int age = 0;
        // The birth date is parsed as a long. A missing or non-numeric value lands in the catch
        // and leaves age at 0, which blanks the age label.
        try {
            age = AgeUtil.getAge(Long.parseLong(mUserManager.getDateOfBirth()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (age != 0) {
            ageStr = "年龄：" + age;
        }
        tvAge.setText(ageStr);

        String sex = mUserManager.getSex();
        if (!StringUtil.isNull(sex)) {
            sex = "性别:" + sex;
        } else {
            sex = "";
        }
        tvSex.setText(sex);

        // measureDatetime is passed to Date, so it is read as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        tvDate.setText("日期:" + sdf.format(new Date(mData.getMeasureDatetime())));

        // Horizontal list: each item is one second of strips, placed side by side.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        if (mData.getMeasureMode() == 3) {
            ecgStandardView1.setVisibility(View.VISIBLE);
            ecgStandardView2.setVisibility(View.GONE);
            ecgStandardView3.setVisibility(View.GONE);

            android.view.ViewGroup.LayoutParams l = layECGFrame.getLayoutParams();
            l.height = (int) DensityUtil.fromDpToPx(100);
            layECGFrame.setLayoutParams(l);
        } else if (mData.getMeasureMode() == 2 || mData.getMeasureMode() == 1) {
            ecgStandardView1.setVisibility(View.VISIBLE);
            ecgStandardView2.setVisibility(View.VISIBLE);
            ecgStandardView3.setVisibility(View.VISIBLE);

            android.view.ViewGroup.LayoutParams l = layECGFrame.getLayoutParams();
            l.height = (int) DensityUtil.fromDpToPx(300);
            layECGFrame.setLayoutParams(l);
        } else {
            ecgStandardView1.setVisibility(View.VISIBLE);
            ecgStandardView2.setVisibility(View.VISIBLE);
            ecgStandardView3.setVisibility(View.GONE);

            android.view.ViewGroup.LayoutParams l = layECGFrame.getLayoutParams();
            l.height = (int) DensityUtil.fromDpToPx(200);
            layECGFrame.setLayoutParams(l);
        }
    }

    /**
     * Cuts the raw record into one-second items on an IO thread and attaches the list adapter on
     * the main thread when done. Bytes are walked in 256-byte packets, and each time the running
     * count reaches a multiple of 40000, the preceding 40000 bytes become one EachSecondData. For
     * 100000 bytes there are 390 whole packets (99840 bytes), and items close at 40000 and 80000,
     * giving 2 items. The remaining 19840 bytes, and any tail shorter than a packet, are never
     * drawn.
     */
    private void initData() {
        if (mData != null) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onStart();
                    long startTime = System.currentTimeMillis();

                    // Cleared first so that the list holds only this pass's items, since the loop
                    // only appends.
                    datas.clear();

                    ECGDataHelper helper = new ECGDataHelper(20000);

                    byte[] ecgRawData = mData.getRawData();
                    int TEMP_SIZE = 256;
                    Logger.e("共要发送" + ecgRawData.length / TEMP_SIZE + "条数据");
                    for (int i = 0; i < ecgRawData.length / TEMP_SIZE; i++) {
                        int progress = i + 1;
                        DecimalUtil.divide((float) progress, ecgRawData.length / (float) TEMP_SIZE);
                        byte[] tempPackData = new byte[TEMP_SIZE];

                        for (int j = 0; j < tempPackData.length; j++) {
                            tempPackData[j] = ecgRawData[i * TEMP_SIZE + j];


                            // The count is checked after each copied byte, so a block closes
                            // exactly when byte 40000, 80000 and so on has been copied, and start
                            // points back to that block's first byte.
                            if ((i * TEMP_SIZE + j + 1) % 40000 == 0) {
                                int start = i * TEMP_SIZE + j + 1 - 40000;
                                byte[] oneSecondDatas = new byte[40000];

                                for (int k = 0; k < oneSecondDatas.length; k++) {
                                    oneSecondDatas[k] = ecgRawData[start + k];

                                }
                                ECGReportActivity.EachSecondData data = new ECGReportActivity.EachSecondData();

                                short[][] dataBean = helper.getDrawData(oneSecondDatas);

                                // Only the first block, while ecgFilterFixflag is still 1, drops
                                // its first 7 * GRID_HEIGHT samples on each of the three channels.
                                // The flag is then set to 0 and never set back in this class, so
                                // later blocks are kept whole. Each channel must hold at least
                                // that many samples or copyOfRange throws. The adapter later cuts
                                // another 640 samples from this same first item.
                                if (ecgFilterFixflag == 1) {
                                    int FILTER_COUNT = (int) DecimalUtil.multiply(7f, ECGConst.GRID_HEIGHT);
                                    short[] temp0 = Arrays.copyOfRange(dataBean[0], FILTER_COUNT, dataBean[0].length);
                                    dataBean[0] = temp0;

                                    short[] temp1 = Arrays.copyOfRange(dataBean[1], FILTER_COUNT, dataBean[1].length);
                                    dataBean[1] = temp1;

                                    short[] temp2 = Arrays.copyOfRange(dataBean[2], FILTER_COUNT, dataBean[2].length);
                                    dataBean[2] = temp2;

                                    ecgFilterFixflag = 0;
                                }
                                data.datas = dataBean;
                                data.measureMode = mData.getMeasureMode();

                                // The first block has no predecessor, so its lastValue stays null
                                // and the adapter skips setLastValue for it. Later blocks copy the
                                // final sample of channels 1 and 2 from the item before, with
                                // channel 0 given 0.
                                if (datas.size() != 0) {
                                    // 将上一秒的最后一个点值，传给新的一秒数据去接着画
                                    data.lastValue = new short[3];
                                    data.lastValue[0] = 0;
                                    data.lastValue[1] = datas.getLast().datas[1][datas.getLast().datas[1].length - 1];
                                    data.lastValue[2] = datas.getLast().datas[2][datas.getLast().datas[2].length - 1];
                                }
                                datas.add(data);
                            }
                        }
                    }

                    Logger.e("转换数据耗时 " + (System.currentTimeMillis() - startTime));

                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {

                @Override
                public void onCompleted() {
                    hideProgressDialog();
                    Logger.e("得到一秒数据 " + datas.size() + "个");
                    if (!datas.isEmpty()) {
                        if (datas.get(0).datas.length != 0) {
                            Logger.e("" + datas.get(0).datas[0].length);
                        }
                    }

                    // A fresh adapter is built only once the list is full, so getItemCount reports
                    // every second at once.
                    ecgAdapter = new ECGAdapter();
                    recyclerView.setAdapter(ecgAdapter);

                    // The summary text and finding counts are filled only here, after the strips,
                    // so they stay empty until the event arrives.
                    setECGDesAndSituations();

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(String s) {
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showProgressDialog("正在处理数据...", false);
                }


            });

        }
    }

    /**
     * Writes the measurement summary and a count of each finding across the record's sections.
     * Each section's info keeps only its low 13 bits (mask 0x1fff), getSituation turns that value
     * into comma-separated labels, and each label's occurrences are summed. For example, sections
     * giving "A,B" and "A" produce A:2 and B:1. Sections with no label are skipped.
     */
    private void setECGDesAndSituations() {
        if (mData != null) {
            StringBuffer buffer = new StringBuffer();
            if (!StringUtil.isNull(String.valueOf(mData.getHeartRate()))) {
                buffer.append("平均心率:" + mData.getHeartRate() + "  ");
            }
            if (!StringUtil.isNull(String.valueOf(mData.getQrsWidth()))) {
                buffer.append("QRS宽度:" + mData.getQrsWidth() + "(ms)  ");
            }

            if (!StringUtil.isNull(String.valueOf(mData.getStHeight()))) {
                buffer.append("\nST高度:" + mData.getStHeight() + "(mV)  \n");
            }
            if (!StringUtil.isNull(String.valueOf(mData.getPrInterval()))) {
                buffer.append("PR间期:" + mData.getPrInterval() + "(ms)  ");
            }
            if (!StringUtil.isNull(String.valueOf(mData.getQtInterval()))) {
                buffer.append("QT间期:" + mData.getQtInterval() + "(ms)  ");
            }


            tvECGDes.setText(buffer.toString());

            List<EcgSectionData> sectionDataList = mData.getEcgParts();
            if (sectionDataList != null) {
                Logger.e("共有节点 " + sectionDataList.size());
                // HashMap keeps no order, so the finding lines may appear in any order.
                HashMap<String, Integer> map = new HashMap<>();

                for (EcgSectionData sectionData : sectionDataList) {
                    int situationValue = sectionData.getInfo();
                    situationValue = situationValue & 0x1fff;
                    String situations = EcgDataProcessor.getSituation(situationValue).trim();

                    if(TextUtils.isEmpty(situations)){
                        continue;
                    }

                    String[] situationArray = situations.split(",");
                    Logger.e("situations = " + situations + " ");
                    for (int i = 0; i < situationArray.length; i++) {
                        Logger.e("key = " + situationArray[i] + " ");
                        // A new label starts at 1; a label already seen gets 1 added to its count
                        // so far.
                        Integer value = 1;
                        if (map.get(situationArray[i]) != null) {
                            value = 1 + map.get(situationArray[i]);
                        }
                        map.put(situationArray[i], value);
                    }
                }
                // Cleared before appending so that the text holds only this pass's lines, one per
                // label.
                tvECGSituations.setText("");
                Iterator<String> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Logger.e(key + ":" + map.get(key) + "次");
                    tvECGSituations.append(key + ":" + map.get(key) + "次" + "\n");
                }
            }

        }
    }

    /**
     * Delivered on the main thread, where initData subscribes; only the first event starts it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onECGOnCaculateHeightFinish2(ECGOnCaculateHeightFinish2 event) {

        if (!receiveMeasureEvent) {
            initData();

            receiveMeasureEvent = true;
        }
    }

    /**
     * Undoes onCreate's EventBus registration and empties the three row caches shared by all list
     * items.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        mBitmapCache1.clear();
        mBitmapCache2.clear();
        mBitmapCache3.clear();
        UMShareAPI.get(this).release();

    }

    /**
     * Draws the ST height of each point against its index on a fixed -3 to 3 scale, with dashed
     * red reference lines at 0.2 and -0.1.
     */
    private void setSTChart(LineChart chart, List<Double> stHeight) {
        //无数据时显示的文字
        chart.setNoDataText("");
        //无数据时的描述文字
        chart.setNoDataTextDescription("");
        //右下角数据集描述
        chart.setDescription("");

        int itemCount = stHeight.size() / 60;

        // With 60 or more values, the chart is zoomed on x by size/60 so that about 60 points fit
        // the screen; 150 values give 2.5. Fewer than 60 values keep the scale at 1.
        chart.zoom(itemCount == 0 ? 1f : stHeight.size() / 60f, 1f, ScreenUtil.getScreenWidth(getActivity()), 0, YAxis.AxisDependency.RIGHT);

        XAxis xAxis = chart.getXAxis();
        List<String> xValues = new ArrayList<>();
        for (int i = 0; i < stHeight.size(); i++) {
            xValues.add(String.valueOf(i));
        }
        xAxis.setValues(xValues);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinValue(-3f);
        leftAxis.setAxisMaxValue(3f);
        LimitLine upper_limit = new LimitLine(0.2f, "0.2");
        upper_limit.enableDashedLine(10f, 10f, 0f);
        upper_limit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        upper_limit.setTextSize(12f);
        upper_limit.setTextColor(Color.RED);//设置限制线标签的颜色
        leftAxis.addLimitLine(upper_limit);

        LimitLine lower_limit = new LimitLine(-0.1f, "-0.1");
        lower_limit.enableDashedLine(10f, 10f, 0f);
        lower_limit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        lower_limit.setTextSize(12f);
        lower_limit.setTextColor(Color.RED);//设置限制线标签的颜色
        leftAxis.addLimitLine(lower_limit);

        // create a dataset
        ArrayList<Entry> entryArrayList = new ArrayList<>();
        for (int i = 0; i < stHeight.size(); i++) {
            entryArrayList.add(new Entry(stHeight.get(i).floatValue(), i));
        }
        LineDataSet set1 = new LineDataSet(entryArrayList, "ST变化趋势(mV)");


        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setLineWidth(2f);
        set1.setColor(getActivity().getResources().getColor(R.color.blue_3));

        // create a data object with the dataset
        LineData data = new LineData(xValues, set1);
        chart.setData(data);

        chart.setDescription("测量次数");


    }

    /**
     * Draws one heart-rate value per index on a left axis fixed from 0 to 300, and seven forced
     * labels put a tick every 50.
     */
    private void setHeartRateChart(LineChart chart, List<Integer> heartRates) {
        ArrayList<String> xValues = new ArrayList<String>();

        for (int i = 0; i < heartRates.size(); i++) {
            xValues.add(i + ""); // x轴显示的数据
        }

        // The extra empty label makes this label list one longer than the data. The axis is later
        // given xVals, which has exactly one label per value.
        xValues.add("");
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        // y轴的数据
        for (int i = 0; i < heartRates.size(); i++) {
            yValues.add(new Entry(heartRates.get(i), i));
        }

        // create a dataset
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet set1 = new LineDataSet(yValues, "心率变化趋势(次/分钟)");
        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setLineWidth(2f);
        set1.setColor(getActivity().getResources().getColor(R.color.blue_3));


        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xValues, dataSets);
        chart.setData(data);


        XAxis xAxis = chart.getXAxis();//x坐标轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x坐标轴显示位置


        List<String> xVals = new ArrayList<String>();
        for (int i = 0; i < heartRates.size(); i++) {// 循环次数根据实际数据的长度来
            xVals.add(i + "");
        }
        xAxis.setValues(xVals);


        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);//不显示右边的刻度

        YAxis leftAxis = chart.getAxisLeft();//Y轴
        leftAxis.setStartAtZero(false);//y轴起点不强制从0开始
        leftAxis.setDrawGridLines(true);//是否绘制网格线
        leftAxis.setAxisMinValue(0);//y轴最小值
        leftAxis.setAxisMaxValue(300);//y轴最大值
        leftAxis.setGridColor(Color.DKGRAY);//网格线颜色
        leftAxis.setDrawAxisLine(true);//绘制坐标轴
        leftAxis.setTextSize(14f);
        leftAxis.setTextColor(Color.DKGRAY);//y轴文字颜色
        leftAxis.setLabelCount(7, true);
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());

        chart.setDescription("");//右下角数据集描述
        chart.setScaleEnabled(false);//禁止缩放
        chart.getLegend().setFormSize(12f);
        chart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);

        chart.notifyDataSetChanged();

        chart.setDragEnabled(true);// 是否可以拖动

        chart.setScaleXEnabled(true);// 是否可以缩放 仅x轴
        chart.setScaleEnabled(true);// 是否可以缩放 x和y轴

        chart.setDescription("博次(时间)");
        // Same zoom rule as the ST chart: 90 values give an x scale of 1.5, and fewer than 60
        // values stay at 1.
        chart.zoom(heartRates.size() / 60 == 0 ? 1f : heartRates.size() / 60f, 1f, ScreenUtil.getScreenWidth(getActivity()), 0, YAxis.AxisDependency.RIGHT);


    }


    /**
     * Forwards results to UMShareAPI, so platform share screens that return here can report to the
     * share callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows one item per EachSecondData, in list order. Each item holds three strip views, and
     * each view is given its row's BitmapCache and the item's position.
     */
    public class ECGAdapter extends RecyclerView.Adapter {

        private boolean firstTrimmed = false;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_ecg_report_horizontal, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            ViewHolder viewHolder = (ViewHolder) vh;

            // The item reads straight from datas by position, so datas must not change after the
            // adapter is attached.
            ECGReportActivity.EachSecondData bean = datas.get(position);

            viewHolder.ecgHorizontalItemView1.setCurrentPos(position);
            viewHolder.ecgHorizontalItemView2.setCurrentPos(position);
            viewHolder.ecgHorizontalItemView3.setCurrentPos(position);
            viewHolder.ecgHorizontalItemView1.setCache(mBitmapCache1);
            viewHolder.ecgHorizontalItemView2.setCache(mBitmapCache2);
            viewHolder.ecgHorizontalItemView3.setCache(mBitmapCache3);

            // The first item drops its leading 4 * 160 = 640 samples on each channel, so
            // copyOfRange needs each channel to be at least 640 long. The trimmed array replaces
            // the stored one, so this is done only on the first bind.
            if (position == 0 && !firstTrimmed) {
                firstTrimmed = true;
                for (int i = 0; i < bean.datas.length; i++) {
                    short[] temp = Arrays.copyOfRange(bean.datas[i], 4 * 160, bean.datas[i].length);
                    bean.datas[i] = new short[temp.length];
                    bean.datas[i] = temp;
                }
            }

            // All three views receive every channel; which views are shown depends on measureMode
            // below.
            viewHolder.ecgHorizontalItemView1.setDatas(bean.datas);
            viewHolder.ecgHorizontalItemView2.setDatas(bean.datas);
            viewHolder.ecgHorizontalItemView3.setDatas(bean.datas);
            if (bean.lastValue != null) {
                viewHolder.ecgHorizontalItemView1.setLastValue(bean.lastValue);
                viewHolder.ecgHorizontalItemView2.setLastValue(bean.lastValue);
                viewHolder.ecgHorizontalItemView3.setLastValue(bean.lastValue);
            }
            // Mirrors initECGDraw. Mode 3 shows one view with draw type 2, modes 1 and 2 show
            // three views with types 1, 2 and 3, and any other mode shows two views with types 3
            // and 2.
            if (bean.measureMode == 3) {
                viewHolder.ecgHorizontalItemView1.setDrawType(2);

                viewHolder.ecgHorizontalItemView1.setVisibility(View.VISIBLE);
                viewHolder.ecgHorizontalItemView2.setVisibility(View.GONE);
                viewHolder.ecgHorizontalItemView3.setVisibility(View.GONE);
            } else if (bean.measureMode == 2 || bean.measureMode == 1) {
                viewHolder.ecgHorizontalItemView1.setDrawType(1);
                viewHolder.ecgHorizontalItemView2.setDrawType(2);
                viewHolder.ecgHorizontalItemView3.setDrawType(3);

                viewHolder.ecgHorizontalItemView1.setVisibility(View.VISIBLE);
                viewHolder.ecgHorizontalItemView2.setVisibility(View.VISIBLE);
                viewHolder.ecgHorizontalItemView3.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ecgHorizontalItemView1.setDrawType(3);
                viewHolder.ecgHorizontalItemView2.setDrawType(2);
                viewHolder.ecgHorizontalItemView1.setVisibility(View.VISIBLE);
                viewHolder.ecgHorizontalItemView2.setVisibility(View.VISIBLE);
                viewHolder.ecgHorizontalItemView3.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            // Equals the number of one-second blocks built by initData.
            Logger.e("个数 " + datas.size());
            return datas.size();
        }

        /**
         * Holds the three strip views of one item, which ButterKnife fills from the inflated row
         * in the constructor.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.ecgHorizontalItemView1)
            public ECGHorizontalItemView ecgHorizontalItemView1;
            @BindView(R.id.ecgHorizontalItemView2)
            public ECGHorizontalItemView ecgHorizontalItemView2;
            @BindView(R.id.ecgHorizontalItemView3)
            public ECGHorizontalItemView ecgHorizontalItemView3;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Read and reset by initData's first block. Because it is a field rather than a local, it
     * stays 0 after that pass.
     */
    int ecgFilterFixflag = 1;//为1时裁掉首秒数据开头的滤波段


    /**
     * Assigned in the share flow's onNext and passed to the share board; it is null until the
     * first share.
     */
    private UMShareListener umShareListener;
}
