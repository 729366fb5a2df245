/*
 * Plots the ST height series of one ECG measurement record as a smoothed line chart on a fixed
 * -3..3 axis, with red dashed reference lines at 0.2 and -0.1. onCreate reads the record from the
 * "data" argument. initViews looks up the chart and immediately calls loadData, which asks
 * EcgDataProcessor for the series and then configures the chart. This relies on onCreate running
 * before initViews, so mData is set when it is used.
 */
package com.hk1949.gdp.device.electrocardio.fragment;

import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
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

/**
 * ST段高度变化趋势
 * 
 *
 */
public class STHeightFragment extends BaseFragment{
	
	private EcgMeasureRecord mData;
	/**
	 * Starts empty, but loadData replaces it with the list from EcgDataProcessor.getStHeight
	 * before the chart is built.
	 */
	private List<Double> stArray = new ArrayList<Double>();
	private LineChart mLineChartView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = (EcgMeasureRecord) getArguments().getSerializable("data");
	}
	
	private void loadData(EcgMeasureRecord data){
		// The returned list must be non-null, since the chart setup calls size() on it.
		stArray = EcgDataProcessor.getStHeight(data);
		initDatasOnMPAndroidChart();
	}
	
	@Override
	public void initRQs() {
		
	}
	
	@Override
	public void initViews() {
		setRootView(R.layout.fragment_ecg_stheight);
		mLineChartView = (LineChart) findViewById(R.id.mLineChartView);
		loadData(mData);
	}
	
	private void initDatasOnMPAndroidChart() {
		mLineChartView.setNoDataText("");
		mLineChartView.setNoDataTextDescription("");
		// Unlike the other charts in this package, this one sets a description text instead of
		// leaving it blank.
		mLineChartView.setDescription("测量次数");

		// For fewer than 60 values the zoom stays 1. Otherwise it is size/60, so 90 values give
		// 1.5 and about 60 points fill the width.
		mLineChartView.zoom((stArray.size() / 60 == 0 ? 1 : stArray.size() / 60f), 1,ScreenUtil.getScreenWidth(getActivity()), 0,YAxis.AxisDependency.RIGHT);

		XAxis xAxis = mLineChartView.getXAxis();
		List<String> xValues = new ArrayList<String>();
		for(int index = 0 ;index < stArray.size() ;index++){
			xValues.add(String.valueOf(index));
		}
		xAxis.setValues(xValues);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		
		mLineChartView.getAxisRight().setEnabled(false);
		
		YAxis yAxis = mLineChartView.getAxisLeft();
		// With the range fixed at -3..3, the limit lines at 0.2 and -0.1 always sit at the same
		// height.
		yAxis.setAxisMinValue(-3);
		yAxis.setAxisMaxValue(3);
		
		{//ST段高度上上限
			//警报线，用来警示超出的部分
			LimitLine llXAxis = new LimitLine(0.2f, "0.2");
			// Dash and gap are both 10 with no phase offset. The two lines differ only in value,
			// label and label position, top for the upper line and bottom for the lower.
			llXAxis.enableDashedLine(10f, 10f, 0f);
			llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
			llXAxis.setTextSize(12f);
			llXAxis.setTextColor(Color.RED);
			yAxis.addLimitLine(llXAxis);
		}
		
		{//ST段高度下上限
			//警报线，用来警示超出的部分
			LimitLine llXAxis = new LimitLine(-0.1f, "-0.1");
			llXAxis.enableDashedLine(10f, 10f, 0f);
			llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
			llXAxis.setTextSize(12f);
			llXAxis.setTextColor(Color.RED);
			yAxis.addLimitLine(llXAxis);
		}
		
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		for(int index = 0 ;index < stArray.size() ;index++){
			// Each Double is unboxed and narrowed to float for the Entry, so a null element would
			// throw NullPointerException here.
			yVals.add(new Entry((float)(double)stArray.get(index), index));
		}

		LineDataSet set = new LineDataSet(yVals, "ST变化趋势(mV)");
		set.setDrawCircles(false);
		set.setDrawValues(false);
		set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		set.setLineWidth(2);
		set.setColor(getActivity().getResources().getColor(R.color.blue_3));
        LineData data = new LineData(xValues,set);
        mLineChartView.setData(data);
	}
}
