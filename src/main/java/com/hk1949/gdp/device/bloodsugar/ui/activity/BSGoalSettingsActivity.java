/*
 * Shows five swipeable pages under tabs titled from Title, each page a ScalePickerFragment for a
 * blood sugar goal in mmol/L prefilled from BSGoal. The ViewPager gets its adapter before the
 * indicator is bound to it.
 */
package com.hk1949.gdp.device.bloodsugar.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bloodsugar.data.model.BSGoal;
import com.hk1949.gdp.device.fragment.ScalePickerFragment;
import com.hk1949.gdp.utils.Logger;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

public class BSGoalSettingsActivity extends BaseActivity{
	ViewPager viewPager;
	TabPageIndicator indicator;
	BPGoalFragmentAdaper mBPGoalFragmentAdaper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bp_goal_settings);
		setTitle("控制目标设置");
		setLeftImageButtonListener(finishActivity);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		mBPGoalFragmentAdaper = new BPGoalFragmentAdaper(getSupportFragmentManager());
		viewPager.setAdapter(mBPGoalFragmentAdaper);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// TabPageIndicator reads the pager's adapter when it is bound, so this must follow
		// setAdapter.
		indicator.setViewPager(viewPager);
	}	
	/**
	 * The array length sets the page count. Its order must match the index shift in getItem.
	 */
	private static final String[] Title = new String[]{"全部", "空腹", "餐前", "餐后", "睡前"};
	private class BPGoalFragmentAdaper extends FragmentPagerAdapter{
		
		public BPGoalFragmentAdaper(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
                // Page positions are shifted down by one. The 全部 page asks for index -1 and the
                // rest for 0 to 3; for example, page 2 (餐前) becomes 1.
                position -= 1;
                Logger.e(position + " 血糖目标 value " + BSGoal.getGoal(position));
                    // The shifted index is passed both to the fragment and to BSGoal.getGoal, so
                    // the page and its initial value refer to the same goal index.
                    Fragment fragment = ScalePickerFragment
                            .getInstance("控糖目标(mmol/L)", 20f,0,
                                    -1, position,
                                    BSGoal.getGoal(position));
                    return fragment;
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
