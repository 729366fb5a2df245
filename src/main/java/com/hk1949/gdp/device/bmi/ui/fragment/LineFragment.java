/*
 * Loads every stored measurement for the current person, averages each metric per calendar day,
 * and draws one metric at a time as a line chart. A horizontal strip of seven metric tiles picks
 * the metric; clicking a tile moves the highlight and redraws. onActivityCreated relies on
 * initViews having already created the chart, the list view and the adapter. The adapter shares
 * the types list, which is filled in place. A tile's position selects both the value read in
 * updateChart and the axis setup in setChart.
 */
package com.hk1949.gdp.device.bmi.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.HorizontalListViewAdapter;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.BodyFatTypeBean;
import com.hk1949.gdp.common.MyYAxisValueFormatter;
import com.hk1949.gdp.device.bmi.business.process.WeightGoal;
import com.hk1949.gdp.device.bmi.data.db.BmiDBManager;
import com.hk1949.gdp.device.bmi.data.model.BMI;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Draws the chart for one metric. The data is rebuilt once when the activity is created and only
 * re-read from mDatas on each tile click.
 */
public class LineFragment extends BaseFragment implements View.OnClickListener {

    LineChart lineChart;
    HorizontalListView horizon_listview;

    /**
     * The adapter holds this same list instance, so clearing and refilling it here changes what
     * the strip shows. Its order must match the switch cases in updateChart and setChart.
     */
    ArrayList<BodyFatTypeBean> types = new ArrayList<>();
    HorizontalListViewAdapter mHorizontalAdapter;
    /**
     * Raw records from the database, before any per-day averaging.
     */
    ArrayList<BMI> beans;

    BmiDBManager mBodyFatDBManager;

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.fragment_line));

        lineChart = (LineChart) findViewById(R.id.linechart);
        horizon_listview = (HorizontalListView) findViewById(R.id.horizon_listview);
        mHorizontalAdapter = new HorizontalListViewAdapter(getActivity(), types);
        // Starting at index 0 matches the first updateChart(0) call, so the highlighted tile and
        // the drawn metric agree.
        mHorizontalAdapter.setSelectIndex(0);
    }

    @Override
    public void initRQs() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBodyFatDBManager = BmiDBManager.getInstance(getActivity());
        // Reads every record for this person id. Nothing is re-queried later, so records added
        // afterwards appear only when the fragment is recreated.
        beans = mBodyFatDBManager.queryAll(mUserManager.getPersonId());
        initListview();
        // Runs after the adapter is attached, which works because the adapter references the types
        // list rather than a copy.
        initTypeData();
        filterData(beans);
        // The first draw shows position 0, weight.
        updateChart(0);
    }

    private void initTypeData() {
        types.clear();
        // Three parallel arrays read at the same index: normal icon, selected icon and label. The
        // loop length comes from IMG_ID, so the other two arrays need at least as many entries.
        // The order is weight, body fat, body water, muscle, basal metabolism, bone and BMI,
        // matching cases 0 to 6.
        int[] IMG_ID = {R.drawable.tizhong, R.drawable.rentizhifang, R.drawable.shuifen, R.drawable.rentijirou,
                R.drawable.jichudaixie, R.drawable.guge, R.drawable.bmi};
        int[] IMG_ID2 = {R.drawable.tizhong2, R.drawable.rentizhifang2, R.drawable.shuifen2, R.drawable.rentijirou2,
                R.drawable.jichudaixie2, R.drawable.guge2, R.drawable.bmi2};
        String[] ITEM_NAME = {"体重", "人体脂肪", "人体水分", "人体肌肉", "基础代谢", "人体骨骼", "BMI"};
        for (int i = 0; i < IMG_ID.length; i++) {
            BodyFatTypeBean bean = new BodyFatTypeBean();
            bean.drawableResId = IMG_ID[i];
            bean.selectDrawableResId = IMG_ID2[i];
            bean.ivName = ITEM_NAME[i];
            types.add(bean);
        }
    }

    private void initListview() {
        horizon_listview.setAdapter(mHorizontalAdapter);
        horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored before notifyDataSetChanged so the redrawn tiles show
                // the new highlight.
                mHorizontalAdapter.setSelectIndex(position);
                updateChart(position);
                mHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds one averaged record per day, sorted by time, and is read by updateChart on every
     * redraw.
     */
    ArrayList<BMI> mDatas = new ArrayList<>();
    SimpleDateFormat sdfData = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats the day labels shown under the x axis, for example 03.15.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("MM.dd");

    /**
     * Copies the records, then replaces them with daily averages. For an empty list, mDatas stays
     * empty and the chart receives zero-length arrays.
     */
    private void filterData(ArrayList<BMI> list) {
        mDatas.clear();
        for (BMI body : list) {
            mDatas.add(body);
        }
        caculateEachDayAverage();
    }

    private void caculateEachDayAverage() {
        HashMap<String, ArrayList<BMI>> datas = new HashMap<String, ArrayList<BMI>>();
        // The year-month-day key groups readings by local calendar day, so readings at 08:00 and
        // 22:00 on the same date share one key.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        for (BMI bodyFat : mDatas) {
            String date = sdf.format(new Date(bodyFat.getMeasureDatetime()));
            ArrayList<BMI> bodyFats = datas.get(date);
            if (bodyFats == null) {
                bodyFats = new ArrayList<>();
                datas.put(date, bodyFats);
            }
            bodyFats.add(bodyFat);
        }
        // 清除原始数据，计算平均值
        mDatas.clear();
        // Each group holds at least one record, so dividing by its size never divides by zero. For
        // example, weights of 70 and 72 on one day average to 71.
        Set<String> dates = datas.keySet();
        for (String key : dates) {
            ArrayList<BMI> bodyFats = datas.get(key);
            double weight = 0, fatPrecentage = 0, muscleWeight = 0, moisturePrecentage = 0, basicMetabolism = 0, skeletonWeight = 0, bmi = 0;
            for (BMI bodyFat : bodyFats) {
                weight += bodyFat.getWeight();
                fatPrecentage += bodyFat.getFatPrecentage();
                moisturePrecentage += bodyFat.getMoisturePrecentage();
                muscleWeight += bodyFat.getMuscleWeight();
                basicMetabolism += bodyFat.getBasicMetabolism();
                skeletonWeight += bodyFat.getSkeletonWeight();
                bmi += bodyFat.getBmi();
            }
            BMI newBody = new BMI();
            newBody.setWeight(weight / bodyFats.size());
            newBody.setFatPrecentage(fatPrecentage / bodyFats.size());
            newBody.setBasicMetabolism(basicMetabolism / bodyFats.size());
            newBody.setBmi(bmi / bodyFats.size());
            newBody.setMoisturePrecentage(moisturePrecentage / bodyFats.size());
            newBody.setMuscleWeight(muscleWeight / bodyFats.size());
            newBody.setSkeletonWeight(skeletonWeight / bodyFats.size());
            // The averaged record takes the timestamp of the first reading in that day's list. It
            // is used only for the day label and for sorting.
            newBody.setMeasureDatetime(bodyFats.get(0).getMeasureDatetime());
            mDatas.add(newBody);
        }
        // HashMap iteration order is unspecified, so sorting is what puts the days in time order
        // along the x axis.
        Collections.sort(mDatas, new BodyFatComparator());
    }

    /**
     * Sorts ascending by measurement time. Each averaged record comes from a different day, so two
     * records here never share a timestamp.
     */
    public class BodyFatComparator implements Comparator<BMI> {

        @Override
        public int compare(BMI lhs, BMI rhs) {
            if (lhs.getMeasureDatetime() > rhs.getMeasureDatetime()) {
                return 1;
            }
            return -1;
        }
    }

    private void updateChart(int position) {
        lineChart.setNoDataText("");
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.moveViewToX(999);// 显示最后一天的数据
        // nums, dates and mDatas are parallel by index; index i is the i-th day in time order.
        double[] nums = new double[mDatas.size()];
        String[] dates = new String[mDatas.size()];
        HashMap<Integer, ArrayList<Double>> comparativeNumsMap = new HashMap<>();
        for (int i = 0; i < mDatas.size(); i++) {
            BMI body = mDatas.get(i);
            double param = 0;
            // Positions outside 0 to 6 leave param at 0.
            switch (position) {
                case 0:
                    param = body.getWeight();
                    break;
                case 1:
                    param = body.getFatPrecentage();
                    break;
                case 2:
                    param = body.getMoisturePrecentage();
                    break;
                case 3:
                    param = body.getMuscleWeight();
                    break;
                case 4:
                    param = body.getBasicMetabolism();
                    break;
                case 5:
                    param = body.getSkeletonWeight();
                    break;
                case 6:
                    param = body.getBmi();
                    break;
            }
            nums[i] = param;
            long millis = body.getMeasureDatetime();
            String date = sdf2.format(new Date(millis));
            dates[i] = date;
        }
        setChart(lineChart, nums, dates,position);
    }

    /**
     * Each day gets two x slots, a blank label followed by its date, plus one trailing blank. For
     * n days that makes 2n+1 labels, with values placed at odd x indexes. For example, days 03.01
     * and 03.02 give labels "", 03.01, "", 03.02, "" and entries at x 1 and 3.
     */
    private void setChart(LineChart lineChart, double[] values, String[] xAxisValues,int pos) {
        int[] mColors = new int[]{Color.argb(255, 11, 209, 80),
                Color.argb(255, 249, 153, 38),
                Color.argb(255, 75, 189, 210),
                Color.argb(205, 30, 250, 30),
                Color.argb(205, 250, 30, 30),
                Color.argb(255, 30, 30, 30),
                Color.argb(255, 244, 170, 103),
                Color.argb(255, 180, 180, 180),};
        // x轴数据
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < xAxisValues.length; i++) {
            labels.add("");
            labels.add(xAxisValues[i]);
        }
        labels.add("");
        // y轴数据
        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < values.length; i++) {
            entries.add(new Entry((float) values[i], i * 2 + 1));
        }
        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setDrawCircleHole(false);
        dataSet.setCircleSize(0f);
        dataSet.setDrawValues(true);
        dataSet.setLineWidth(3f);
        dataSet.setValueTextSize(12f);
        // This tag label is replaced by the metric name in the switch below for positions 0 to 7.
        dataSet.setLabel(getTag());
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        LineData lineData = new LineData(labels, dataSet);
        lineChart.setData(lineData);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setLabelsToSkip(0);
        xAxis.setTextSize(10f);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setGridColor(Color.WHITE);

        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setEnabled(false);

        YAxis axisLeft = lineChart.getAxisLeft();
        // Limit lines persist on the axis between redraws, so they are cleared first; otherwise
        // the weight target line would remain after switching to another metric.
        axisLeft.removeAllLimitLines(); // reset all limit lines
        float WeightTarget = WeightGoal.getGoal();
        // The goal line is drawn only on the weight chart and only when a positive goal has been
        // set.
        if (pos == 0 && WeightTarget>0) {
            Logger.e("pos = " + pos);
            LimitLine ll1 = new LimitLine(WeightTarget, "目标体重" + WeightTarget);
            ll1.setLineColor(Color.parseColor("#37AD81"));
            ll1.setLineWidth(1f);
            ll1.setTextColor(Color.parseColor("#37AD81"));
            ll1.setTextSize(12f);
            ll1.enableDashedLine(1f, 1f, 1f);
            axisLeft.addLimitLine(ll1);
        }
        axisLeft.setStartAtZero(false);
        axisLeft.setDrawGridLines(true);

        switch (pos) {
            case 0:
                dataSet.setLabel("体重");
                axisLeft.setAxisMinValue(0f);
                axisLeft.setAxisMaxValue(150f);
                break;
            case 1:
                dataSet.setLabel("人体脂肪");
                axisLeft.setAxisMinValue(0f);
                axisLeft.setAxisMaxValue(100f);
                break;
            case 2:
                dataSet.setLabel("人体水分");
                axisLeft.setAxisMinValue(0f);
                axisLeft.setAxisMaxValue(100f);
                break;
            case 3:
                dataSet.setLabel("人体肌肉");
                axisLeft.setAxisMinValue(0f);
                axisLeft.setAxisMaxValue(100f);
                break;
            case 4:
                dataSet.setLabel("基础代谢");
                if (values != null && values.length > 0) {
                    // The cast applies to values[0] before the integer division, so the first
                    // day's value is rounded down to a multiple of 300. For example, 1450.7
                    // becomes 1450, then 4, then 1200, giving an axis from 300 to 1800.
                    int metab = (int) values[0] / 300 * 300;
                    axisLeft.setAxisMinValue(metab - 900);
                    axisLeft.setAxisMaxValue(metab + 600);
                } else {
                    axisLeft.setAxisMinValue(0f);
                    axisLeft.setAxisMaxValue(1500f);
                }
                break;
            case 5:
                dataSet.setLabel("人体骨骼");
                axisLeft.setAxisMinValue(0f);
                axisLeft.setAxisMaxValue(100f);
                break;
            case 6:
                dataSet.setLabel("BMI");
                axisLeft.setAxisMinValue(0f);
                axisLeft.setAxisMaxValue(60f);
                break;
            case 7:
                dataSet.setLabel("体内年龄");
                axisLeft.setAxisMinValue(0f);
                axisLeft.setAxisMaxValue(100f);
                break;
        }
        axisLeft.setTextSize(12f);
        axisLeft.setTextColor(Color.WHITE);
        // Forces exactly six evenly spaced labels between the fixed minimum and maximum set above.
        axisLeft.setLabelCount(6, true);
        axisLeft.setGridColor(Color.WHITE);
        axisLeft.setValueFormatter(new MyYAxisValueFormatter());

        // With more than seven days, the minimum zoom is n/7 horizontally, so about seven days fit
        // on screen. For example, 14 days gives a factor of 2 over 29 label slots, showing about
        // 14 slots, or seven days.
        lineChart.setScaleMinima(values.length > 7 ? values.length / 7f : 1f, 1f);
        lineChart.setGridBackgroundColor(Color.TRANSPARENT);
        lineChart.setDescription("");
        // This comes after the scale minimum and after the earlier setScaleEnabled(true), so the
        // final state allows dragging but not pinch zoom.
        lineChart.setScaleEnabled(false);// 禁止缩放
        Legend legend = lineChart.getLegend();
        legend.setFormSize(12f);
        lineChart.animateXY(2000, 2000);
        // Called after the data and axes have been replaced so the chart recomputes its ranges
        // before drawing.
        lineChart.notifyDataSetChanged();// 刷新数据
    }
}
