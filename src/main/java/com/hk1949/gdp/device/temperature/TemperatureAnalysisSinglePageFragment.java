/*
 * Draws one page of a paged temperature history as a line chart, with one point per reading and a
 * date label under each. newInstance stores the page number and page size in the fragment
 * arguments; onActivityCreated reads them back and posts the paged query. The response refills
 * mDatas, sorts it and calls update, which builds labels and values for setChart. rq_temperature
 * is created in initRQs and has to exist before onActivityCreated sends the request.
 */
package com.hk1949.gdp.device.temperature;

import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.TemperatureBean;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureAnalysisSinglePageFragment extends BaseFragment {

	LineChart myChart;
	JsonRequestProxy rq_temperature;
	/**
	 * MM.dd labels, so readings from the same day share a label.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");

	/**
	 * Set from the arguments in onActivityCreated, with 0 and 7 as the defaults when an argument
	 * is absent.
	 */
	int pageNo;
	int eachPageItemNum;

	ArrayList<TemperatureBean> mDatas = new ArrayList<TemperatureBean>();

	@Override
	public void initViews() {
		setRootView(R.layout.fragment_temperature_analysis_single_page);
		myChart = (LineChart) findViewById(R.id.temperature);
	}

	/**
	 * Values go into the arguments Bundle rather than fields, so they survive the fragment being
	 * recreated by the system.
	 */
	public static TemperatureAnalysisSinglePageFragment newInstance(
			int pageNo, int eachPageItemNum) {
		TemperatureAnalysisSinglePageFragment ft = new TemperatureAnalysisSinglePageFragment();
		Bundle args = new Bundle();
		args.putInt("pageNo", pageNo);
		args.putInt("eachPageItemNum", eachPageItemNum);
		ft.setArguments(args);
		return ft;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		pageNo = args.getInt("pageNo", 0);
		eachPageItemNum = args.getInt("eachPageItemNum", 7);
		try {
			rqTemperature();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Labels and values are parallel arrays in mDatas order; the x index is the position, so two
	 * readings on one day get two points, both labelled with that day's MM.dd.
	 */
	public void update() {
		ArrayList<TemperatureBean> tpDatas = mDatas;
		String xValues[] = new String[tpDatas.size()];
		double temperatures[] = new double[tpDatas.size()];
		for (int i = 0; i < tpDatas.size(); i++) {
			xValues[i] = sdf.format(new Date(tpDatas.get(i).getMeasureDatetime()));
			temperatures[i] = tpDatas.get(i).getTemperature();
		}
		setChart(myChart, xValues, temperatures);
	}

	private void setChart(LineChart mChart, String xValues[], double temperatures[]) {
		int colors[] = { Color.argb(230, 224, 70, 70), Color.argb(230, 31, 220, 89),
				Color.argb(255, 100, 200, 210), Color.argb(205, 101, 101, 101),
				Color.argb(255, 170, 170, 170), Color.argb(255, 50, 50, 50),
				Color.argb(230, 224, 70, 70), Color.argb(255, 40, 125, 226),
				Color.argb(255, 253, 28, 29), Color.argb(255, 253, 154, 82), };
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		// The x index is the position in the sorted list, matching the labels built in update.
		for (int i = 0; i < temperatures.length; i++)
			yVals.add(new Entry((float) temperatures[i], i));
		// One circle color per point, parallel to yVals. The array length must equal the number of
		// entries. Above 37.2 (a fever, as the add screen judges it) gets the alarm color.
		int circleColors[] = new int[temperatures.length];
		for (int i = 0; i < temperatures.length; i++)
			if (temperatures[i] > 37.2)
				circleColors[i] = colors[0];
			else
				circleColors[i] = colors[1];
		LineDataSet set1 = new LineDataSet(yVals, "");
		set1.setColor(colors[0]);
		set1.setCircleColors(circleColors);
		set1.setDrawCircleHole(false);
		set1.setCircleSize(3f);
		set1.setDrawValues(false);
		set1.setLineWidth(1f);
		// xValues has one label per entry, so each point gets its own label.
		LineData data = new LineData(xValues, set1);
		// x,y axis
		mChart.setData(data);
		XAxis xAxis = mChart.getXAxis();
		xAxis.setDrawGridLines(true);
		xAxis.setGridLineWidth(0.2f);
		xAxis.setGridColor(colors[4]);
		xAxis.setDrawAxisLine(true);
		xAxis.setAxisLineColor(colors[3]);
		xAxis.setAxisLineWidth(1f);
		xAxis.setTextColor(colors[5]);
		xAxis.setTextSize(10f);
		xAxis.setSpaceBetweenLabels(1);
		xAxis.setAvoidFirstLastClipping(true);
		// Skips no labels, so every reading's date is drawn.
		xAxis.setLabelsToSkip(0);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		YAxis yAxis = mChart.getAxisRight();
		yAxis.setEnabled(false);
		yAxis = mChart.getAxisLeft();
		yAxis.setGridColor(colors[4]);
		yAxis.setGridLineWidth(0.2f);
		yAxis.setDrawAxisLine(false);
		yAxis.setTextSize(16f);
		yAxis.setTextColor(colors[3]);
		// Fixed range of 30 to 45, so every page is drawn on the same scale whatever its readings.
		yAxis.setAxisMaxValue(45);
		yAxis.setAxisMinValue(30);
		yAxis.setValueFormatter(new BTDataAnalysisActivity.MyYAxisValueFormatter());
		mChart.setDescription("");
		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setEnabled(false);
		mChart.setScaleEnabled(false);
		mChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
		mChart.notifyDataSetChanged();
	}

	/**
	 * Sends the page number and page size read from the arguments; rq_temperature must be non-null
	 * here.
	 */
	private void rqTemperature() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("personIdNo", mUserManager.getPersonId());
		params.put("pageNo", pageNo);
		params.put("pageCount", eachPageItemNum);
		rq_temperature.cancel();
		rq_temperature.post(params);
	}

	@Override
	public void initRQs() {

		rq_temperature = new JsonRequestProxy(URL.queryTemperature(mUserManager.getToken()));
		rq_temperature.setJsonResponseListener(new CommonJsonResponseListener(
				(BaseActivity) getActivity()) {

			@Override
			public void onResponseSuccess(String jsonString) {
				JSONObject resultObj = JsonUtil.getSussessJSON(
						TemperatureAnalysisSinglePageFragment.this.getActivity(), jsonString);
				if (resultObj != null) {
					try {
						JSONObject dataObj = resultObj.getJSONObject("data");
						JSONArray objAry = dataObj.getJSONArray("objectList");
						Gson gson = new Gson();
						// Each response replaces the page's readings.
						mDatas.clear();
						for (int i = 0; i < objAry.length(); i++) {
							JSONObject objj = objAry.getJSONObject(i);
							TemperatureBean tpb = gson.fromJson(objj.toString(),
									TemperatureBean.class);
							mDatas.add(tpb);
						}
						// Sorted by TemperatureBean's natural order before update, so the points
						// follow that order rather than the response order.
						Collections.sort(mDatas);
						update();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseLocal(String jsonString) {

			}
		});

	}
}
