/*
 * Hosts a four-tab body-fat analysis screen. Tapping one of four text buttons shows one fragment
 * in the shared tabframe container, and the buttons are restyled so only the chosen one is filled.
 * onCreate wires the buttons, gives the report and badge fragments a reportType of 3, then opens
 * tab 1. Each later click goes through onClick to setTabSelection, which hides every added
 * fragment and then adds or shows the chosen one in a single transaction. Fragments are hidden
 * rather than removed, so each keeps its state across tab switches. The class also offers
 * date-window queries over mDatas and forwards results and teardown to the UMeng share SDK.
 */
package com.hk1949.gdp.device.bmi.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.badge.BadgeFragment;
import com.hk1949.gdp.device.bmi.data.model.BMI;
import com.hk1949.gdp.device.bmi.ui.fragment.ChartFragment;
import com.hk1949.gdp.device.bmi.ui.fragment.LineFragment;
import com.hk1949.gdp.device.fragment.BFLogFragment;
import com.hk1949.gdp.device.report.ReportFragment;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;
import com.umeng.socialize.UMShareAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class BFDataAnalysisActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvChart, tvLine, tvReport, tvBadge;
    private ChartFragment chartFragment = new ChartFragment();
    private LineFragment lineFragment = new LineFragment();

    /**
     * The report and badge fragments get their arguments in onCreate, which must happen before
     * setTabSelection first adds them.
     */
    private ReportFragment reportFragment = new ReportFragment();
    private BadgeFragment badgeFragment = new BadgeFragment();

    /**
     * Shown by tab 1, the tv_chart button; see setTabSelection.
     */
    private BFLogFragment logFragment = new BFLogFragment();
    /**
     * Assigned in onCreate before the first setTabSelection call, which needs it to begin a
     * transaction.
     */
    private FragmentManager fragmentManager;
    private JsonRequestProxy rq_bf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bfdata_analysis);


        initViews();
        setListeners();
        fragmentManager = getSupportFragmentManager();

        // Both fragments get the same reportType of 3, set here before either can be added, since
        // a fragment's arguments must be in place before it is attached.
        Bundle bdReportBf = new Bundle();
        bdReportBf.putInt("reportType", 3);
        reportFragment.setArguments(bdReportBf);

        Bundle bdBadgeBf = new Bundle();
        bdBadgeBf.putInt("reportType", 3);
        badgeFragment.setArguments(bdBadgeBf);

        // 第一次启动时选中第一个tab
        setTabSelection(1);
    }

    private void initViews() {
        setTitle("体脂数据分析");
        setLeftImageButtonListener(finishActivity);
        tvChart = (TextView) findViewById(R.id.tv_chart);
        tvLine = (TextView) findViewById(R.id.tv_line);
        tvReport = (TextView) findViewById(R.id.tv_report);
        tvBadge = (TextView) findViewById(R.id.tv_badge);
    }

    private void setListeners() {
        tvChart.setOnClickListener(this);
        tvLine.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        tvBadge.setOnClickListener(this);
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     */
    private void setTabSelection(int index) {
        // Reset pass: every tab is first drawn white with a width-1 outline in blue_1. The switch
        // below then repaints only the chosen tab as filled, so exactly one tab looks selected
        // after each call.
        int color = getResources().getColor(R.color.blue_1);
        float radius = DensityUtil.fromDpToPx(5);
        tvReport.setTextColor(color);
        tvReport.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0, 1, color));
        tvChart.setTextColor(color);
        // Only the two outer tabs, chart and badge, pass the radius, in mirrored argument
        // positions, so the ends of the row are rounded while the middle tabs stay square.
        tvChart.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, radius, 0, 0, radius, 1, color));

        tvLine.setTextColor(color);
        tvLine.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0, 1, color));
        tvBadge.setTextColor(color);
        tvBadge.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0, radius, radius, 0, 1, color));
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 隐藏所有Fragment
        hideFragments(transaction);
        // Hidden on every switch. Tabs 3 and 4 then call setRightImg with the share icon and their
        // own fragment, so only those two tabs bring back a right-hand image.
        getRightImageView().setVisibility(View.GONE);
        switch (index) {
            case 1:
                tvChart.setTextColor(Color.WHITE);
                tvChart.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(color, radius, 0, 0, radius));
                // The first visit adds the fragment to R.id.tabframe. Later visits only show it
                // again, because hideFragments left it attached.
                if (logFragment != null && !logFragment.isAdded()) {
                    transaction.add(R.id.tabframe, logFragment);
                } else {
                    transaction.show(logFragment);
                }
                break;
            case 2:
                tvLine.setTextColor(Color.WHITE);
                tvLine.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(color, 0, 1, Color.WHITE));
                if (lineFragment != null && !lineFragment.isAdded()) {
                    transaction.add(R.id.tabframe, lineFragment);
                } else {
                    transaction.show(lineFragment);
                }
                break;
            case 3:
                tvReport.setTextColor(Color.WHITE);
                setRightImg(R.drawable.icon_fenxiang, reportFragment);
                tvReport.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(color, 0, 1, Color.WHITE));
                if (reportFragment != null && !reportFragment.isAdded()) {
                    transaction.add(R.id.tabframe, reportFragment);
                } else {
                    transaction.show(reportFragment);
                }
                break;
            case 4:
                tvBadge.setTextColor(Color.WHITE);
                setRightImg(R.drawable.icon_fenxiang, badgeFragment);
                tvBadge.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(color, 0, radius, radius, 0, 1, Color.WHITE));
                if (badgeFragment != null && !badgeFragment.isAdded()) {
                    transaction.add(R.id.tabframe, badgeFragment);
                } else {
                    transaction.show(badgeFragment);
                }
                break;
        }
        // One commit applies the hides and the add or show together. An index outside 1 to 4 just
        // hides everything.
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */

    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already added are hidden. Ones never visited are not in the manager yet
        // and are left for setTabSelection to add.
        if (logFragment != null && logFragment.isAdded()) {
            transaction.hide(logFragment);
        }

        if (lineFragment != null && lineFragment.isAdded()) {
            transaction.hide(lineFragment);
        }
        if (reportFragment != null && reportFragment.isAdded()) {
            transaction.hide(reportFragment);
        }
        if (badgeFragment != null && badgeFragment.isAdded()) {
            transaction.hide(badgeFragment);
        }

    }

    @Override
    public void onClick(View v) {
        // Each button id maps to the fixed tab index that setTabSelection's switch expects.
        switch (v.getId()) {
            case R.id.tv_chart:
                setTabSelection(1);
                break;
            case R.id.tv_line:
                setTabSelection(2);
                break;
            case R.id.tv_report:
                setTabSelection(3);
                break;
            case R.id.tv_badge:
                setTabSelection(4);
                break;
        }
    }

    /**
     * Used only to format the window bounds in the log lines below.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Shared source for the date-window getters. getRecentMonth hands out this list itself, and
     * every getter sorts it in place.
     */
    ArrayList<BMI> mDatas = new ArrayList<>();

    /**
     * Returns every record with no date filter, sorted in place by BMI's own compareTo. Callers
     * receive this same list object.
     */
    public ArrayList<BMI> getRecentMonth() {

        Collections.sort(mDatas);
        return mDatas;
    }

    /**
     * The window is today only. Trace: midnight today plus one day minus 1 ms gives 23:59:59.999
     * tonight as the end; minus one day plus 1 ms returns to 00:00:00.000 today as the start. Both
     * bounds are inclusive and use the device's default time zone.
     */
    public ArrayList<BMI> getRecentDay() {

        ArrayList<BMI> recentMonth = new ArrayList<>();
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(Calendar.HOUR_OF_DAY, 0); //设置时间
        calendarEnd.set(Calendar.MINUTE, 0); //设置分钟
        calendarEnd.set(Calendar.SECOND, 0); //设置秒
        calendarEnd.set(Calendar.MILLISECOND, 0); //设置毫秒
        calendarEnd.add(Calendar.DAY_OF_YEAR, 1);
        calendarEnd.add(Calendar.MILLISECOND, -1);
        long calendarEndTime = calendarEnd.getTimeInMillis();

        calendarEnd.add(Calendar.DAY_OF_YEAR, -1);
        calendarEnd.add(Calendar.MILLISECOND, 1);
        long calendarStartTime = calendarEnd.getTimeInMillis();

        Logger.e("getRecentWeek 开始时间 " + sdf.format(calendarStartTime));
        Logger.e("getRecentWeek 结束时间 " + sdf.format(calendarEndTime));

        // Matches are copied in mDatas order; the sort below reorders mDatas only after the copy
        // is made.
        for (BMI data : mDatas) {
            if (data.getMeasureDatetime() >= calendarStartTime && data.getMeasureDatetime() <= calendarEndTime) {
                recentMonth.add(data);
            }
        }
        Collections.sort(mDatas);
        return recentMonth;
    }

    /**
     * Same end bound as getRecentDay, but the start moves back eight days and then forward 1 ms.
     * Example: run on the 10th, the end is the 10th at 23:59:59.999 and the start is the 3rd at
     * 00:00:00.000, so eight calendar days are covered.
     */
    public ArrayList<BMI> getRecentWeek() {

        ArrayList<BMI> recentMonth = new ArrayList<>();
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(Calendar.HOUR_OF_DAY, 0); //设置时间
        calendarEnd.set(Calendar.MINUTE, 0); //设置分钟
        calendarEnd.set(Calendar.SECOND, 0); //设置秒
        calendarEnd.set(Calendar.MILLISECOND, 0); //设置毫秒
        calendarEnd.add(Calendar.DAY_OF_YEAR, 1);
        calendarEnd.add(Calendar.MILLISECOND, -1);
        long calendarEndTime = calendarEnd.getTimeInMillis();

        calendarEnd.add(Calendar.DAY_OF_YEAR, -8);
        calendarEnd.add(Calendar.MILLISECOND, 1);
        long calendarStartTime = calendarEnd.getTimeInMillis();

        Logger.e("getRecentWeek 开始时间 " + sdf.format(calendarStartTime));
        Logger.e("getRecentWeek 结束时间 " + sdf.format(calendarEndTime));

        for (BMI data : mDatas) {
            if (data.getMeasureDatetime() >= calendarStartTime && data.getMeasureDatetime() <= calendarEndTime) {
                recentMonth.add(data);
            }
        }
        Collections.sort(mDatas);
        return recentMonth;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the UMeng share SDK so it can complete share flows that return
        // to this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the share SDK drop what it holds for this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }
}
