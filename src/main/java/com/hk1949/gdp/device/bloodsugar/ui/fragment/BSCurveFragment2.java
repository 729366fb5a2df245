/*
 * Charts every blood-glucose reading stored locally for the current person as one scrollable line
 * chart. onActivityCreated calls rqbs, which reloads mDatas from BSDBManager and sorts it by
 * measure time with SugarComparator. rqbs then calls update, which builds the date labels and
 * values for setChart. setChart fixes the y range at 0 to 20, draws a goal line, and zooms the x
 * axis so about EACH_PAGE_ITEM_NUM points fill the width. initRQs also sets up a server query
 * whose listener adds parsed readings to mDatas and redraws. MyViewPagerAdapter maps pager
 * positions to BSCurveEachPageFragment pages in reverse order.
 */
package com.hk1949.gdp.device.bloodsugar.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.device.LineChartCongfig;
import com.hk1949.gdp.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.gdp.device.bloodsugar.data.model.BSGoal;
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSCurveFragment2 extends BaseFragment {
    private LineChart myChart;

    private JsonRequestProxy rqTotalCount;
    private JsonRequestProxy rqBS;
    /**
     * Points per screen width: used for the zoom factor in setChart and as the page size handed to
     * each page fragment.
     */
    private static final int EACH_PAGE_ITEM_NUM = 7;

    ViewPager mViewPager;
    ArrayList<BloodSugar> mDatas = new ArrayList<>();
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_bs_curve);
        myChart = (LineChart) findViewById(R.id.bsAnalysisCurve);
    }

    @Override
    public void initRQs() {
        rqBS = new JsonRequestProxy(URL.queryBS(mUserManager.getToken()));
        rqBS.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            private void onResponse(String response) {
                JSONObject result = JsonUtil.getSuccess(getActivity(), response);
                if (result != null) {
                    try {
                        JSONArray jArrData = result.getJSONObject("data")
                                .getJSONArray("objectList");
                        Gson gson = new Gson();
                        for (int i = 0; i < jArrData.length(); i++) {
                            BloodSugar attend = gson.fromJson(jArrData.getJSONObject(i)
                                    .toString(), BloodSugar.class);
                            // Parsed readings are appended to whatever mDatas already holds; the
                            // list is not cleared first.
                            mDatas.add(attend);
                        }
                        Collections.sort(mDatas, new SugarComparator());
                        update();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                // Hidden before parsing, so the dialog closes even if the reply is rejected or
                // malformed.
                hideProgressDialog();
                onResponse(response);
            }

            @Override
            public void onResponseError(String errMsg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errMsg);
            }

            @Override
            public void onResponseLocal(String localResult) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            rqbs();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void rqbs() throws JSONException {
        // Clearing before addAll keeps repeated calls from stacking copies of the same rows.
        mDatas.clear();
        mDatas.addAll(BSDBManager.getInstance(getActivity()).queryAll(mUserManager.getPersonId()));
        Logger.e("all data size " + mDatas.size());
        // Ascending time order puts the oldest reading at x index 0 and the newest at the right
        // end.
        Collections.sort(mDatas, new SugarComparator());
        update();
    }

    /**
     * Builds label i and value i from reading i. An empty list yields a chart with no points.
     */
    public void update() {
        ArrayList<BloodSugar> data = mDatas;
        String[] xALabels = new String[data.size()];
        double[] yALabelsData = new double[data.size()];
        for (int i = 0; i < data.size(); i++) {
            xALabels[i] = sdf.format(new Date(data.get(i).getMeasureDatetime()));
            yALabelsData[i] = data.get(i).getBloodGlucose();
        }
        setChart(myChart, xALabels, yALabelsData);
    }

    /**
     * Draws the data as a single orange line with value labels. The view is then zoomed so about
     * EACH_PAGE_ITEM_NUM points are visible, and the rest is reached by dragging.
     */
    private void setChart(LineChart LineChart, String[] xData, double[] yData) {
        ArrayList<Entry> entry = new ArrayList<>();
        for (int i = 0; i < yData.length; i++) {
            // The x position is the list index, so points are evenly spaced regardless of time
            // gaps.
            Entry temp = new Entry((float) yData[i], i);
            entry.add(temp);
        }

        ArrayList<LineDataSet> sets = new ArrayList<>();
        sets.add(new LineDataSet(entry, "血糖(mmol/L)"));

        // One colour is shared by the line, its dots and the goal reference line.
        int xAxisColor = Color.parseColor("#ff9900");

        LineDataSet setComp1 = sets.get(0);

        setComp1.setValueTextColor(xAxisColor);
        setComp1.setColor(xAxisColor);
        setComp1.setCircleColor(xAxisColor);
        setComp1.setDrawCircleHole(true);
        setComp1.setCircleSize(2f);
        setComp1.setDrawValues(true);
        setComp1.setLineWidth(2f);
        setComp1.setValueTextColor(Color.WHITE);
        setComp1.setValueTextSize(12f);

        LineData LineData = new LineData(xData, setComp1);
        LineChart.setData(LineData);

        XAxis xAxis = LineChart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(0.8f);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setAxisLineWidth(1f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(10f);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setLabelsToSkip(0);
        xAxis.setDrawAxisLine(true);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis rightAxis = LineChart.getAxisRight();

        //设置图表右边的y轴禁用
        rightAxis.setEnabled(false);
        YAxis leftAxis = LineChart.getAxisLeft();

        // The goal is printed after the label text using float formatting. For example, a goal of
        // 6.0 gives "目标血糖6.0".
        float goal = BSGoal.getGoal(-1);
        LimitLine ll1 = new LimitLine(goal, "目标血糖" + goal);
        ll1.setLineColor(xAxisColor);
        ll1.setLineWidth(1f);
        ll1.setTextColor(xAxisColor);
        ll1.setTextSize(12f);
        ll1.enableDashedLine(1f, 1f, 1f);
        leftAxis.addLimitLine(ll1);

        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setGridLineWidth(0.8f);
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextSize(16f);
        leftAxis.setTextColor(Color.WHITE);
        // With the range fixed at 0 to 20 and six forced labels, the axis reads 0, 4, 8, 12, 16
        // and 20.
        leftAxis.setAxisMaxValue(20f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setLabelCount(6, true);
        // "#.#" shows at most one decimal and drops trailing zeros, so 20.0 appears as "20".
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        LineChart.setDragEnabled(true);
        LineChart.setScaleXEnabled(true);

        Legend legend = LineChart.getLegend();
        legend.setFormSize(12f);

        LineChart.setDescription("");
        LineChart.setGridBackgroundColor(Color.TRANSPARENT);
        LineChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
        LineChart.notifyDataSetChanged();
        // With 7 or fewer readings the scale stays at 1. With more, it is the count divided by 7;
        // for example, 21 readings give a factor of 3. The user then cannot zoom out past roughly
        // seven points per width.
        LineChart.setScaleMinima(yData.length <= EACH_PAGE_ITEM_NUM ? 1f : yData.length / (float) EACH_PAGE_ITEM_NUM, 1);
        // Zooms by the same factor as the minimum. The pivot x is the reading count times the
        // chart width, which for more than one reading lies past the chart's right edge.
        LineChart.zoom(yData.length <= EACH_PAGE_ITEM_NUM ? 1f : yData.length / (float) EACH_PAGE_ITEM_NUM, (float) 1, yData.length * LineChart.getWidth(), 0);
        // Called last, so any property it sets replaces the matching setting made above.
        LineChartCongfig.commonConfig(LineChart);
    }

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

    /**
     * Counts pages backwards: position p asks for page getCount() minus p. For example, 3 pages
     * map positions 0, 1 and 2 to pages 3, 2 and 1, so page numbers start at 1 and position 0 gets
     * the highest.
     */
    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        int totalPageNum;

        public MyViewPagerAdapter(FragmentManager fm, int totalPageNum) {
            super(fm);
            this.totalPageNum = totalPageNum;
            Logger.e("总页数 " + getCount());
        }

        @Override
        public Fragment getItem(int position) {
            int pageCount = getCount() - position;
            Logger.e("getItem " + position + " pageCount " + pageCount);
            return BSCurveEachPageFragment.newInstance(pageCount, EACH_PAGE_ITEM_NUM);
        }

        @Override
        public int getCount() {
            return totalPageNum;
        }
    }

    /**
     * Orders readings by measure time, oldest first, and treats equal times as equal. Comparing
     * with < and > rather than subtracting avoids overflow when the difference between two long
     * times is cast to int.
     */
    private class SugarComparator implements Comparator<BloodSugar> {
        @Override
        public int compare(BloodSugar lhs, BloodSugar rhs) {
            if (lhs.getMeasureDatetime() < rhs.getMeasureDatetime())
                return -1;
            else if (lhs.getMeasureDatetime() > rhs.getMeasureDatetime())
                return 1;
            else
                return 0;
        }
    }
}
