/*
 * Hosts four tabs (log, curve, report and badge) in one frame and swaps the fragment in that frame
 * each time a tab text is tapped. It also returns the blood sugar list mDatas, either whole or
 * filtered by a measure-time window. onCreate gives the report and badge fragments a reportType of
 * 2 and then opens tab 1. setTabSelection first gives all four tabs the unselected style, then
 * highlights one tab and replaces the frame content with its fragment. No instance state is saved,
 * and a restore finishes the activity, so this screen is never rebuilt from saved state. The Umeng
 * share API receives activity results and is released in onDestroy.
 */
package com.hk1949.gdp.device.bloodsugar.ui.activity;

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
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.gdp.device.bloodsugar.ui.fragment.BSCurveFragment2;
import com.hk1949.gdp.device.bloodsugar.ui.fragment.BSLogFragment;
import com.hk1949.gdp.device.report.ReportFragment;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;
import com.umeng.socialize.UMShareAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class BSDataChartsActivity extends BaseActivity implements
        View.OnClickListener
{
    private TextView tvChart, tvLine, tvReport, tvBadge;
    private BSLogFragment logFragment = new BSLogFragment();
    private BSCurveFragment2 curveFragment = new BSCurveFragment2();
    private ReportFragment reportFragment = new ReportFragment();
    private BadgeFragment badgeFragment = new BadgeFragment();
    private FragmentManager fragmentManager;

    /**
     * Any restore closes the activity at once instead of rebuilding its tabs. The user lands on
     * whatever screen is below it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        finish();
        return;
    }

    /**
     * super is not called, so nothing is written to outState, including fragment state.
     * onRestoreInstanceState relies on this pairing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }

    /**
     * Returns the live mDatas list itself without filtering. A caller that changes the returned
     * list changes this activity's data.
     */
    public ArrayList<BloodSugar> getRecentMonth()
    {
        return mDatas;
    }

    /**
     * Keeps the entries whose getMeasureDatetime lies between local midnight today and
     * 23:59:59.999 today, with both ends inclusive. The entries keep their order from mDatas. For
     * example, at 15:20 the window runs from 00:00:00.000 to 23:59:59.999 of the same day.
     */
    public ArrayList<BloodSugar> getRecentDay()
    {
        ArrayList<BloodSugar> day = new ArrayList<BloodSugar>();
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);

        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Stepping to tomorrow's midnight and back 1 ms gives the last millisecond of today
        // without any day-length arithmetic.
        cal.add(Calendar.DAY_OF_YEAR, 1);// 明天0点
        cal.add(Calendar.MILLISECOND, -1);// 今天的最后一秒钟

        long pv_dateLong = cal.getTimeInMillis();

        // From 23:59:59.999 today, going back one day and forward 1 ms lands exactly on today's
        // midnight, which becomes the start bound.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        cal.add(Calendar.MILLISECOND, 1);// 今天的第一秒钟

        long nt_dateLong = cal.getTimeInMillis();

        // cal now holds the start bound. sdf shows only minutes, so the end bound logs as 23:59.
        Logger.e("getDay 开始时间 " + sdf.format(cal.getTime()));
        Logger.e("getDay 结束时间 " + sdf.format(new Date(pv_dateLong)));

        for (BloodSugar bloodSugarData : mDatas)
        {
            if (bloodSugarData.getMeasureDatetime() >= nt_dateLong
                    && bloodSugarData.getMeasureDatetime() <= pv_dateLong)
            {
                day.add(bloodSugarData);
            }
        }

        return day;

    }

    /**
     * Same filter as getRecentDay, but with a wider window. End is today 23:59:59.999; minus 8
     * days and plus 1 ms gives midnight seven days before today. So if today is day 10, the window
     * runs from day 3 00:00 to day 10 23:59:59.999, which is eight calendar days including today.
     */
    public ArrayList<BloodSugar> getRecentWeek()
    {
        ArrayList<BloodSugar> day = new ArrayList<BloodSugar>();
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);

        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        cal.add(Calendar.DAY_OF_YEAR, 1);// 明天0点
        cal.add(Calendar.MILLISECOND, -1);// 今天的最后一秒钟

        long pv_dateLong = cal.getTimeInMillis();

        cal.add(Calendar.DAY_OF_YEAR, -8);// 7天前
        cal.add(Calendar.MILLISECOND, 1);// 第一秒钟

        long nt_dateLong = cal.getTimeInMillis();

        Logger.e("getRecentWeek 开始时间 " + sdf.format(cal.getTime()));
        Logger.e("getRecentWeek 结束时间 " + sdf.format(new Date(pv_dateLong)));

        for (BloodSugar bloodSugarData : mDatas)
        {
            if (bloodSugarData.getMeasureDatetime() >= nt_dateLong
                    && bloodSugarData.getMeasureDatetime() <= pv_dateLong)
            {
                day.add(bloodSugarData);
            }
        }
        return day;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsdata_charts);
        initView();
        setListeners();
        // Must be assigned before setTabSelection below, which begins a transaction on it.
        fragmentManager = getSupportFragmentManager();

        // Arguments are set before any transaction adds these fragments, because setArguments must
        // happen before a fragment is attached.
        Bundle arguments1 = new Bundle();
        arguments1.putInt("reportType", 2);
        reportFragment.setArguments(arguments1);

        Bundle arguments2 = new Bundle();

        arguments2.putInt("reportType", 2);
        badgeFragment.setArguments(arguments2);

        // The log tab is the first one shown.
        setTabSelection(1);

    }

    private void initView()
    {
        setLeftImageButtonListener(finishActivity);
        tvChart = (TextView) findViewById(R.id.tv_chart);
        tvLine = (TextView) findViewById(R.id.tv_line);
        tvReport = (TextView) findViewById(R.id.tv_report);
        tvBadge = (TextView) findViewById(R.id.tv_badge);
        setTitle("血糖数据分析");

    }

    /**
     * Read by the three getters. sdf is used only to format the log lines for the window bounds.
     */
    ArrayList<BloodSugar> mDatas = new ArrayList<>();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 根据传入的index参数来设置选中的tab页。
     * 
     * @param index
     *            每个tab页对应的下标。1表示日志，2表示曲线，3表示报表, 4表示徽章
     */
    private void setTabSelection(int index)
    {
        // 每次选中之前先清楚掉上次的选中状态
        int textColor = getResources().getColor(R.color.blue_1);
        // Only the chart and badge tabs use this 5 dp radius, passed in complementary corner
        // positions. The line and report tabs use 0.
        float radius = DensityUtil.fromDpToPx(5);

        // Reset phase: every tab gets blue text on a white fill with a blue stroke of width 1,
        // before the chosen tab is highlighted below.
        tvReport.setTextColor(textColor);

        tvReport.setBackgroundDrawable(DrawableFactory
                .makeStrokeGradientDrawable(Color.WHITE, 0, 1,
                        textColor));

        tvChart.setTextColor(textColor);
        tvChart.setBackgroundDrawable(DrawableFactory
                .makeStrokeGradientDrawable(Color.WHITE, radius, 0,
                        0, radius, 1, textColor));

        tvLine.setTextColor(textColor);
        tvLine.setBackgroundDrawable(DrawableFactory
                .makeStrokeGradientDrawable(Color.WHITE, 0, 1,
                        textColor));

        tvBadge.setTextColor(textColor);
        tvBadge.setBackgroundDrawable(DrawableFactory
                .makeStrokeGradientDrawable(Color.WHITE, 0, radius,
                        radius, 0, 1, textColor));

        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // The share icon is hidden by default. Only the report and badge cases turn it back on,
        // through setRightImg with their own fragment.
        getRightImageView().setVisibility(View.GONE);
        switch (index)
        {
        case 1:
            tvChart.setTextColor(Color.WHITE);

            // The selected chart tab inverts its colors to white text on a blue fill with no
            // stroke, keeping the same corner radii.
            tvChart.setBackgroundDrawable(DrawableFactory
                    .makeNoStrokeGradientDrawable(textColor, radius,
                            0, 0, radius));

            // replace removes whatever fragment sits in tabframe. A tab's fragment instance is
            // reused from its field, but it is re-added each time that tab is chosen.
            transaction.replace(R.id.tabframe, logFragment);

            break;
        case 2:
            tvLine.setTextColor(Color.WHITE);
            tvLine.setBackgroundDrawable(DrawableFactory
                    .makeStrokeGradientDrawable(textColor, 0, 1,
                            Color.WHITE));

            transaction.replace(R.id.tabframe, curveFragment);

            break;
        case 3:
            tvReport.setTextColor(Color.WHITE);
             setRightImg(R.drawable.icon_fenxiang, reportFragment);

            tvReport.setBackgroundDrawable(DrawableFactory
                    .makeStrokeGradientDrawable(textColor, 0, 1,
                            Color.WHITE));
            transaction.replace(R.id.tabframe, reportFragment);

            break;
        case 4:
            tvBadge.setTextColor(Color.WHITE);
            setRightImg(R.drawable.icon_fenxiang, badgeFragment);

            tvBadge.setBackgroundDrawable(DrawableFactory
                    .makeStrokeGradientDrawable(textColor, 0, radius,
                            radius, 0, 1, Color.WHITE));
            transaction.replace(R.id.tabframe, badgeFragment);

            break;
        default:
            break;
        }
        // The switch is allowed to commit even after state has been saved. This matches
        // onSaveInstanceState keeping nothing.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v)
    {
        // Maps each tab's view id to the index 1 to 4 that setTabSelection expects.
        switch (v.getId())
        {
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
        default:
            break;
        }
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     * 
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction)
    {
        // Only fragments that are already added to the manager get a hide call. Fragments never
        // shown yet are skipped.
        if (logFragment != null && logFragment.isAdded())
        {
            transaction.hide(logFragment);
        }
        if (curveFragment != null && curveFragment.isAdded())
        {
            transaction.hide(curveFragment);
        }
        if (reportFragment != null && reportFragment.isAdded())
        {
            transaction.hide(reportFragment);
        }
        if (badgeFragment != null && badgeFragment.isAdded())
        {
            transaction.hide(badgeFragment);
        }
    }

    private void setListeners()
    {
        tvChart.setOnClickListener(this);
        tvLine.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        tvBadge.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Umeng share API so that share flows started from this
        // activity receive their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode,
                data);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the share API instance tied to this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }

    /**
     * Orders newest first by measure time. Equal timestamps return 0.
     */
    public static class SugarComparator implements Comparator<BloodSugar>
    {
        /**
         * Compares with explicit tests instead of subtracting the long times, which avoids int
         * overflow. For example, lhs 2000 and rhs 1000 gives -1, so lhs sorts first.
         */
        @Override
        public int compare(BloodSugar lhs, BloodSugar rhs)
        {
            if (lhs.getMeasureDatetime() > rhs.getMeasureDatetime())
                return -1;
            if (lhs.getMeasureDatetime() == rhs.getMeasureDatetime())
                return 0;
            return 1;
        }
    }
}
