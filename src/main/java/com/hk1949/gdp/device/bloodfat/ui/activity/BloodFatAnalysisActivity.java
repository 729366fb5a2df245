/*
 * Hosts a two-tab blood-fat screen, log and curve, each backed by a fragment shown inside
 * tabframe. onCreate binds the views, prepares the fragments and the fragment manager, then opens
 * the log tab. After that, taps on either tab header arrive through onViewClicked and call
 * setTabSelection. It hides the attached fragments, then adds or shows the chosen one in a single
 * transaction while recoloring the headers.
 */
package com.hk1949.gdp.device.bloodfat.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.device.bloodfat.ui.fragment.BFCurveFragment;
import com.hk1949.gdp.device.bloodfat.ui.fragment.BFLogFragment;
import com.hk1949.gdp.widget.CommonTitle;

public class BloodFatAnalysisActivity extends NewBaseActivity {


    /**
     * The view binder fills these fields directly, so they keep package access and these exact
     * names.
     */
    CommonTitle ctTitle;
    TextView tvLog;
    View viewBottomLog;
    LinearLayout layoutLog;
    TextView tvCurve;
    View viewBottomCurve;
    LinearLayout layoutCurve;
    FrameLayout tabframe;


    private BFLogFragment bfLogFragment;
    private BFCurveFragment bfCurveFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_fat_analysis);
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
        // Must come after initValue, which sets fragmentManager; calling it earlier would use a
        // null manager.
        setTabSelection(1);
    }

    @Override
    protected void initView() {

    }


    @Override
    protected void initValue() {

        initFragments();
        fragmentManager = getSupportFragmentManager();
    }


    private void initFragments() {
        // After the activity is recreated the fragment manager can still hold the earlier tab
        // fragments; reusing them keeps a second copy from being added to tabframe on top of a
        // restored one.
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        if (restored != null) {
            for (Fragment fragment : restored) {
                if (fragment instanceof BFLogFragment) {
                    bfLogFragment = (BFLogFragment) fragment;
                } else if (fragment instanceof BFCurveFragment) {
                    bfCurveFragment = (BFCurveFragment) fragment;
                }
            }
        }
        // Only fragments that were not restored are created here; setTabSelection attaches them
        // the first time their tab is chosen.
        if (bfLogFragment == null) {
            bfLogFragment = new BFLogFragment();
        }
        if (bfCurveFragment == null) {
            bfCurveFragment = new BFCurveFragment();
        }

    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    protected void initRequest() {

    }


    private void setTabSelection(int index) {
        // The selected header gets blue_1 for both its text and its underline; the other header's
        // text takes gray and its underline gray_2.
        int textGray = getResources().getColor(R.color.gray_2);
        int line = getResources().getColor(R.color.gray);
        int textChecked = getResources().getColor(R.color.blue_1);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding everything first leaves only the chosen fragment visible after commit; an index
        // other than 1 or 2 just hides both.
        hideAllFragments(transaction);

        switch (index) {
            case 1://日志
                tvLog.setTextColor(textChecked);
                viewBottomLog.setBackgroundColor(textChecked);
                tvCurve.setTextColor(line);
                viewBottomCurve.setBackgroundColor(textGray);

                // The first visit adds the fragment to tabframe and later visits only show it, so
                // it is not recreated on each tab switch.
                if (!bfLogFragment.isAdded()) {
                    transaction.add(R.id.tabframe, bfLogFragment);
                } else {
                    transaction.show(bfLogFragment);
                }
                break;
            case 2://曲线
                tvLog.setTextColor(line);
                viewBottomLog.setBackgroundColor(textGray);
                tvCurve.setTextColor(textChecked);
                viewBottomCurve.setBackgroundColor(textChecked);
                if (!bfCurveFragment.isAdded()) {
                    transaction.add(R.id.tabframe, bfCurveFragment);
                } else {
                    transaction.show(bfCurveFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏所有Fragment
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Only attached fragments are hidden; one that was never added has nothing to hide.
        if (bfCurveFragment != null && bfCurveFragment.isAdded())
            transaction.hide(bfCurveFragment);
        if (bfLogFragment != null && bfLogFragment.isAdded())
            transaction.hide(bfLogFragment);
    }


    /**
     * The view binder's click listeners call this for both tab headers; the view id picks the tab,
     * and any other id is ignored.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_curve:
                setTabSelection(2);
                break;
            case R.id.layout_log:
                setTabSelection(1);
                break;
        }
    }
}
