/*
 * Shows a blood pressure summary page for one time range chosen by the "index" argument. The page
 * holds the latest reading, counts by condition, max/min/average values, and a line chart of
 * per-day systolic and diastolic averages with goal lines. Records are read from
 * BloodPressureDBManager into allBloodPressureDatas, while the list to chart and the last reading
 * come from the hosting BloodPressureActivity. filterDataByRange is the shared step: it resets the
 * statistics fields and fills mDatas, lastDatas and goalBean, which showDatas,
 * caculateEachDayAverage and setChart then read in that order. EventBus events, delivered on the
 * main thread, redraw the summary, redraw the last reading, or reload the database copy.
 */
package com.hk1949.gdp.device.bloodpressure.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.common.MyYAxisValueFormatter;
import com.hk1949.gdp.device.bloodpressure.business.process.JudgeConditionProcessor;
import com.hk1949.gdp.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPDataAnalysisActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPStep1Activity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.LowingLPSchemeActivity;
import com.hk1949.gdp.device.db.BPGoalBean;
import com.hk1949.gdp.device.db.BPGoalDBManager;
import com.hk1949.gdp.event.RefreshBP;
import com.hk1949.gdp.event.ShowLastBP;
import com.hk1949.gdp.event.ShowRecentWeekBPDatas;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Index 0 maps to range -1, which keeps every record. Any other index n keeps records whose
 * getDayRangeByTime equals n-1 and looks up the goal for that same period.
 */
public class BPFirstPageFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Working list: filterDataByRange fills it with raw records in the range, then
     * caculateEachDayAverage replaces them with one averaged record per day for the chart.
     */
    ArrayList<BloodPressure> mDatas = new ArrayList<>();
    SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Statistics for the current range, written only by filterDataByRange and getMaxORMin;
     * averages are integer means, so they truncate.
     */
    int aver_sbp, aver_dbp, max_sbp, max_dbp, min_sbp, min_dbp, aver_pul,
            min_pul, max_pul;
    /**
     * Counts per JudgeConditionProcessor.judgeCondition result 0 to 3; any other result is not
     * counted in any of them.
     */
    int lowTimes, highTimes, normalTimes, muchhighTimes;
    private TextView tv_shousuoyavalue, tv_shuzhangyavalue, tv_xinlvvalue;
    private TextView tvHint;
    private TextView tvAverValue, tvMinValue, tvMaxValue;
    private ViewGroup layout_data, layoutStepDown;
    private ImageView iv_des;
    /**
     * Goal for the current period, loaded by filterDataByRange and possibly null; setChart draws
     * goal limit lines from it.
     */
    BPGoalBean goalBean;
    LineChart myChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the bus drops its reference to this fragment
        // when it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLastBP(ShowLastBP event) {
        // Runs on the main thread because it updates views; the cast requires the host to be
        // BloodPressureActivity.
        showLastData(((BloodPressureActivity) getActivity()).getLastBP());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRecentWeekBPDatas(ShowRecentWeekBPDatas event) {
        showDatas(((BloodPressureActivity) getActivity()).getAllData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBPDatas(RefreshBP event) {
        // Only reloads the database copy; nothing is redrawn until showLastData or showDatas runs
        // again.
        allBloodPressureDatas.clear();
        allBloodPressureDatas.addAll(BloodPressureDBManager.getInstance().queryAll(mUserManager.getPersonId()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database copy must be loaded first because showLastData and filterDataByRange both
        // read allBloodPressureDatas.
        allBloodPressureDatas.clear();
        allBloodPressureDatas.addAll(BloodPressureDBManager.getInstance().queryAll(mUserManager.getPersonId()));
        // showDatas runs before showLastData: the chart is built from per-day averages, and the
        // later filter inside showLastData refills mDatas and the statistics with raw records
        // without redrawing the chart.
        showDatas(((BloodPressureActivity) getActivity()).getAllData());
        showLastData(((BloodPressureActivity) getActivity()).getLastBP());
    }


    /**
     * The index stored here is read back on every showDatas and showLastData call; subtracting 1
     * gives the range, so index 0 means all records.
     */
    public static Fragment getInstance(int index) {
        Fragment fragment = new BPFirstPageFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews() {
        // All view fields are looked up here; every display method below assumes initViews has
        // run.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_bp_firstpage2, null);
        tv_shousuoyavalue = (TextView) findViewById(R.id.tv_shousuoyavalue);
        tv_shuzhangyavalue = (TextView) findViewById(R.id.tv_shuzhangyavalue);
        tvHint = (TextView) findViewById(R.id.tvHint);
        tv_xinlvvalue = (TextView) findViewById(R.id.tv_xinlvvalue);
        layout_data = (ViewGroup) findViewById(R.id.layout_data);
        layoutStepDown = (ViewGroup) findViewById(R.id.layout_fat);
        iv_des = (ImageView) findViewById(R.id.iv_des);
        myChart = (LineChart) findViewById(R.id.bloodPressureAnalysisMonitor);
        layEmpty = findViewById(R.id.layEmpty);
        layContent = findViewById(R.id.layContent);
        tvLast = (TextView) findViewById(R.id.tvLast);
        tvLastWeek = (TextView) findViewById(R.id.tvLastWeek);
        tvTotalHint = (TextView) findViewById(R.id.tvTotalHint);
        tvMaxValue = (TextView) findViewById(R.id.tvMaxValue);
        tvMinValue = (TextView) findViewById(R.id.tvMinValue);
        tvAverValue = (TextView) findViewById(R.id.tvAverValue);

        layout_data.setOnClickListener(this);
        layoutStepDown.setOnClickListener(this);
        findViewById(R.id.layout_record).setOnClickListener(this);
        findViewById(R.id.btnMeasure1).setOnClickListener(this);

        SimpleDateFormat sDateFormatA = new SimpleDateFormat("MM-dd");
        //获取当前时间的上1周
        Calendar cal_1W = Calendar.getInstance();
        String now = sDateFormatA.format(cal_1W.getTime());
        // Going back one week and forward one day gives a start six days before today, so the
        // label spans seven calendar days including today.
        cal_1W.add(Calendar.WEEK_OF_YEAR, -1);
        cal_1W.add(Calendar.DATE, 1);
        String lastDate = sDateFormatA.format(cal_1W.getTime());
        tvLastWeek.setText("最近一周" + "(" + lastDate + "~" + now + ")");

        myChart.setNoDataText("最近一周您没有血压数据");
    }

    private List<BloodPressure> allBloodPressureDatas = new ArrayList<>();
    private List<BloodPressure> lastDatas = new ArrayList<>();


    View layEmpty;
    View layContent;

    /**
     * The empty layout is shown when the given list is null or empty or the host has no last
     * reading; otherwise the content is shown.
     */
    public void showEmptyView(List<BloodPressure> records) {
        if (records == null || records.isEmpty() || ((BloodPressureActivity) getActivity()).getLastBP() == null) {
            layEmpty.setVisibility(View.VISIBLE);
            layContent.setVisibility(View.GONE);
        } else {
            layEmpty.setVisibility(View.GONE);
            layContent.setVisibility(View.VISIBLE);
        }
    }

    private void showLastData(BloodPressure lastData) {
        // Visibility is first decided on the full database copy; filterDataByRange below may
        // decide again on the range's own records.
        showEmptyView(allBloodPressureDatas);
        if (lastData == null) {
            return;
        }
        int range = getArguments().getInt("index") - 1;
        // This refilter overwrites mDatas and the statistics fields with the raw records of the
        // range.
        filterDataByRange(range, allBloodPressureDatas);
        // Sorted ascending by measure time after the filter, so lastDatas keeps the order the list
        // had before this sort.
        Collections.sort(allBloodPressureDatas, new PressureComparator());
        // With no record in the range (always so for range -1, where lastDatas stays empty) the
        // host's last reading is shown; otherwise the first record of lastDatas is shown.
        if (lastDatas.isEmpty()) {
            setBloodPressureValue(lastData);
        } else if (getArguments().getInt("index") - 1 == lastDatas.get(0).getDayRangeByTime()) {
            setBloodPressureValue(lastDatas.get(0));
        }
    }

    private void setBloodPressureValue(BloodPressure lastData) {
        // Appending to an empty string turns the int into text; passing the int alone to setText
        // would be read as a string resource id.
        tv_shousuoyavalue.setText(lastData.getSbp() + "");
        tv_shuzhangyavalue.setText(lastData.getDbp() + "");
        tv_xinlvvalue.setText(lastData.getPulseRate() + "");
        JudgeConditionProcessor.setBPImageView(lastData, iv_des);
        tvLast.setText("最近一次(" + DateUtil.getFormatDate(lastData.getMeasureDatetime(), "yyyy-MM-dd HH:mm") + ")");
    }

    /**
     * Folds one record into the running extremes. It depends on filterDataByRange starting maxima
     * at 0 and minima at 200, so an empty range shows maxima of 0 and minima of 200, and a value
     * of 200 or more never lowers a minimum.
     */
    private void getMaxORMin(BloodPressure data) {
        if (data.getDbp() > max_dbp) {
            max_dbp = data.getDbp();
        }
        if (data.getSbp() > max_sbp) {
            max_sbp = data.getSbp();
        }
        if (data.getPulseRate() > max_pul) {
            max_pul = data.getPulseRate();
        }
        if (data.getDbp() < min_dbp) {
            min_dbp = data.getDbp();
        }
        if (data.getSbp() < min_sbp) {
            min_sbp = data.getSbp();
        }
        if (data.getPulseRate() < min_pul) {
            min_pul = data.getPulseRate();
        }
    }

    /**
     * Resets every statistic, then fills mDatas and lastDatas for range. The datas parameter
     * supplies mDatas and the statistics, while lastDatas always comes from allBloodPressureDatas.
     */
    private void filterDataByRange(int range, List<BloodPressure> datas) {
        //按时间长度分类
        goalBean = BPGoalDBManager.getInstance().queryByPeriod(range, mUserManager.getPersonId());
        Logger.e("goalBean is null?" + (goalBean == null) + " range " + range);

        lastDatas.clear();
        mDatas.clear();
        aver_sbp = 0;
        aver_pul = 0;
        aver_dbp = 0;
        lowTimes = 0;
        highTimes = 0;
        normalTimes = 0;
        muchhighTimes = 0;
        max_dbp = 0;
        max_pul = 0;
        max_sbp = 0;
        min_dbp = 200;
        min_sbp = 200;
        min_pul = 200;

        // Range -1 takes every record and returns early, so lastDatas stays empty and
        // showEmptyView is not called again.
        if (range == -1) {
            mDatas.addAll(datas);
            for (BloodPressure bloodPressure : datas) {
                aver_dbp += bloodPressure.getDbp();
                aver_sbp += bloodPressure.getSbp();
                aver_pul += bloodPressure.getPulseRate();
                getMaxORMin(bloodPressure);
                int condition = JudgeConditionProcessor
                        .judgeCondition(bloodPressure);
                switch (condition) {
                    case 0:
                        lowTimes++;
                        break;
                    case 1:
                        normalTimes++;
                        break;
                    case 2:
                        highTimes++;
                        break;
                    case 3:
                        muchhighTimes++;
                        break;
                }
            }
            if (mDatas.size() != 0) {
                // Integer division: systolic values 118, 122 and 125 sum to 365 and average 121
                // over 3 records. The size check avoids dividing by zero on an empty list.
                aver_dbp /= mDatas.size();
                aver_sbp /= mDatas.size();
                aver_pul /= mDatas.size();
            }
            return;
        }
        for (BloodPressure bloodPressure : datas) {
            // Only records whose day range equals range contribute; the body otherwise matches the
            // range -1 branch.
            if (range == bloodPressure.getDayRangeByTime()) {
                mDatas.add(bloodPressure);
                aver_dbp += bloodPressure.getDbp();
                aver_sbp += bloodPressure.getSbp();
                aver_pul += bloodPressure.getPulseRate();
                getMaxORMin(bloodPressure);
                int condition = JudgeConditionProcessor
                        .judgeCondition(bloodPressure);
                switch (condition) {
                    case 0:
                        lowTimes++;
                        break;
                    case 1:
                        normalTimes++;
                        break;
                    case 2:
                        highTimes++;
                        break;
                    case 3:
                        muchhighTimes++;
                        break;
                }
            }
        }
        if (mDatas.size() != 0) {
            aver_dbp /= mDatas.size();
            aver_sbp /= mDatas.size();
            aver_pul /= mDatas.size();
        }

        // Collected from the database copy rather than datas; showLastData shows the first of
        // these.
        for (BloodPressure bloodPressure : allBloodPressureDatas) {
            if (range == bloodPressure.getDayRangeByTime()) {
                lastDatas.add(bloodPressure);
            }
        }
        // Decides visibility again from the range's own records.
        showEmptyView(lastDatas);
    }

    private TextView tvTotalHint;
    private TextView tvLastWeek, tvLast;

    private void showDatas(ArrayList<BloodPressure> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        //排序
        Collections.sort(mDatas, new PressureComparator());

        //按时间长度分类
        filterDataByRange(getArguments().getInt("index") - 1, list);

        // Total count first, then only the nonzero categories; 3 records with 2 normal and 1 high
        // give 本周共进行3次血压测量, a line break, then 其中:正常2次 偏高1次.
        StringBuffer sb = new StringBuffer("本周共进行" + mDatas.size() + "次血压测量\n");
        if (!mDatas.isEmpty()) {
            sb.append("其中:");
        }
        if (normalTimes > 0) {
            sb.append("正常" + normalTimes + "次 ");
        }
        if (highTimes > 0) {
            sb.append("偏高" + highTimes + "次 ");
        }
        if (lowTimes > 0) {
            sb.append("偏低" + lowTimes + "次 ");
        }
        if (muchhighTimes > 0) {
            sb.append("过高" + muchhighTimes + "次 ");
        }
        tvTotalHint.setText(sb.toString());
        // Each line pairs systolic/diastolic with pulse for the same statistic, but the three
        // maxima may come from different records.
        tvMaxValue.setText(max_sbp + "/" + max_dbp + " mmHg\n" + "心率"
                + max_pul);
        tvMinValue.setText(min_sbp + "/" + min_dbp + " mmHg\n" + "心率"
                + min_pul);
        tvAverValue.setText(aver_sbp + "/" + aver_dbp + " mmHg\n" + "心率"
                + aver_pul);
        //按天数分类
        caculateEachDayAverage();
        initChart();
    }

    /**
     * 计算每天的收缩压 舒张压，心率平均值
     */
    private void caculateEachDayAverage() {
        // Keys are yyyyMMdd in the default time zone, so readings are split by local calendar day.
        HashMap<String, ArrayList<BloodPressure>> map = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        for (BloodPressure b : mDatas) {
            String time = sdf.format(new Date(b.getMeasureDatetime()));
            ArrayList<BloodPressure> datas = map.get(time);
            if (datas == null) {
                datas = new ArrayList<>();
                map.put(time, datas);
            }
            datas.add(b);
        }

        //计算每天的平均值，存到mDatas
        mDatas.clear();
        for (String key : map.keySet()) {
            ArrayList<BloodPressure> bps = map.get(key);
            int sbpSum = 0, dbpSum = 0, pulseSum = 0;
            for (BloodPressure bp : bps) {
                dbpSum += bp.getDbp();
                sbpSum += bp.getSbp();
                pulseSum += bp.getPulseRate();
            }
            BloodPressure data = new BloodPressure();
            // Integer means per day: two readings with systolic 120 and 131 give 125.
            data.setDbp(dbpSum / bps.size());
            data.setSbp(sbpSum / bps.size());
            data.setPulseRate(pulseSum / bps.size());
            // The day's point takes the time of its first record in mDatas order, used only for
            // sorting and the MM-dd label.
            data.setMeasureDatetime(bps.get(0).getMeasureDatetime());
            mDatas.add(data);
        }

        // HashMap iteration order is arbitrary, so sorting restores chronological order for the
        // chart.
        Collections.sort(mDatas, new PressureComparator());
    }

    /**
     * Turns mDatas into two parallel rows, systolic in row 0 and diastolic in row 1, plus one
     * MM-dd label per day.
     */
    private void initChart() {
        double[][] values = new double[2][mDatas.size()];
        String[] xValues = new String[mDatas.size()];
        for (int i = 0; i < mDatas.size(); i++) {
            BloodPressure bloodPressure = mDatas.get(i);
            values[0][i] = bloodPressure.getSbp();
            values[1][i] = bloodPressure.getDbp();
            long time = bloodPressure.getMeasureDatetime();
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            xValues[i] = sdf.format(new Date(time));
        }

        setChart(myChart, values, xValues);
    }

    /**
     * Expects exactly two rows in yValus, matching the two datasets built below.
     */
    private void setChart(LineChart lineChart, double[][] yValus,
                          String[] xValues) {
        // Labels alternate blank and date with a trailing blank, so n days give 2n+1 labels; for 3
        // days: blank, d0, blank, d1, blank, d2, blank.
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < xValues.length; i++) {
            xVals.add("");
            xVals.add(xValues[i]);
        }
        xVals.add("");
        ArrayList<ArrayList<Entry>> yVals = new ArrayList<ArrayList<Entry>>();
        for (int i = 0; i < yValus.length; i++) {
            ArrayList<Entry> val = new ArrayList<Entry>();
            for (int j = 0; j < yValus[i].length; j++) {
                // Point j sits at x index 2j+1, the date label for day j, leaving blank slots
                // between points and at both ends.
                val.add(new Entry((float) yValus[i][j], j * 2 + 1));
            }
            yVals.add(val);
        }

        ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();
        LineDataSet lineDataSet = new LineDataSet(yVals.get(0), "收缩压");
        sets.add(lineDataSet);
        LineDataSet lineDataSet1 = new LineDataSet(yVals.get(1), "舒张压");
        sets.add(lineDataSet1);

        // Colors are indexed by dataset position, and the goal lines reuse colors 0 and 1 so each
        // target matches its series.
        int colors[] = {Color.parseColor("#FF9900"), Color.parseColor("#39B7CE"), Color.parseColor("#D4851F")};

        for (int i = 0; i < sets.size(); i++) {
            ((LineDataSet) sets.get(i)).setColor(colors[i]);
            ((LineDataSet) sets.get(i)).setDrawCircleHole(true);
            ((LineDataSet) sets.get(i)).setCircleColor(Color.WHITE);
            ((LineDataSet) sets.get(i)).setCircleSize(3.5f);
            sets.get(i).setDrawValues(true);
            sets.get(i).setValueTextSize(8f);
            ((LineDataSet) sets.get(i)).setLineWidth(2f);
            sets.get(i).setValueTextColor(Color.BLACK);
        }
        // This LineData constructor takes x labels as strings, so x positions are label indexes.
        LineData data = new LineData(xVals, sets);
        lineChart.setData(data);
        final XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setLabelsToSkip(0);
        xAxis.setTextSize(12f);

        lineChart.getAxisRight().setEnabled(false);
        YAxis yAxis = lineChart.getAxisLeft();
        // A fixed range of 30 to 210 with 7 forced labels gives a step of 30: 30, 60, up to 210.
        yAxis.setStartAtZero(false);
        yAxis.setDrawGridLines(true);
        yAxis.setAxisMinValue(30);
        yAxis.setAxisMaxValue(210);
        yAxis.setGridColor(Color.WHITE);
        yAxis.setDrawAxisLine(false);
        yAxis.setTextSize(12f);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setLabelCount(7, true);
        yAxis.setValueFormatter(new MyYAxisValueFormatter());

        // Cleared first so repeated showDatas calls don't stack goal lines.
        yAxis.removeAllLimitLines();
        // Goal lines are drawn only for positive targets; with no goal for the period none appear.
        if (goalBean != null) {
            if (goalBean.desSBP > 0) {
                LimitLine line4future = new LimitLine(goalBean.desSBP, "目标收缩压");
                line4future.setLineColor(colors[0]);
                line4future.setLineWidth(0.5f);
                line4future.setTextColor(colors[0]);
                line4future.setTextSize(8f);
                line4future.enableDashedLine(1f, 1f, 1f);
                yAxis.addLimitLine(line4future);
            }
            if (goalBean.desDBP > 0) {
                LimitLine line4future = new LimitLine(goalBean.desDBP, "目标舒张压");
                line4future.setLineColor(colors[1]);
                line4future.setLineWidth(0.5f);
                line4future.setTextColor(colors[1]);
                line4future.setTextSize(8f);
                line4future.enableDashedLine(1f, 1f, 1f);
                yAxis.addLimitLine(line4future);
            }
        }
        lineChart.setDescription("");
        lineChart.setScaleEnabled(false);
        lineChart.getLegend().setFormSize(12f);
        lineChart.animateXY(2000, 2000, Easing.EasingOption.Linear,
                Easing.EasingOption.Linear);
        lineChart.notifyDataSetChanged();
        lineChart.setDragEnabled(true);
        lineChart.setScaleXEnabled(true);
        lineChart.setGridBackgroundColor(Color.TRANSPARENT);
        Logger.e("values[0].length " + yValus[0].length);
        int scaleX = yValus[0].length > 7 ? yValus[0].length / 7 : 1;
        Logger.e("scaleX " + scaleX);
        // With more than 7 days the minimum x scale is days/7, so about 7 days fit the width; 14
        // days give scale 2. At 7 or fewer the whole range shows.
        lineChart.setScaleMinima((yValus[0].length <= 7 ? 1 : (float) yValus[0].length / 7), 1);
        // Zooming around x=10000, past the last label, pushes the viewport to the right end so the
        // newest days show first.
        lineChart.zoom((yValus[0].length <= 7 ? 1 : (float) yValus[0].length / 7), 1, 10000, 0);    // 右边对齐
    }

    @Override
    public void onClick(View v) {
        // Analysis and scheme pages are gated by the host's jumpLogin: when it returns true
        // nothing opens here. Recording and measuring both open BPStep1Activity without that
        // check.
        switch (v.getId()) {
            case R.id.layout_data:
                if (((BloodPressureActivity) getActivity()).jumpLogin()) {
                    return;
                }
                startActivity(new Intent(getActivity(),
                        BPDataAnalysisActivity.class));
                break;

            case R.id.layout_fat:
                if (((BloodPressureActivity) getActivity()).jumpLogin()) {
                    return;
                }
                startActivity(new Intent(getActivity(),
                        LowingLPSchemeActivity.class));
                break;
            case R.id.layout_record:
                startActivity(new Intent(getActivity(), BPStep1Activity.class));
                break;
            case R.id.btnMeasure1:
                startActivity(new Intent(getActivity(), BPStep1Activity.class));
                break;

        }
    }

    @Override
    public void initRQs() {

    }

    /**
     * Orders ascending by measure time; comparing with < and == avoids narrowing a long difference
     * to an int result.
     */
    public static class PressureComparator implements
            Comparator<BloodPressure> {

        @Override
        public int compare(BloodPressure data1, BloodPressure data2) {
            if (data1.getMeasureDatetime() < data2
                    .getMeasureDatetime()) {
                return -1;
            }
            if (data1.getMeasureDatetime() == data2.getMeasureDatetime()) {
                return 0;
            }

            return 1;
        }

    }

    /**
     * All callbacks are empty, so attaching it reacts to no page change.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

    }
}
