/*
 * Plots the heart rate series of a stored ECG record as a smooth line chart. onCreate reads the
 * record from the "data" argument, and initViews inflates the layout and calls loadData. loadData
 * fetches the per-beat rates through EcgDataProcessor and builds the chart, so the record must be
 * set before views are initialised.
 */
package com.hk1949.gdp.device.electrocardio.fragment;

import android.os.Bundle;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class HeartRateFragment extends BaseFragment {

    private LineChart heartRateVariationView;

    /**
     * Holds one heart rate value per beat; the list index becomes the x position.
     */
    private List<Integer> heartRateArray = new ArrayList<>();

    private EcgMeasureRecord mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (EcgMeasureRecord) getArguments().getSerializable("data");
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_ecg_heartrate);
        heartRateVariationView = (LineChart) findViewById(R.id.heartRateVariationView);
        loadData(mData);
    }

    /**
     * 加载数据
     */
    private void loadData(EcgMeasureRecord data) {
        heartRateArray = EcgDataProcessor.getHeartRate(data);

        initDatasOnMPAndroidChart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initRQs() {

    }

    /**
     * 初始化数据与视图在MPAndroidChart外部工具包
     */
    private void initDatasOnMPAndroidChart() {
        heartRateVariationView.setNoDataText("");
        heartRateVariationView.setNoDataTextDescription("");
        heartRateVariationView.setDescription("博次(时间)");
        // The chart is zoomed horizontally so about 60 beats fit the screen width. 150 beats give
        // 150/60.0 = 2.5, while fewer than 60, including none, give an integer 0 and a zoom of 1.
        heartRateVariationView.zoom(heartRateArray.size() / 60 == 0 ? 1
                        : heartRateArray.size() / 60.0f, 1f,
                ScreenUtil.getScreenWidth(getActivity()), 0f,
                YAxis.AxisDependency.RIGHT);

        XAxis xAxis = heartRateVariationView.getXAxis();

        // X labels are just the beat indices "0", "1" and so on. The list feeds both the axis and
        // LineData, so its length matches the entries.
        List<String> xAxisValues = new ArrayList<String>();
        for (int i = 0; i < heartRateArray.size(); i++) {
            xAxisValues.add(String.valueOf(i));
        }
        xAxis.setValues(xAxisValues);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        heartRateVariationView.getAxisRight().setEnabled(false);
        // The left axis is fixed at 0 to 300 whatever the data; the right axis is hidden.
        YAxis yAxis = heartRateVariationView.getAxisLeft();
        yAxis.setAxisMinValue(0);
        yAxis.setAxisMaxValue(300);
        ArrayList<Entry> yAxisValues = new ArrayList<Entry>();

        for (int i = 0; i < heartRateArray.size(); i++) {
            // Entry takes the value first and then the x index.
            yAxisValues.add(new Entry(heartRateArray.get(i), i));
        }

        LineDataSet lineDataSet = new LineDataSet(yAxisValues, "心率变化趋势(次/分钟)");
        lineDataSet.setDrawCircles(false);// 节点
        lineDataSet.setDrawValues(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);// 贝塞尔曲线
        lineDataSet.setLineWidth(2f);
        lineDataSet.setColor(getActivity().getResources().getColor(
                R.color.blue_3));

        LineData lineData = new LineData(xAxisValues, lineDataSet);
        heartRateVariationView.setData(lineData);
    }
}
