/*
 * Fetches the signed-in user's blood-pressure records for the last month and turns them into three
 * sets of charts and summaries: today, the last week and the whole fetched month. rqAll sends the
 * request, and the listener built in initRQs parses the reply into the shared list mDatas, sorts
 * it and calls update. update cuts mDatas into the three time windows and reduces each window to a
 * ChartBean with getChartData. It then hands each bean to the set*ChartDatas method that fills
 * that window's two bar charts, pie chart, percentage panel and text summary. The views must be
 * bound by initViews before a response arrives, because update writes to them directly.
 */
package com.hk1949.gdp.device.bloodpressure.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DecimalUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared through two fields: mDatas, which each successful response rewrites, and the
 * view references, which every update call redraws.
 */
public class BPChartFragment extends BaseFragment {
	/**
	 * Built once in initRQs with the user's token in the URL and reused by rqAll for each send;
	 * its listener is what fills mDatas.
	 */
	private JsonRequestProxy rq_bp;

	/**
	 * Starts the fetch once the activity exists; a JSONException while building the parameters is
	 * only printed, so no request goes out and the charts keep their layout defaults.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			rqAll();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps records from midnight seven days ago up to the last millisecond of today, which spans
	 * eight calendar days.
	 */
	public ArrayList<BloodPressure> getRecentWeek() {
		ArrayList<BloodPressure> data = new ArrayList<BloodPressure>();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Midnight today plus one day minus one millisecond gives 23:59:59.999 of today, the last
		// instant that still belongs to today.
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		calendar.add(Calendar.MILLISECOND, -1);

		long endTime = calendar.getTimeInMillis();
		Logger.e("BPChartFragment", "-getRecentWeek- endTime -" + sdf.format(calendar.getTime()));
		// Stepping back a week from 23:59:59.999 lands on the same weekday last week at that time,
		// and zeroing the time fields moves it to that day's midnight.
		calendar.add(Calendar.WEEK_OF_YEAR, -1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long startTime = calendar.getTimeInMillis();
		Logger.e("BPChartFragment", "-getRecentWeek-startTime --" + sdf.format(calendar.getTime()));

		// Both comparisons are strict, so a record stamped exactly at startTime or exactly at
		// endTime is left out, unlike in getRecentDay.
		for (BloodPressure b : mDatas) {
			if (b.getMeasureDatetime() > startTime && b.getMeasureDatetime() < endTime) {
				data.add(b);
			}
		}

		return data;
	}

	/**
	 * Returns mDatas itself rather than a copy, so the "month" is exactly the range rqAll asked
	 * the server for.
	 */
	public ArrayList<BloodPressure> getRecentMonth() {
		return mDatas;

	}

	/**
	 * Keeps records from today's midnight to 23:59:59.999 today, both ends inclusive.
	 */
	public ArrayList<BloodPressure> getRecentDay() {
		ArrayList<BloodPressure> data = new ArrayList<BloodPressure>();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long startTime = calendar.getTimeInMillis();
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		calendar.add(Calendar.MILLISECOND, -1);
		long endTime = calendar.getTimeInMillis();

		// Logs the window and each record's time; the formats come from sdf and have no effect on
		// filtering.
		Logger.e("BPChartFragment", "-getRecentDay- endTime -" + sdf.format(endTime) + " startTime " + sdf.format(startTime));
		for (BloodPressure b : mDatas) {
			Logger.e("BPChartFragment", "记录时间  " + sdf.format(b.getMeasureDatetime()));
			if (b.getMeasureDatetime() >= startTime && b.getMeasureDatetime() <= endTime) {
				data.add(b);
			}
		}

		return data;
	}

	/**
	 * Each panel holds its own tv_normal, tv_high and tv_low views, which setPanel looks up inside
	 * the given panel, so the three panels can reuse the same IDs.
	 */
	private View panel1;
	private View panel2;
	private View panel3;

	/**
	 * 加载布局
	 */
	@Override
	public void initViews() {
		// rootView has to be set by setRootView before initViews(View) can look up the child
		// views.
		setRootView(R.layout.fragment_bp_chart);
		initViews(rootView);
	}

	/**
	 * Used only to format times for log output.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The single store of fetched records; it is cleared and refilled on each parsed response and
	 * read by all three getRecent* methods.
	 */
	ArrayList<BloodPressure> mDatas = new ArrayList<BloodPressure>();

	@Override
	public void initRQs() {
		// The token is placed in the request URL, while the person ID and time range travel in the
		// JSON body built by rqAll.
		rq_bp = new JsonRequestProxy(URL.queryBP(mUserManager.getToken()));
		rq_bp.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String result) {
				// The dialog is hidden before parsing, so it closes even when onResponse returns
				// early or hits a JSON error.
				hideProgressDialog();
				onResponse(result);
			}

			@Override
			public void onResponseSuccess(String json) {

			}

			@Override
			public void onResponseError(String error) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), error);
			}

			@Override
			public void onResponseLocal(String json) {

			}

			// Expects a success wrapper whose "data" object holds an "objectList" array of
			// records, one JSON object per reading.
			private void onResponse(String json) {
				JSONObject result = JsonUtil.getSuccess(getActivity(), json);
				// When JsonUtil.getSuccess yields null, mDatas and the charts are left exactly as
				// they were.
				if (result == null)
					return;

				JSONObject content;
				try {
					content = result.getJSONObject("data");
					JSONArray array;
					array = content.getJSONArray("objectList");

					Gson gson = new Gson();
					// A missing "data" or "objectList" key throws before this clear, leaving the
					// old list intact; a bad element later in the loop leaves mDatas holding only
					// the records parsed so far, and update is skipped.
					mDatas.clear();
					for (int i = 0; i < array.length(); i++) {

						// Each array element is turned back into a string so Gson can map it onto
						// BloodPressure.
						BloodPressure recoder = gson.fromJson(array.getJSONObject(i).toString(), BloodPressure.class);

						// mDatas is emptied above, so it holds only the records of this response.
						mDatas.add(recoder);
					}
					// Sorting only orders mDatas; getChartData uses sums, counts and extremes,
					// which do not depend on order.
					Collections.sort(mDatas, new BloodPressureActivity.PressureComparator());
					update();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Suffix 1 is written by setDayChartDatas, 2 by setWeekChartDatas and 3 by setMonthChartDatas.
	 */
	private TextView tv_total1, tv_total_aver1, tv_des1;
	private TextView tv_total2, tv_total_aver2, tv_des2;
	private TextView tv_total3, tv_total_aver3, tv_des3;

	/**
	 * Day window: barChart1 shows highs and lows, barChart2 the time-of-day averages and pieChart
	 * the low/normal/high split; the Wee and Mon fields mirror this for the other two windows.
	 */
	private BarChart barChart1, barChart2;
	private PieChart pieChart;

	private BarChart barChartWee1, barChartWee2;
	private PieChart pieChartBar2;

	private BarChart barChartMon1, barChartMon2;
	private PieChart pieChartBar3;

	/**
	 * 初始化控件
	 */
	private void initViews(View view) {

		// The casts assume the layout declares these IDs with these view types; a different type
		// fails here with a ClassCastException.
		panel1 = view.findViewById(R.id.panel1);
		panel2 = view.findViewById(R.id.panel2);
		panel3 = view.findViewById(R.id.panel3);

		tv_total1 = (TextView) view.findViewById(R.id.tv_total1);
		tv_total2 = (TextView) view.findViewById(R.id.tv_total2);
		tv_total3 = (TextView) view.findViewById(R.id.tv_total3);

		tv_total_aver1 = (TextView) view.findViewById(R.id.tv_total_aver1);
		tv_total_aver2 = (TextView) view.findViewById(R.id.tv_total_aver2);
		tv_total_aver3 = (TextView) view.findViewById(R.id.tv_total_aver3);

		tv_des1 = (TextView) view.findViewById(R.id.tv_des1);
		tv_des2 = (TextView) view.findViewById(R.id.tv_des2);
		tv_des3 = (TextView) view.findViewById(R.id.tv_des3);

		barChart1 = (BarChart) view.findViewById(R.id.bloodPressureAnalysisDiagramChart1);
		barChart2 = (BarChart) view.findViewById(R.id.bloodPressureAnalysisDiagramChart2);

		pieChart = (PieChart) view.findViewById(R.id.bloodPressureAnalysisDiagramChart3);

		barChartWee1 = (BarChart) view.findViewById(R.id.bloodPressureAnalysisDiagramChart_week1);
		barChartWee2 = (BarChart) view.findViewById(R.id.bloodPressureAnalysisDiagramChart_week2);

		pieChartBar2 = (PieChart) view.findViewById(R.id.bloodPressureAnalysisDiagramChart_bar2);

		barChartMon1 = (BarChart) view.findViewById(R.id.bloodPressureAnalysisDiagramChart_mon1);
		barChartMon2 = (BarChart) view.findViewById(R.id.bloodPressureAnalysisDiagramChart_mon2);

		pieChartBar3 = (PieChart) view.findViewById(R.id.bloodPressureAnalysisDiagramChart_bar3);

	}

	/**
	 * Asks for records from midnight one month ago to 23:59:59.999 today, as epoch milliseconds.
	 */
	private void rqAll() throws JSONException {
		JSONObject params = new JSONObject();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		calendar.add(Calendar.MILLISECOND, -1);
		long time1 = calendar.getTimeInMillis();
		Logger.e("结束时间 " + sdf.format(calendar.getTime()));
		// Going back one month from the end of today and then zeroing the time gives midnight on
		// the same day of the previous month; when that month is shorter, Calendar clamps the day
		// to its last day.
		calendar.add(Calendar.MONTH, -1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long time2 = calendar.getTimeInMillis();
		Logger.e("开始时间 " + sdf.format(calendar.getTime()));
		// time2 is the earlier bound and time1 the later one, so they go to startTime and endTime
		// respectively.
		params.put("personIdNo", mUserManager.getPersonId());
		params.put("startTime", time2);
		params.put("endTime", time1);
		sendRQ(rq_bp, params);
	}

	/**
	 * Builds all three beans first and only then redraws, so each window is summarised from the
	 * same snapshot of mDatas.
	 */
	public void update() {
		ArrayList<BloodPressure> datasDay = getRecentDay();
		ArrayList<BloodPressure> datasWeek = getRecentWeek();
		ArrayList<BloodPressure> datasMonth = getRecentMonth();
		Logger.e("最近一天");
		ChartBean recentDayBean = getChartData(datasDay);
		Logger.e("最近一周");
		ChartBean recentWeekBean = getChartData(datasWeek);
		Logger.e("最近一月");
		ChartBean recentMonthBean = getChartData(datasMonth);
		setDayChartDatas(recentDayBean);
		setWeekChartDatas(recentWeekBean);
		setMonthChartDatas(recentMonthBean);
	}

	/**
	 * chart1data has two rows, maxima then minima, each holding systolic, diastolic and pulse in
	 * that order; setChart1 turns each column into one coloured data set.
	 */
	private void setMonthChartDatas(ChartBean recentMonthBean) {
		double[][] chart1data = { { recentMonthBean.getSbpMaxValue(), recentMonthBean.getDbpMaxValue(), recentMonthBean.getPluseRateMaxValue() },
				{ recentMonthBean.getSbpMinValue(), recentMonthBean.getDbpMinValue(), recentMonthBean.getPluseRateMinValue() } };

		setChart1(barChartMon1, chart1data);
		// Three rows for morning, night and other, each holding systolic, diastolic and pulse,
		// matching the order of setchart2's labels.
		double[][] chart2data = { { recentMonthBean.getSdpMoningAver(), recentMonthBean.getBdpMoningAver(), recentMonthBean.getHrMoningAver() },
				{ recentMonthBean.getSdpNightAver(), recentMonthBean.getBdpNightAver(), recentMonthBean.getHrNightAver() },
				{ recentMonthBean.getSdpOtherAver(), recentMonthBean.getBdpOtherAver(), recentMonthBean.getHrOtherAver() } };
		setchart2(barChartMon2, chart2data);

		// Low, normal and high are passed in that order, which is the order setChart3 expects.
		setChart3(pieChartBar3, recentMonthBean.getLowTimes(), recentMonthBean.getNormalTimes(), recentMonthBean.getHighTimes());

		setPanel(panel3, recentMonthBean);

		Logger.e("BPChartFragment", "--recentMonthbean.getTotalTimes()--" + recentMonthBean.getTotalTimes());
		tv_total3.setText("" + recentMonthBean.getTotalTimes());
		// Averages are shown as systolic/diastolic/pulse, each rounded to a whole number by
		// getFormate.
		tv_total_aver3.setText(getFormate(recentMonthBean.getSdpTotalAver()) + "/" + getFormate(recentMonthBean.getBdpTotalAver()) + "/" + getFormate(recentMonthBean.getHrTotalAver()));

		// Uses the same thresholds as the per-record count but on the averages: 88/62 is not low
		// because 62 is not below 60, and it is normal because 88 < 140 and 62 < 90.
		if (recentMonthBean.getSdpTotalAver() < 90 && recentMonthBean.getBdpTotalAver() < 60) {
			tv_des3.setText("血压控制偏低");
		} else if (recentMonthBean.getSdpTotalAver() < 140 && recentMonthBean.getBdpTotalAver() < 90) {
			tv_des3.setText("血压控制正常");
		} else {
			tv_des3.setText("血压控制偏高");
		}
	}

	/**
	 * Same layout as the month method, filled from the week bean into the week charts, panel2 and
	 * the suffix-2 text views.
	 */
	private void setWeekChartDatas(ChartBean recentWeekBean) {
		double[][] chart1data = { { recentWeekBean.getSbpMaxValue(), recentWeekBean.getDbpMaxValue(), recentWeekBean.getPluseRateMaxValue() },
				{ recentWeekBean.getSbpMinValue(), recentWeekBean.getDbpMinValue(), recentWeekBean.getPluseRateMinValue() } };

		setChart1(barChartWee1, chart1data);
		double[][] chart2data = { { recentWeekBean.getSdpMoningAver(), recentWeekBean.getBdpMoningAver(), recentWeekBean.getHrMoningAver() },
				{ recentWeekBean.getSdpNightAver(), recentWeekBean.getBdpNightAver(), recentWeekBean.getHrNightAver() },
				{ recentWeekBean.getSdpOtherAver(), recentWeekBean.getBdpOtherAver(), recentWeekBean.getHrOtherAver() } };
		setchart2(barChartWee2, chart2data);

		setChart3(pieChartBar2, recentWeekBean.getLowTimes(), recentWeekBean.getNormalTimes(), recentWeekBean.getHighTimes());

		setPanel(panel2, recentWeekBean);

		tv_total2.setText("" + recentWeekBean.getTotalTimes());
		tv_total_aver2.setText(getFormate(recentWeekBean.getSdpTotalAver()) + "/" + getFormate(recentWeekBean.getBdpTotalAver()) + "/" + getFormate(recentWeekBean.getHrTotalAver()));

		// <90/60 偏低, <140/90 正常, 其余偏高
		if (recentWeekBean.getSdpTotalAver() < 90 && recentWeekBean.getBdpTotalAver() < 60) {
			tv_des2.setText("血压控制偏低");
		} else if (recentWeekBean.getSdpTotalAver() < 140 && recentWeekBean.getBdpTotalAver() < 90) {
			tv_des2.setText("血压控制正常");
		} else {
			tv_des2.setText("血压控制偏高");
		}
	}

	/**
	 * Same layout again, filled from today's bean into barChart1, barChart2, pieChart, panel1 and
	 * the suffix-1 text views.
	 */
	private void setDayChartDatas(ChartBean recentDayBean) {
		double[][] chart1data = { { recentDayBean.getSbpMaxValue(), recentDayBean.getDbpMaxValue(), recentDayBean.getPluseRateMaxValue() },
				{ recentDayBean.getSbpMinValue(), recentDayBean.getDbpMinValue(), recentDayBean.getPluseRateMinValue() } };
		setChart1(barChart1, chart1data);
		double[][] chart2data = { { recentDayBean.getSdpMoningAver(), recentDayBean.getBdpMoningAver(), recentDayBean.getHrMoningAver() },
				{ recentDayBean.getSdpNightAver(), recentDayBean.getBdpNightAver(), recentDayBean.getHrNightAver() },
				{ recentDayBean.getSdpOtherAver(), recentDayBean.getBdpOtherAver(), recentDayBean.getHrOtherAver() } };

		setchart2(barChart2, chart2data);
		setChart3(pieChart, recentDayBean.getLowTimes(), recentDayBean.getNormalTimes(), recentDayBean.getHighTimes());
		setPanel(panel1, recentDayBean);

		Logger.e("BPChartFragment", "--recentDayBean.getTotalTimes()--" + recentDayBean.getTotalTimes());
		tv_total1.setText("" + recentDayBean.getTotalTimes());

		tv_total_aver1.setText(getFormate(recentDayBean.getSdpTotalAver()) + "/" + getFormate(recentDayBean.getBdpTotalAver()) + "/" + getFormate(recentDayBean.getHrTotalAver()));

		// With no records today all averages are 0, which satisfies both "< 90" and "< 60", so the
		// text shows the low label.
		if (recentDayBean.getSdpTotalAver() < 90 && recentDayBean.getBdpTotalAver() < 60) {
			tv_des1.setText("血压控制偏低");
		} else if (recentDayBean.getSdpTotalAver() < 140 && recentDayBean.getBdpTotalAver() < 90) {
			tv_des1.setText("血压控制正常");
		} else {
			tv_des1.setText("血压控制偏高");
		}

	}

	/**
	 * Shows each category as a whole percentage of the window's total plus its raw count.
	 */
	private void setPanel(View panel, ChartBean bean) {
		TextView tv_normal = (TextView) panel.findViewById(R.id.tv_normal);
		TextView tv_high = (TextView) panel.findViewById(R.id.tv_high);
		TextView tv_low = (TextView) panel.findViewById(R.id.tv_low);
		// The three percentages stay 0 when the window is empty, which avoids dividing by zero;
		// each is rounded on its own, so they need not add to 100: counts 1, 1 and 1 give 33%
		// each.
		int a = 0, b = 0, c = 0;
		if (bean.getTotalTimes() != 0) {
			a = Math.round(bean.getNormalTimes() * 100.0F / bean.getTotalTimes());
		}
		if (bean.getTotalTimes() != 0) {
			b = Math.round(bean.getHighTimes() * 100.0F / bean.getTotalTimes());
		}
		if (bean.getTotalTimes() != 0) {
			c = Math.round(bean.getLowTimes() * 100.0F / bean.getTotalTimes());
		}
		tv_normal.setText(a + "%  " + bean.getNormalTimes() + "次");
		tv_high.setText(b + "%  " + bean.getHighTimes() + "次");
		tv_low.setText(c + "%  " + bean.getLowTimes() + "次");

	}

	/**
	 * Reduces a window's records in one pass to extremes, overall and time-of-day averages, and
	 * counts of low, normal and high readings; an empty list returns a bean whose every value is
	 * 0.
	 */
	private ChartBean getChartData(ArrayList<BloodPressure> lists) {
		ChartBean bean = new ChartBean();
		float sbpTotal = 0;// 总收缩压
		float dbpTotal = 0;// 总舒张压
		float hrTotal = 0;// 总心率
		float sbpMonringTotal = 0;// 早 收缩压
		float dbpMonringTotal = 0;// 早 舒张压
		float hrMonringTotal = 0;// 早 心率
		float sbpNightTotal = 0;// 晚 收缩压
		float dbpNightTotal = 0;// 晚 舒张压
		float hrNightTotal = 0;// 晚 心率
		float sbpOtherTotal = 0;// 其他 收缩压
		float dbpOtherTotal = 0;// 其他 舒张压
		float hrOtherTotal = 0;// 其他 心率

		int highCount = 0;
		int lowCount = 0;
		int normalCount = 0;

		int sbpMonringCount = 0;// 早 收缩压
		int dbpMonringCount = 0;// 早 舒张压
		int hrMonringCount = 0;// 早 心率
		int sbpNightCount = 0;// 晚 收缩压
		int dbpNightCount = 0;// 晚 舒张压
		int hrNightCount = 0;// 晚 心率
		int sbpOtherCount = 0;// 其他 收缩压
		int dbpOtherCount = 0;// 其他 舒张压
		int hrOtherCount = 0;// 其他 心率

		for (int i = 0; i < lists.size(); i++) {
			BloodPressure pressure = lists.get(i);
			// The first record seeds all six extremes so that later comparisons start from a real
			// value rather than the default 0, which would otherwise always win as the minimum.
			if (i == 0) {
				bean.setDbpMaxValue(pressure.getDbp());
				bean.setSbpMaxValue(pressure.getSbp());
				bean.setPluseRateMaxValue(pressure.getPulseRate());

				bean.setDbpMinValue(pressure.getDbp());
				bean.setSbpMinValue(pressure.getSbp());
				bean.setPluseRateMinValue(pressure.getPulseRate());
			}
			if (pressure.getDbp() > bean.getDbpMaxValue()) {
				bean.setDbpMaxValue(pressure.getDbp());
			}
			if (pressure.getDbp() < bean.getDbpMinValue()) {
				bean.setDbpMinValue(pressure.getDbp());
			}
			if (pressure.getSbp() > bean.getSbpMaxValue()) {
				bean.setSbpMaxValue(pressure.getSbp());
			}
			if (pressure.getSbp() < bean.getSbpMinValue()) {
				bean.setSbpMinValue(pressure.getSbp());
			}
			if (pressure.getPulseRate() > bean.getPluseRateMaxValue()) {
				bean.setPluseRateMaxValue(pressure.getPulseRate());
			}
			if (pressure.getPulseRate() < bean.getPluseRateMinValue()) {
				bean.setPluseRateMinValue(pressure.getPulseRate());
			}

			// Totals are float sums of every record, whatever its time bucket.
			sbpTotal = sbpTotal + pressure.getSbp();
			dbpTotal = dbpTotal + pressure.getDbp();
			hrTotal = hrTotal + pressure.getPulseRate();

			// getDayRangeByTime decides the bucket: 1 is morning, 2 or 4 is other, 3 is night; any
			// other value joins no bucket but still counts toward the overall totals and the
			// low/normal/high split.
			if (pressure.getDayRangeByTime() == 1) {// 早晨
				sbpMonringCount++;
				dbpMonringCount++;
				hrMonringCount++;
				sbpMonringTotal = sbpMonringTotal + pressure.getSbp();
				dbpMonringTotal = dbpMonringTotal + pressure.getDbp();
				hrMonringTotal = hrMonringTotal + pressure.getPulseRate();
			} else if (pressure.getDayRangeByTime() == 2 || pressure.getDayRangeByTime() == 4) {// 其他
				sbpOtherCount++;
				dbpOtherCount++;
				hrOtherCount++;
				sbpOtherTotal = sbpOtherTotal + pressure.getSbp();
				dbpOtherTotal = dbpOtherTotal + pressure.getDbp();
				hrOtherTotal = hrOtherTotal + pressure.getPulseRate();
			} else if (pressure.getDayRangeByTime() == 3) {// 晚上
				sbpNightCount++;
				dbpNightCount++;
				hrNightCount++;
				sbpNightTotal = sbpNightTotal + pressure.getSbp();
				dbpNightTotal = dbpNightTotal + pressure.getDbp();
				hrNightTotal = hrNightTotal + pressure.getPulseRate();
			}
			// <90/60 偏低, <140/90 正常, 其余偏高
			if (pressure.getSbp() < 90 && pressure.getDbp() < 60) {
				// Both readings must be under the low limits: 85/65 is not low, and because 85 <
				// 140 and 65 < 90 it counts as normal, while 135/92 counts as high since 92 is not
				// below 90.
				lowCount++;
			} else if (pressure.getSbp() < 140 && pressure.getDbp() < 90) {
				normalCount++;
			} else {
				highCount++;
			}
		}

		Logger.e("BPChartFragment", "--sbpMonringTotal--" + sbpMonringTotal + "--sbpMonringCount--" + sbpMonringCount);
		// The three counts in each bucket are always incremented together, so they are equal and
		// the check amounts to "the bucket has records"; an empty bucket keeps averages of 0.
		if (sbpMonringCount != 0 && dbpMonringCount != 0 && hrMonringCount != 0) {

			bean.setSdpMoningAver(DecimalUtil.divide(sbpMonringTotal, sbpMonringCount));
			bean.setBdpMoningAver(DecimalUtil.divide(dbpMonringTotal, dbpMonringCount));
			bean.setHrMoningAver(DecimalUtil.divide(hrMonringTotal, hrMonringCount));
		}
		if (sbpNightCount != 0 && dbpNightCount != 0 && hrNightCount != 0) {

			bean.setSdpNightAver(DecimalUtil.divide(sbpNightTotal, sbpNightCount));
			bean.setBdpNightAver(DecimalUtil.divide(dbpNightTotal, dbpNightCount));
			bean.setHrNightAver(DecimalUtil.divide(hrNightTotal, hrNightCount));

		}
		if (sbpOtherCount != 0 && dbpOtherCount != 0 && hrOtherCount != 0) {

			bean.setSdpOtherAver(DecimalUtil.divide(sbpOtherTotal, sbpOtherCount));
			bean.setBdpOtherAver(DecimalUtil.divide(dbpOtherTotal, dbpOtherCount));
			bean.setHrOtherAver(DecimalUtil.divide(hrOtherTotal, hrOtherCount));

		}
		// An empty window leaves the overall averages at 0, which the description logic then reads
		// as low.
		if (lists.size() != 0) {

			bean.setSdpTotalAver(DecimalUtil.divide(sbpTotal, lists.size()));
			bean.setBdpTotalAver(DecimalUtil.divide(dbpTotal, lists.size()));
			bean.setHrTotalAver(DecimalUtil.divide(hrTotal, lists.size()));
		}
		// Every record lands in exactly one of low, normal or high, so the three counts add up to
		// totalTimes.
		bean.setTotalTimes(lists.size());
		bean.setHighTimes(highCount);
		bean.setLowTimes(lowCount);
		bean.setNormalTimes(normalCount);

		return bean;
	}

	/**
	 * DecimalFormat("0") rounds to a whole number with Java's default half-even mode, so 120.5
	 * shows as "120" and 121.5 as "122".
	 */
	private String getFormate(float aver) {
		DecimalFormat format = new DecimalFormat("0");
		return format.format(aver);
	}

	// chart3
	private void setChart3(PieChart chart3, int low, int normal, int high) {
		// Colours are given to the slices in the order their entries are added: low, then normal,
		// then high.
		int colors[] = new int[] {
				Color.argb(255, 255, 36, 35),
				Color.argb(255, 254, 140, 0),
				Color.argb(255, 15, 221, 74) };
		String[] vals = new String[] { "", "", "" };
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		float lowX = (float) low;
		float normalX = (float) normal;
		float highX = (float) high;
		float total = lowX + normalX + highX;
		// An all-zero split would divide by zero, so the chart is cleared instead and keeps no old
		// slices.
		if (total == 0) {
			chart3.clear();
			return;
		}
		// Each slice is a fraction of the total: counts 2, 6 and 2 give 0.2, 0.6 and 0.2; the
		// second argument is the x-index into vals.
		yVals1.add(new Entry(lowX / total, 1));
		yVals1.add(new Entry(normalX / total, 0));
		yVals1.add(new Entry(highX / total, 2));

		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setColors(colors);

		dataSet.setDrawValues(false);
		PieData data = new PieData(vals, dataSet);
		// A hole radius of 80 percent draws the pie as a thin ring; slice labels, values and
		// legend are all hidden.
		chart3.setHoleRadius(80);
		chart3.setDescription("");
		chart3.setDrawSliceText(false);
		chart3.getLegend().setEnabled(false);
		chart3.setData(data);

		chart3.animateY(2000, Easing.EasingOption.EaseInOutQuad);
		chart3.setTouchEnabled(false);
		chart3.notifyDataSetChanged();
	}

	/**
	 * Draws three grouped bar sets over the morning, night and other labels; data is
	 * row-per-group, column-per-set, and must have at most three columns because colors has three
	 * entries.
	 */
	private void setchart2(BarChart chart2, double[][] data) {
		int colors[] = new int[] {
				Color.argb(255, 73, 190, 203),
				Color.argb(255, 255, 136, 3),
				Color.argb(255, 154, 108, 176) };
		String[] names = new String[] { "早上", "晚上", "其他" };
		ArrayList<List<BarEntry>> valss = new ArrayList<List<BarEntry>>();
		// Transposes the matrix: list j collects column j of every row, with the row number as
		// x-index, so each list becomes one coloured data set spread across the groups.
		for (int i = 0; i < data[0].length; i++) {
			valss.add(new ArrayList<BarEntry>());
		}
		for (int i = 0; i < data.length; i++) {
			double[] d = data[i];
			for (int j = 0; j < d.length; j++) {
				valss.get(j).add(new BarEntry((float) data[i][j], i));
			}
		}

		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		for (int i = 0; i < valss.size(); i++) {
			BarDataSet dataSet0 = new BarDataSet(valss.get(i), "");
			dataSet0.setValueFormatter(new MyValueFormatter());
			dataSet0.setBarSpacePercent(40);

			dataSet0.setColor(colors[i]);
			dataSets.add(dataSet0);
			dataSets.get(i).setDrawValues(true);
			dataSets.get(i).setValueTextSize(12);
		}
		BarData data2 = new BarData(names, dataSets);
		// The group space is set explicitly to keep the three groups apart; values above bars use
		// MyValueFormatter, so they show as whole numbers.
		data2.setGroupSpace(150f);
		chart2.setData(data2);

		XAxis xAxis = chart2.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);// 不显示网格
		xAxis.setAxisLineWidth(1f);
		xAxis.setAxisLineColor(0xff000000);
		xAxis.setTextSize(17);
		xAxis.setTextColor(0xff000000);

		// Zero skipped labels forces every group label to be drawn even when the chart thinks
		// space is tight.
		xAxis.setLabelsToSkip(0);

		YAxis leftAxis = chart2.getAxisLeft();
		leftAxis.setEnabled(false);

		YAxis rightAxis = chart2.getAxisRight();
		rightAxis.setEnabled(false);

		chart2.setGridBackgroundColor(0xffffffff);
		chart2.setBackgroundColor(0xffffffff);
		Legend l = chart2.getLegend();
		l.setEnabled(false);
		chart2.setDescription("");

		// Touch is off, so these charts are display-only; the two-second animation replays on
		// every update.
		chart2.setTouchEnabled(false);

		chart2.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
		chart2.invalidate();
	}

	/**
	 * Same construction as setchart2 but with two groups, highs and lows: for rows {150, 95, 80}
	 * and {110, 70, 60} the first data set holds 150 at x 0 and 110 at x 1.
	 */
	private void setChart1(BarChart chart1, double[][] data) {
		int colors[] = new int[] {
				Color.argb(255, 73, 190, 203),
				Color.argb(255, 255, 136, 3),
				Color.argb(255, 154, 108, 176) };
		String[] names = new String[] { "最高值", "最低值" };
		ArrayList<List<BarEntry>> valss = new ArrayList<List<BarEntry>>();
		for (int i = 0; i < data[0].length; i++) {
			valss.add(new ArrayList<BarEntry>());
		}
		for (int i = 0; i < data.length; i++) {
			double[] d = data[i];
			for (int j = 0; j < d.length; j++) {
				valss.get(j).add(new BarEntry((float) data[i][j], i));
			}
		}
		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		for (int i = 0; i < valss.size(); i++) {
			BarDataSet dataSet0 = new BarDataSet(valss.get(i), "");
			dataSet0.setValueFormatter(new MyValueFormatter());
			dataSet0.setBarSpacePercent(40);

			dataSet0.setColor(colors[i]);
			dataSets.add(dataSet0);
			dataSets.get(i).setDrawValues(true);
			dataSets.get(i).setValueTextSize(12);
		}
		BarData data2 = new BarData(names, dataSets);
		// A wider group space than setchart2 uses, since only two groups share the width.
		data2.setGroupSpace(200f);
		chart1.setData(data2);

		XAxis xAxis = chart1.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);// 不显示网格
		xAxis.setAxisLineWidth(1f);
		xAxis.setAxisLineColor(0xff000000);
		xAxis.setTextSize(17);
		xAxis.setTextColor(0xff000000);

		xAxis.setLabelsToSkip(0);

		YAxis leftAxis = chart1.getAxisLeft();
		leftAxis.setEnabled(false);

		YAxis rightAxis = chart1.getAxisRight();
		rightAxis.setEnabled(false);

		chart1.setGridBackgroundColor(0xffffffff);
		chart1.setBackgroundColor(0xffffffff);
		Legend l = chart1.getLegend();
		l.setEnabled(false);
		chart1.setDescription("");

		chart1.setTouchEnabled(false);

		chart1.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
		chart1.invalidate();
	}

	/**
	 * Formats every bar value with the "#" pattern, dropping any fraction with half-even rounding;
	 * the entry, data-set index and view port are ignored.
	 */
	public class MyValueFormatter implements ValueFormatter {

		private DecimalFormat mFormat;

		public MyValueFormatter() {
			mFormat = new DecimalFormat("#");
		}

		@Override
		public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
			return mFormat.format(value);
		}

	}

	/**
	 * Plain value holder filled only by getChartData and read by the set*ChartDatas methods and
	 * setPanel; every field starts at 0, and that is what an empty window renders.
	 */
	private class ChartBean {
		public int getTotalTimes() {
			return totalTimes;
		}

		public void setTotalTimes(int totalTimes) {
			this.totalTimes = totalTimes;
		}

		public int getNormalTimes() {
			return normalTimes;
		}

		public void setNormalTimes(int normalTimes) {
			this.normalTimes = normalTimes;
		}

		public int getLowTimes() {
			return lowTimes;
		}

		public void setLowTimes(int lowTimes) {
			this.lowTimes = lowTimes;
		}

		public int getHighTimes() {
			return highTimes;
		}

		public void setHighTimes(int highTimes) {
			this.highTimes = highTimes;
		}

		public int totalTimes;
		public int normalTimes;
		public int lowTimes;
		public int highTimes;

		public float getSbpMaxValue() {
			return sbpMaxValue;
		}

		public void setSbpMaxValue(float sbpMaxValue) {
			this.sbpMaxValue = sbpMaxValue;
		}

		public float getSbpMinValue() {
			return sbpMinValue;
		}

		public void setSbpMinValue(float sbpMinValue) {
			this.sbpMinValue = sbpMinValue;
		}

		public float getDbpMaxValue() {
			return dbpMaxValue;
		}

		public void setDbpMaxValue(float dbpMaxValue) {
			this.dbpMaxValue = dbpMaxValue;
		}

		public float getDbpMinValue() {
			return dbpMinValue;
		}

		public void setDbpMinValue(float dbpMinValue) {
			this.dbpMinValue = dbpMinValue;
		}

		public float getPluseRateMaxValue() {
			return pluseRateMaxValue;
		}

		public void setPluseRateMaxValue(float pluseRateMaxValue) {
			this.pluseRateMaxValue = pluseRateMaxValue;
		}

		public float getPluseRateMinValue() {
			return pluseRateMinValue;
		}

		public void setPluseRateMinValue(float pluseRateMinValue) {
			this.pluseRateMinValue = pluseRateMinValue;
		}

		public float getNightAver() {
			return nightAver;
		}

		public void setNightAver(float nightAver) {
			this.nightAver = nightAver;
		}

		public float getMoningAver() {
			return moningAver;
		}

		public void setMoningAver(float moningAver) {
			this.moningAver = moningAver;
		}

		public float getOtherAver() {
			return otherAver;
		}

		public void setOtherAver(float otherAver) {
			this.otherAver = otherAver;
		}

		public float getTotalAver() {
			return totalAver;
		}

		public void setTotalAver(float totalAver) {
			this.totalAver = totalAver;
		}

		// 最高值、最低值
		public float sbpMaxValue = 0;
		/**
		 * getChartData overwrites these from the first record of a non-empty list; for an empty
		 * list they stay 0 and the bar charts show zero-height bars.
		 */
		public float sbpMinValue = 0;
		public float dbpMaxValue = 0;
		public float dbpMinValue = 0;
		public float pluseRateMaxValue = 0;
		public float pluseRateMinValue = 0;

		// 时间范围平均值
		public float nightAver;
		public float moningAver;
		public float otherAver;
		public float totalAver;

		// 时间范围平均值
		public float sdpMoningAver;
		public float sdpNightAver;
		public float sdpOtherAver;
		/**
		 * getChartData fills the sdp* fields from systolic sums, the bdp* fields from diastolic
		 * sums and the hr* fields from pulse sums, each divided by its own count.
		 */
		public float sdpTotalAver;

		public float bdpMoningAver;
		public float bdpNightAver;
		public float bdpOtherAver;
		public float bdpTotalAver;

		public float hrMoningAver;
		public float hrNightAver;
		public float hrOtherAver;
		public float hrTotalAver;

		public float getSdpNightAver() {
			return sdpNightAver;
		}

		public void setSdpNightAver(float sdpNightAver) {
			this.sdpNightAver = sdpNightAver;
		}

		public float getSdpMoningAver() {
			return sdpMoningAver;
		}

		public void setSdpMoningAver(float sdpMoningAver) {
			this.sdpMoningAver = sdpMoningAver;
		}

		public float getSdpOtherAver() {
			return sdpOtherAver;
		}

		public void setSdpOtherAver(float sdpOtherAver) {
			this.sdpOtherAver = sdpOtherAver;
		}

		public float getSdpTotalAver() {
			return sdpTotalAver;
		}

		public void setSdpTotalAver(float sdpTotalAver) {
			this.sdpTotalAver = sdpTotalAver;
		}

		public float getBdpNightAver() {
			return bdpNightAver;
		}

		public void setBdpNightAver(float bdpNightAver) {
			this.bdpNightAver = bdpNightAver;
		}

		public float getBdpMoningAver() {
			return bdpMoningAver;
		}

		public void setBdpMoningAver(float bdpMoningAver) {
			this.bdpMoningAver = bdpMoningAver;
		}

		public float getBdpOtherAver() {
			return bdpOtherAver;
		}

		public void setBdpOtherAver(float bdpOtherAver) {
			this.bdpOtherAver = bdpOtherAver;
		}

		public float getBdpTotalAver() {
			return bdpTotalAver;
		}

		public void setBdpTotalAver(float bdpTotalAver) {
			this.bdpTotalAver = bdpTotalAver;
		}

		public float getHrNightAver() {
			return hrNightAver;
		}

		public void setHrNightAver(float hrNightAver) {
			this.hrNightAver = hrNightAver;
		}

		public float getHrMoningAver() {
			return hrMoningAver;
		}

		public void setHrMoningAver(float hrMoningAver) {
			this.hrMoningAver = hrMoningAver;
		}

		public float getHrOtherAver() {
			return hrOtherAver;
		}

		public void setHrOtherAver(float hrOtherAver) {
			this.hrOtherAver = hrOtherAver;
		}

		public float getHrTotalAver() {
			return hrTotalAver;
		}

		public void setHrTotalAver(float hrTotalAver) {
			this.hrTotalAver = hrTotalAver;
		}

	}
}
