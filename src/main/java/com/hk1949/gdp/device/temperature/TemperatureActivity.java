/*
 * Shows one local calendar day of body-temperature readings on a line chart plotted by hour, plus
 * a latest-reading label, and lets the user step back or forward a day at a time. onCreate sets
 * startTime and endTime to today's midnight-to-midnight window, then sends two queries to the same
 * temperature endpoint: rqLast fetches a single record for the latest-reading labels, and
 * rq_temperature fetches the readings inside the window. The window response refills mDatas, which
 * updateChart turns into parallel hour and value arrays for setChart. Day navigation and a
 * RefreshTp event both re-run only the window query with the current bounds.
 */
package com.hk1949.gdp.device.temperature;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.TemperatureBean;
import com.hk1949.gdp.event.RefreshTp;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureActivity extends BaseActivity implements View.OnClickListener {

	private View layout_data;
	private View layoutStepDown;
	private ImageView iv_bp;
	private TextView tvTemp;
	private TextView tv_next;
	private TextView tv_previous;
	private TextView tv_choose_time;
	LineChart myChart;
	private Intent intent;
	JsonRequestProxy rq_temperature;
	JsonRequestProxy rqLast;
	/**
	 * Formats the chosen day for tv_choose_time; sdf2 adds hours and minutes for the
	 * latest-reading time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private TextView tv_last_temperature;
	private TextView tv_last_datetime;

	/**
	 * Readings for the current window in response order; each window response clears and refills
	 * it, and updateChart reads it.
	 */
	ArrayList<TemperatureBean> mDatas = new ArrayList<TemperatureBean>();
	boolean firstTime = true;

	Calendar chooseDate;
	/**
	 * Inclusive epoch-millisecond bounds of the shown day, endTime being one millisecond before
	 * the next local midnight; shiftDay keeps the two paired.
	 */
	long startTime;
	long endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request so onRefreshTp can fire; paired with the unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_body_temp);
		setLeftImageButtonListener(finishActivity);
		initViews();
		setListeners();
		initRQs();
		chooseDate = Calendar.getInstance();

		// Zeroing every time field makes startTime local midnight of today.
		chooseDate.set(Calendar.HOUR_OF_DAY, 0);
		chooseDate.set(Calendar.MINUTE, 0);
		chooseDate.set(Calendar.MILLISECOND, 0);
		chooseDate.set(Calendar.SECOND, 0);
		startTime = chooseDate.getTimeInMillis();

		// Next midnight minus 1 ms gives an inclusive end, e.g. midnight of day D plus one day
		// minus 1 ms is D 23:59:59.999, so a reading taken exactly at the next midnight belongs to
		// the following day.
		chooseDate.add(Calendar.DAY_OF_YEAR, 1);
		chooseDate.add(Calendar.MILLISECOND, -1);
		endTime = chooseDate.getTimeInMillis();

		Logger.e("起始时间 " + sdf.format(new Date(startTime)) + " , 结束时间 "
				+ sdf.format(new Date(endTime)));

		// endTime is formatted for the label because it gives the same yyyy-MM-dd as startTime.
		tv_choose_time.setText(sdf.format(new Date(endTime)));

		try {
			// In guide mode no request is sent, so the chart keeps the empty setup from initViews
			// and the latest labels keep their layout text.
			if (AppConfig.isGuideMode()) {
				return;
			}
			rqTemperature();
			rqLastTemperature();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered on the main thread, so the response path may touch views; only the window query is
	 * re-run, and the latest labels change only if the refreshed first record is from today.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshTp(RefreshTp rtp) {
		try {
			rqTemperature();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page 1 with one item and no time bounds, so the labels show the first record the service
	 * returns whatever day is being browsed.
	 */
	private void rqLastTemperature() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("pageNo", 1);
		params.put("pageCount", 1);
		params.put("personIdNo", mUserManager.getPersonId());
		sendRQ(rqLast, params);
	}

	/**
	 * Both bounds are read at call time, so callers must move them first, as toNext and toPrevious
	 * do.
	 */
	private void rqTemperature() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("personIdNo", mUserManager.getPersonId());
		sendRQ(rq_temperature, params);
	}

	/**
	 * Converts each reading's measure time to its local hour of day (0-23), e.g. a reading at
	 * 14:35 becomes x index 14, keeping temp and hoursOfDay parallel to mDatas.
	 */
	private void updateChart() {
		Calendar c = Calendar.getInstance();
		double[] temp = new double[mDatas.size()];
		int[] hoursOfDay = new int[mDatas.size()];
		for (int i = 0; i < mDatas.size(); i++) {
			TemperatureBean tpb = mDatas.get(i);
			c.setTimeInMillis(tpb.getMeasureDatetime());
			int hour = c.get(Calendar.HOUR_OF_DAY);
			temp[i] = tpb.getTemperature();
			hoursOfDay[i] = hour;
		}
		initChart(temp, hoursOfDay);
	}

	/**
	 * Two proxies on the same endpoint, each with its own listener, so the single-record query and
	 * the day query update different views; both must exist before any rq method runs.
	 */
	private void initRQs() {
		rqLast = new JsonRequestProxy(URL.queryTemperature(mUserManager
				.getToken()));
		rqLast.setJsonResponseListener(new CommonJsonResponseListener(
				getActivity()) {

			@Override
			public void onResponseSuccess(String jsonString) {
				JSONObject resultObj = TemperatureActivity.this.getSussessJSON(jsonString);
				// On a null result the handler does nothing and the labels keep their previous
				// text.
				if (resultObj != null) {
					try {
						JSONObject dataObj = resultObj.getJSONObject("data");
						JSONArray objAry = dataObj.getJSONArray("objectList");
						// An empty list also leaves the previous labels in place.
						if (objAry.length() > 0) {
							Gson gson = new Gson();
							JSONObject objj = objAry.getJSONObject(0);
							Logger.e("temp " + objj);
							TemperatureBean tpb = gson.fromJson(
									objj.toString(), TemperatureBean.class);
							long dateTime = tpb.getMeasureDatetime();
							tv_last_temperature.setText(tpb.getTemperature()
									+ "");
							tv_last_datetime.setText(sdf2.format(new Date(
									dateTime)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseLocal(String jsonString) {

			}
		});

		rq_temperature = new JsonRequestProxy(URL.queryTemperature(mUserManager
				.getToken()));
		rq_temperature.setJsonResponseListener(new CommonJsonResponseListener(
				getActivity()) {

			@Override
			public void onResponseSuccess(String jsonString) {
				JSONObject resultObj = TemperatureActivity.this.getSussessJSON(jsonString);
				if (resultObj != null) {
					try {
						JSONObject dataObj = resultObj.getJSONObject("data");
						JSONArray objAry = dataObj.getJSONArray("objectList");
						Gson gson = new Gson();
						// Each response replaces the previous window's readings, so an empty
						// objectList clears the chart.
						mDatas.clear();
						for (int i = 0; i < objAry.length(); i++) {
							JSONObject objj = objAry.getJSONObject(i);
							TemperatureBean tpb = gson.fromJson(
									objj.toString(), TemperatureBean.class);
							mDatas.add(tpb);
						}
						// The chart is redrawn before the today check, so it updates even when the
						// labels do not.
						updateChart();

						if (!mDatas.isEmpty()) {
							TemperatureBean tpb = mDatas.get(0);
							long dateTime = tpb.getMeasureDatetime();
							// Year and day-of-year of now and of the first record are compared in
							// the device's time zone; one Calendar is reused, so today's fields
							// are read before setTimeInMillis overwrites it.
							Calendar today = Calendar.getInstance();
							int todayYear = today.get(Calendar.YEAR);
							int todayDayOfYear = today
									.get(Calendar.DAY_OF_YEAR);
							today.setTimeInMillis(dateTime);
							int dateTimeYear = today.get(Calendar.YEAR);
							int dateTimeDayOfYear = today
									.get(Calendar.DAY_OF_YEAR);

							// only show the first record as latest when it was measured today
							if (todayYear == dateTimeYear
									&& todayDayOfYear == dateTimeDayOfYear) {
								tv_last_temperature.setText(mDatas.get(0)
										.getTemperature() + "");
								tv_last_datetime.setText(sdf2.format(new Date(
										dateTime)));
							}
						}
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

	private void initChart(double[] temp, int[] hoursOfDay) {
		setChart(hoursOfDay, temp);
	}

	private void setChart(int[] hoursOfDay, double[] temp) {
		int[] colors = new int[] { Color.argb(255, 75, 189, 210),
				Color.argb(255, 170, 170, 170),
				Color.argb(255, 244, 170, 103), Color.argb(255, 30, 30, 30),
				Color.argb(0, 255, 255, 255), };
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		// Entries are added from the last reading back to the first, so the first record, the one
		// treated as latest, ends the entry list; the x index is the hour, so readings in the same
		// hour share one x position.
		for (int i = temp.length - 1; i >= 0; i--) {
			yVals1.add(new Entry((float) temp[i], hoursOfDay[i]));
		}

		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

		LineDataSet set1 = new LineDataSet(yVals1, "体温");
		dataSets.add(set1);

		((LineDataSet) dataSets.get(0)).setColor(colors[0]);

		((LineDataSet) dataSets.get(0)).setDrawCircleHole(false);
		((LineDataSet) dataSets.get(0)).setCircleColor(colors[0]);
		((LineDataSet) dataSets.get(0)).setCircleSize(3f);

		dataSets.get(0).setDrawValues(false);

		((LineDataSet) dataSets.get(0)).setLineWidth(1f);
		// 24 labels for hours 0-23; each entry's x index points into this array.
		String[] xVals = new String[] { "0", "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
				"19", "20", "21", "22", "23", };
		LineData data = new LineData(xVals, dataSets);

		myChart.setData(data);
		XAxis xAxis = myChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(true);
		xAxis.setGridColor(colors[1]);
		xAxis.setGridLineWidth(0.4f);
		xAxis.setDrawAxisLine(false);
		xAxis.setTextColor(colors[3]);
		xAxis.setSpaceBetweenLabels(1);
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setTextSize(15f);
		xAxis.setSpaceBetweenLabels(1);
		YAxis yAxis = myChart.getAxisRight();
		yAxis.setEnabled(false);
		yAxis = myChart.getAxisLeft();
		// A fixed range of 35.5 to 41.5 with 13 forced labels gives a step of (41.5 - 35.5) / 12 =
		// 0.5: 35.5, 36, 36.5 up to 41.5.
		yAxis.setStartAtZero(false);
		yAxis.setAxisMinValue(35.5f);
		yAxis.setAxisMaxValue(41.5f);
		yAxis.setDrawGridLines(true);
		yAxis.setGridColor(colors[1]);
		yAxis.setGridLineWidth(0.4f);
		yAxis.setLabelCount(13, true);
		yAxis.setDrawAxisLine(false);
		yAxis.setTextSize(14f);
		yAxis.setTextColor(colors[2]);
		yAxis.setValueFormatter(new MyYAxisValueFormatter());

		myChart.setDescription("");
		myChart.setScaleEnabled(false);
		// colors[4] has alpha 0, so both backgrounds drawn with it are transparent.
		myChart.setBackgroundColor(colors[4]);
		myChart.setGridBackgroundColor(colors[4]);
		Legend l = myChart.getLegend();
		l.setEnabled(false);
		myChart.animateX(2000);
		myChart.notifyDataSetChanged();
	}

	/**
	 * Formats y labels with at most one decimal and no trailing zero, so 36.0 shows as 36 and 36.5
	 * as 36.5.
	 */
	public class MyYAxisValueFormatter implements YAxisValueFormatter {

		private DecimalFormat mFormat;

		public MyYAxisValueFormatter() {
			mFormat = new DecimalFormat("#.#");
		}

		@Override
		public String getFormattedValue(float value, YAxis yAxis) {
			return mFormat.format(value);
		}

	}

	private void initViews() {
		tv_last_temperature = (TextView) findViewById(R.id.tv_last_temperature);
		tv_last_datetime = (TextView) findViewById(R.id.tv_last_datetime);
		tv_previous = (TextView) findViewById(R.id.tv_previous);
		tv_choose_time = (TextView) findViewById(R.id.tv_choose_time);
		tv_next = (TextView) findViewById(R.id.tv_next);

		tvTemp = (TextView) findViewById(R.id.tv_fat);
		tv_next.setOnClickListener(this);
		tv_previous.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_choose_time.setOnClickListener(this);
		layout_data = findViewById(R.id.layout_data);
		layoutStepDown = findViewById(R.id.layout_fat);
		findViewById(R.id.layout_record).setOnClickListener(this);
		findViewById(R.id.layout_record).setOnClickListener(this);
		tvTemp = (TextView) findViewById(R.id.tv_fat);
		setTitle("体温");
		tvTemp.setText("强质方案");
		myChart = (LineChart) findViewById(R.id.temperature);
		// Draws the empty chart first so axes and ranges are set before any data arrives, and in
		// guide mode.
		initChart(new double[] {}, new int[] {});
	}

	private void setListeners() {
		layout_data.setOnClickListener(this);
		layoutStepDown.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Routes clicks by view id; previous and next change the day in place, and the other views
		// open other screens.
		switch (v.getId()) {
		case R.id.tv_previous:
			toPrevious();
			break;
		case R.id.tv_next:
			toNext();
			break;
		case R.id.layout_record:
			Intent newTP = new Intent(getActivity(),
					AddTemperatureActivity.class);
			startActivity(newTP);
			break;
		case R.id.layout_data:
			startActivity(new Intent(getActivity(),
					BTDataAnalysisActivity.class));
			break;
		case R.id.layout_fat:
			intent = new Intent(getActivity(), LowingTSchemeActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Moves startTime by the given days and rebuilds endTime from the new start, so a move across
	 * a month or year end still gives day start and inclusive end; e.g. from the last day of a
	 * year, +1 lands on the first day of the next.
	 */
	private void shiftDay(int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		c.add(Calendar.DAY_OF_YEAR, days);
		startTime = c.getTimeInMillis();
		c.add(Calendar.DAY_OF_YEAR, 1);
		c.add(Calendar.MILLISECOND, -1);
		endTime = c.getTimeInMillis();
	}

	private void toNext() {
		// Both bounds move by one calendar day, so the window stays local midnight to midnight.
		shiftDay(1);
		tv_choose_time.setText(sdf.format(new Date(endTime)));
		try {
			rqTemperature();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of toNext, one day back, refreshing the label and the query in the same way.
	 */
	private void toPrevious() {
		shiftDay(-1);
		tv_choose_time.setText(sdf.format(new Date(endTime)));
		try {
			rqTemperature();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
