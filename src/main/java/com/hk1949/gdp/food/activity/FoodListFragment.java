/*
 * Shows a paged, pull-to-refresh list of recipes for one food class, which comes from the fragment
 * arguments, and loads them from the recipe-list service. rqRecipe posts the class, page number
 * and page size. The response listener parses one page into RecipeBean objects and appends them to
 * dataLists, clearing it first for page 1, then advances pageNo. The adapter renders rows from
 * that same list object. Pulling down restarts at page 1, pulling up asks for the stored next
 * page, onResume reloads from page 1, and tapping a row opens that recipe's detail in
 * SharedWebViewer.
 */
package com.hk1949.gdp.food.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.RecipeBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodListFragment extends BaseFragment {
	private PullToRefreshListView ptrListView;
	private JsonRequestProxy rq_food;
	/**
	 * Page size sent to the server and also used to work out how many pages exist.
	 */
	private int pageCount = 20;
	/**
	 * Next page to request; starts at 1, is reset to 1 on pull-down and resume, and is advanced
	 * only after a response whose page is below the total.
	 */
	private int pageNo = 1;
	private MyAdapter mAdapter;
	/**
	 * Handed by reference to MyAdapter, so changes made here appear once notifyDataSetChanged is
	 * called.
	 */
	private ArrayList<RecipeBean> dataLists = new ArrayList<RecipeBean>();
	/**
	 * Read from the arguments in onCreate and sent with every request.
	 */
	private String foodClass;
	private View layEmpty;

	@Override
	public void initViews() {
		setRootView(R.layout.fragment_food_list);
		ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Reset so the response handler clears the list before adding the first page
				// again.
				pageNo = 1;
				rqRecipe();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// pageNo already points at the next page, because the previous response advanced
				// it.
				rqRecipe();
			}
		});
		mAdapter = new MyAdapter(dataLists, getActivity());
		ptrListView.setAdapter(mAdapter);
		layEmpty = findViewById(R.id.layEmpty);
		TextView tvShowInfo=(TextView) layEmpty.findViewById(R.id.tvShowInfo);
		TextView tvShowInfo2=(TextView) layEmpty.findViewById(R.id.tvShowInfo2);
		ImageView ivShowImg=(ImageView) layEmpty.findViewById(R.id.ivShowImg);
		ivShowImg.setImageResource(R.drawable.no_diet);
		tvShowInfo.setText("暂无营养食疗");
		tvShowInfo2.setText("暂时没有可供查看的营养食疗");
		// The list shows this layout whenever the adapter has zero rows, for example when the
		// server reports no records.
		ptrListView.setEmptyView(layEmpty);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments to be set on the fragment before it is created; a missing key leaves
		// foodClass null.
		foodClass=getArguments().getString("foodClass");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rqRecipe();
	}

	private void rqRecipe() {
		// Drops any request still in flight so an older page cannot arrive after this one; rq_food
		// must already have been built by initRQs.
		rq_food.cancel();
		JSONObject jRq = new JSONObject();
		try {
			jRq.put("foodClass", foodClass);
			// Page number and size are sent as strings.
			jRq.put("pageNo", ""+pageNo);
			jRq.put("pageCount", ""+pageCount);
			// In guide mode no person id is sent, so the request is not tied to a user.
			if(!AppConfig.isGuideMode()){
				jRq.put("personIdNo", mUserManager.getPersonId());
			}
			rq_food.post(jRq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initRQs() {
		rq_food = new JsonRequestProxy(URL.queryRecipeLists());
		rq_food.setCache(false);
		// Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000, which still fits in an
		// int.
		rq_food.setCacheTime(7 * 24 * 3600 * 1000);
		rq_food.setCacheName("cache_recipe_lists");
		rq_food.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String result) {
				OnResponse(result);
			}

			@Override
			public void onResponseError(String error) {
				ToastFactory.showToast(getActivity(), error);
				// Stops the refresh animation on failure too, so the list can be pulled again.
				ptrListView.onRefreshComplete();
			}

			@Override
			public void onResponseSuccess(String result) {
			}

			@Override
			public void onResponseLocal(String result) {
			}

			private void OnResponse(String result) {
				// Stops the spinner before parsing, so it also stops when JsonUtil.getSuccess
				// rejects the result.
				ptrListView.onRefreshComplete();
				JSONObject jResult = JsonUtil.getSuccess(getActivity(), result);
				if (null != jResult) {
					ptrListView.onRefreshComplete();
					try {
						JSONObject jData = jResult.getJSONObject("data");
						int totalRecord = jData.getInt("totalRecord");
						// Page count is rounded up: 45 records at 20 per page gives 2.25, so 3
						// pages; 0 records gives 0 pages.
						double pCount = (totalRecord * 1.0) / (pageCount * 1.0);
						int totalPage = (int) Math.ceil(pCount);
						// pageNo still holds the page just received, so only a first-page response
						// replaces the list.
						if(pageNo==1){
							dataLists.clear();
						}
						// With 3 pages, a page-1 response sets pageNo to 2 and allows pull-up;
						// once page 3 arrives pageNo stays 3 and only pull-down remains.
						if (pageNo < totalPage) {
							pageNo++;
							ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						JSONArray jArray=jData.getJSONArray("objectList");
						for(int i=0;i<jArray.length();i++){
							JSONObject jHealthInfo=jArray.getJSONObject(i);
							// getString and getInt throw on missing keys, which ends the loop;
							// rows already added stay in dataLists but the adapter is not
							// notified. The optString fields fall back to empty text.
							String foodName=jHealthInfo.getString("foodName");
							String foodPicPath=jHealthInfo.getString("foodPicPath");
							String favoriteIdNo=jHealthInfo.getString("favoriteIdNo");
							String viewCount=jHealthInfo.getString("viewCount");
							int recipeIdNo=jHealthInfo.getInt("recipeIdNo");
							String overview=jHealthInfo.optString("overview");
							String nutritionFunc=jHealthInfo.optString("nutritionFunc");
							String favoriteCount=jHealthInfo.optString("favoriteCount");
							RecipeBean bean=new RecipeBean();
							bean.setFoodName(foodName);
							bean.setFoodPicPath(foodPicPath);
							bean.setRecipeIdNo(recipeIdNo);
							bean.setOverview(overview);
							bean.setViewCount(viewCount);
							bean.setFavoriteIdNo(favoriteIdNo);
							bean.setNutritionFunc(nutritionFunc);
							bean.setFavoriteCount(favoriteCount);
							dataLists.add(bean);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		pageNo=1;
		rqRecipe();
	}

	/**
	 * Renders the rows of dataLists and reuses recycled row views through ViewHolder.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<RecipeBean> dataLists = new ArrayList<RecipeBean>();

		public MyAdapter(ArrayList<RecipeBean> dataLists, Context context) {
			this.dataLists = dataLists;
			this.context = context;
		}

		@Override
		public int getCount() {
			return dataLists.size();
		}

		@Override
		public RecipeBean getItem(int position) {
			return dataLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only new rows are inflated and have their child views looked up; recycled rows carry
			// their holder as the view tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.recipe_listview, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RecipeBean bean = dataLists.get(position);
			holder.tvTitle.setText(bean.getFoodName());
			// Each field is set in both branches, because a recycled row would otherwise keep the
			// previous recipe's text, colour or icon.
			if (!StringUtil.isNull(bean.getNutritionFunc())) {
				holder.tvOverview.setText((bean.getNutritionFunc()));
			}else{
				holder.tvOverview.setText("");
			}
			// An empty count is shown as 0.
			if(StringUtil.isNull(bean.getViewCount())){
				holder.tvView.setText("0");
			}else{
				holder.tvView.setText(bean.getViewCount());
			}
			if(StringUtil.isNull(bean.getFavoriteCount())){
				holder.tvFavorite.setText("0");
			}else{
				holder.tvFavorite.setText(bean.getFavoriteCount());
			}
			if(!AppConfig.isGuideMode()){
				// A non-empty favoriteIdNo marks the recipe as favorited, shown with orange text
				// and the "on" icons.
				if(!StringUtil.isNull(bean.getFavoriteIdNo())){
					holder.tvFavorite.setTextColor(getResources().getColor(R.color.orange));
					holder.tvView.setTextColor(getResources().getColor(R.color.orange));
					holder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.food_favorite_on),
							null, null, null);
					holder.tvView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.food_view_on),
							null, null, null);
				}else{
					holder.tvFavorite.setTextColor(getResources().getColor(R.color.gray_text));
					holder.tvView.setTextColor(getResources().getColor(R.color.gray_text));
					holder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.food_favorite_off),
							null, null, null);
					holder.tvView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.food_view_off),
							null, null, null);
				}
			}else{
				holder.tvFavorite.setTextColor(getResources().getColor(R.color.gray_text));
				holder.tvView.setTextColor(getResources().getColor(R.color.gray_text));
				holder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.food_favorite_off),
						null, null, null);
				holder.tvView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.food_view_off),
						null, null, null);
			}
			// The empty-string prefix turns a null path into the text "null" instead of passing
			// null; the same placeholder drawable is given for all three arguments.
			ImageLoader.displayImage("" + bean.getFoodPicPath(), holder.ivFood,
					ImageLoader.getCommon(R.drawable.default_liebiao_fuwu,
							R.drawable.default_liebiao_fuwu,
							R.drawable.default_liebiao_fuwu));
			// A new listener is set on every bind, so a click uses this position's bean and not
			// the one the recycled view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens this recipe's detail URL and passes its title, picture and function
					// text, tagged with the Food collection type.
					Intent intent = new Intent(getActivity(),
							SharedWebViewer.class);
					intent.putExtra("title", bean.getFoodName());
					intent.putExtra("type",
							CollectionHelper
									.getEnumValue(CollectionHelper.CollectEnum.Food));
					intent.putExtra("id", bean.getRecipeIdNo());
					intent.putExtra("image", bean.getFoodPicPath());
					intent.putExtra("func", bean.getNutritionFunc());
					intent.putExtra("style", 2);
					intent.putExtra("URL",
							URL.queryRecipeDetail(bean.getRecipeIdNo()));
					startActivity(intent);
				}
			});
			return convertView;
		}
		/**
		 * Keeps one row's child views after they have been looked up once.
		 */
		public class ViewHolder {
			public View layoutRecipe;
			public TextView tvTitle;
			public TextView tvOverview;
			public TextView tvFavorite;
			public TextView tvView;
			public ImageView ivFood;
			public void initView(View mView) {
				layoutRecipe = mView.findViewById(R.id.layout_recipe);
				tvTitle = (TextView) mView.findViewById(R.id.tv_title);
				tvOverview = (TextView) mView.findViewById(R.id.tv_overview);
				ivFood = (ImageView) mView.findViewById(R.id.iv_food);
				tvFavorite=(TextView) mView.findViewById(R.id.tvFavorite);
				tvView=(TextView) mView.findViewById(R.id.tvView);
			}
		}
	}
}
