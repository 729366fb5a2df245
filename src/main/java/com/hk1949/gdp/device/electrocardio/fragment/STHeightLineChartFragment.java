/*
 * Draws a given list of ST heights as a smoothed line chart with a fixed -3..3 axis and red dashed
 * limit lines at 0.2 and -0.1. newInstance packs the page number, page size and series into the
 * arguments. onActivityCreated unpacks them and calls init, which builds the chart that initViews
 * looked up, so initViews must already have run. formatAxisY formats values to two decimals for
 * the LineChartView.IFormatter interface.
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
import com.hk1949.gdp.device.electrocardio.widget.LineChartView;
import com.hk1949.gdp.utils.ScreenUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * ST段高度变化趋势Fragment
 * 
 *
 */
public class STHeightLineChartFragment extends BaseFragment implements LineChartView.IFormatter{
	
	/**
	 * Page number and items per page come from the arguments, defaulting to 0 and 7.
	 */
	int pageNo ;
	int eachPageItemNum ;
	ArrayList<Double> stArray ;
	private LineChart mLineChartView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		pageNo = bundle.getInt("pageNo", 0);
		eachPageItemNum = bundle.getInt("eachPageItemNum", 7);
		// This is null unless the fragment was built with newInstance and a non-null list, and the
		// chart setup calls size() on it.
		stArray = (ArrayList<Double>) bundle.getSerializable("stArray");
		init();
	}
	
	public static STHeightLineChartFragment newInstance(int pageNo ,int eachPageItemNum ,List<Double> stArray){
		STHeightLineChartFragment fragment = new STHeightLineChartFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("pageNo", pageNo);
		bundle.putInt("eachPageItemNum", eachPageItemNum);
		// A List that is not Serializable fails this cast with ClassCastException, and
		// onActivityCreated reads the value back as ArrayList.
		bundle.putSerializable("stArray", (Serializable)stArray);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void initRQs() {
	}
	
	@Override
	public void initViews() {
		setRootView(R.layout.fragment_ecg_stheight_linechart);
		mLineChartView = (LineChart) findViewById(R.id.mLineChartView);
	}
	
	private void init() {
		initDatasOnMPAndroidChart();
	}
	
	private void initDatasOnMPAndroidChart() {
		mLineChartView.setNoDataText("");
		mLineChartView.setNoDataTextDescription("");
		mLineChartView.setDescription("");
		
		// Same scaling as the other charts: under 60 values the zoom is 1, while 240 values give
		// an x scale of 4, leaving about 60 points per screen width.
		mLineChartView.zoom((stArray.size() / 60 == 0 ? 1 : stArray.size() / 60f), 1,ScreenUtil.getScreenWidth(getActivity()),0,YAxis.AxisDependency.RIGHT);

		XAxis xAxis = mLineChartView.getXAxis();
		List<String> xValues = new ArrayList<String>();
		// One label per value, the index as text, so labels and entries line up by position.
		for(int index = 0 ;index < stArray.size() ;index++){
			xValues.add(String.valueOf(index));
		}
		xAxis.setValues(xValues);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		
		mLineChartView.getAxisRight().setEnabled(false);
		
		YAxis yAxis = mLineChartView.getAxisLeft();
		// The fixed range keeps both limit lines visible whatever the data holds.
		yAxis.setAxisMinValue(-3);
		yAxis.setAxisMaxValue(3);
		
		{//ST段高度上上限
			//警报线，用来警示超出的部分
			LimitLine llXAxis = new LimitLine(0.2f, "0.2");
			// Dash and gap are both 10 with no phase offset. The upper line's label sits above it
			// and the lower line's label below.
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
			// The Entry x index equals the list position, matching the label built above.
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

	@Override
	public String formatAxisY(double value) {
		// "#.00" always prints two decimals, so 1.5 becomes "1.50". With "#" as the integer part,
		// a value below 1 in magnitude has no leading zero, so 0.2 becomes ".20".
		DecimalFormat df = new DecimalFormat("#.00");
		
		return df.format(value);
	}
}
