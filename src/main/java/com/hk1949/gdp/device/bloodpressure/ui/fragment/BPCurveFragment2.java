/*
 * Loads a person's blood pressure readings for a date range and draws systolic, diastolic and
 * pulse as three filled lines, with optional goal lines. initViews binds the chart and date labels
 * and sets the default range, from the start of the day one month back to the end of today.
 * rqBloodPressure queries the local database for that range, sorts the result into mDatas and
 * calls update. update turns the readings into value rows and date labels for setChart. Picking a
 * new start or end date rewrites startTime or endTime and reloads, and the network listener in
 * initRQs also refills mDatas and redraws.
 */
package com.hk1949.gdp.device.bloodpressure.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.device.LineChartCongfig;
import com.hk1949.gdp.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.gdp.device.db.BPGoalBean;
import com.hk1949.gdp.device.db.BPGoalDBManager;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.CalendarUtil;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.widget.DatePickerPopWindow2;
import com.hk1949.request.JsonRequestProxy;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the shared reading list, the selected range and the chart. setChart
 * dereferences myChart, so a load only works after initViews has bound it.
 */
public class BPCurveFragment2 extends BaseFragment {
    private TextView tvStartDate, tvEndDate;
    /**
     * Inclusive range bounds in epoch milliseconds; the start is snapped to the beginning of a day
     * and the end to its last second.
     */
    private long startTime;
    private long endTime;
    private View rootView;
    /**
     * Remote query for readings, built in initRQs with the user's token in its URL.
     */
    private JsonRequestProxy rq_bp;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Draws the chart from local data as soon as the host activity exists, using the range
        // initViews set.
        rqBloodPressure();
    }

    /**
     * Replaces mDatas with the readings the database returns for the current person and range,
     * passing pageNo and pageCount as page number and size. The list is cleared first so repeated
     * date changes don't pile up readings. It is sorted with PressureComparator before drawing,
     * because update and setChart plot readings in list order. An empty result gives empty rows
     * and a chart with one blank label.
     */
    private void rqBloodPressure() {
        mDatas.clear();
        ArrayList<BloodPressure> item = BloodPressureDBManager.getInstance().queryByDurationAndByPage(mUserManager.getPersonId(), startTime, endTime, pageNo, pageCount);
        mDatas.addAll(item);
        Collections.sort(mDatas, new BloodPressureActivity.PressureComparator());
        update();
    }

    /**
     * Splits mDatas into three parallel rows indexed like the list: row 0 systolic, row 1
     * diastolic, row 2 pulse, plus one MM-dd label per reading. With two readings each row and the
     * label array have length 2. setChart reads rows 0 to 2 by position, so this order fixes which
     * line is which.
     */
    public void update() {
        double[][] myData = new double[3][];

        List<BloodPressure> data = mDatas;
        int length = data.size();
        Logger.e("共有数据 " + length + " 条");
        double[] x_data = new double[length];
        double[] y_data = new double[length];
        double[] z_data = new double[length];
        String[] dates = new String[length];
        for (int i = 0; i < data.size(); i++) {
            BloodPressure bloodPressure = data.get(i);
            x_data[i] = bloodPressure.getSbp();
            y_data[i] = bloodPressure.getDbp();
            z_data[i] = bloodPressure.getPulseRate();

            long measureTime = bloodPressure.getMeasureDatetime();
            // The label has no year, so readings from the same day in different years get the same
            // text.
            dates[i] = new SimpleDateFormat("MM-dd").format(new Date(measureTime));
        }
        myData[0] = x_data;
        myData[1] = y_data;
        myData[2] = z_data;

        setChart(myChart, myData, dates);
    }

    /**
     * Bound in initViews and redrawn on every setChart call.
     */
    private LineChart myChart;

    private void setChart(LineChart myChart, double[][] dataList, String[] date) {
        // The goal is read fresh on each draw, so a changed goal shows on the next redraw. A null
        // result just means no goal lines.
        goalBean = BPGoalDBManager.getInstance().queryByPeriod(-1, mUserManager.getPersonId());

        // 每个日期前插入空标签，数据点落在奇数位置
        ArrayList<String> xLabels = new ArrayList<>();
        for (int i = 0; i < date.length; i++) {
            xLabels.add("");
            xLabels.add(date[i]);
        }
        xLabels.add("");
        ArrayList<List<Entry>> rowList = new ArrayList<List<Entry>>();
        // dataList always has three rows here, which is what the three get calls below rely on.
        for (int i = 0; i < dataList.length; i++) {
            List<Entry> entries = new ArrayList<Entry>();
            for (int j = 0; j < dataList[i].length; j++) {
                // Reading j goes to x index 1 + 2j, the odd slot after its blank label. With dates
                // d0 and d1 the labels are "", d0, "", d1, "" and the points sit at 1 and 3, each
                // under its own date.
                entries.add(new Entry((float) dataList[i][j], 1 + j * 2));
            }
            rowList.add(entries);
        }


        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        LineDataSet ds = new LineDataSet(rowList.get(0), "收缩压");// 一组数据
        LineDataSet ds1 = new LineDataSet(rowList.get(1), "舒张压");// 另一组数据
        LineDataSet ds2 = new LineDataSet(rowList.get(2), "心率");

        dataSets.add(ds);
        dataSets.add(ds1);
        dataSets.add(ds2);
        // The color order matches the dataset order, and the two limit lines below reuse color[0]
        // and color[1] so each goal matches its line.
        int color[] = new int[3];
        color[0] = Color.parseColor("#37AD81");
        color[1] = Color.parseColor("#39B7CE");
        color[2] = Color.parseColor("#D4851F");

        // Applies the same styling to all three lines, with only the color differing by index.
        for (int i = 0; i < dataSets.size(); i++) {
            ((LineDataSet) dataSets.get(i)).setColor(color[i]);// 线的颜色
            ((LineDataSet) dataSets.get(i)).setDrawCircleHole(true);
            ((LineDataSet) dataSets.get(i)).setCircleColor(color[i]);
            ((LineDataSet) dataSets.get(i)).setCircleSize(3.5f);
            dataSets.get(i).setDrawValues(true);//捕获点是否显示值
            dataSets.get(i).setValueTextColor(Color.WHITE);
            dataSets.get(i).setDrawFilled(true);//是否覆盖渲染曲线下方
            ((LineDataSet) dataSets.get(i)).setFillAlpha(80);//覆盖透明度
            ((LineDataSet) dataSets.get(i)).setFillColor(color[i]);
            dataSets.get(i).setValueTextSize(12);
            ((LineDataSet) dataSets.get(i)).setLineWidth(4f);

        }
        // The string x labels are passed here, so the label list must have 2n+1 entries for the
        // odd-slot entries above to line up.
        LineData data = new LineData(xLabels, dataSets);// 准备数据
        myChart.setData(data);

        XAxis xAxis = myChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴在下方
        xAxis.setDrawGridLines(true);//设置是否在背景上绘制格网线。
        xAxis.setDrawAxisLine(false);//设置是否绘制X轴线
        xAxis.setGridColor(Color.WHITE);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAvoidFirstLastClipping(true);//x轴的第一个label和最后一个label在chartview内绘制
        // Zero skip makes every label drawn, blanks included, so each date stays under its point.
        xAxis.setLabelsToSkip(0);// 设置间隔

        xAxis.setTextSize(15f);//设置字体大小
        xAxis.setSpaceBetweenLabels(1);


        myChart.getAxisRight().setEnabled(false);
        YAxis yAxisLeft = myChart.getAxisLeft();
        // Clearing first keeps goal lines from stacking up, since setChart runs again on every
        // reload.
        yAxisLeft.removeAllLimitLines();
        // A goal line is added only for a positive target, so a zero or missing value draws
        // nothing.
        if (goalBean != null) {
            if (goalBean.desSBP > 0) {
                LimitLine limitLine = new LimitLine(goalBean.desSBP, "目标收缩压" + goalBean.desSBP);
                limitLine.setLineColor(color[0]);
                limitLine.setLineWidth(1.0f);
                limitLine.setTextColor(color[0]);
                limitLine.setTextSize(12f);
                // Only the systolic goal line is dashed; the diastolic one stays solid.
                limitLine.enableDashedLine(1, 1, 1);//设置虚线样式的最大长度，虚线空间的最大长度，和虚线的偏移
                yAxisLeft.addLimitLine(limitLine);
            }
            if (goalBean.desDBP > 0) {
                LimitLine lineBottom = new LimitLine(goalBean.desDBP, "目标舒张压" + goalBean.desDBP);
                lineBottom.setLineColor(color[1]);
                lineBottom.setLineWidth(1.0f);
                lineBottom.setTextColor(color[1]);
                lineBottom.setTextSize(12f);
                yAxisLeft.addLimitLine(lineBottom);
            }
        }

        yAxisLeft.setStartAtZero(false);//不从0开始画Y轴
        yAxisLeft.setDrawGridLines(true);//设置是否绘制此轴的格网线。
        // A fixed 0 to 210 range keeps the scale the same across reloads whatever the data.
        yAxisLeft.setAxisMinValue(0);
        yAxisLeft.setAxisMaxValue(210f);
        yAxisLeft.setGridColor(Color.WHITE);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setTextSize(14f);
        yAxisLeft.setTextColor(Color.WHITE);
        // Forced 8 labels over 0 to 210 gives 7 equal steps of 30, so the ticks read 0, 30, 60 and
        // so on up to 210.
        yAxisLeft.setLabelCount(8, true);
        // Uses the formatter from the common package, not the inner class declared below.
        yAxisLeft.setValueFormatter(new com.hk1949.gdp.common.MyYAxisValueFormatter());

        myChart.setDescription("");// 数据描述
        myChart.setScaleEnabled(false);// 设置是否可以缩放

        myChart.getLegend().setFormSize(12f);
        myChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);

        myChart.notifyDataSetChanged();
        myChart.setDragEnabled(true);//是否可以拖拽
        myChart.setScaleXEnabled(true);//是否可以缩放 仅x轴

        myChart.setGridBackgroundColor(Color.TRANSPARENT);
        // Starts zoomed so that about seven readings fill the width, with the rest reached by
        // dragging. For example, 14 readings give 14 / 7 = 2.0, while 7 or fewer give 1.0 and no
        // zoom.
        float scaleX = dataList[0].length <= 7 ? 1.0f : (float) dataList[0].length / 7;
        myChart.setScaleMinima(scaleX, 1.0f);
        // Applied last, so any setting it makes overrides the ones above.
        LineChartCongfig.commonConfig(myChart);
    }



    /**
     * Y label formatter with at most one decimal: 120.0 prints as "120" and 85.25 as "85.2",
     * because DecimalFormat rounds half-even by default.
     */
    public class MyYAxisValueFormatter implements com.github.mikephil.charting.formatter.YAxisValueFormatter {

        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {
            mFormat = new DecimalFormat("#.#");
        }

        @Override
        public String getFormattedValue(float value, com.github.mikephil.charting.components.YAxis yAxis) {
            return mFormat.format(value);
        }
    }

    @Override
    public void initViews() {
        // Views are bound before initValue and initEvent, since both write to or listen on these
        // views.
        setRootView(R.layout.fragment_bpdata_line_each_page);
        myChart = (LineChart) findViewById(R.id.bloodPressureAnalysisCurve);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        rootView = findViewById(R.id.rootView);
        initValue();
        initEvent();
    }

    /**
     * Returns the start of today moved back one calendar month. If that day number doesn't exist
     * in the earlier month, Calendar clamps it to that month's last day.
     */
    private long initTime() {
        Long currentTime = System.currentTimeMillis();
        Long beginTime = CalendarUtil.getBeginOfDayInMills(currentTime);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(beginTime);
        c.add(Calendar.MONTH, -1);
        long oneMonthAgoTime = c.getTimeInMillis(); // 一个月前的
        return oneMonthAgoTime;
    }

    private void initValue() {
        // The label and startTime each call initTime, so they agree unless midnight passes between
        // the two calls.
        tvStartDate.setText(DateUtil.getFormatDate(initTime(), "yyyy-MM-dd"));
        tvEndDate.setText(DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        startTime = initTime();
        // The end of today, so readings taken later today still fall inside the range.
        endTime = CalendarUtil.getEndOfDayInMills(System.currentTimeMillis());
    }

    private void initEvent() {
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStartDate();
            }
        });
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseEndDate();
            }
        });
    }

    /**
     * Shows a date picker set to today and dims the window to alpha 0.5 while it is open. The
     * dismiss listener and both callbacks set alpha back to 1.
     */
    private void chooseStartDate() {
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), DateUtil.getFormatDate(System.currentTimeMillis(), "yyyyMMdd"));
        // 设置背景半透明
        final android.view.WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 设置背景透明
                android.view.WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                android.view.WindowManager.LayoutParams params = getActivity().getWindow()
                        .getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
                mPopWindow.dismiss();
                DatePickerPopWindow2.DatePickBean bean = mPopWindow.getCurrentTime();
                startTime = bean.getTime().getTime();
                // Snapping to the start of the picked day includes readings from any time on that
                // day.
                startTime = CalendarUtil.getBeginOfDayInMills(startTime);
                tvStartDate.setText(DateUtil.getFormatDate(startTime, "yyyy-MM-dd"));
                // Reloads with the new start and the unchanged end.
                rqBloodPressure();

            }

            @Override
            public void cancel() {
                // 设置背景透明
                android.view.WindowManager.LayoutParams params = getActivity().getWindow()
                        .getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Same picker flow as the start date, but the chosen day becomes the end of the range.
     */
    private void chooseEndDate() {
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), DateUtil.getFormatDate(System.currentTimeMillis(), "yyyyMMdd"));
        // 设置背景半透明
        final android.view.WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 设置背景透明
                android.view.WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                android.view.WindowManager.LayoutParams params = getActivity().getWindow()
                        .getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
                mPopWindow.dismiss();
                DatePickerPopWindow2.DatePickBean mBean = mPopWindow.getCurrentTime();
                // 结束时间取所选日期的最后一秒
                final Calendar ca = Calendar.getInstance();
                ca.setTime(new Date());
                ca.set(Calendar.YEAR, mBean.year);
                // Calendar months count from zero, so subtracting one assumes the picker's month
                // counts from one.
                ca.set(Calendar.MONTH, mBean.month - 1);
                ca.set(Calendar.DAY_OF_MONTH, mBean.day);
                ca.set(Calendar.HOUR_OF_DAY, 0);
                ca.set(Calendar.MINUTE, 0);
                ca.set(Calendar.SECOND, 0);
                ca.getTimeInMillis();
                // From the picked day at 00:00:00, adding one day gives the next midnight, and
                // taking off one second gives 23:59:59 of the picked day.
                ca.add(Calendar.DAY_OF_MONTH, 1);
                ca.add(Calendar.SECOND, -1);
                endTime = ca.getTimeInMillis();
                tvEndDate.setText(DateUtil.getFormatDate(mBean.getTime().getTime(), "yyyy-MM-dd"));


                // This overwrites the label set just above and shows the date taken from endTime.
                tvEndDate.setText(DateUtil.getFormatDate(endTime, "yyyy-MM-dd"));
                rqBloodPressure();

            }

            @Override
            public void cancel() {
                // 设置背景透明
                android.view.WindowManager.LayoutParams params = getActivity().getWindow()
                        .getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
                mPopWindow.dismiss();
            }
        });
    }

    @Override
    public void initRQs() {
        // The listener's onResult and onResponseError both hide the progress dialog before
        // handling the outcome.
        rq_bp = new JsonRequestProxy(URL.queryBP(mUserManager.getToken()));
        rq_bp.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                onResponse(result);
            }

            @Override
            public void onResponseError(String msg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), msg);
            }

            @Override
            public void onResponseLocal(String json) {

            }

            @Override
            public void onResponseSuccess(String json) {

            }

            // When getSuccess returns an object, reads data.objectList and parses each element
            // into BloodPressure with Gson. It then replaces mDatas, sorts it as the local load
            // does and redraws. A JSONException is printed. If it is thrown while fetching data or
            // objectList, mDatas is left untouched. If it is thrown inside the loop, mDatas is
            // left partly refilled and not redrawn.
            private void onResponse(String json) {
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), json);
                if (null != jsonObject) {
                    try {
                        jsonObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonObject.getJSONArray("objectList");
                        mDatas.clear();
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String item = jsonArray.getJSONObject(i).toString();
                            BloodPressure t = gson.fromJson(item, BloodPressure.class);
                            mDatas.add(t);
                        }
                        Collections.sort(mDatas, new BloodPressureActivity.PressureComparator());
                        update();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reloads from the local database with the current range.
     */
    public void onRefreshData() {
        rqBloodPressure();
    }

    /**
     * Shared by the local load and the network response, each of which clears it and refills it in
     * sorted order.
     */
    List<BloodPressure> mDatas = new ArrayList<>();
    /**
     * Passed to the database query as page number and page size.
     */
    private int pageNo = 1;
    private int pageCount = 1000;
    /**
     * Reassigned on each setChart call; null means no goal lines.
     */
    BPGoalBean goalBean;
}
