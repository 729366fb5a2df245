/*
 * Lets the user grant a doctor access over a date range and posts that grant to the ArchiveAuth
 * endpoint. onCreate reads the doctor and visit ids from the Intent, finds the views and registers
 * the two date rows. It then builds the request and fills a default range running from today to
 * the same day one month later. Each date row opens a DatePickerPopWindow2; a confirmed pick
 * replaces the shared dateBean and rewrites only that end of the range. The confirm button runs
 * check and then rqAdd, and a successful response ends the screen with RESULT_OK. Dates are kept
 * in two forms: yyyyMMdd in sStart and sEnd for the pickers, and yyyy-MM-dd in the text views for
 * validation and the request.
 */
package com.hk1949.gdp.disease.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.DatePickerPopWindow2;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class GrantAuthoActivity extends BaseActivity implements View.OnClickListener {


    /**
     * layoutRoot serves only as the anchor for showing the date pickers at the bottom of the
     * window.
     */
    private View layoutStart, layoutEnd, layoutRoot;
    private TextView tvStart, tvEnd;
    //接口请求
    private JsonRequestProxy rq_add;
    //请求参数
    private int doctorIdNo;
    /**
     * If the extras are missing, doctorIdNo defaults to 0 and visitIdNo to -1, and both are sent
     * as they are in the request.
     */
    private int visitIdNo;
    private UserManager mUserManager;
    /**
     * Compact yyyyMMdd copies of the range, used as the pickers' initial values; the text views
     * carry the dashed form.
     */
    private String sStart, sEnd;
    /**
     * Holds the most recently set date; confirming either picker replaces it, and the update
     * methods format it into the fields.
     */
    private DatePickerPopWindow2.DatePickBean dateBean;
    /**
     * Produces the fixed-width yyyyMMdd form that initDatas slices by position.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant_autho);
        // mUserManager must be set before initRQs, which puts its token in the URL. initView must
        // run before initDatas, whose updateDate writes the text views.
        mUserManager = UserManager.getInstance(getActivity());
        initView();
        setListeners();
        initRQs();
        initDatas();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("授权");
        //获取传递的参数
        Intent intent = getIntent();
        doctorIdNo = intent.getIntExtra("doctorIdNo", 0);//获取传递的doctorIdNo参数
        visitIdNo = intent.getIntExtra("visitIdNo", -1);//获取传递的visitIdNo参数
        layoutStart = findViewById(R.id.layout_start);
        layoutEnd = findViewById(R.id.layout_end);
        layoutRoot = findViewById(R.id.layout_root);
        tvStart = (TextView) findViewById(R.id.tv_start_time);
        tvEnd = (TextView) findViewById(R.id.tv_end_time);
        //设置右对齐的文档和相关点击事件
        setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check leaves the request unsent; check shows its own toast.
                if (check()) {
                    rqAdd();
                }
            }
        });
    }

    //进行时间的 判断
    private boolean check() {
        // Zero-padded yyyy-MM-dd strings sort like the dates they show, so a string comparison
        // works; for example, "03-31" sorts before "04-01". Equal dates also fail, so the end must
        // be at least one day after the start.
        if (tvStart.getText().toString().compareTo(tvEnd.getText().toString()) >= 0) {
            ToastFactory.showToast(getActivity(), "请选择正确的时间段");
            return false;
        }
        return true;
    }

    private void initDatas() {
        dateBean = new DatePickerPopWindow2.DatePickBean();
        //获取当前时间
        String time = sdf.format(new Date());
        Logger.e("rose", " initDatas() time-- " + time);
        //更新dateBean的值
        int[] mTokenizer = new int[]{-1, -1, -1};
        // Positions 0-4, 4-6 and 6-8 of the yyyyMMdd string hold year, month and day;
        // Integer.valueOf drops leading zeros, so "03" becomes 3.
        mTokenizer[0] = Integer.valueOf(time.substring(0, 4));
        mTokenizer[1] = Integer.valueOf(time.substring(4, 6));
        mTokenizer[2] = Integer.valueOf(time.substring(6, 8));

        dateBean.year = mTokenizer[0];
        dateBean.month = mTokenizer[1];
        dateBean.day = mTokenizer[2];
        Logger.e("rose", " initDatas() time-- " + dateBean.year + "-month-" + dateBean.month + "-day-" + dateBean.day);
        //设置默认当前时间
        updateDate();

    }

    //初始化Request
    private void initRQs() {
        // The token becomes part of the URL, so the request is tied to the user signed in when the
        // screen opened.
        rq_add = new JsonRequestProxy(URL.ArchiveAuth(mUserManager.getToken()));
        rq_add.setCache(true);
        rq_add.setCacheName("cache_grant_authority");
        //缓存一周
        rq_add.setCacheTime(604800000L);
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String json) {
            }

            @Override
            public void onResult(String json) {
                // Only onResult handles the outcome; onResponseSuccess and onResponseLocal do
                // nothing.
                addResponse(json);
            }

            private void addResponse(String json) {
                hideProgressDialog();
                // A null from JsonUtil.getSuccess leaves the screen open with the dialog hidden;
                // only a non-null result shows the success toast and finishes with RESULT_OK.
                Object result = JsonUtil.getSuccess(getActivity(), json);
                if (result != null) {
                    ToastFactory.showToast(getActivity(), "授权成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResponseLocal(String json) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                // Hides the dialog shown in rqAdd so that a failed request doesn't leave it on
                // screen.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errorMsg);
            }
        });
    }

    //授权网络请求数据的写入
    private void rqAdd() {
        showProgressDialog();
        rq_add.cancel();
        HashMap<String, String> params = new HashMap<>();
        // The ids are sent as decimal strings. Start and end are sent in the dashed yyyy-MM-dd
        // form read from the text views, not as the compact sStart and sEnd.
        params.put("personIdNo", "" + mUserManager.getPersonId());
        params.put("doctorIdNo", "" + doctorIdNo);
        params.put("startDateTime", tvStart.getText().toString());
        params.put("endDateTime", tvEnd.getText().toString());
        params.put("visitIdNo", "" + visitIdNo);
        rq_add.post(params);//执行网络请求
    }


    //更新设置  开始 和 结束 的  月份
    private void updateDate() {
        // The start is set to the picked date and the end to the same day one month later. For
        // example, month 12 gives endMonth 13, so the end becomes next year with month "01". The
        // day is copied to the end date, limited to the last day of the end month.
        int sYear =dateBean.year;//開始日期年   年
        int sMonth = dateBean.month;//開始日期月  月
        int endMonth = dateBean.month + 1;//结束日期月  月
        int sDay = dateBean.day;//開始日期  日
        String sYearValue;
        String sMonthValue;
        //对于小于10 的月份  加0
        if (sMonth < 10) {
            sMonthValue = "0" + sMonth;
            sYearValue = sYear + "";
            Logger.e("tag", "--sMonth<10 " + sYear + "--sYear-value " + sYearValue);
        }
        //对于大于12 的月份 特殊处理
        else if (sMonth > 12) {
            sYear += 1;
            sYearValue = sYear + "";
            sMonthValue = "0" + (sMonth - 12);
            Logger.e("tag", "--sMonth>12 " + sYear + "--sYear-value " + sYearValue);
        } else {
            sMonthValue = sMonth + "";
            sYearValue = sYear + "";
            Logger.e("tag", "--sMonth<12 " + sYear + "--sYear-value " + sYearValue);

        }
        //对于结束的小于10 的月份  加0
        String sEndYearValue;
        String sEndMonthValue;
        if (endMonth < 10) {
            sEndYearValue = sYear + "";
            sEndMonthValue = "0" + endMonth;
            Logger.e("tag", "--endMonth<10 " + sYear + "--sEndYear-value " + sEndYearValue);
        }
        //对于结束的大于12 的月份 特殊处理
        else if (endMonth > 12) {
            sEndYearValue = sYear + 1 + "";
            sEndMonthValue = "0" + (endMonth - 12);
            Logger.e("tag", "--endMonth>12 " + sYear + "--sEndYear-value " + sEndYearValue);

        } else {
            sEndYearValue = sYear + "";
            sEndMonthValue = endMonth + "";
            Logger.e("tag", "--endMonth<12 " + sYear + "--sEndYear-value " + sEndYearValue);
        }
        //小于10的天  加0
        String sDayValue;
        if (sDay < 10) {
            sDayValue = "0" + sDay;
        } else {
            sDayValue = sDay + "";
        }

        // clear() empties every field, so no time of day from the current instant carries over.
        // The date is then set to day 1 of the end month, with -1 because Calendar months are
        // zero-based.
        Calendar endCal = Calendar.getInstance();
        endCal.clear();
        endCal.set(Integer.parseInt(sEndYearValue), Integer.parseInt(sEndMonthValue) - 1, 1);
        // For example, day 31 picked in month 1 gives end month 2, whose maximum is 28 or 29, so
        // the end day becomes 28 or 29; a day of 15 stays 15.
        int endDay = Math.min(sDay, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        String sEndDayValue = endDay < 10 ? "0" + endDay : endDay + "";
        // sStart and sEnd keep the compact form used to reopen the pickers, while the text views
        // get the dashed form.
        sStart = sYearValue + sMonthValue + sDayValue;
        sEnd = sEndYearValue + sEndMonthValue + sEndDayValue;
        Logger.e("rose", " 获取字符串时间-- " + sStart + "--" + sEnd);
        tvStart.setText(sYearValue + "-" + sMonthValue + "-" + sDayValue);
        tvEnd.setText(sEndYearValue + "-" + sEndMonthValue + "-" + sEndDayValue);

    }

    /**
     * 更新开始和结束时间的值
     */
    private void updateStartDate() {
        // Sets only the start; the end keeps its value, so check may reject the range on confirm.
        int year = dateBean.year;
        int month = dateBean.month;
        int day = dateBean.day;
        String monthValue;
        if (month < 10) {
            monthValue = "0" + month;
        } else {
            monthValue = month + "";
        }
        String dayValue;
        if (day < 10) {
            dayValue = "0" + day;
        } else {
            dayValue = day + "";
        }
        // sStart must stay in yyyyMMdd form because chooseStartDate passes it as the picker's
        // initial value.
        sStart = year + monthValue + dayValue;
        tvStart.setText(year + "-" + monthValue + "-" + dayValue);
        Logger.e("rose", " updateStartDate-- " + tvStart.getText().toString());
    }

    private void updateEndDate() {
        int year = dateBean.year;
        int month = dateBean.month;
        int day = dateBean.day;
        String monthValue;
        if (month < 10) {
            monthValue = "0" + month;
        } else {
            monthValue = month + "";
        }
        String dayValue;
        if (day < 10) {
            dayValue = "0" + day;
        } else {
            dayValue = day + "";
        }
        // Likewise for sEnd and chooseEndDate; no month rollover or day clamping is applied here,
        // since the picker supplies the whole date.
        sEnd = year + monthValue + dayValue;
        tvEnd.setText(year + "-" + monthValue + "-" + dayValue);
        Logger.e("rose", " updateEndDate-- " + tvEnd.getText().toString());
    }


    //这个是弹出时间选择器
    private void chooseDate() {
        //设置背景颜色变暗
        //获取当前时间
        Date date = dateBean.getTime();
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), sdf.format(date));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(layoutRoot, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //背景颜色变回来
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                //背景颜色变回来
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                //更新时间dateBean
                dateBean = mPopWindow.getCurrentTime();
                updateDate();
            }

            @Override
            public void cancel() {
                //背景颜色变回来
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    //选择开始日期
    private void chooseStartDate() {
        //设置背景颜色变暗
        //获取当前时间
        Date date = dateBean.getTime();
        Logger.e("rose", " 获取的开始时间-- " + tvStart.getText().toString());
        Logger.e("rose", " startDate()--sStart   " + sStart);
        // The picker opens at the current start value, not at dateBean, which may hold the last
        // end date picked.
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), sStart);
        // The window is dimmed to half opacity while the picker is shown; onDismiss, yes and
        // cancel each restore full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(layoutRoot, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //背景颜色变回来
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                //背景颜色变回来
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                //更新时间dateBean
                dateBean = mPopWindow.getCurrentTime();
                Logger.e("rose", " -chooseStartDate()-- " + dateBean.getDate());
                updateStartDate();
            }

            @Override
            public void cancel() {
                //背景颜色变回来
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    //选择结束日期
    private void chooseEndDate() {
        //设置背景颜色变暗
        //获取当前时间
        Date date = dateBean.getTime();
        Logger.e("rose", " 获取的结束时间-- " + sEnd);
        // Opens at the current end value in yyyyMMdd form, set first by updateDate and later by
        // updateEndDate.
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), sEnd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(layoutRoot, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //背景颜色变回来
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                //背景颜色便回来
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                //更新时间dateBean
                dateBean = mPopWindow.getCurrentTime();
                Logger.e("rose", " -chooseEndDate()-- " + dateBean.getDate());
                updateEndDate();
            }

            @Override
            public void cancel() {
                //背景颜色变回来
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    //对界面的操作
    @Override
    public void onClick(View v) {
        // Only the two date rows are registered in setListeners; any other id falls through to
        // default.
        switch (v.getId()) {
            case R.id.layout_start:
                chooseStartDate();
                break;
            case R.id.layout_end:
                chooseEndDate();
                break;
            default:
                break;
        }
    }

    private void setListeners() {
        layoutStart.setOnClickListener(this);
        layoutEnd.setOnClickListener(this);
    }

}
