/*
 * Shows a blood-sugar summary page for one measurement condition, chosen by the "index" argument
 * minus one, where -1 means every condition. When the activity is created it caches all of the
 * current person's readings from the local database, then draws the chart and the latest-reading
 * panel from data held by the host BloodSugarActivity; the fragment must be hosted there, since
 * every path casts getActivity() to it. The path showDatas, filterDataByRange, updateAver,
 * caculateEachDayAverage, updateChart, setLineChart builds the weekly line chart, while
 * showLastData fills the latest-reading panel. EventBus events rerun these steps; the fragment
 * registers in onCreate and unregisters in onDestroy.
 */
package com.hk1949.gdp.device.bloodsugar.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.common.MyYAxisValueFormatter;
import com.hk1949.gdp.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.gdp.device.bloodsugar.data.model.BSGoal;
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BSDataChartsActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BloodSugarActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.LowingBSchemeActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.PrepareConnectBSDeviceActivity;
import com.hk1949.gdp.event.RefreshBS;
import com.hk1949.gdp.event.ShowLastBS;
import com.hk1949.gdp.event.ShowRecentWeekBSDatas;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BSFirstPageFragment extends BaseFragment implements View.OnClickListener {

    private View layEmpty, layoutInfo;
    private TextView tv_aver, tv_condition;
    PieChart pieChart;
    LineChart lineChart;
    /**
     * These counters are only reset, in filterDataByRange.
     */
    int highTimes, lowTimes, normalTimes, muchhighTimes;
    /**
     * Holds the readings that match the page's condition after filterDataByRange, then one
     * averaged entry per day after caculateEachDayAverage; updateChart reads it in that second
     * form.
     */
    ArrayList<BloodSugar> mIndexDatas = new ArrayList<BloodSugar>();
    float sugar_aver_value = 0;
    /**
     * avgBG is the mean glucose of mIndexDatas, set by filterDataByRange; it stays 0 when nothing
     * matches.
     */
    float avgBG, minBG, maxBG;
    private TextView tv_bs_value;
    private TextView tv_value;
    private ImageView iv_des;
    private TextView tvFat;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Formats the chart's X labels as month.day.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("MM.dd");
    /**
     * Rounds to one decimal, e.g. 5.67 becomes "5.7"; df2 keeps two.
     */
    DecimalFormat df = new DecimalFormat(".0");
    DecimalFormat df2 = new DecimalFormat(".00");
    private ImageView ivIcon;
    private TextView tvDate;
    private TextView tvWeekTime;
    /**
     * Local database cache for the current person; showLastData sorts it ascending by measure
     * time, and filterDataByRange reads it to build lastDatas.
     */
    private List<BloodSugar> allBloodSugarDatas = new ArrayList<BloodSugar>();
    /**
     * Database readings whose condition matches this page, in the cache's order, so after sorting
     * the last element is the newest.
     */
    private List<BloodSugar> lastDatas = new ArrayList<BloodSugar>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cache is reloaded before either show call because filterDataByRange and
        // showEmptyView read it.
        super.onActivityCreated(savedInstanceState);
        allBloodSugarDatas.clear();
        allBloodSugarDatas.addAll(BSDBManager.getInstance(getActivity()).queryAll(mUserManager.getPersonId()));
        // showLastData runs second and refilters mIndexDatas from the cache, after the chart has
        // already been drawn from the activity's data.
        showDatas(((BloodSugarActivity) getActivity()).getAllData());
        showLastData(((BloodSugarActivity) getActivity()).getLastBS());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLastBS(ShowLastBS showLastBS) {
        showLastData(((BloodSugarActivity) getActivity()).getLastBS());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRecentWeekBSDatas(ShowRecentWeekBSDatas datas) {
        showDatas(((BloodSugarActivity) getActivity()).getAllData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBSDatas(RefreshBS bs) {
        // Only refreshes the cache; nothing is redrawn until a ShowLastBS or ShowRecentWeekBSDatas
        // event arrives.
        allBloodSugarDatas.clear();
        allBloodSugarDatas.addAll(BSDBManager.getInstance(getActivity()).queryAll(mUserManager.getPersonId()));

    }

    /**
     * 根据测量时间点区分测量数据
     *
     * @param all
     */
    private void showDatas(ArrayList<BloodSugar> all) {
        if (all == null || all.isEmpty()) {
            // With no data the earlier chart and average stay on screen unchanged.
            return;
        }
        if (all != null && !all.isEmpty()) {
            Logger.e("gjj1", " index 1:" + (getArguments().getInt("index") - 1));
            // The argument is shifted by one, so index 0 selects all conditions (-1) and index n
            // selects condition n-1.
            filterDataByRange(getArguments().getInt("index") - 1, all);

            // Must follow filtering, because updateAver reads avgBG and the day averaging consumes
            // mIndexDatas before updateChart sorts and plots it.
            updateAver();
            caculateEachDayAverage();
            updateChart();
        }
    }

    private void filterDataByRange(int index, List<BloodSugar> all) {
        mIndexDatas.clear();
        lastDatas.clear();
        // Resets the shared state so that every call starts fresh; the method both fills
        // mIndexDatas and avgBG and, for a single condition, also rebuilds lastDatas.
        avgBG = 0;
        lowTimes = 0;
        highTimes = 0;
        normalTimes = 0;
        maxBG = 0;
        minBG = 0;
        muchhighTimes = 0;
        if (index == -1) {
            Logger.e("gjj2", " index 2:" + index);
            for (BloodSugar dataset : all) {
                mIndexDatas.add(dataset);
                avgBG += dataset.getBloodGlucose();
            }
            // Skipping the division when nothing matched keeps avgBG at 0 instead of the NaN that
            // 0f/0 would give.
            if (mIndexDatas.size() != 0) {
                avgBG = avgBG / mIndexDatas.size();
            }
        } else {
            Logger.e("gjj3", " index 3:" + index);
            for (BloodSugar dataset : all) {
                // Example: with readings 5.0 and 7.0 in the page's condition and 9.0 in another,
                // mIndexDatas gets two entries and avgBG becomes 12.0 / 2 = 6.0.
                if (index == dataset.getMeasureCondition()) {
                    mIndexDatas.add(dataset);
                    avgBG += dataset.getBloodGlucose();
                }
            }
            if (mIndexDatas.size() != 0) {
                avgBG = avgBG / mIndexDatas.size();
            }

            // lastDatas comes from the database cache, not from the passed list, so the empty view
            // reflects stored readings for this condition.
            for (BloodSugar dataset : allBloodSugarDatas) {
                if (index == dataset.getMeasureCondition()) {
                    lastDatas.add(dataset);
                }
            }

            // In the all-conditions branch lastDatas stays empty and this visibility toggle is not
            // reached.
            showEmptyView(lastDatas);
        }
    }

    /**
     * 判断相应的测量状态里面有没有测量数据
     *
     * @param lastBloodSugar
     */
    private void showLastData(BloodSugar lastBloodSugar) {
        // Decides visibility on the whole cache first; filterDataByRange may narrow it to this
        // condition afterwards.
        showEmptyView(allBloodSugarDatas);

        if (lastBloodSugar == null) {
            return;
        } else {
            // Ascending sort by measure time makes the last element of lastDatas the newest
            // reading in this condition.
            Collections.sort(allBloodSugarDatas, new BloodSugarComparator());
            filterDataByRange(getArguments().getInt("index") - 1, allBloodSugarDatas);

            // For the all-conditions page, or when the cache has nothing in this condition, the
            // activity's latest reading is shown instead.
            if (lastDatas.isEmpty()) {
                setBloodSugarValues(lastBloodSugar);
            } else {
                // Compares the page's condition with the newest matching reading's condition
                // before filling the panel from it.
                if (getArguments().getInt("index") - 1 == lastDatas.get(lastDatas.size() - 1).getMeasureCondition()) {
                    setBloodSugarValues(lastDatas.get(lastDatas.size() - 1));
                }

            }
        }
    }

    /**
     * 设置相应的值
     *
     * @param lastBloodSugar
     */
    private void setBloodSugarValues(BloodSugar lastBloodSugar) {
        float bloodSugarValue = lastBloodSugar.getBloodGlucose();
        Logger.e("bsValue", " bsValue value " + bloodSugarValue);

        tv_bs_value.setText(Html.fromHtml("血糖值<font color ='#6FB86F'>" + df.format(bloodSugarValue) + "mmol/L</font>"));
        tvDate.setText("最近一次(" + DateUtil.getFormatDate(lastBloodSugar.getMeasureDatetime(), "yyyy-MM-dd") + ")");
        // Derived percentage, e.g. a value of 7.0 gives (4.29 + 7.0) / 1.98 ≈ 5.70, shown as
        // "5.70%".
        final float sweetValue = (float) ((4.29 + bloodSugarValue) / 1.98);
        Logger.e("模拟糖化", " sweetValue " + sweetValue);
        tv_value.setText(Html.fromHtml("模拟糖化 <font color ='#6FB86F' size = '18dp'>" + df2.format(sweetValue) + "%</font>"));
        tv_condition.setText(lastBloodSugar.getConditionDes());

        // Condition 2 uses three bands split at 3.9 and 10; every other condition uses four bands
        // split at 3.9, 6.1 and 10. Example: 8.0 shows biao under condition 2 but biao3 otherwise.
        if (lastBloodSugar.getMeasureCondition() == 2) {
            if (bloodSugarValue < 3.9) {
                iv_des.setImageResource(R.drawable.biao2);
            } else if (bloodSugarValue < 10) {
                iv_des.setImageResource(R.drawable.biao);
            } else {
                iv_des.setImageResource(R.drawable.biao3);
            }
        } else {
            if (bloodSugarValue < 3.9) {
                iv_des.setImageResource(R.drawable.biao2);
            } else if (bloodSugarValue < 6.1) {
                iv_des.setImageResource(R.drawable.biao);
            } else if (bloodSugarValue < 10) {
                iv_des.setImageResource(R.drawable.biao3);
            } else {
                iv_des.setImageResource(R.drawable.biao4);
            }
        }
    }

    @Override
    public void initViews() {
        // The root view must be inflated first, since each findViewById below searches it.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_bs_firstpage, null);
        tv_bs_value = (TextView) findViewById(R.id.tv_bs_value);
        tv_value = (TextView) findViewById(R.id.tv_value);
        iv_des = (ImageView) findViewById(R.id.iv_des);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvWeekTime = (TextView) findViewById(R.id.tvWeekTime);
        layEmpty = findViewById(R.id.layEmpty);
        layoutInfo = findViewById(R.id.layoutInfo);

        tv_aver = (TextView) findViewById(R.id.tv_aver);
        tv_condition = (TextView) findViewById(R.id.tv_condition);
        pieChart = (PieChart) findViewById(R.id.bloodSugerMonitorChart1);
        lineChart = (LineChart) findViewById(R.id.bloodSugerMonitorChart2);
        tvFat = (TextView) findViewById(R.id.tv_fat);
        tvFat.setText("降糖方案");
        lineChart.setNoDataText("最近一周您没有血糖数据");
        ivIcon.setImageResource(R.drawable.p_bs_plan);

        findViewById(R.id.layout_record).setOnClickListener(this);
        findViewById(R.id.layout_data).setOnClickListener(this);
        findViewById(R.id.layout_fat).setOnClickListener(this);

        // This local formatter shadows the field of the same name and keeps only the date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar calendar = Calendar.getInstance();
        String endDate = sdf.format(calendar.getTime());
        // Going back one week and then forward one day gives a seven-day span that includes today,
        // e.g. the 4th through the 10th.
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String startDate = sdf.format(calendar.getTime());

        tvWeekTime.setText("最近一周(" + startDate + "~" + endDate + ")");
    }

    /*----------------算法历史血糖数据  每天取平均值-------*/
    private void caculateEachDayAverage() {
        // Groups the filtered readings by calendar day, keyed as yyyyMMdd, then replaces
        // mIndexDatas with one averaged reading per day.
        HashMap<String, ArrayList<BloodSugar>> datas = new HashMap<String, ArrayList<BloodSugar>>();
        String key = ""; // yyyyMMdd是key
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

        for (BloodSugar d: mIndexDatas) {
            key = df.format(d.getMeasureDatetime());
            ArrayList<BloodSugar> temp = datas.get(key);
            if (temp == null) {
                temp = new ArrayList<BloodSugar>();
                datas.put(key, temp);
            }
            temp.add(d);
        }
        // 将mIndexDatas清空
        mIndexDatas.clear();
        // HashMap iteration order is unspecified, so the day averages come out unordered;
        // updateChart sorts them by time afterwards.
        Iterator<String> iterator = datas.keySet().iterator();

        while (iterator.hasNext()) {
            key = iterator.next();
            ArrayList<BloodSugar> temp1 = datas.get(key);
            float totalBG = 0;
            for (BloodSugar tt : temp1) {
                totalBG += tt.getBloodGlucose();
            }
            BloodSugar averBean = new BloodSugar();
            // Example: readings 6.0 and 8.0 on one day become one entry of 7.0; only glucose and
            // time are set on it.
            averBean.setBloodGlucose(totalBG / temp1.size());
            Logger.e("totalBG", "totalBG" + totalBG + " averBean " + averBean.getBloodGlucose());
            // The day's time comes from its first reading in mIndexDatas order, so the X label
            // shows that day.
            averBean.setMeasureDatetime(temp1.get(0).getMeasureDatetime());
            mIndexDatas.add(averBean);
        }

    }

    /**
     * 根据是不是有数据来显示相应的视图
     *
     * @param list
     */
    public void showEmptyView(List<BloodSugar> list) {

        // Shows the data layout only when the list has readings and the activity also holds a
        // latest reading; a null list counts as empty.
        if (list != null && !list.isEmpty() && ((BloodSugarActivity) getActivity()).getLastBS() != null) {
            layEmpty.setVisibility(View.GONE);
            layoutInfo.setVisibility(View.VISIBLE);
        } else {
            layEmpty.setVisibility(View.VISIBLE);
            layoutInfo.setVisibility(View.GONE);
        }
    }

    /**
     * 以下是设置折线图
     */
    private void setLineChart(LineChart mLineChart, double[] y_Values, String[] x_Values) {

        // 创建线颜色数组
        int[] lineColor = new int[10];
        lineColor[0] = Color.parseColor("#FF9900");
        lineColor[1] = Color.WHITE;
        // Despite its name this returns the X-axis label strings; the color argument is not used
        // by getColors.
        ArrayList<String> xAxisColor = getColors(x_Values, Color.WHITE);
        // 创建一折线数据，那个对象封装线段上一个一个点对象数据，X轴数据 ，线对象的名字
        ArrayList<Entry> yValues1 = getyValues(y_Values);
        LineDataSet lineDataSet1 = new LineDataSet(yValues1, "血糖(mmol/L)");
        lineDataSet1.setColor(lineColor[0]);
        lineDataSet1.setCircleColor(lineColor[1]);
        lineDataSet1.setDrawCircleHole(true);
        lineDataSet1.setCircleSize(3.5f);
        lineDataSet1.setDrawValues(true);
        lineDataSet1.setValueTextSize(8f);
        lineDataSet1.setLineWidth(2);

        // 创建一个折线数据对象
        LineData data = new LineData(xAxisColor, lineDataSet1);
        // 设置数据
        mLineChart.setData(data);
        // 设置X轴
        XAxis xAxis = mLineChart.getXAxis();
        // 是否绘制X轴上的网格线（背后的竖线）
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12f);
        // 设置X轴标签间距
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setLabelsToSkip(0);
        // 设置X轴上的数据位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // 右边Y轴不可见
        YAxis rightYAxis = mLineChart.getAxisRight();
        rightYAxis.setEnabled(false);
        // 获取左边的轴线
        YAxis leftYAxis = mLineChart.getAxisLeft();
        // 获取目标血糖数值
        float goal = BSGoal.getGoal(getArguments().getInt("index") - 1);
        if (goal > 0) {
            // The goal line is drawn only for a positive goal for this page's condition.
            LimitLine limitLine = new LimitLine(goal, "目标血糖");
            limitLine.setLineColor(lineColor[0]);
            limitLine.setLineWidth(1f);
            limitLine.setTextColor(lineColor[0]);
            limitLine.setTextSize(8f);
            limitLine.enableDashedLine(1f, 1f, 1f);
            leftYAxis.addLimitLine(limitLine);
        }
        leftYAxis.setStartAtZero(false);
        // The Y range is fixed at 0 to 20, and seven forced labels split it into equal steps of
        // about 3.33.
        leftYAxis.setAxisMaxValue(20);
        leftYAxis.setAxisMinValue(0);
        // 然后绘制整个Y轴线
        leftYAxis.setDrawAxisLine(true);
        leftYAxis.setDrawGridLines(true);
        leftYAxis.setGridColor(Color.WHITE);
        leftYAxis.setGridLineWidth(1f);
        leftYAxis.setLabelCount(7, true);
        leftYAxis.setTextSize(12f);
        leftYAxis.setTextColor(Color.WHITE);
        leftYAxis.setDrawGridLines(true);
        leftYAxis.setValueFormatter(new MyYAxisValueFormatter());
        mLineChart.setDescription("");
        mLineChart.getLegend().setFormSize(12);
        mLineChart.setScaleEnabled(false);// 设置整个X ， Y轴不能缩放
        mLineChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
        mLineChart.setGridBackgroundColor(Color.TRANSPARENT);
        // The chart is told about the new data before the zoom below is applied.
        mLineChart.notifyDataSetChanged();
        // With more than seven points both the minimum scale and the zoom are n / 7, e.g. 14
        // points gives 2, so about seven points fit on screen and dragging scrolls the rest.
        mLineChart.setScaleMinima(y_Values.length <= 7 ? 1f : y_Values.length / 7f, 1f);
        mLineChart.zoom(y_Values.length <= 7 ? 1f : y_Values.length / 7f, 1f, 1000 * 10, 0f);
    }

    /**
     * 得到Y轴上数据集
     *
     * @param y_Values
     * @return
     */
    private ArrayList<Entry> getyValues(double[] y_Values) {
        ArrayList<Entry> yValues_week = new ArrayList<Entry>();

        for (int i = 0; i < y_Values.length; i++) {
            // Each point sits at X index 2i + 1, matching the real labels getColors places between
            // blank ones.
            yValues_week.add(new Entry((float) y_Values[i], 2 * i + 1));
        }
        return yValues_week;
    }

    /**
     * 生成X轴标签，每个标签前后插入空标签
     *
     * @param x_Values
     * @param color
     * @return
     */
    private ArrayList<String> getColors(String[] x_Values, int color) {
        // Builds 2n + 1 labels with a blank before each real label and one at the end, e.g. ["a",
        // "b"] becomes ["", "a", "", "b", ""], so the real labels sit at the odd indexes 1 and 3.
        ArrayList<String> xAxisColor_week = new ArrayList<String>();
        for (int i = 0; i < x_Values.length; i++) {
            xAxisColor_week.add("");
            xAxisColor_week.add(x_Values[i]);
        }

        xAxisColor_week.add("");
        return xAxisColor_week;
    }

    protected void updateChart() {

        lineChart.setDragEnabled(true);

        lineChart.setScaleXEnabled(true);

        // Sorts by measure time ascending, so the line runs left to right in time order.
        Collections.sort(mIndexDatas, new Comparator<BloodSugar>() {
            @Override
            public int compare(BloodSugar lhs, BloodSugar rhs) {
                if (lhs.getMeasureDatetime() - rhs.getMeasureDatetime() > 0) {
                    return 1;
                }
                if (lhs.getMeasureDatetime() == rhs.getMeasureDatetime()) {
                    return 0;
                }
                return -1;
            }
        });

        // Builds parallel arrays, with lineX[i] as the month.day label for lineValue[i].
        String[] lineX = new String[mIndexDatas.size()];
        double[] lineValue = new double[mIndexDatas.size()];
        for (int i = 0; i < mIndexDatas.size(); i++) {
            final BloodSugar bloodSugar = mIndexDatas.get(i);
            final long measureDatetime = bloodSugar.getMeasureDatetime();
            lineX[i] = sdf2.format(new Date(measureDatetime));
            lineValue[i] = bloodSugar.getBloodGlucose();
        }
        setLineChart(lineChart, lineValue, lineX);

    }

    /**
     * 更新平均血糖值
     */
    private void updateAver() {
        sugar_aver_value = avgBG;
        // Shows the float as Java prints it, not rounded, e.g. 6.0 shows as "6.0" and 17 / 3 shows
        // as "5.6666665".
        tv_aver.setText("" + sugar_aver_value);
    }

    @Override
    public void initRQs() {

    }

    /**
     * The stored index is shifted down by one when read, so 0 requests the all-conditions page.
     */
    public static Fragment getInstance(int mIndex) {
        Fragment fragment = new BSFirstPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", mIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_record:
                // Opening the device-connection screen does not check for login, unlike the other
                // two entries.
                intent.setClass(getActivity(), PrepareConnectBSDeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_data:
                // jumpLogin returning true stops the click here, so the charts screen opens only
                // when it returns false.
                if (((BloodSugarActivity) getActivity()).jumpLogin()) {
                    return;
                }
                intent.setClass(getActivity(), BSDataChartsActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_fat:
                if (((BloodSugarActivity) getActivity()).jumpLogin()) {
                    return;
                }
                intent.setClass(getActivity(), LowingBSchemeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Orders readings by measure time ascending by comparing the values, with no subtraction;
     * showLastData relies on it to find the newest reading.
     */
    public static class BloodSugarComparator implements Comparator<BloodSugar> {

        @Override
        public int compare(BloodSugar lhs, BloodSugar rhs) {
            if (lhs.getMeasureDatetime() < (rhs.getMeasureDatetime())) {
                return -1;
            } else if (lhs.getMeasureDatetime() > rhs.getMeasureDatetime()) {
                return 1;
            }
            return 0;
        }
    }
}
