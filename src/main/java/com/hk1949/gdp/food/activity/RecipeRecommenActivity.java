/*
 * Shows a recipe browser with one tab per recipe health type. It fetches all types, keeps those
 * whose code is exactly two characters long, and builds one FatFoodFragment page per kept type in
 * a ViewPager linked to a TabPageIndicator. onCreate must build the views and the request before
 * rqType posts it. The response listener fills typeLists, which the pager adapter reads for its
 * count, titles and pages, and the tab strip stays hidden until a response has been parsed.
 */
package com.hk1949.gdp.food.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeRecommenActivity extends BaseActivity {
	private TabPageIndicator indicator;
	private ViewPager vPager;
	private MyPagerFragment pagerAdapter;
	private JsonRequestProxy rq_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_recommen);
		initViews();
		initRQs();
		rqType();
	}
	/**
	 * Filled only by the type response, and cleared first so a repeated response does not
	 * duplicate tabs.
	 */
	private ArrayList<RecipeType> typeLists=new ArrayList<RecipeType>();
	private void initViews(){
		setLeftImageButtonListener(finishActivity);
		setTitle("营养食谱");
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		vPager = (ViewPager) findViewById(R.id.vPager);
		// Hidden until the types arrive, so an empty tab strip never shows.
		indicator.setVisibility(View.GONE);
	}
	private void initRQs(){
		rq_type = new JsonRequestProxy(URL.queryAllRecipeType());
		rq_type.setCache(false);
		rq_type.setCacheTime(7 * 24 * 3600 * 1000);
		rq_type.setCacheName("cache_recipe_type");
		rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			
			@Override
			public void onResult(String result) {
				typeOnResponse(result);
			}
			
			private void typeOnResponse(String result){
				// The dialog opened in rqType is closed on both the success and the error path.
				hideProgressDialog();
				JSONObject jResult=JsonUtil.getSuccess(getActivity(), result);
				if(null!=jResult){
					try {
						JSONArray jArray=jResult.getJSONArray("data");
						typeLists.clear();
						for(int i=0;i<jArray.length();i++){
							JSONObject jObject=jArray.getJSONObject(i);
							String healthTypeCode=jObject.getString("healthTypeCode");
							String healthTypeName=jObject.getString("healthTypeName");
							// Only two-character codes become tabs; every other code is skipped.
							if(healthTypeCode.length()==2){
								RecipeType bean=new RecipeType();
								bean.healthTypeCode=healthTypeCode;
								bean.healthTypeName=healthTypeName;
								typeLists.add(bean);
							}
						}
						// A new adapter is built after each parse so the pager reflects the new
						// list.
						pagerAdapter=new MyPagerFragment(getSupportFragmentManager(), typeLists);
						vPager.setAdapter(pagerAdapter);
						indicator.setViewPager(vPager);
						indicator.setVisibility(View.VISIBLE);
						vPager.setCurrentItem(0);
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析错误");
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onResponseSuccess(String result) {
				
			}
			
			@Override
			public void onResponseLocal(String result) {
				
			}
			
			@Override
			public void onResponseError(String error) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), error);
			}
		});
	}
	/**
	 * State-saving pager adapter whose pages all come from the activity's typeLists field, each a
	 * FatFoodFragment for that type's code.
	 */
	public class MyPagerFragment extends FragmentStatePagerAdapter {

		public MyPagerFragment(FragmentManager fm,ArrayList<RecipeType> typeLists) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return FatFoodFragment.newInstance(typeLists.get(position).healthTypeCode);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return typeLists.get(position).healthTypeName;
		}

		@Override
		public int getCount() {
			return typeLists.size();
		}
	}
	private void rqType() {
		showProgressDialog();
		// Cancels any earlier type request before posting a new one with no parameters.
		rq_type.cancel();
		HashMap<String, String> params = new HashMap<String, String>();
		rq_type.post(params);
	}
	public class RecipeType{
		public String healthTypeName;
		public String healthTypeCode;
	}
}
