/*
 * Shows a record screen with three swipeable tabs for diet, sport and medicine, each backed by its
 * own fragment. initView, called from onCreate after the layout is set, builds the fragments and
 * hands them to an adapter that shares the activity's fragment list. It then ties a tab indicator
 * to the pager, with tab titles taken from TITLE by position.
 */
package com.hk1949.gdp.medic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.utils.Logger;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MedicRecordActivity extends BaseActivity {

	private ViewPager viewPager;
	private TabPageIndicator indicator;
	private SortViewPagerAdapter pagerAdapter;

	private Fragment dietFragment;
	private Fragment sportFragment;
	private Fragment medicineFragment;


	/**
	 * Shared with the adapter by reference, so fragments added after the adapter is built still
	 * appear as pages.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();

	/**
	 * Indexed by page position, so it must hold at least as many titles as list holds fragments,
	 * in the same order the fragments are added.
	 */
	private final static String[] TITLE = new String[]{"饮食", "运动",
			"用药"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medic_record);

		initView();
	}

	private void initView(){
		setLeftImageButtonListener(finishActivity);
		setTitle("记录");

		viewPager = (ViewPager)findViewById(R.id.vPager);
		indicator = (TabPageIndicator)findViewById(R.id.indicator);

		pagerAdapter = new SortViewPagerAdapter(getSupportFragmentManager(),list);

		dietFragment = new DietFragment();
		sportFragment = new SportFragment();
		medicineFragment = new MedicineFragment();

		list.add(dietFragment);
		list.add(sportFragment);
		list.add(medicineFragment);

		// The adapter is set before the indicator is attached, because the indicator builds its
		// tabs from the pager's adapter.
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
	}
	public class SortViewPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> list = new ArrayList<Fragment>();

		public SortViewPagerAdapter(FragmentManager fm,List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			Logger.e("rose", " -get fragment --"+list.get(position));
			return list.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Logger.e(" rose get title name " + TITLE[position]);
			return TITLE[position];
		}
		@Override
		public int getCount() {
			return list.size();
		}
	}
}
