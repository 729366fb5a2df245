/*
 * Plots a member's blood-fat records for a chosen date range and time-of-day filter as four lines
 * on an MPAndroidChart LineChart. onCreateView finds the views, sets the default range, attaches
 * click listeners, builds the request proxy and posts the first query. Each change to the date
 * range or time-of-day filter updates startTime, endTime or measureCondition and posts again
 * through rqBfData. A successful response replaces mDatas and calls update, which turns flag
 * readings into plotted values; setChart then builds the datasets and axes. MyValueFormatter turns
 * those constants back into labels, so the numbers in update and in the formatter must stay in
 * step.
 */
package com.hk1949.gdp.device.bloodfat.ui.fragment;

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
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.device.LineChartCongfig;
import com.hk1949.gdp.device.bloodfat.data.model.BloodFatBean;
import com.hk1949.gdp.device.bloodfat.data.net.BloodFatURL;
import com.hk1949.gdp.device.uricacid.data.model.RangeBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.CalendarUtil;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.ChooseSingleDialog;
import com.hk1949.gdp.widget.DatePickerPopWindow2;
import com.hk1949.request.JsonRequestProxy;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明 血脂曲线
 */
public class BFCurveFragment extends NewBaseFragment {

    private LineChart uaCurve;
    private TextView tvStartDate, tvEndDate, tvTimeRange;
    private View layView;
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
    List<BloodFatBean> mDatas = new ArrayList<>();
    private JsonRequestProxy rq_bfData;
    /**
     * -1 means no time-of-day filter, and rqBfData then leaves measureCondition out of the request
     * body; other values come from rangeBeanList.
     */
    private int measureCondition = -1;
    /**
     * Built by initRangeBean in the same order as rangeDescArr, so an index from the choice dialog
     * picks the matching bean.
     */
    private List<RangeBean> rangeBeanList;
    /**
     * Epoch milliseconds: startTime is a day's beginning and endTime a day's end, and the picker
     * callbacks reject a choice that would put the start after the end.
     */
    private long startTime, endTime;

    /**
     * Position matters: initRangeBean turns index i into condition i-1, so "不限" becomes -1 and
     * "清晨" becomes 0.
     */
    String[] rangeDescArr = {"不限", "清晨", "上午", "中午", "下午", "夜间", "凌晨"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If getAndVerifyLaunchParams returns true nothing more happens here; otherwise a long
        // toast reports missing launch parameters and creation carries on.
        if (getAndVerifyLaunchParams()) {
            return;
        }
        Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_ua_curve, container, false);
        // Order matters: initValue writes to the TextViews that initView finds, and rqBfData needs
        // rq_bfData from initRequest and the times set in initValue.
        initView(view);
        initValue();
        initEvent();
        initRequest();
        rqBfData();
        return view;
    }

    @Override
    protected void initView(View view) {
        tvStartDate = ((TextView) view.findViewById(R.id.tv_start_date));
        tvEndDate = ((TextView) view.findViewById(R.id.tv_end_date));
        tvTimeRange = ((TextView) view.findViewById(R.id.tv_time_range));
        uaCurve = ((LineChart) view.findViewById(R.id.ua_curve));
        layView = view.findViewById(R.id.rootView);
    }

    @Override
    protected void initValue() {
        initRangeBean();
        long l = System.currentTimeMillis();
        endTime = CalendarUtil.getEndOfDayInMills(l);
        // Covers 31 calendar days, from the beginning of the day 30 days back to the end of today;
        // the long literal keeps 30 days of milliseconds (2,592,000,000) from overflowing int.
        startTime = CalendarUtil.getBeginOfDayInMills(l - 30 * 24 * 60 * 60 * 1000L);
        tvStartDate.setText(DateUtil.getFormatDate(startTime, "yyyy-MM-dd"));
        tvEndDate.setText(DateUtil.getFormatDate(endTime, "yyyy-MM-dd"));
        // Matches the initial measureCondition of -1.
        tvTimeRange.setText("不限");
    }

    private void initRangeBean() {
        rangeBeanList = new ArrayList<>();
        for (int i = 0; i < rangeDescArr.length; i++) {
            // For example, i = 0 gives (-1, "不限") and i = 6 gives (5, "凌晨").
            RangeBean rangeBean = new RangeBean(i - 1, rangeDescArr[i]);
            rangeBeanList.add(rangeBean);
        }

    }

    @Override
    protected void initEvent() {
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 edits the start date and 1 the end date; chooseStartDate branches on this
                // value.
                chooseStartDate(0);
            }
        });
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseStartDate(1);
            }
        });
        tvTimeRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseUaRange();
            }
        });

    }

    @Override
    protected void initRequest() {
        // The token is fixed into the URL when the proxy is built; rqBfData supplies a fresh body
        // on each post.
        rq_bfData = new JsonRequestProxy(
                getActivity(),
                BloodFatURL.queryBloodFat(mUserManager.getToken(getActivity()))
        );
        rq_bfData.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                hideProgressDialog();
                // Only a "success" result whose objectList StringUtil.isNull does not flag reaches
                // update; otherwise mDatas and the chart keep their earlier contents.
                String result = mDataParser.getValue(response, "result", String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(response, "data", String.class);
                    String objectList = mDataParser.getValue(data, "objectList", String.class);
                    if (!StringUtil.isNull(objectList)) {
                        // The parsed list replaces mDatas instead of being appended, so each query
                        // redraws the chart from scratch.
                        mDatas = mDataParser.parseList(objectList, BloodFatBean.class);
                        update();
                    }
                }

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String response) {

            }
        });
    }

    private void rqBfData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // isPagination false asks for every record in the range in a single response.
            jsonObject.put("isPagination", false);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            if (measureCondition != -1) {
                jsonObject.put("measureCondition", measureCondition);
            }
            jsonObject.put("personIdNo", mUserManager.getCurrentUser().getMemberIdNo());
        } catch (JSONException e) {
            // If a put fails the exception is only printed, and the partly built body is still
            // posted.
            e.printStackTrace();
        }
        rq_bfData.post(jsonObject);
    }

    public void update() {
        // One row per series, in the order total cholesterol, triglyceride, HDL, LDL; this row
        // order becomes the dataSetIndex that MyValueFormatter switches on.
        double[][] yValues = new double[4][mDatas.size()];
        Logger.e("共有数据 " + mDatas.size() + " 条");
        String[] dateTimes = new String[mDatas.size()];
        for (int i = 0; i < mDatas.size(); i++) {
            // The list is read from its end, so the last element of mDatas becomes chart index 0,
            // the leftmost point.
            BloodFatBean bloodFatBean = mDatas.get(mDatas.size() - 1 - i);
            Integer deviceType = bloodFatBean.getDeviceType();

            //总胆固醇
            double chol = bloodFatBean.getCholesterolTotal();
            // Readings of -1, 0 and 100 are flags: -1 is plotted at 0 and labelled "无数据", 0
            // becomes a fixed low constant and 100 a fixed high one. For example, a cholesterol
            // reading of 0 becomes 2.59, which the formatter labels "<2.59".
            if (chol == -1) {
                chol = 0;
            } else if (chol == 0) {
                chol = 2.59;
            } else if (chol == 100) {
                // The high constant depends on the device: deviceType 1 gives 10.36, while any
                // other value or null gives 12.93. The null test comes first, so a null Integer is
                // never unboxed.
                chol = deviceType != null && deviceType == 1 ? 10.36 : 12.93;
            }
            yValues[0][i] = chol;
            //甘三脂
            double tg = bloodFatBean.getTriglyceride();
            if (tg == -1) {
                tg = 0;
            } else if (tg == 0) {
                // Triglyceride uses the same device split: deviceType 1 maps 0 to 0.57 and 100 to
                // 5.65, and other devices map them to 0.51 and 7.34.
                tg = deviceType != null&&deviceType == 1 ? 0.57 : 0.51;
            } else if (tg == 100) {
                tg = deviceType != null&&deviceType == 1 ? 5.65 : 7.34;
            }
            yValues[1][i] = tg;
            //高密度脂蛋白
            double hdl = bloodFatBean.getHdl();
            if (hdl == -1) {
                hdl = 0;
            } else if (hdl == 0) {
                // HDL and LDL use one pair of constants for every device; 2.59 is HDL's high value
                // but cholesterol's low one, and the formatter tells them apart by dataset index.
                hdl = 0.39;
            } else if (hdl == 100) {
                hdl = 2.59;
            }
            yValues[2][i] = hdl;

            double ldl = bloodFatBean.getLdl();
            if (ldl == -1) {
                ldl = 0;
            } else if (ldl == 0) {
                ldl = 1.29;
            } else if (ldl == 100) {
                ldl = 5.18;
            }
            yValues[3][i] = ldl;

            long l = bloodFatBean.getMeasureDatetime();
            // Labels keep only month and day, so records from the same day share the same label
            // text.
            dateTimes[i] = new SimpleDateFormat("MM-dd").format(new Date(l));

        }
        // With an empty mDatas every array has length 0, and setChart draws empty series.
        setChart(uaCurve, yValues, dateTimes);
    }


    private void setChart(LineChart lineChart, double[][] testDatas, String[] dateTimes) {
        // A blank label comes before each date, plus one blank at the end, giving 2n+1 slots; for
        // two dates the labels are "", d0, "", d1, "".
        ArrayList<String> xAxis = new ArrayList<>();
        for (int i = 0; i < dateTimes.length; i++) {
            xAxis.add("");
            xAxis.add(dateTimes[i]);
        }
        xAxis.add("");
        ArrayList<ArrayList<Entry>> yAxis = new ArrayList<>();
        for (int i = 0; i < testDatas.length; i++) {
            ArrayList<Entry> yRowAxis = new ArrayList<>();
            for (int j = 0; j < testDatas[i].length; j++) {
                // The x index 2j+1 puts point j on its date label; for example, j = 1 sits at slot
                // 3.
                yRowAxis.add(new Entry((float) testDatas[i][j], j * 2 + 1));
            }
            yAxis.add(yRowAxis);
        }
        //y轴数据
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // Reading yAxis.get(0) to get(3) relies on update always building four rows.
        LineDataSet lineDataSet = new LineDataSet(yAxis.get(0), "总胆固醇");
        dataSets.add(lineDataSet);
        LineDataSet lineDataSet1 = new LineDataSet(yAxis.get(1), "甘三油脂");
        dataSets.add(lineDataSet1);
        dataSets.add(new LineDataSet(yAxis.get(2), "高密度脂蛋白"));
        dataSets.add(new LineDataSet(yAxis.get(3), "低密度脂蛋白"));

        // Color i goes to dataset i, so this array follows the dataset order above.
        int[] colors = new int[]{Color.parseColor("#1B82D2"), Color.parseColor("#FFC73B"), Color.parseColor("#D71818"), Color.parseColor("#4EB14E")};
        for (int i = 0; i < dataSets.size(); i++) {
            //线条颜色
            ((LineDataSet) dataSets.get(i)).setColor(colors[i]);
            //圆点样式
            ((LineDataSet) dataSets.get(i)).setDrawCircleHole(true);
            ((LineDataSet) dataSets.get(i)).setCircleColor(colors[i]);
            ((LineDataSet) dataSets.get(i)).setCircleSize(3.5f);
            dataSets.get(i).setDrawValues(true);
            dataSets.get(i).setValueTextColor(Color.WHITE);
            //底部渲染
            dataSets.get(i).setDrawFilled(false);
            ((LineDataSet) dataSets.get(i)).setFillAlpha(80);
            ((LineDataSet) dataSets.get(i)).setFillColor(colors[i]);


            dataSets.get(i).setValueTextSize(12f);
            ((LineDataSet) dataSets.get(i)).setLineWidth(2f);

        }
        // Labels and datasets share one index space; the formatter set here writes the text drawn
        // above every point.
        LineData lineData = new LineData(xAxis, dataSets);
        lineData.setValueFormatter(new MyValueFormatter());
        lineChart.setData(lineData);

        XAxis xAxis1 = lineChart.getXAxis();
        xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis1.setDrawGridLines(true);
        xAxis1.setDrawAxisLine(false);
        xAxis1.setGridColor(Color.WHITE);
        xAxis1.setTextColor(Color.WHITE);
        xAxis1.setSpaceBetweenLabels(1);
        xAxis1.setAvoidFirstLastClipping(true);
        xAxis1.setLabelsToSkip(0);
        xAxis1.setTextSize(15f);


        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(true);
        // With a fixed range of 0 to 14 and exactly 8 forced labels, the steps are 2 (0, 2, … 14),
        // and the largest constant from update, 12.93, stays inside it.
        leftAxis.setAxisMinValue(0);
        leftAxis.setAxisMaxValue(14);
        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(14f);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setLabelCount(8, true);

        //图表样式
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        lineChart.setDescription("");
        lineChart.setScaleEnabled(false);
        lineChart.getLegend().setFormSize(12);

        // Both axes animate linearly over 2000 ms.
        lineChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
        lineChart.notifyDataSetChanged();
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setGridBackgroundColor(Color.TRANSPARENT);
        // 超过7个点时按比例放大，一屏约显示7个点
        float daySizeInterval = testDatas[0].length <= 7 ? 1 : testDatas[0].length / 7f;
        lineChart.setScaleMinima(daySizeInterval, 1);

        // This runs after all the settings above, so whatever it sets is applied last.
        LineChartCongfig.commonConfig(lineChart);
    }

    /**
     * 弹出选择起止时间 0：开始时间； 1：结束时间
     */
    private void chooseStartDate(final int type) {
        // The picker always opens at today's date, whichever bound is being edited.
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), DateUtil.getFormatDate(System.currentTimeMillis(), "yyyyMMdd"));
        //设置背景半透明
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Dims the activity window while the popup is shown; dismiss, yes and cancel each set
        // alpha back to 1.0.
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        mPopWindow.showAtLocation(layView, Gravity.BOTTOM, 0, 0);
        //监听窗口的消失事件，恢复背景不透明
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        //监听popWindow中的确定与取消事件
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);

                // The raw picked time is compared with the other bound before it is moved to its
                // day's beginning or end; after a rejected choice a toast is shown, the popup
                // stays open and no request is sent.
                long time = mPopWindow.getCurrentTime().getTime().getTime();
                if (type == 0) {
                    if (time > endTime) {
                        ToastFactory.showToast(getActivity(), "开始与结束时间不合理，请重新选择");
                        return;
                    }
                    // Moving to the day's beginning, or below to its end, makes the range cover
                    // whole days.
                    startTime = CalendarUtil.getBeginOfDayInMills(time);
                    tvStartDate.setText(DateUtil.getFormatDate(startTime, "yyyy-MM-dd"));


                } else {
                    if (time < startTime) {
                        ToastFactory.showToast(getActivity(), "开始与结束时间不合理，请重新选择");
                        return;
                    }
                    endTime = CalendarUtil.getEndOfDayInMills(time);
                    tvEndDate.setText(DateUtil.getFormatDate(endTime, "yyyy-MM-dd"));

                }
                mPopWindow.dismiss();
                // Only an accepted date triggers a new query; cancel just closes the popup.
                rqBfData();
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
                mPopWindow.dismiss();
            }
        });
    }

    private void chooseUaRange() {
        // The dialog lists rangeDescArr, and the chosen index is looked up in rangeBeanList, so
        // both must keep the same order.
        ChooseSingleDialog dialog = new ChooseSingleDialog(getActivity(), R.style.dialog_warn, rangeDescArr);
        dialog.setOnDataChangedListener(new ChooseSingleDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int index) {
                RangeBean rangeBean = rangeBeanList.get(index);
                // Choosing "不限" sets -1, which drops the filter from the next request.
                measureCondition = rangeBean.getMeasureDayRange();
                tvTimeRange.setText(rangeBean.getMeasureDayRangeDesc());
                rqBfData();
            }
        });
        dialog.show();
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Formats point labels for the four series built in setChart, turning update's flag constants
     * back into "<" or ">" text.
     */
    public class MyValueFormatter implements ValueFormatter {

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("#.##");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {
            // The round trip through a string makes, for example, 2.59f (exactly
            // 2.5899999141693115 as a double) become the double 2.59, so it equals the literals
            // below.
            double v = Double.valueOf(value + "");
            // In update only a -1 reading becomes 0, because a reading of 0 is mapped to a low
            // constant.
            if (v == 0) {
                return "无数据";
            }
            // dataSetIndex follows the dataset order: 0 is cholesterol, 1 triglyceride, 2 HDL, and
            // anything else LDL.
            if (dataSetIndex == 0) {
                if (v == 2.59) {
                    return "<2.59";
                } else if (v == 12.93 || v == 10.36) {
                    // Concatenating the double prints it as is, for example ">12.93".
                    return ">" + v;
                }
            } else if (dataSetIndex == 1) {
                if (v == 0.51 || v == 0.57) {
                    return "<" + v;
                } else if (v == 7.34 || v == 5.65) {
                    return ">" + v;
                }
            } else if (dataSetIndex == 2) {
                if (v == 0.39) {
                    return "<" + v;
                } else if (v == 2.59) {
                    return ">" + v;
                }
            } else {
                if (v == 1.29) {
                    return "<" + v;
                } else if (v == 5.18) {
                    return ">" + v;
                }
            }
            // Any other value shows at most two decimals with no trailing zeros; for example,
            // 5.126 gives "5.13" and 4.0 gives "4".
            return mFormat.format(v);

        }

    }

    /**
     * Writes left-axis labels with at most two decimals, so the steps of 2 show as "0", "2", …
     * "14".
     */
    public class MyYAxisValueFormatter implements YAxisValueFormatter {

        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {
            mFormat = new DecimalFormat("#.##");
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return mFormat.format(value);
        }
    }
}
