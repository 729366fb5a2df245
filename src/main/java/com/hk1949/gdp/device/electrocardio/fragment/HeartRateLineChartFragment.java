/*
 * Plots a list of heart-rate values, one per index, as a smoothed line chart. A caller builds the
 * fragment with newInstance, which packs the list into the arguments. onActivityCreated unpacks
 * the list and hands off to initDatasOnMPAndroidChart, which draws into the chart that initViews
 * looked up. That order matters: the chart field must already be assigned by initViews when
 * onActivityCreated runs. formatAxisY supplies axis labels with at most one decimal for the
 * LineChartView.IFormatter interface.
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
import com.hk1949.gdp.device.electrocardio.widget.LineChartView;
import com.hk1949.gdp.utils.ScreenUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 心率波动图Fragment
 * 
 *
 */
public class HeartRateLineChartFragment extends BaseFragment implements LineChartView.IFormatter{
	
	private LineChart heartRateVariationView;
	
	int pageNo ;
	int eachPageItemNum ;
	ArrayList<Integer> heartRateArray = new ArrayList<Integer>();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// Page number and items per page come from the arguments, defaulting to 0 and 7.
		pageNo = bundle.getInt("pageNo", 0);
		eachPageItemNum = bundle.getInt("eachPageItemNum", 7);
		// The list must be non-null, because the chart setup calls size() on it straight away. A
		// fragment created without newInstance has no arguments bundle at all.
		heartRateArray = (ArrayList<Integer>) bundle.getSerializable("heartRateArray");
		
		initDatas();
	}
	
	public static HeartRateLineChartFragment newInstance(int pageNo ,int eachPageItemNum ,List<Integer> heartRateArray){
		HeartRateLineChartFragment fragment = new HeartRateLineChartFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("pageNo", pageNo);
		bundle.putInt("eachPageItemNum", eachPageItemNum);
		// Passing a List that is not Serializable throws ClassCastException here, and
		// onActivityCreated casts the stored value back to ArrayList.
		bundle.putSerializable("heartRateArray", (Serializable)heartRateArray);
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
		setRootView(R.layout.fragment_ecg_heartrate_linechart);
		
		heartRateVariationView = (LineChart)findViewById(R.id.heartRateVariationView);
	}
	
	private void initDatas() {
		initDatasOnMPAndroidChart();
	}
	
	private void initDatasOnMPAndroidChart() {
		heartRateVariationView.setNoDataText("");
		heartRateVariationView.setNoDataTextDescription("");
		heartRateVariationView.setDescription("");

		// Integer division keeps the zoom at 1 for fewer than 60 values. Otherwise the x scale is
		// size/60, so 150 values give 2.5 and about 60 points span the visible width. The zoom is
		// anchored at the screen-width x coordinate.
		heartRateVariationView.zoom((heartRateArray.size() / 60 == 0 ? 1 : heartRateArray.size() / 60f), 1,ScreenUtil.getScreenWidth(getActivity()), 0,YAxis.AxisDependency.RIGHT);

		XAxis xAxis = heartRateVariationView.getXAxis();
		List<String> xValues = new ArrayList<String>();
		// X labels are the index strings "0", "1", ..., one per value, so their count matches the
		// entries built below.
		for(int index = 0 ;index < heartRateArray.size() ;index++){
			xValues.add(String.valueOf(index));
		}
		xAxis.setValues(xValues);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		
		heartRateVariationView.getAxisRight().setEnabled(false);
		
		YAxis yAxis = heartRateVariationView.getAxisLeft();
		// The left axis is fixed to 0..300, so the scale does not follow the data.
		yAxis.setAxisMinValue(0);
		yAxis.setAxisMaxValue(300);
		
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		float value = 0f;
		for(int index = 0 ;index < heartRateArray.size() ;index++){
			value = heartRateArray.get(index);
			// Each Entry pairs the value with its list index, which lines it up with the x label
			// at the same position.
			yVals.add(new Entry(value, index));
		}

		LineDataSet set = new LineDataSet(yVals, "心率变化趋势(次/分钟)");
		set.setDrawCircles(false);
		set.setDrawValues(false);
		set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		set.setLineWidth(2);
		set.setColor(getActivity().getResources().getColor(R.color.blue_3));
        LineData data = new LineData(xValues,set);
        heartRateVariationView.setData(data);
	}

	@Override
	public String formatAxisY(double value) {
		// "#.#" prints at most one decimal and drops a trailing zero: 72.0 gives "72", and 72.34
		// gives "72.3".
		DecimalFormat df = new DecimalFormat("#.#");
		
		return df.format(value);
	}
}
