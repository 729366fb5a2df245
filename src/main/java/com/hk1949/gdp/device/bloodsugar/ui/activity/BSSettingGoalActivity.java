/*
 * Shows a goal-setting screen with one tab per entry in Title, each tab holding a BSPageFragment
 * built from its tab index. onCreate inflates the layout, wires the back button, and binds the
 * ViewPager to the TabPageIndicator through the inner adapter.
 */
package com.hk1949.gdp.device.bloodsugar.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bloodsugar.ui.fragment.BSPageFragment;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

public class BSSettingGoalActivity extends BaseActivity {
    /**
     * The array length sets the page count and its entries are the tab labels, so adding a label
     * adds a page.
     */
    private static final String[] Title = new String[]{"空腹", "餐前", "餐后", "睡前"};
    BSFragmentAdaper mViewPagerAdapter;
    TabPageIndicator indicator;
    ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bssetting_goal);
        initViews();
        initTabLine();

    }

    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        setTitle("目标设置");
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPagerAdapter = new BSFragmentAdaper(getSupportFragmentManager());
        viewPager.setAdapter(mViewPagerAdapter);
        // The indicator reads its tabs from the pager's adapter, so the adapter must be set on the
        // pager before this call.
        indicator.setViewPager(viewPager);
    }

    private void initTabLine() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }


    private class BSFragmentAdaper extends FragmentPagerAdapter {

        public BSFragmentAdaper(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position runs from 0 to Title.length - 1 and is passed straight through; for
            // example, the third tab gets getInstance(2).
            return BSPageFragment.getInstance(position);
        }

        @Override
        public int getCount() {
            return Title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Title[position];
        }
    }
}
