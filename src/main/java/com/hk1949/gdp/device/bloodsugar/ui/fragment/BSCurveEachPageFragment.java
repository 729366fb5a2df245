/*
 * Shows one page of blood-glucose readings, fetched from the server, as a line chart. newInstance
 * stores the page number and page size in the fragment arguments. onActivityCreated reads them and
 * calls rqEachPage, which posts the query through the proxy that initRQs built, so initRQs must
 * have run first. The listener parses the reply into mDatas, sorts it and calls update. update
 * turns mDatas into parallel label and value arrays for setChart.
 */
package com.hk1949.gdp.device.bloodsugar.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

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
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BSDataChartsActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSCurveEachPageFragment extends BaseFragment {
    LineChart myChart;
    ArrayList<BloodSugar> mDatas = new ArrayList<>();
    private JsonRequestProxy rqEachPage;
    int pageNo;
    int eachPageItemNum;
    /**
     * Labels carry only month and day, so readings from the same day of different years get the
     * same label.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");

    @Override
    public void initViews() {
        setRootView(R.layout.activity_bsdata_line);
        myChart = (LineChart) findViewById(R.id.bloodSugerAnalysisCurve);
    }

    @Override
    public void initRQs() {
        // The token is read once, when the proxy is built, and that URL is used for every later
        // post.
        rqEachPage = new JsonRequestProxy(URL.queryBS(mUserManager.getToken()));
        rqEachPage.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            // mDatas is emptied, each item of data.objectList is turned into a BloodSugar and
            // appended to it, then the list is sorted and charted. If getSuccess returns null, nothing is drawn. A
            // JSONException is only printed; readings parsed before it stay in mDatas, but the
            // chart is not redrawn.
            private void onResponse(String response) {
                JSONObject result = JsonUtil.getSuccess(getActivity(), response);
                if (result != null) {
                    try {
                        JSONArray jArrData = result.getJSONObject("data")
                                .getJSONArray("objectList");
                        Gson gson = new Gson();
                        mDatas.clear();
                        for (int i = 0; i < jArrData.length(); i++) {
                            BloodSugar attend = gson.fromJson(jArrData.getJSONObject(i)
                                    .toString(), BloodSugar.class);
                            mDatas.add(attend);
                        }
                        // Sorting here means list index order is the order the points are plotted
                        // in, because setChart uses the index as the x position.
                        Collections.sort(mDatas, new BSDataChartsActivity.SugarComparator());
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
                // The dialog is hidden before parsing, so it closes even when the reply is
                // rejected or fails to parse.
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

    /**
     * Index i of both arrays comes from reading i, so labels and values stay aligned. An empty
     * mDatas gives empty arrays and a chart with no points.
     */
    public void update() {
        ArrayList<BloodSugar> data = mDatas;
        String[] xALabels = new String[data.size()];
        double[] xALabelsData = new double[data.size()];
        for (int i = 0; i < data.size(); i++) {
            // Date takes getMeasureDatetime as milliseconds since the epoch.
            xALabels[i] = sdf.format(new Date(data.get(i).getMeasureDatetime()));
            xALabelsData[i] = data.get(i).getBloodGlucose();
        }

        setChart(myChart, xALabels, xALabelsData);
    }

    /**
     * The body sends the person id, the page number and the page size taken from the arguments.
     */
    private void rqEachPage() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("personIdNo", mUserManager.getPersonId());
        data.put("pageNo", pageNo);
        data.put("pageCount", eachPageItemNum);
        rqEachPage.cancel();
        rqEachPage.post(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // newInstance always sets both keys, so the defaults of page 0 and 7 items apply only if
        // the fragment gets its arguments some other way.
        pageNo = bundle.getInt("pageNo", 0);
        eachPageItemNum = bundle.getInt("eachPageItemNum", 7);
        try {
            rqEachPage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the values as one filled line against a 0 to 20 scale. Each point's dot is coloured by
     * the 6.1 threshold, and three reference lines are drawn.
     */
    private void setChart(LineChart myChart, String[] xLabels, double[] xLabelsData) {
        // Palette read by index: 0 and 1 are the high and normal dot colours, 2 is the line and
        // fill, 3 is the axis line and left labels, 4 is the grid, 5 is the x text, and 7 to 9 are
        // the reference lines.
        int[] colors = {Color.argb(230, 224, 70, 70),
                Color.argb(230, 31, 220, 89),
                Color.argb(255, 100, 200, 210),
                Color.argb(205, 101, 101, 101),
                Color.argb(255, 170, 170, 170),
                Color.argb(255, 50, 50, 50),
                Color.argb(230, 224, 70, 70),
                Color.argb(255, 40, 125, 226),
                Color.argb(255, 253, 28, 29),
                Color.argb(255, 253, 154, 82)};

        ArrayList<Entry> entry = new ArrayList<>();
        for (int i = 0; i < xLabelsData.length; i++) {
            // The x position is the list index, not the time, so points are evenly spaced whatever
            // the gap between measurements.
            Entry temp = new Entry((float) xLabelsData[i], i);
            entry.add(temp);
        }

        int[] dotColor = new int[xLabelsData.length];
        for (int i = 0; i < xLabelsData.length; i++) {
            // The test is strictly greater, so 6.1 gets a green dot and 6.2 a red one, matching
            // the 6.1 reference line.
            if (xLabelsData[i] > 6.1)
                dotColor[i] = colors[0];
            else
                dotColor[i] = colors[1];
        }

        LineDataSet setComp1 = new LineDataSet(entry, "");
        setComp1.setColor(colors[2]);
        setComp1.setCircleColors(dotColor);
        setComp1.setDrawCircleHole(true);
        setComp1.setCircleSize(5f);
        setComp1.setDrawValues(false);
        setComp1.setLineWidth(1f);
        setComp1.setDrawFilled(true);
        setComp1.setFillAlpha(180);
        setComp1.setFillColor(colors[2]);

        // Label i is shown under the entry whose x index is i.
        LineData LineData = new LineData(xLabels, setComp1);
        myChart.setData(LineData);

        XAxis xAxis = myChart.getXAxis();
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
        xAxis.setLabelsToSkip(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis rightAxis = myChart.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis leftAxis = myChart.getAxisLeft();
        leftAxis.setGridColor(colors[4]);
        leftAxis.setGridLineWidth(0.2f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(16f);
        leftAxis.setTextColor(colors[3]);
        // Only the maximum is fixed at 20; the minimum is left to the chart library.
        leftAxis.setAxisMaxValue(20f);
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        // 添加参考线
        LimitLine el = new LimitLine((float) 3.9, "空腹低血糖");
        LimitLine ep = new LimitLine((float) 6.1, "空腹高血糖");
        LimitLine ap = new LimitLine((float) 7.8, "餐后高血糖");

        el.setLineColor(colors[7]);
        el.setLineWidth(0.5f);
        el.setTextColor(colors[7]);
        el.setTextSize(12f);

        ep.setLineColor(colors[8]);
        ep.setLineWidth(0.5f);
        ep.setTextColor(colors[8]);
        ep.setTextSize(12f);

        ap.setLineColor(colors[9]);
        ap.setLineWidth(0.5f);
        ap.setTextColor(colors[9]);
        ap.setTextSize(12f);

        // Adds the reference lines at 7.8, 6.1 and 3.9 to the left axis, the only y axis shown.
        leftAxis.addLimitLine(ap);
        leftAxis.addLimitLine(ep);
        leftAxis.addLimitLine(el);


        myChart.setDescription("");
        Legend legend = myChart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setEnabled(false);
        myChart.setScaleEnabled(false);
        // Each axis animates over 2000 ms with linear easing.
        myChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
        myChart.notifyDataSetChanged();

    }

    /**
     * "#.#" keeps at most one decimal and drops a trailing zero, so 20.0 shows as "20" and 7.8 as
     * "7.8".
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

    /**
     * Arguments are read back in onActivityCreated, so the page settings survive the fragment
     * being recreated from its state.
     */
    public static Fragment newInstance(int pageNo, int eachPageItemNum) {
        Fragment fragment = new BSCurveEachPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageNo", pageNo);
        bundle.putInt("eachPageItemNum", eachPageItemNum);
        fragment.setArguments(bundle);
        return fragment;
    }

}
