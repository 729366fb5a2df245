/*
 * Shows blood pressure analysis as four tabs over a single frame: a log list, a curve chart,
 * badges and a report. The four fragments are built once in initFragments. setTabSelection then
 * redraws every tab header and hides every added fragment. It adds or shows the chosen fragment in
 * one transaction. The header text views call back into onClick, which picks the tab index. The
 * badge and report tabs put a share icon in the title bar. Activity results and teardown are
 * passed on to the Umeng share SDK.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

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
import com.hk1949.gdp.device.bloodpressure.ui.fragment.BPCurveFragment2;
import com.hk1949.gdp.device.bloodpressure.ui.fragment.BPLogFragment;
import com.hk1949.gdp.device.report.ReportFragment;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;
import com.umeng.socialize.UMShareAPI;

public class BPDataAnalysisActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * All four fragments live for the whole activity. Each is added to R.id.tabframe at most once
     * and after that is only hidden or shown, so its state stays in place between tab switches.
     */
    private ReportFragment reportFragment;
    private BadgeFragment badgeFragment;
    private BPCurveFragment2 curveFragment2;
    private BPLogFragment logFragment;
    private TextView tvChart;
    private TextView tvLine;
    private TextView tvReport;
    private TextView tv_badge;


    int aver_sbp, aver_dbp, aver_pul;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpdata_charts);
        // The order here matters: setTabSelection(1) needs the fragments, fragmentManager and the
        // header views to exist. Listeners are attached last, after the opening log tab has been
        // drawn.
        initFragments();
        fragmentManager = getSupportFragmentManager();
        initViews();
        setTabSelection(1);
        setListeners();
    }

    /**
     * 初始化Fragments
     */
    private void initFragments() {
        logFragment = new BPLogFragment();
        curveFragment2 = new BPCurveFragment2();
        reportFragment = new ReportFragment();
        badgeFragment = new BadgeFragment();
        // The report and badge fragments each get their own Bundle with reportType 1, so neither
        // fragment shares an arguments object with the other.
        Bundle bundle = new Bundle();
        bundle.putInt("reportType", 1);
        reportFragment.setArguments(bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("reportType", 1);
        badgeFragment.setArguments(bundle2);
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        tvChart = (TextView) findViewById(R.id.tv_chart);
        tvLine = (TextView) findViewById(R.id.tv_line);
        tvReport = (TextView) findViewById(R.id.tv_report);
        tv_badge = (TextView) findViewById(R.id.tv_badge);
        setTitle("血压数据分析");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不调用super，不保存状态
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // State is never written in onSaveInstanceState, so a recreated instance closes itself
        // instead of trying to rebuild its tabs.
        super.onRestoreInstanceState(savedInstanceState);
        getActivity().finish();
    }

    /**
     * Index 1 shows logFragment (tv_chart), 2 shows curveFragment2 (tv_line), 3 shows
     * badgeFragment (tv_badge) and 4 shows reportFragment (tv_report). Any other index leaves
     * every tab unselected and every fragment hidden.
     */
    private void setTabSelection(int index) {
        int blue = getResources().getColor(R.color.blue_1);
        // The 5dp radius goes only to the chart and badge backgrounds, whose corner arguments
        // mirror each other (radius,0,0,radius versus 0,radius,radius,0). The line and report tabs
        // use the shorter overload with no radius.
        float radius = DensityUtil.fromDpToPx(5);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        tvChart.setTextColor(blue);
        tvChart.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, radius, 0, 0, radius, 1,
                blue));
        tvLine.setTextColor(blue);
        tvLine.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
                Color.WHITE, 0, 1, blue));//折线图
        tv_badge.setTextColor(blue);
        tv_badge.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
                Color.WHITE, 0, radius, radius, 0, 1, blue));
        tvReport.setTextColor(blue);
        tvReport.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
                Color.WHITE, 0, 1, blue));
        // Every fragment is hidden and the share icon cleared before the switch runs, so exactly
        // one fragment ends up visible. Only tabs 3 and 4 bring the icon back.
        hideAllFragments(transaction);
        getRightImageView().setVisibility(View.GONE);
        switch (index) {
            case 1:
                tvChart.setTextColor(Color.WHITE);
                tvChart.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(blue, radius, 0, 0,
                        radius));
                // A fragment is added on its first selection and only shown after that; adding one
                // that is already added would throw.
                if (!logFragment.isAdded()) {
                    transaction.add(R.id.tabframe, logFragment);
                } else {
                    transaction.show(logFragment);
                }
                break;
            case 2:
                tvLine.setTextColor(Color.WHITE);
                tvLine.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(blue, 0, 1, Color.WHITE));
                Logger.test("asdas");
                if (!curveFragment2.isAdded()) {
                    transaction.add(R.id.tabframe, curveFragment2);
                } else {
                    transaction.show(curveFragment2);
                    // The refresh runs only when the curve tab is shown again, not on its first
                    // add.
                    curveFragment2.onRefreshData();
                }
                break;
            case 3:
                tv_badge.setTextColor(Color.WHITE);

                // The title bar's right image becomes a share icon tied to badgeFragment for as
                // long as this tab is selected.
                setRightImg(R.drawable.icon_fenxiang, badgeFragment);

                tv_badge.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(blue, 0, radius, radius,
                        0, 1, Color.WHITE));
                if (!badgeFragment.isAdded()) {
                    transaction.add(R.id.tabframe, badgeFragment);
                } else {
                    transaction.show(badgeFragment);

                }
                break;
            case 4:
                tvReport.setTextColor(Color.WHITE);
                tvReport.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(blue, 0, 1, Color.WHITE));
                setRightImg(R.drawable.icon_fenxiang, reportFragment);
                if (!reportFragment.isAdded()) {
                    transaction.add(R.id.tabframe, reportFragment);
                } else {
                    transaction.show(reportFragment);
                }
                break;
            default:
                break;
        }
        // One commit applies all the hides and the single add or show together.
        transaction.commit();
    }

    /**
     * 隐藏所有Fragment
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Fragments that have never been added are skipped, since there is nothing to hide yet.
        if (curveFragment2 != null && curveFragment2.isAdded()) {
            transaction.hide(curveFragment2);
        }
        if (logFragment != null && logFragment.isAdded()) {
            transaction.hide(logFragment);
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
        // Maps each header view id to its tab index 1–4 for setTabSelection.
        switch (v.getId()) {
            case R.id.tv_chart:
                setTabSelection(1);
                break;

            case R.id.tv_line:
                setTabSelection(2);
                break;

            case R.id.tv_badge:
                setTabSelection(3);
                break;
            case R.id.tv_report:
                setTabSelection(4);
                break;

            default:
                break;
        }
    }

    /**
     * 设置事件监听器
     */
    private void setListeners() {
        tvChart.setOnClickListener(this);
        tvLine.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        tv_badge.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to UMShareAPI so the share SDK gets the results of activities it
        // launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the share SDK's hold on this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }
}
