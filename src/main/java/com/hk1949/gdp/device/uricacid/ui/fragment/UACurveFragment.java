/*
 * Charts the current member's uric acid readings over a date window as a line chart. The user
 * chooses the window and an optional measuring-period filter. onCreateView wires the views, fills
 * a default 30-day window, registers listeners, builds the request proxy and posts the first
 * query. Every change to the start date, end date or period re-posts the same query through
 * rqUaData. Results arrive in the proxy's onResult, replace mDatas and redraw the chart through
 * update and setChart. startTime, endTime and measureCondition are the shared state that the
 * pickers write and the query reads.
 */
package com.hk1949.gdp.device.uricacid.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.device.LineChartCongfig;
import com.hk1949.gdp.device.uricacid.data.model.RangeBean;
import com.hk1949.gdp.device.uricacid.data.model.UricAcidBean;
import com.hk1949.gdp.device.uricacid.data.net.UricAcidURL;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.CalendarUtil;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.ChooseSingleDialog;
import com.hk1949.gdp.widget.DatePickerPopWindow2;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UACurveFragment extends NewBaseFragment {


    private JsonRequestProxy rq_uaData;
    /**
     * Replaced as a whole by each successful response; update draws it in reverse order.
     */
    List<UricAcidBean> mDatas = new ArrayList<UricAcidBean>();
    /**
     * Query window in epoch milliseconds. Every write in this class keeps startTime at the
     * beginning of a day and endTime at the end of a day.
     */
    private long startTime;
    private long endTime;

    private TextView tvStartDate;
    private TextView tvEndDate;
    private TextView tvTimeRange;
    private LineChart uaCurve;
    private View layView;
    private List<RangeBean> rangeBeanList; //测量时间段列表
    /**
     * Holds the RangeBean value sent as measureCondition. -1 means no period filter and keeps the
     * field out of the request.
     */
    private int measureCondition = -1; //默认不筛选测量时间段
    /**
     * Formats each reading's x-axis label as month-day.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
    /**
     * Order matters: the dialog index, this array's index and rangeBeanList's index all line up,
     * and initRangeBean maps index i to period value i - 1.
     */
    String[] rangeDescArr = {"不限", "清晨", "上午", "中午", "下午", "夜间", "凌晨"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed check only raises a long toast; the view is still created afterwards.
        boolean args_result = getAndVerifyLaunchParams();
        if (!args_result) {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_ua_curve, container, false);
        // The order is required: initView must find the text views before initValue writes to
        // them, and initRequest must build rq_uaData before rqUaData posts through it.
        initView(view);
        initValue();
        initEvent();
        initRequest();
        rqUaData();
        return view;
    }

    @Override
    protected void initView(View view) {
        tvStartDate = (TextView) view.findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) view.findViewById(R.id.tv_end_date);
        tvTimeRange = (TextView) view.findViewById(R.id.tv_time_range);
        uaCurve = (LineChart) view.findViewById(R.id.ua_curve);
        layView = view.findViewById(R.id.rootView);
    }

    @Override
    protected void initValue() {
        initRangeBean();
        long now = System.currentTimeMillis();
        endTime = CalendarUtil.getEndOfDayInMills(now);
        // The 30l literal makes the product a long. 3600 * 24 * 1000 * 30 is 2,592,000,000, which
        // is beyond int's maximum of 2,147,483,647. The window therefore runs from the beginning
        // of the day 30 days ago to the end of today.
        startTime = CalendarUtil.getBeginOfDayInMills(now - 3600 * 24 * 1000 * 30l);
        tvStartDate.setText(DateUtil.getFormatDate(startTime, "yyyy-MM-dd"));
        tvEndDate.setText(DateUtil.getFormatDate(endTime, "yyyy-MM-dd"));
        // Matches the default measureCondition of -1, which is the first entry of rangeDescArr.
        tvTimeRange.setText("不限");
    }

    private void initRangeBean() {
        rangeBeanList = new ArrayList<>();
        for (int i = 0; i < rangeDescArr.length; i++) {
            // Example: index 0 ("不限") gets -1, index 1 gets 0 and index 6 gets 5.
            RangeBean rangeBean = new RangeBean(i - 1, rangeDescArr[i]);
            rangeBeanList.add(rangeBean);
        }
    }

    @Override
    protected void initEvent() {
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same picker serves both dates; 0 edits the start and 1 edits the end.
                chooseStartDate(0);
            }
        });
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStartDate(1);
            }
        });
        tvTimeRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseUaRange();
            }
        });
    }

    @Override
    protected void initRequest() {
        rq_uaData = new JsonRequestProxy(getActivity(), UricAcidURL.queryUricAcid(mUserManager.getToken(getActivity())));
        rq_uaData.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // The data is used only when result equals "success" and data.objectList is
                // non-empty; otherwise mDatas and the chart stay as they were. The progress dialog
                // is hidden on every onResult call.
                String resultValue = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(resultValue)) {
                    String data = mDataParser.getValue(result, "data", String.class);
                    String objectList = mDataParser.getValue(data, "objectList", String.class);
                    if (!StringUtil.isNull(objectList)) {
                        mDatas = mDataParser.parseList(objectList, UricAcidBean.class);
                        update();
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {
            }

            @Override
            public void onResponseSuccess(String result) {
            }

            // Nothing is done here, so a reported error leaves the previous chart in place.
            @Override
            public void onResponseError(String errorInfo) {
            }
        });
    }

    /**
     * 请求我的尿酸
     */
    private void rqUaData() {
        // Pagination is switched off, and the window bounds are sent as millisecond timestamps.
        JSONObject obj = new JSONObject();
        try {
            obj.put("isPagination", false);
            obj.put("startTime", startTime);
            obj.put("endTime", endTime);
            // With -1 the key is left out rather than sent, which is how the no-filter choice
            // reaches the request.
            if (measureCondition != -1) {
                obj.put("measureCondition", measureCondition);
            }
            obj.put("personIdNo", mUserManager.getCurrentUser().getMemberIdNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException only prints a trace; the object is posted with whatever fields were
        // added before it.
        rq_uaData.post(obj);
    }

    public void update() {
        int dataCount = mDatas.size();
        String[] xData = new String[dataCount];
        int[] yData = new int[dataCount];

        for (int i = 0; i < dataCount; i++) {
            // Entries are read back to front: with readings a, b, c in mDatas, x index 0 gets c
            // and index 2 gets a. Each reading's time becomes a month-day label and its value the
            // y value.
            xData[i] = sdf.format(new Date(mDatas.get(dataCount - 1 - i).getMeasureDatetime()));
            yData[i] = mDatas.get(dataCount - 1 - i).getUricAcidValue();
        }
        setChart(uaCurve, xData, yData);
    }

    private void setChart(LineChart lineChart, String[] xData, int[] yData) {
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // Each entry pairs a y value with its x index, which the chart matches to the xData label
        // at the same index.
        for (int i = 0; i < yData.length; i++)
            yVals.add(new Entry(yData[i], i));


        LineDataSet set1 = new LineDataSet(yVals, "尿酸(μmol/L)");

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);

        //设置绘制颜色等
        int mColor;
        mColor = Color.parseColor("#1B82D2");

        LineDataSet set = dataSets.get(0);
        set.setValueTextColor(mColor);
        set.setColor(mColor);
        set.setCircleColor(mColor);
        set.setDrawCircleHole(true);
        set.setCircleSize(3f);
        set.setDrawValues(true);
        set.setLineWidth(2.0f);
        // This second call overrides the blue value text color set above, so point values are
        // drawn in white.
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(12);

        LineData lineData = new LineData(xData, set);
        lineChart.setData(lineData);

        // x轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(0.8f);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor((Color.WHITE));
        xAxis.setAxisLineWidth(1f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(10);
        xAxis.setSpaceBetweenLabels(1);//标签间距
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setLabelsToSkip(0);//不跳过标签
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // y轴
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setGridColor(Color.WHITE);
        yAxis.setGridLineWidth(0.8f);
        yAxis.setAxisLineColor((Color.WHITE));
        yAxis.setDrawAxisLine(true); //绘制轴线
        yAxis.setDrawGridLines(true); //绘制网格线
        yAxis.setTextSize(16);
        yAxis.setTextColor(Color.WHITE);
        // The left axis is fixed at 0 to 1000. With the label count forced to 6, labels fall at 0,
        // 200, 400, 600, 800 and 1000.
        yAxis.setAxisMaxValue(1000);
        yAxis.setAxisMinValue(0);
        yAxis.setLabelCount(6, true);
        yAxis.setValueFormatter(new MyYAxisValueFormatter());


        lineChart.setDragEnabled(true);// 可拖动
        lineChart.setScaleXEnabled(true); //横向
        lineChart.getLegend().setFormSize(12f); //设置图例的大小
        lineChart.setDescription("");

        lineChart.setGridBackgroundColor(Color.TRANSPARENT);

        // 设置动画效果
        lineChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
        lineChart.notifyDataSetChanged();

        // 根据数据自动调节放大倍数
        lineChart.fitScreen();
        // Beyond 7 points, the x scale is held to at least points / 7 so that about 7 points fit
        // the width: 14 points give 2 and 21 give 3. Seven or fewer points keep a scale of 1.
        lineChart.setScaleMinima(yData.length > 7 ? yData.length / 7f : 1f, 1f);
        // x轴放大倍数， y放大倍数， 两点的x坐标，两点的y坐标
        lineChart.zoom(yData.length > 7 ? yData.length / 7f : 1f, 1f, yData.length * lineChart.getWidth(), 0);

        LineChartCongfig.commonConfig(lineChart);
    }


    /**
     * 显示底部弹出的时间选择器
     * type : 0 选择开始日期
     * 1 选择结束日期
     */
    private void chooseStartDate(final int type) {

        // The picker opens on today's date, whichever field is being edited.
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), DateUtil.getFormatDate(System.currentTimeMillis(), "yyyyMMdd"));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // The window is dimmed to half opacity while the picker shows. The dismiss listener, yes
        // and cancel each restore it to full opacity.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(layView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                long selectTime = mPopWindow.getCurrentTime().getTime().getTime();
                if (type == 0) {
                    // Selections are checked against the other bound before snapping. A start
                    // later than endTime, or an end earlier than startTime, shows a toast and
                    // returns without dismissing or querying.
                    if (selectTime > endTime) {
                        ToastFactory.showToast(getActivity(), "开始与结束时间不合理，请重新选择");
                        return;
                    }
                    // The start is snapped to the beginning of the chosen day and the end to its
                    // end, so a one-day window covers the full day.
                    startTime = CalendarUtil.getBeginOfDayInMills(selectTime);
                    tvStartDate.setText(DateUtil.getFormatDate(startTime, "yyyy-MM-dd"));
                } else {
                    if (selectTime < startTime) {
                        ToastFactory.showToast(getActivity(), "开始与结束时间不合理，请重新选择");
                        return;
                    }
                    endTime = CalendarUtil.getEndOfDayInMills(selectTime);
                    tvEndDate.setText(DateUtil.getFormatDate(endTime, "yyyy-MM-dd"));
                }
                mPopWindow.dismiss();
                rqUaData();
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * 选择测量时间段
     */
    private void chooseUaRange() {
        ChooseSingleDialog dialog = new ChooseSingleDialog(getActivity(), R.style.dialog_warn, rangeDescArr);
        dialog.setOnDataChangedListener(new ChooseSingleDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int index) {
                // The dialog index looks up the matching RangeBean. Its period value becomes
                // measureCondition, its description labels the text view, and a new query follows.
                RangeBean rangeBean = rangeBeanList.get(index);
                measureCondition = rangeBean.getMeasureDayRange();
                tvTimeRange.setText(rangeBean.getMeasureDayRangeDesc());
                rqUaData();
            }
        });
        dialog.show();
    }

    public class MyYAxisValueFormatter implements YAxisValueFormatter {
        private DecimalFormat mFormat;


        public MyYAxisValueFormatter() {

            // The "#" pattern prints no decimal places, so an axis value of 200.0 reads as 200.
            mFormat = new DecimalFormat("#");
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return mFormat.format(value);
        }
    }


    @Override
    public String getTitle() {
        return null;
    }
}
