/*
 * Shows two tabs, one holding a BPLogFragment and one holding a BPCurveFragment2, switched by two
 * text views that act as a segmented control. onCreate builds both fragments, gets the fragment
 * manager and the views, selects tab 1, then wires the clicks. Each click goes through
 * setTabSelection, which restyles both tabs, hides every attached fragment and adds or shows the
 * chosen one in a single transaction. Activity results are forwarded to the UMeng share SDK, which
 * is released when the screen is destroyed.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bloodpressure.ui.fragment.BPCurveFragment2;
import com.hk1949.gdp.device.bloodpressure.ui.fragment.BPLogFragment;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;
import com.umeng.socialize.UMShareAPI;

public class BPLogActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_badge;
    private TextView tvReport, tvChart, tvLine;

    private FragmentManager fragmentManager;

    private BPLogFragment logFragment;
    /**
     * Both fragment instances live for the activity's lifetime, so switching tabs hides and shows
     * them rather than recreating them, and each keeps its state.
     */
    private BPCurveFragment2 curveFragment2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_log);
        // The fragments and the manager must exist before setTabSelection(1) runs, and initViews
        // must run first too, because setTabSelection styles tvChart and tvLine.
        initFragments();
        fragmentManager = getSupportFragmentManager();
        initViews();
        setTabSelection(1);
        setListeners();
    }

    private void initFragments() {
        logFragment = new BPLogFragment();
        curveFragment2 = new BPCurveFragment2();
    }

    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        tvChart = (TextView) findViewById(R.id.tv_chart);
        tvLine = (TextView) findViewById(R.id.tv_line);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getActivity().finish();
    }

    /**
     * Index 1 selects the BPLogFragment tab and index 2 the curve tab. Any other value leaves both
     * tabs unhighlighted and every fragment hidden, but still commits the transaction.
     */
    private void setTabSelection(int index) {

        int white = getResources().getColor(R.color.white);
        int bluelet = getResources().getColor(R.color.blue_1);

        // The 5dp corner radius is converted to pixels, and the two tabs pass it in complementary
        // corner positions.
        float round = DensityUtil.fromDpToPx(5);

        FragmentTransaction transaction = fragmentManager.beginTransaction();// 开启一个Fragment事务
        // Both tabs are first reset to the unselected look, white text on a blue fill with a white
        // stroke, so only the case below needs to restyle the chosen tab.
        tvChart.setTextColor(white);
        tvChart.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(bluelet, round, 0F, 0F, round, 1, white));
        tvLine.setTextColor(white);
        tvLine.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(bluelet, 0F, round, round, 0F, 1, white));

        // Hiding runs in the same transaction as the later add or show, so one commit swaps the
        // visible fragment.
        hideAllFragments(transaction);// 隐藏所有的Fragment，避免fragment混乱
        getRightImageView().setVisibility(View.GONE);

        switch (index) {
            case 1:
                tvChart.setTextColor(bluelet);
                tvChart.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(white, round, 0F, 0F, round));
                // 如果logFragment尚未添加，则添加到界面上
                if (!logFragment.isAdded()) {
                    transaction.add(R.id.tabframe, logFragment);
                } else {
                    // 如果logFragment已经存在，则重新显示出来
                    transaction.show(logFragment);
                }
                break;
            case 2:
                tvLine.setTextColor(bluelet);
                tvLine.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(white, 0F, round, round, 0F, 1, bluelet));
                Logger.test("asdas");


                if (!curveFragment2.isAdded()) {
                    transaction.add(R.id.tabframe, curveFragment2);
                } else {
                    transaction.show(curveFragment2);
                    // The curve is refreshed only when an already-added fragment is shown again.
                    // The first add does not call onRefreshData here.
                    curveFragment2.onRefreshData();

                }
                break;

            default:
                break;
        }
        transaction.commit();// 提交事务
    }

    /**
     * Only fragments that are attached are hidden. The null checks and isAdded guards keep a
     * not-yet-added fragment out of the transaction.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (curveFragment2 != null && curveFragment2.isAdded()) {
            transaction.hide(curveFragment2);
        }
        if (logFragment != null && logFragment.isAdded()) {
            transaction.hide(logFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chart:
                setTabSelection(1);
                break;
            case R.id.tv_line:
                setTabSelection(2);
                break;

            default:
                break;
        }
    }

    private void setListeners() {
        tvChart.setOnClickListener(this);
        tvLine.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the UMeng share SDK so that share flows launched
        // from this screen can complete their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The share SDK's resources for this activity are released once the screen is gone.
        UMShareAPI.get(this).release();
    }

}
