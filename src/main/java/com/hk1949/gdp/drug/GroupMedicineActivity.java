/*
 * Shows the top-level drug categories as swipeable tabs, one page per category. onCreate hides the
 * tab strip and posts a request for the full class list, cached under a name that
 * GroupMedictionFragment also uses. When the result arrives, only entries with codeLevel 1 are
 * kept in mDatas; the pager adapter is then built over mDatas, and the tab strip is linked to the
 * pager and shown. Each tab's title is the category's className, and its page is a
 * GroupMedictionFragment built from the category's classCode.
 */
package com.hk1949.gdp.drug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.FirstCatogery;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMedicineActivity extends BaseActivity {

	private JsonRequestProxy rq_medicine;

	private TabPageIndicator indicator;
	private ViewPager vPager;

	private ArrayList<FirstCatogery> mDatas = new ArrayList<FirstCatogery>();

	private MyPagerFragment mPageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_medicine);

		initView();
		// initRQs must run before rqAllCatogery, because the request method posts through
		// rq_medicine, which initRQs creates.
		initRQs();
		rqAllCatogery();
	}

	private void initView() {

		setLeftImageButtonListener(finishActivity);
		setTitle("药典");

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		vPager = (ViewPager) findViewById(R.id.vPager);

		// The tab strip stays hidden until onResult has given the pager an adapter and linked the
		// strip to it.
		indicator.setVisibility(View.GONE);
	}

	private void initRQs() {
		rq_medicine = new JsonRequestProxy(URL.queryAllClass());
		rq_medicine.setCache(true);
		rq_medicine.setCacheName("cache_drug_group");
		// one week
		rq_medicine.setCacheTime(604800000L);

		rq_medicine.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResponseSuccess(String jsonString_from_network) {

			}

			@Override
			public void onResponseLocal(String mJsonString_from_local) {
			}

			@Override
			public void onResponseError(String errorString) {

			}

			@Override
			public void onResult(String result) {
				// The dialog is dismissed before parsing, so it closes even when the response is
				// not a success or the JSON cannot be read.
				hideProgressDialog();

				JSONObject mJsonObject = JsonUtil.getSuccess(getActivity(),
						result);

				// A null object leaves the pager without an adapter and the tab strip hidden.
				if (mJsonObject != null) {
					try {
						JSONArray mJsonArray = mJsonObject.getJSONArray("data");

						for (int i = 0; i < mJsonArray.length(); i++) {
							JSONObject mJsonCatogery = mJsonArray
									.getJSONObject(i);
							String classCode = mJsonCatogery
									.getString("classCode");
							String className = mJsonCatogery
									.getString("className");
							int codeLevel = mJsonCatogery.getInt("codeLevel");

							// Lower-level entries (codeLevel 2 or 3) are skipped here; each tab's
							// fragment picks them out of the same list.
							if (codeLevel == 1) {
								FirstCatogery mType = new FirstCatogery();
								mType.className = className;
								mType.classCode = classCode;
								mDatas.add(mType);
							}
						}

						mPageFragment = new MyPagerFragment(
								getSupportFragmentManager(), mDatas);
						vPager.setAdapter(mPageFragment);

						indicator.setViewPager(vPager);
						indicator.setVisibility(View.VISIBLE);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 查询所有一级分类
	private void rqAllCatogery() {
		showProgressDialog();

		// Any request still in flight is cancelled before the new post; the class list needs no
		// parameters, so the map is empty.
		rq_medicine.cancel();
		HashMap<String, String> mParams = new HashMap<String, String>();
		rq_medicine.post(mParams);
	}

	/**
	 * Reads the activity's mDatas field directly, so tab positions map one-to-one onto its
	 * entries.
	 */
	public class MyPagerFragment extends FragmentPagerAdapter {

		public MyPagerFragment(FragmentManager fm,
				ArrayList<FirstCatogery> mDatas) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {

			// For example, tab 0 gets a fragment whose code argument is mDatas.get(0).classCode.
			return GroupMedictionFragment.newInstance(mDatas.get(arg0).classCode);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return mDatas.get(position).className;
		}

		@Override
		public int getCount() {

			return mDatas.size();
		}
	}
}
