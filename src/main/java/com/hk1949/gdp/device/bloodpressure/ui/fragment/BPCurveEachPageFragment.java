/*
 * Fetches one page of the current user's blood-pressure readings and plots them as three lines:
 * systolic, diastolic and pulse. newInstance stores the page number and page size as arguments,
 * and onActivityCreated reads them back and posts a paged query through the proxy built in
 * initRQs. The response listener parses objectList into mDatas and sorts it with the activity's
 * comparator. update then turns the list into value arrays and date labels, and setChart draws
 * them. rqBloodPressure calls methods on rq_bp and update draws into myChart, so initRQs and
 * initViews must have set those fields before onActivityCreated runs.
 */
package com.hk1949.gdp.device.bloodpressure.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPCurveEachPageFragment extends BaseFragment {
    private LineChart myChart;
    int pageNo;
    int eachPageItemNum;
    /**
     * The response listener fills this list and update reads it; its order after sorting decides
     * each reading's x position on the chart.
     */
    ArrayList<BloodPressure> mDatas = new ArrayList<BloodPressure>();
    private JsonRequestProxy rq_bp;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments (when newInstance was not used), the request asks for page 0 with 7
        // items.
        pageNo = bundle.getInt("pageNo", 0);
        eachPageItemNum = bundle.getInt("eachPageItemNum", 7);
        // A JSONException while building the body is only printed, so no request is sent and the
        // chart stays empty.
        try {
            rqBloodPressure();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void rqBloodPressure() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("personIdNo", mUserManager.getPersonId());
        jsonObject.put("pageNo", pageNo);
        jsonObject.put("pageCount", eachPageItemNum);
        // Cancels whatever the proxy still has pending before the new post, so an earlier query's
        // response should not overwrite this one.
        rq_bp.cancel();
        rq_bp.post(jsonObject);
    }

    public static BPCurveEachPageFragment newInstance(int pageNo, int eachPageItemNum) {
        BPCurveEachPageFragment bloodPressureEachPageFragment = new BPCurveEachPageFragment();
        Bundle args = new Bundle();
        args.putInt("pageNo", pageNo);
        args.putInt("eachPageItemNum", eachPageItemNum);
        bloodPressureEachPageFragment.setArguments(args);
        return bloodPressureEachPageFragment;
    }

    public void update() {
        // Row 0 holds systolic values, row 1 diastolic and row 2 pulse; column i is reading i in
        // sorted order. An empty mDatas gives zero-length rows and no labels.
        double[][] values = new double[3][mDatas.size()];
        String[] labels = new String[mDatas.size()];

        for (int i = 0; i < mDatas.size(); i++) {
            BloodPressure data = mDatas.get(i);
            values[0][i] = data.getSbp();
            values[1][i] = data.getDbp();
            values[2][i] = data.getPulseRate();
            long timestamp = data.getMeasureDatetime();
            // measureDatetime is read as epoch milliseconds and shown as month-day only, so two
            // readings taken on the same day get identical labels.
            labels[i] = new SimpleDateFormat("MM-dd").format(new Date(timestamp));
            Logger.e("label " + i + " = " + labels[i]);
        }

        setChart(myChart, values, labels);
    }

    private void setChart(LineChart lineChart, double[][] values, String[] labels) {
        // Indices 0 to 2 are looked up by series index below, so the order of these colours must
        // match the order of the three data sets.
        int colorList[] = new int[8];
        // 青
        colorList[0] = Color.argb(0xff, 0x3d, 0xb4, 0xc3);
        // 黄
        colorList[1] = Color.argb(0xff, 0xef, 0xc0, 0x3a);
        // 紫
        colorList[2] = Color.argb(0xff, 0x97, 0x6b, 0xb1);

        // 刻度 深灰
        colorList[3] = Color.argb(0xff, 0x65, 0x65, 0x65);

        // 表格内部的线 灰
        colorList[4] = Color.argb(0xff, 0xaa, 0xaa, 0xaa);
        // 限制线 红
        colorList[5] = Color.argb(0xff, 0xf4, 0x37, 0x2b);
        // 红
        colorList[6] = Color.argb(0xe6, 0xf4, 0x46, 0x46);
        // 透明
        colorList[7] = Color.argb(0x00, 0xff, 0xff, 0xff);

        // y轴的数值
        ArrayList<ArrayList<Entry>> yValues = new ArrayList<ArrayList<Entry>>();
        for (int i = 0; i < values.length; i++) {
            ArrayList<Entry> vals = new ArrayList<Entry>();
            for (int j = 0; j < values[i].length; j++) {
                // The x value is the index j, not the timestamp: points are evenly spaced whatever
                // the time gap between readings.
                vals.add(new Entry((float) values[i][j], j));
            }
            yValues.add(vals);
        }
        ArrayList<ArrayList<Integer>> circleColorList = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < values.length; i++) {
            ArrayList<Integer> vals = new ArrayList<Integer>();
            for (int j = 0; j < values[i].length; j++) {
                // Only systolic above 140 or diastolic above 90 gets the highlight colour. The
                // test is strict: systolic 145 is highlighted and 140 keeps colorList[0], and
                // pulse never is.
                if (i == 0 && values[i][j] > 140) {
                    // 收缩压
                    vals.add(colorList[6]);
                } else if (i == 1 && values[i][j] > 90) {
                    // 舒张压
                    vals.add(colorList[6]);
                } else {
                    vals.add(colorList[i]);
                }
            }
            circleColorList.add(vals);
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // Fixed indices 0 to 2 rely on values having exactly three rows, the way update builds it.
        dataSets.add(new LineDataSet(yValues.get(0), "收缩压"));
        dataSets.add(new LineDataSet(yValues.get(1), "舒张压"));
        dataSets.add(new LineDataSet(yValues.get(2), "心率"));
        for (int i = 0; i < dataSets.size(); i++) {
            ((LineDataSet) dataSets.get(i)).setColor(colorList[i]);
            ((LineDataSet) dataSets.get(i)).setDrawCircleHole(true);
            ((LineDataSet) dataSets.get(i)).setCircleColors(circleColorList.get(i));
            ((LineDataSet) dataSets.get(i)).setCircleSize(5f);
            dataSets.get(i).setDrawValues(false);
            dataSets.get(i).setDrawFilled(true);
            ((LineDataSet) dataSets.get(i)).setFillColor(colorList[i]);
            ((LineDataSet) dataSets.get(i)).setFillAlpha(0x33);
            ((LineDataSet) dataSets.get(i)).setLineWidth(1f);
        }
        // Each label string pairs with the entry at the same x index, so labels must be as long as
        // each value row.
        LineData mLineData = new LineData(labels, dataSets);
        lineChart.setData(mLineData);

        // ////////////////x轴
        XAxis xAxis = lineChart.getXAxis();

        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(0.2f);
        xAxis.setGridColor(colorList[4]);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(colorList[3]);
        xAxis.setAxisLineWidth(1);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(10f);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAvoidFirstLastClipping(true);
        // Skipping no labels draws every date, and setAvoidFirstLastClipping above keeps the end
        // labels inside the chart.
        xAxis.setLabelsToSkip(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // /////////y轴
        YAxis rightAxis = lineChart.getAxisRight();
        // Only the left axis is shown, so the scale and limit lines below all live on it.
        rightAxis.setEnabled(false);

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setDrawGridLines(true);
        yAxis.setGridColor(colorList[3]);
        yAxis.setGridLineWidth(0.5f);
        // The maximum is fixed at 220, so a reading above 220 is drawn beyond the top of the axis
        // range.
        yAxis.setAxisMaxValue(220f);
        yAxis.setDrawAxisLine(false);
        yAxis.setTextSize(14f);
        yAxis.setTextColor(colorList[4]);
        // The false flag asks for about 11 labels without forcing an exact count.
        yAxis.setLabelCount(11, false);
        yAxis.setValueFormatter(new MyYAxisValueFormatter());
        // LimitLine限制线
        final LimitLine limitLine_diastolic = new LimitLine(90, "舒张压");
        final LimitLine limitLine_systolic = new LimitLine(140, "收缩压");

        limitLine_diastolic.setLineColor(colorList[5]);
        limitLine_diastolic.setLineWidth(0.5f);
        limitLine_diastolic.setTextColor(colorList[5]);
        limitLine_diastolic.setTextSize(12f);
        limitLine_systolic.setLineColor(colorList[5]);
        limitLine_systolic.setLineWidth(0.5f);
        limitLine_systolic.setTextColor(colorList[5]);
        limitLine_systolic.setTextSize(12f);
        // Old lines are removed first, so calling update again does not stack duplicate limit
        // lines.
        yAxis.removeAllLimitLines();
        yAxis.addLimitLine(limitLine_systolic);
        yAxis.addLimitLine(limitLine_diastolic);

        // An empty description hides the default description text.
        lineChart.setDescription("");
        lineChart.setScaleEnabled(false);
        lineChart.getLegend().setFormSize(12f);
        // The two-second animation replays every time update redraws the chart.
        lineChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);

        lineChart.notifyDataSetChanged();

    }

    /**
     * The "#.#" pattern keeps at most one decimal and drops a zero fraction: 220.0 prints as "220"
     * and 12.5 as "12.5".
     */
    public class MyYAxisValueFormatter implements YAxisValueFormatter {
        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {
            mFormat = new DecimalFormat("#.#");
        }

        @Override
        public String getFormattedValue(float v, YAxis yAxis) {
            return mFormat.format(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_bpdata_line_each_page);
        myChart = (LineChart) findViewById(R.id.bloodPressureAnalysisCurve);
    }

    @Override
    public void initRQs() {
        // The token is part of the query URL, and the user id travels in the body built by
        // rqBloodPressure.
        rq_bp = new JsonRequestProxy(URL.queryBP(mUserManager.getToken()));
        rq_bp.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String responseBody) {
            }

            @Override
            public void onResponseLocal(String localString) {
            }

            @Override
            public void onResult(String string) {
                // The dialog is hidden on both the success and the error path, so neither leaves
                // it showing.
                hideProgressDialog();
                onResponse(string);
            }

            @Override
            public void onResponseError(String errorString) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errorString);
            }

            private void onResponse(String response) {
                // When getSuccess returns null, mDatas and the chart keep their previous contents.
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), response);
                if (jsonObject != null) {
                    JSONArray jsonArray;
                    // A missing data or objectList key skips the redraw. A bad element mid-loop
                    // leaves mDatas cleared and partly filled, and the chart is not updated.
                    try {
                        jsonArray = jsonObject.getJSONObject("data").getJSONArray("objectList");
                        Gson gson = new Gson();
                        mDatas.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject bpJsonObject = jsonArray.getJSONObject(i);
                            BloodPressure bloodPressure = gson.fromJson(bpJsonObject.toString(),
                                    BloodPressure.class);
                            // Parsed readings replace whatever mDatas held before the list is
                            // sorted and drawn.
                            mDatas.add(bloodPressure);
                        }
                        // The comparator sets the left-to-right order of points and labels, since
                        // x positions come from list indices.
                        Collections.sort(mDatas, new BloodPressureActivity.PressureComparator());
                        update();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
