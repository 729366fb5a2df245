/*
 * Shows the user's collections as swipeable tabs, one per category in CONTENT_TITLE. onCreate
 * reads the isFromMessage extra, and initViews then wires a FragmentPagerAdapter to the ViewPager
 * and the tab indicator. Each page is a CollectionFragment built from the category's key, and each
 * tab is titled by getChineseTitle.
 */
package com.hk1949.gdp.mine.collection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper.CollectEnum;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

public class MyCollectionActivity extends BaseActivity {

	/**
	 * Static, so it holds the value from the most recently created instance and can be read from
	 * other classes.
	 */
	public static boolean isFromMessage=false;
	/**
	 * This order sets the tab order and the page count. A category added here also needs a case in
	 * getChineseTitle, or its tab title is null.
	 */
	private static final CollectEnum[] CONTENT_TITLE = new CollectEnum[] {
			CollectEnum.Doctor, CollectEnum.Food, CollectEnum.Info,
			CollectEnum.Lesson };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		setLeftImageButtonListener(finishActivity);
		isFromMessage =getIntent().getBooleanExtra("isFromMessage", false);
		setTitle("我的收藏");
		initViews();
	}

	private void initViews() {
		CollectionViewPagerAdapter adapter = new CollectionViewPagerAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	class CollectionViewPagerAdapter extends FragmentPagerAdapter {

		public CollectionViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return CollectionFragment.newInstance(CollectionHelper.getEnumValue(CONTENT_TITLE[position
					% CONTENT_TITLE.length]));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getChineseTitle(CONTENT_TITLE[position
					% CONTENT_TITLE.length]);
		}

		@Override
		public int getCount() {
			return CONTENT_TITLE.length;
		}

	}

	public static String getChineseTitle(CollectEnum ce) {
		String title = null;
		switch (ce) {
		case Drug:
			title = "药典";
			break;

		case Disease:
			title = "疾病";
			break;

		case Item:
			title = "检验";
			break;

		case Lesson:
			title = "微课堂";
			break;

		case Doctor:
			title = "医生";
			break;

		case Product:
			title = "商品";
			break;

		case Food:
			title = "食谱";
			break;

		case Info:
			title = "资讯";
			break;

		default:
			break;
		}
		return title;
	}

	/**
	 * Sets RESULT_OK with the given Intent before finishing, so the Intent reaches an activity
	 * that started this one for a result.
	 */
	public void sendFavoriteInfo(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}
}
