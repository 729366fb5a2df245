/*
 * Shows one interpretation page, chosen by the fragment's "defaultPage" argument, inside a
 * ViewPager whose tab indicator is hidden. initView builds both child fragments but puts only one
 * into the shared list. It then gives that list to the adapter, which reads it live for its count
 * and items.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hk1949.gdp.R;
import com.hk1949.gdp.disease.ui.fragment.SortAbnormalFragment;
import com.hk1949.gdp.disease.ui.fragment.SortExamFragment;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SortFragment extends Fragment {
	/******视图view******/
	private ViewPager viewPager;
	/******对象******/
	private List<Fragment> list = new ArrayList<Fragment>();
	private TabPageIndicator indicator;
	private Fragment sortExamFragment,sortAbnormalFragment;
	/*适配器*/
	private SortViewPagerAdapter pagerAdapter;
	private final static String[] TITLE = new String[]{"体检项目解读", "异常项目解读"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_project_code, null);
		initView(view);
		return view;

	}

	private void initView(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		// The adapter keeps a reference to this same list, not a copy, so the clear and add below
		// change what it pages through, and notifyDataSetChanged refreshes it.
		pagerAdapter = new SortViewPagerAdapter(getChildFragmentManager(), list);
		sortExamFragment = new SortExamFragment();
		sortAbnormalFragment = new SortAbnormalFragment();
		list.clear();
		indicator.setVisibility(View.GONE);
		// Arguments must be set on the fragment. A "defaultPage" of 1 shows the exam page; any
		// other value, including a missing key (which getInt reads as 0), shows the abnormal page.
		if(getArguments().getInt("defaultPage")==1){
			list.add(sortExamFragment);
		}else{
			list.add(sortAbnormalFragment);
		}
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
		pagerAdapter.notifyDataSetChanged();

	}
	public class SortViewPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> list = new ArrayList<Fragment>();

		public SortViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			// The adapter's own list field is replaced by the fragment's list, so both always
			// refer to one object.
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position];
		}
		@Override
		public int getCount() {
			// The count follows the list size, which initView leaves at exactly one.
			return list.size();
		}

	}
}
