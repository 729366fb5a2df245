/*
 * Shows a paged, pull-to-refresh list of recipes fetched by a foodClass code, and for the code
 * "05" offers a two-level category picker in popups that changes that code. onCreate takes the
 * code from the arguments that newInstance sets, and onCreateView builds the views, the parent
 * categories and the request proxy, fires the first request and fills the child list for the first
 * parent. Each response advances pageNo, sets the refresh mode and refills the shared dataLists,
 * which MyAdapter reads directly. Picking a parent rebuilds childLists and opens the child popup,
 * and picking a child replaces the code, resets to page one and requests again.
 */
package com.hk1949.gdp.food.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.ParRecipeAdapter;
import com.hk1949.gdp.adapter.SubRecipeAdapter;
import com.hk1949.gdp.bean.CategoryBean;
import com.hk1949.gdp.bean.RecipeBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FatFoodFragment extends Fragment implements View.OnClickListener {
	/**
	 * Sent as foodClass: it starts as the argument from newInstance and is replaced by a child
	 * category's code when one is picked.
	 */
	private String code;
	private TextView tvTypeName, tvMonthName;
	private LinearLayout layoutSub, layoutType;
	private View layoutRoot;
	private PullToRefreshListView pullListView;

	private MyAdapter mAdapter;
	/**
	 * pageNo is the next page to request; the response handler advances it, and a pull-down or a
	 * child pick resets it to 1. pageCount is the page size.
	 */
	private int pageNo = 1, pageCount = 10;

	private JsonRequestProxy rq_food;

	/**
	 * This same list instance is handed to MyAdapter, so changes made here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<RecipeBean> dataLists = new ArrayList<RecipeBean>();

	private ArrayList<CategoryBean.ChildBean> childLists = new ArrayList<CategoryBean.ChildBean>();
	private ArrayList<CategoryBean> cateLists = new ArrayList<CategoryBean>();

	/**
	 * These are the current selections handed to the popup adapters; they stay null until a
	 * response defaults them or the user picks one.
	 */
	private CategoryBean parCate;
	private CategoryBean.ChildBean subCate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.public_pull_listview, container, false);
		// initView must run first because initTypeDatas touches layoutRoot, and initRQs must come
		// before rqRecipe, which posts through rq_food.
		initView(rootView);
		initTypeDatas();
		initRQs();
		rqRecipe();
		// Fills childLists with the first parent's children, so the child popup has entries before
		// any parent is picked.
		initDatas(0);
		setListeners();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This requires arguments holding "code", as newInstance provides; without arguments
		// getArguments() is null and this line throws.
		code = this.getArguments().getString("code");
	}

	public static FatFoodFragment newInstance(String code) {
		FatFoodFragment f = new FatFoodFragment();
		Bundle args = new Bundle();
		args.putString("code", code);
		f.setArguments(args);
		return f;
	}

	private void initView(View rootView) {
		tvTypeName = (TextView) rootView.findViewById(R.id.tv_type);
		tvMonthName = (TextView) rootView.findViewById(R.id.tv_month);
		layoutSub = (LinearLayout) rootView.findViewById(R.id.layout_sub);
		layoutType = (LinearLayout) rootView.findViewById(R.id.layout_type);

		layoutRoot = rootView.findViewById(R.id.layout_root);
		// listview
		pullListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		mAdapter = new MyAdapter(dataLists, getActivity());
		pullListView.setAdapter(mAdapter);

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A reset to page 1 makes the response handler clear the list before adding rows;
				// a pull-up sends the pageNo that the previous response already advanced.
				pageNo = 1;
				rqRecipe();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				rqRecipe();
			}
		});
	}

	private void initRQs() {

		rq_food = new JsonRequestProxy(URL.queryRecipeLists());
		rq_food.setCache(false);
		// 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week, which still fits in an int.
		rq_food.setCacheTime(7 * 24 * 60 * 60 * 1000);
		rq_food.setCacheName("cache_recipe_lists");
		rq_food.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResponseSuccess(String response) {

			}

			@Override
			public void onResponseLocal(String response) {

			}

			@Override
			public void onResult(String result) {
				// Only onResult and onResponseError act; the success and local callbacks do
				// nothing.
				OnResponse(result);
			}

			@Override
			public void onResponseError(String error) {
				pullListView.onRefreshComplete();
				ToastFactory.showToast(getActivity(), error);
			}

			private void OnResponse(String response) {
				// The refresh indicator is stopped before parsing, so it stops even when the
				// response is not a success or fails to parse.
				pullListView.onRefreshComplete();
				JSONObject json = JsonUtil.getSuccess(getActivity(), response);
				if (json == null)
					return;
				try {
					JSONObject data = json.getJSONObject("data");
					int totalRecord = data.getInt("totalRecord");
					// Example: 25 records at 10 per page give ceil(2.5) = 3 pages; pageNo 1 and 2
					// move on and keep BOTH modes, and after page 3 only pull-down stays. Zero
					// records give 0 pages, so pull-down only.
					double dpageCount = Math.ceil((double) totalRecord / pageCount);
					int pCount = (int) dpageCount;
					// The clear is checked before pageNo is advanced below, so the first page of a
					// refresh or a new category replaces the old rows instead of being appended.
					if (pageNo == 1)
						dataLists.clear();
					if (pageNo < pCount) {
						pageNo++;
						pullListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					JSONArray Jsoes = data.getJSONArray("objectList");
					for (int i = 0; i < Jsoes.length(); i++) {
						JSONObject jsonObject = Jsoes.getJSONObject(i);
						String foodName = jsonObject.getString("foodName");
						String foodPicPath = jsonObject.getString("foodPicPath");
						String careType = jsonObject.getString("careType");
						int recipeIdNo = jsonObject.getInt("recipeIdNo");
						// overview is optional and optString gives "" when it is absent, while the
						// other fields use get* and a missing one throws the JSONException caught
						// below.
						String overview = jsonObject.optString("overview");
						RecipeBean bean = new RecipeBean();
						bean.setFoodName(foodName);
						bean.setFoodPicPath(foodPicPath);
						bean.setRecipeIdNo(recipeIdNo);
						bean.setOverview(overview);
						dataLists.add(bean);
					}

					if (!dataLists.isEmpty()) {
						RecipeBean be = dataLists.get(0);
					}
					// The selected categories default to the first entries until one is chosen.
					if (parCate == null && !cateLists.isEmpty()) {
						parCate = cateLists.get(0);
					}

					if (subCate == null && !childLists.isEmpty()) {
						subCate = childLists.get(0);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// The toast text says parsing failed.
					ToastFactory.showToast(getActivity(), "解析失败");
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_type:

			chooseType(layoutRoot);
			break;

		case R.id.layout_sub:

			chooseDetailType(layoutRoot);
			break;
		}

	}

	private void setListeners() {
		layoutType.setOnClickListener(this);
		layoutSub.setOnClickListener(this);
	}

	private void initTypeDatas() {

		// Reads the argument again rather than the code field, so the category bar depends only on
		// the code that created the fragment. Names and codes pair by index, and their order
		// matches the positions that initDatas switches on.
		if (getArguments().getString("code").equals("05")) {

			layoutRoot.setVisibility(View.VISIBLE);
			String[] types = { "按月分类", "营养进补", "健康食疗" };
			String[] codes = { "0501", "0502", "0503" };
			cateLists.clear();
			for (int i = 0; i < types.length; i++) {
				CategoryBean cb = new CategoryBean();
				cb.healthTypeName = types[i];
				cb.healthTypeCode = codes[i];
				cateLists.add(cb);

			}
		} else {

			layoutRoot.setVisibility(View.GONE);
		}
	}

	private void chooseType(View parentView) {

		View contentView = getActivity().getLayoutInflater().inflate(R.layout.recipe_type_listview, null);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// The popup is half the screen wide and as tall as its content. The background drawable,
		// together with outside touch and focus, lets a tap outside the popup dismiss it.
		final PopupWindow mPopupWindow = new PopupWindow(contentView, outMetrics.widthPixels / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setContentView(contentView);
		initTypes(mPopupWindow, contentView);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAsDropDown(layoutRoot);

	}

	private void chooseDetailType(View parentView) {
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.recipe_child_detail, null);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Half the screen wide and a third as tall; a 1080 x 1920 screen gives a 540 x 640 popup.
		final PopupWindow mPopupWindow = new PopupWindow(contentView, outMetrics.widthPixels / 2,
				outMetrics.heightPixels / 3, false);
		mPopupWindow.setContentView(contentView);
		initDetailTypes(mPopupWindow, contentView);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAsDropDown(layoutSub);
	}

	private void initDetailTypes(final PopupWindow mPopupWindow, View view) {
		final ListView subListView = (ListView) view.findViewById(R.id.lv_sub_zone);
		SubRecipeAdapter adapter = new SubRecipeAdapter(subCate, childLists, getActivity());
		subListView.setAdapter(adapter);
		adapter.setCallBack(new SubRecipeAdapter.CallBack() {

			@Override
			public void select(int position, CategoryBean.ChildBean bean) {

				// Picking a child replaces the request code, returns to page 1, requests again and
				// closes the popup; the response then clears and refills the list.
				subCate = bean;
				subListView.setSelection(position);
				tvMonthName.setText(subCate.healthTypeName);
				code = subCate.healthTypeCode;
				Logger.e("select", " health code value =" + code);
				pageNo = 1;
				rqRecipe();
				mPopupWindow.dismiss();

			}
		});

	}

	private void initTypes(final PopupWindow mPopupWindow, View view) {

		final ListView parListView = (ListView) view.findViewById(R.id.lv_par_zone);
		ParRecipeAdapter adapter = new ParRecipeAdapter(parCate, cateLists, getActivity());
		parListView.setAdapter(adapter);
		adapter.setCallBack(new ParRecipeAdapter.CallBack() {

			@Override
			public void select(int position, CategoryBean bean) {

				// A parent pick rebuilds childLists from its position, makes the first child the
				// default, updates the label and opens the child popup. No request is sent until a
				// child is picked, so code and the month label keep their previous values until
				// then.
				parCate = bean;
				// rebuild childLists for the selected category
				initDatas(position);
				if (!childLists.isEmpty()) {
					subCate = childLists.get(0);

				}
				tvTypeName.setText(parCate.healthTypeName);

				parListView.setSelection(position);
				mPopupWindow.dismiss();
				FatFoodFragment.this.chooseDetailType(layoutSub);

			}
		});

	}

	private void rqRecipe() {

		// Any pending request is cancelled first; then the current code, pageNo and pageCount are
		// posted as strings.
		rq_food.cancel();
		HashMap<String, String> pram = new HashMap<String, String>();
		pram.put("foodClass", code);
		pram.put("pageNo", pageNo + "");
		pram.put("pageCount", pageCount + "");
		rq_food.post(pram);
	}

	private void initDatas(int clickPosition) {

		// childLists is cleared first, and only positions 0, 1 and 2 refill it; any other position
		// leaves it empty, so the caller's isEmpty check keeps the previous subCate.
		childLists.clear();
		// Each name array pairs with a code array by index: 13, 10 and 15 entries respectively.
		String[] codes = new String[13];
		codes[0] = "050101";
		codes[1] = "050102";
		codes[2] = "050103";
		codes[3] = "050104";
		codes[4] = "050105";
		codes[5] = "050106";
		codes[6] = "050107";
		codes[7] = "050108";
		codes[8] = "050109";
		codes[9] = "050110";
		codes[10] = "050111";
		codes[11] = "050112";
		codes[12] = "050113";
		String[] types = { "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月", "18月", "24月", "3岁", "3-6岁" };
		String[] nutrs_codes = new String[10];
		nutrs_codes[0] = "050201";
		nutrs_codes[1] = "050202";
		nutrs_codes[2] = "050203";
		nutrs_codes[3] = "050204";
		nutrs_codes[4] = "050205";
		nutrs_codes[5] = "050206";
		nutrs_codes[6] = "050207";
		nutrs_codes[7] = "050208";
		nutrs_codes[8] = "050209";
		nutrs_codes[9] = "050210";
		String[] nutrs_type = { "健脑益智", "补蛋白质", "开胃消食", "消化不良", "补钙", "补锌", "增高", "补维生素", "健齿", "清热解毒" };

		String[] disease_codes = new String[15];

		disease_codes[0] = "050301";
		disease_codes[1] = "050302";
		disease_codes[2] = "050303";
		disease_codes[3] = "050304";
		disease_codes[4] = "050305";

		disease_codes[5] = "050306";
		disease_codes[6] = "050307";
		disease_codes[7] = "050308";

		disease_codes[8] = "050309";
		disease_codes[9] = "050310";
		disease_codes[10] = "050311";

		disease_codes[11] = "050312";
		disease_codes[12] = "050313";
		disease_codes[13] = "050314";
		disease_codes[14] = "050315";

		String[] disease_type = { "便秘", "扁桃体炎", "积食", "咳嗽", "水痘", "呕吐", "鹅口疮", "口角炎", "蛔虫病",
				"感冒", "肺炎", "中暑", "腹泻", "贫血", "发热" };

		switch (clickPosition) {
		case 0:
			for (int i = 0; i < types.length; i++) {
				CategoryBean.ChildBean cb = new CategoryBean.ChildBean();
				cb.healthTypeCode = codes[i];
				cb.healthTypeName = types[i];
				childLists.add(cb);
			}
			break;

		case 1:

			for (int i = 0; i < nutrs_type.length; i++) {
				CategoryBean.ChildBean chb = new CategoryBean.ChildBean();
				chb.healthTypeCode = nutrs_codes[i];
				chb.healthTypeName = nutrs_type[i];
				childLists.add(chb);

			}
			break;

		case 2:

			for (int i = 0; i < disease_type.length; i++) {
				CategoryBean.ChildBean chb = new CategoryBean.ChildBean();
				chb.healthTypeCode = disease_codes[i];
				chb.healthTypeName = disease_type[i];
				childLists.add(chb);

			}
			break;

		}
	}

	/**
	 * The constructor replaces the field's empty list with the fragment's list, so both hold one
	 * reference and the response handler's edits appear here.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<RecipeBean> dataLists = new ArrayList<RecipeBean>();

		public MyAdapter(ArrayList<RecipeBean> dataLists, Context context) {
			super();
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
			// Rows are recycled, and the holder is stored as the view's tag so that a reused row
			// skips the findViewById lookups.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.recipe_listview, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			final RecipeBean bean = dataLists.get(position);
			holder.tvTitle.setText(bean.getFoodName());

			// An empty overview is cleared explicitly so that a recycled row does not keep the
			// previous recipe's text.
			if (!StringUtil.isNull(bean.getOverview())) {
				holder.tvOverview.setText(bean.getOverview());
			} else {
				holder.tvOverview.setText("");
			}
			// The image address is the assistant API base, a slash and foodPicPath, and the same
			// default drawable is passed for all three placeholder slots.
			ImageLoader.displayImage(URL.getAssistantWebAPI() + "/" + bean.getFoodPicPath(), holder.ivFood,
					ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu,
							R.drawable.default_liebiao_fuwu));
			// The listener is set again on each bind so that it captures this position's bean
			// rather than the one the row showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens SharedWebViewer with the recipe's name as title, the Food collection
					// type, the recipe id and its detail URL.
					Intent intent = new Intent(getActivity(), SharedWebViewer.class);
					intent.putExtra("title", bean.getFoodName());

					intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Food));
					intent.putExtra("id", bean.getRecipeIdNo());

					intent.putExtra("URL", URL.queryRecipeDetail(bean.getRecipeIdNo()));
					startActivity(intent);

				}
			});

			return convertView;
		}

		public class ViewHolder {

			public View layoutRecipe;
			public TextView tvTitle;
			public TextView tvOverview;
			public ImageView ivFood;

			public void initView(View convertView) {
				layoutRecipe = convertView.findViewById(R.id.layout_recipe);
				tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				tvOverview = (TextView) convertView.findViewById(R.id.tv_overview);
				ivFood = (ImageView) convertView.findViewById(R.id.iv_food);
			}
		}
	}

}
