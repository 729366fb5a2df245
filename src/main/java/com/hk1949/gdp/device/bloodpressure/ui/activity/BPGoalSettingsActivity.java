/*
 * Sets blood pressure goals on seven tabs, one for the full day and six for parts of the day. A
 * ViewPager with a FragmentPagerAdapter creates a BPGoalEachPageFragment for each tab. A
 * TabPageIndicator draws the titles from Title. When a started activity returns RESULT_OK, an
 * UpdateBpDes event is posted with the current page's index, the returned "value" extra and the
 * request code.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bloodpressure.ui.fragment.BPGoalEachPageFragment;
import com.hk1949.gdp.event.UpdateBpDes;
import com.hk1949.gdp.utils.Logger;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import org.greenrobot.eventbus.EventBus;

public class BPGoalSettingsActivity extends BaseActivity {
    /**
     * The order sets both tab position and page index. "全部" (all) is position 0, followed by early
     * morning, morning, noon, afternoon, evening and small hours.
     */
    private static final String[] Title = new String[]{
            "全部", "清晨", "上午", "中午", "下午", "晚上", "凌晨",
    };
    TabPageIndicator indicator;
    ViewPager viewPager;
    BPGoalFragmentAdaper mBPGoalFragmentAdaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_goal_settings);
        setTitle("我的目标设置");
        setLeftImageButtonListener(finishActivity);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mBPGoalFragmentAdaper = new BPGoalFragmentAdaper(getSupportFragmentManager());
        viewPager.setAdapter(mBPGoalFragmentAdaper);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
    }

    private class BPGoalFragmentAdaper extends FragmentPagerAdapter {

        public BPGoalFragmentAdaper(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The index is shifted by one, so "全部" at position 0 gets -1 and "清晨" at position 1
            // gets 0.
            return BPGoalEachPageFragment.newInstance(position - 1);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e("viewPager.getCurrentItem() " + viewPager.getCurrentItem());
        if (resultCode == Activity.RESULT_OK) {
            // Uses the same shift as getItem, so the posted index matches the one the current page
            // was built with.
            int position = viewPager.getCurrentItem() - 1;
            EventBus.getDefault().post(
                    new UpdateBpDes(position, data.getStringExtra("value"), requestCode));
        }
    }
}
