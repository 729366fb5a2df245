/*
 * Shows a Monday-first list of seven days beside breakfast, lunch and dinner lists for the
 * selected day. On start it reads a cached week of recipes keyed by "cache_one_week_recipte_" plus
 * the person id (or "-1" in guide mode) and uses it while it is under seven days old; otherwise it
 * builds fresh dates and requests a week of recommendations. Picking a day copies that day's group
 * into three live arrays that the meal adapters display. When auto mode is off, adding,
 * swipe-deleting and weight edits change those arrays or their beans and save the whole cached
 * week again. initRQs must have built the request proxies before any request method posts.
 */
package com.hk1949.gdp.yingyangpeican;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.NutritionDate;
import com.hk1949.gdp.bean.NutritionDietGroupBean;
import com.hk1949.gdp.bean.NutritionDietItemBean;
import com.hk1949.gdp.bean.OneWeekCachedRecipe;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper;
import com.hk1949.gdp.pub.CommonViewHolder;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.CacheUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.InputQualityDialog;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three meal adapters keep references to breakfastArray, lunchArray and dinnerArray, so those
 * arrays are only cleared and refilled in place, never replaced.
 */
public class FirstPageSubBottomFragment extends BaseFragment {
	/**
	 * mWeekAdapter.selectedPosition is the shared index that every load, response and day click
	 * uses to pick the day from nDates.
	 */
	ListView lvWeekDays;
	WeekAdapter mWeekAdapter;

	SwipeMenuListView layBreakfast, layLunch, layDinner;
	DietAdapter breakfastAdapter, lunchAdapter, dinnerAdapter;

	ImageButton ibAddBreakfast, ibAddLunch, ibAddDinner;

	/**
	 * Read from the "isAutoMode" argument and defaulting to true; false enables the add buttons,
	 * swipe delete, row clicks and weight editing.
	 */
	boolean isAutoMode = true;

	/**
	 * Group of the day currently on screen; setGroupData writes the displayed lists back into it
	 * before another day replaces it.
	 */
	NutritionDietGroupBean mNutritionDietGroupBean;

	JsonRequestProxy rqDayRecommed;

	/**
	 * Seven days in Monday-to-Sunday order, each holding its meal group; shared by reference with
	 * WeekAdapter.
	 */
	ArrayList<NutritionDate> nDates = new ArrayList<NutritionDate>();
	ArrayList<NutritionDietItemBean> breakfastArray = new ArrayList<NutritionDietItemBean>();
	ArrayList<NutritionDietItemBean> lunchArray = new ArrayList<NutritionDietItemBean>();
	ArrayList<NutritionDietItemBean> dinnerArray = new ArrayList<NutritionDietItemBean>();

	JsonRequestProxy rqWeekRecommend;
	/**
	 * Null until a fresh cache entry is read or a week response arrives; every edit path saves
	 * this whole object under the user's key.
	 */
	OneWeekCachedRecipe mOneWeekCachedRecipe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Arguments are read before initDietPannel, which decides from isAutoMode whether to wire
		// up editing.
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			isAutoMode = getArguments().getBoolean("isAutoMode", true);
		}
		boolean hasCachedOneWeekRecipe = false;
		String userId;
		if(!AppConfig.isGuideMode()) {
			userId = "" + mUserManager.getPersonId();
		} else {
			userId = "-1";
		}
		Logger.e("读取缓存 "+"cache_one_week_recipte_" + userId);
		mOneWeekCachedRecipe = (OneWeekCachedRecipe) CacheUtil.getInstance(
				getActivity()).readObject("cache_one_week_recipte_" + userId);
		hasCachedOneWeekRecipe = mOneWeekCachedRecipe != null;
		if (hasCachedOneWeekRecipe) {
			long cachedTime = mOneWeekCachedRecipe.getCachedTime();
			// 7 * 24 * 3600 * 1000 is 604,800,000 ms, which still fits in an int; a cache saved
			// eight days ago gives 691,200,000 ms, fails the test and triggers a refetch.
			hasCachedOneWeekRecipe = System.currentTimeMillis() - cachedTime < (7 * 24 * 3600 * 1000);
		}
		if (hasCachedOneWeekRecipe) {
			nDates.clear();
			nDates.addAll(mOneWeekCachedRecipe.getnDates());
		} else {
			initWeekData();
		}

		// Views are built only after nDates holds seven entries, because initDietPannel reads
		// nDates.get(0).
		initWeekDaysListView();
		initDietPannel();
		if (!hasCachedOneWeekRecipe) {
			rqOneWeekRec();
		} else {
			// initDietPannel first showed day 0, so this switches the meal lists to the day
			// selected by default, which is today.
			setGroupData(nDates.get(mWeekAdapter.selectedPosition).getGroup());
			refreshDietViews();
		}
	}
	
	/**
	 * Repeats the cache check from onActivityCreated without rebuilding views, so it must only run
	 * after they exist, since it relies on mWeekAdapter and the meal adapters.
	 */
	public void refreshData() {
		Logger.e("refreshData");
		boolean hasCachedOneWeekRecipe = false;
		String userId;
		if(!AppConfig.isGuideMode()) {
			userId = "" + mUserManager.getPersonId();
		} else {
			userId = "-1";
		}
		
		Logger.e("读取缓存 "+"cache_one_week_recipte_" + userId);
		mOneWeekCachedRecipe = (OneWeekCachedRecipe) CacheUtil.getInstance(
				getActivity()).readObject("cache_one_week_recipte_" + userId);
		hasCachedOneWeekRecipe = mOneWeekCachedRecipe != null;
		if (hasCachedOneWeekRecipe) {
			long cachedTime = mOneWeekCachedRecipe.getCachedTime();
			hasCachedOneWeekRecipe = System.currentTimeMillis() - cachedTime < (7 * 24 * 3600 * 1000);
		}
		if (hasCachedOneWeekRecipe) {
			nDates.clear();
			nDates.addAll(mOneWeekCachedRecipe.getnDates());
		} else {
			initWeekData();
		}
		if (!hasCachedOneWeekRecipe) {
			rqOneWeekRec();
		} else {
			// setGroupData first writes the displayed lists back into the previously shown group,
			// which belongs to the nDates contents just replaced.
			setGroupData(nDates.get(mWeekAdapter.selectedPosition).getGroup());
			refreshDietViews();
		}
	}

	// Builds the next seven days, then rotates them so the list starts on Monday
	private void initWeekData() {
		nDates.clear();
		Calendar c = Calendar.getInstance();
		int todayIndex = 0;
		// Example for a Wednesday: i = 1 to 7 give Wed, Thu, Fri, Sat, Sun, Mon, Tue, and Monday
		// at i = 6 sets todayIndex to 5.
		for (int i = 1; i <= 7; i++) {
			if (i > 1) {
				// The first pass keeps today, and each later pass advances one day, so the entries
				// run from today to today plus six.
				c.add(Calendar.DAY_OF_YEAR, 1);
			}
			int day = c.get(Calendar.DAY_OF_WEEK);
			NutritionDate nd = new NutritionDate();
			nd.setDate(c.getTimeInMillis());
			nDates.add(nd);
			
			if(day == Calendar.MONDAY) {
				todayIndex = i - 1; 
			}
		}
		
		ArrayList<NutritionDate> arrays2 = new ArrayList<NutritionDate>();
		// Continuing the Wednesday example, reading from index 5 gives Mon (next week), Tue (next
		// week), then Wed to Sun of this week, so today lands at position 2; when today is Monday,
		// todayIndex stays 0 and the order is unchanged.
		for(int i=0; i< 7; i++) {
			arrays2.add(nDates.get(todayIndex));
			// Wraps the read index from 6 back to 0, so all seven entries are taken exactly once.
			if(todayIndex == 6) {
				todayIndex = 0;
			} else {
				todayIndex += 1;
			}
		}
		
		nDates.clear();
		nDates.addAll(arrays2);
		
	}

	@Override
	public void initViews() {
		setRootView(R.layout.fragment_nutrition_diet_firstpage_sub);
	}

	/**
	 * After an add or delete, the returned group can hold the live arrays themselves, because
	 * those paths store the arrays directly.
	 */
	public NutritionDietGroupBean getGroupData() {
		return mNutritionDietGroupBean;
	}

	private void setGroupData(NutritionDietGroupBean bean) {
		// Copies, not the live arrays, go back into the outgoing group; an add or delete may have
		// stored a live array there, and the clear() calls below would otherwise empty that
		// group's lists.
		if (mNutritionDietGroupBean != null) {
			mNutritionDietGroupBean.setBreakfastList(new ArrayList<NutritionDietItemBean>(breakfastArray));
			mNutritionDietGroupBean.setLunchList(new ArrayList<NutritionDietItemBean>(lunchArray));
			mNutritionDietGroupBean.setDinnerList(new ArrayList<NutritionDietItemBean>(dinnerArray));
		}
		// The incoming bean and its three lists must be non-null, since addAll is called on each
		// of them.
		mNutritionDietGroupBean = bean;
		// The arrays are refilled in place rather than replaced, because the adapters still hold
		// these same array objects.
		breakfastArray.clear();
		breakfastArray.addAll(bean.getBreakfastList());
		lunchArray.clear();
		lunchArray.addAll(bean.getLunchList());
		dinnerArray.clear();
		dinnerArray.addAll(bean.getDinnerList());
	}

	/**
	 * Only valid after initDietPannel has created the adapters.
	 */
	private void refreshDietViews() {
		breakfastAdapter.notifyDataSetChanged();
		lunchAdapter.notifyDataSetChanged();
		dinnerAdapter.notifyDataSetChanged();
	}

	private void initDietPannel() {
		ibAddBreakfast = (ImageButton) findViewById(R.id.ibAddBreakfast);
		ibAddLunch = (ImageButton) findViewById(R.id.ibAddLunch);
		ibAddDinner = (ImageButton) findViewById(R.id.ibAddDinner);
		layLunch = (SwipeMenuListView) findViewById(R.id.layLunch);
		layBreakfast = (SwipeMenuListView) findViewById(R.id.layBreakfast);
		layDinner = (SwipeMenuListView) findViewById(R.id.layDinner);
		// The add buttons share one listener, which tells them apart by view id.
		if (!isAutoMode) {
			ibAddBreakfast.setVisibility(View.VISIBLE);
			ibAddLunch.setVisibility(View.VISIBLE);
			ibAddDinner.setVisibility(View.VISIBLE);
			ibAddBreakfast.setOnClickListener(addDiet);
			ibAddLunch.setOnClickListener(addDiet);
			ibAddDinner.setOnClickListener(addDiet);
		}
		// Loads day 0 so the live arrays have content before the adapters are attached; the caller
		// then switches to the selected day.
		setGroupData(nDates.get(0).getGroup());
		breakfastAdapter = new DietAdapter(getActivity(), breakfastArray);
		lunchAdapter = new DietAdapter(getActivity(), lunchArray);
		dinnerAdapter = new DietAdapter(getActivity(), dinnerArray);

		// Each adapter keeps its own copy of the mode, which controls whether weight cells can be
		// edited.
		breakfastAdapter.setAutoMode(isAutoMode);
		lunchAdapter.setAutoMode(isAutoMode);
		dinnerAdapter.setAutoMode(isAutoMode);

		layBreakfast.setAdapter(breakfastAdapter);
		layLunch.setAdapter(lunchAdapter);
		layDinner.setAdapter(dinnerAdapter);
		initSwipeListView();
	}

	private void initSwipeListView() {
		// In auto mode none of these listeners are set, so rows cannot be swiped or opened.
		if (!isAutoMode) {
			// One creator serves all three lists, so each swipe menu has a single delete item at
			// index 0.
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
					// set item background
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
							0xC9, 0xCE)));
					// set item width
					deleteItem.setWidth((int) DensityUtil.fromDpToPx(100));
					// set item title
					deleteItem.setTitle("删除");
					// set item title fontsize
					deleteItem.setTitleSize(14);
					deleteItem.setBackground(getActivity().getResources()
							.getDrawable(R.drawable.red_corner_retangle));
					// set item title font color
					deleteItem.setTitleColor(Color.RED);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			};

			layBreakfast.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(final int position,
						SwipeMenu menu, int index) {
					// Index 0 is the only menu item, the delete item.
					switch (index) {
					case 0:
						// 删除
						final NormalDialog dialog = DialogFactory
								.showNormalDialog(getActivity(), "是否删除?");
						dialog.setChoiceTwoListener("确认",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Removes the row at the position captured when the menu
										// was tapped, then stores the live array into the group so
										// the saved week reflects the deletion.
										breakfastArray.remove(position);
										mNutritionDietGroupBean
												.setBreakfastList(breakfastArray);
										String userId;
										if(!AppConfig.isGuideMode()) {
											userId = "" + mUserManager.getPersonId();
										} else {
											userId = "-1";
										}
										Logger.e("保存缓存 "+"cache_one_week_recipte_" + userId);
										// The whole cached week is written again, not only this
										// day.
										CacheUtil.getInstance(getActivity())
										.saveObject(
												mOneWeekCachedRecipe,
												"cache_one_week_recipte_" + userId);
										breakfastAdapter
												.notifyDataSetChanged();
										dialog.dismiss();
									}
								});
						break;
					}
					// false : close the menu; true : not close the menu
					return false;
				}
			});
			layBreakfast.setMenuCreator(creator);

			layLunch.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(final int position,
						SwipeMenu menu, int index) {
					switch (index) {
					case 0:
						// 删除
						final NormalDialog dialog = DialogFactory
								.showNormalDialog(getActivity(), "是否删除?");
						dialog.setChoiceTwoListener("确认",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Same delete flow as breakfast, applied to the lunch
										// list.
										lunchArray.remove(position);
										mNutritionDietGroupBean
												.setLunchList(lunchArray);
										String userId;
										if(!AppConfig.isGuideMode()) {
											userId = "" + mUserManager.getPersonId();
										} else {
											userId = "-1";
										}
										Logger.e("保存缓存 "+"cache_one_week_recipte_" + userId);
										CacheUtil.getInstance(getActivity())
										.saveObject(
												mOneWeekCachedRecipe,
												"cache_one_week_recipte_" + userId);
										lunchAdapter.notifyDataSetChanged();
										dialog.dismiss();
									}
								});
						break;
					}
					// false : close the menu; true : not close the menu
					return false;
				}
			});
			layLunch.setMenuCreator(creator);

			layDinner.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(final int position,
						SwipeMenu menu, int index) {
					switch (index) {
					case 0:
						// 删除
						final NormalDialog dialog = DialogFactory
								.showNormalDialog(getActivity(), "是否删除?");
						dialog.setChoiceTwoListener("确认",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Same delete flow as breakfast, applied to the dinner
										// list.
										dinnerArray.remove(position);
										mNutritionDietGroupBean
												.setDinnerList(dinnerArray);
										String userId;
										if(!AppConfig.isGuideMode()) {
											userId = "" + mUserManager.getPersonId();
										} else {
											userId = "-1";
										}
										Logger.e("保存缓存 "+"cache_one_week_recipte_" + userId);
										CacheUtil.getInstance(getActivity())
										.saveObject(
												mOneWeekCachedRecipe,
												"cache_one_week_recipte_" + userId);
										dinnerAdapter.notifyDataSetChanged();
										dialog.dismiss();
									}
								});
						break;
					}
					// false : close the menu; true : not close the menu
					return false;
				}
			});
			layDinner.setMenuCreator(creator);
			
			layBreakfast.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Opens the recipe detail page with its title, the Food collection type, the
					// recipe id and a detail URL built from that id.
					Intent i = new Intent(getActivity(), SharedWebViewer.class);
					i.putExtra("title",
							breakfastArray.get(position).getFoodName());
					i.putExtra("type",
							CollectionHelper
									.getEnumValue(CollectionHelper.CollectEnum.Food));
					i.putExtra("id",
							breakfastArray.get(position).getRecipeIdNo());
					i.putExtra("URL",
							URL.queryRecipeDetail(breakfastArray.get(position)
									.getRecipeIdNo()));
					startActivity(i);
				}
			});
			
			layLunch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Same detail navigation as breakfast, using the tapped lunch row.
					Intent i = new Intent(getActivity(), SharedWebViewer.class);
					i.putExtra("title",
							lunchArray.get(position).getFoodName());
					i.putExtra("type",
							CollectionHelper
									.getEnumValue(CollectionHelper.CollectEnum.Food));
					i.putExtra("id",
							lunchArray.get(position).getRecipeIdNo());
					i.putExtra("URL",
							URL.queryRecipeDetail(lunchArray.get(position)
									.getRecipeIdNo()));
					startActivity(i);
				}
			});

			layDinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Same detail navigation as breakfast, using the tapped dinner row.
					Intent i = new Intent(getActivity(), SharedWebViewer.class);
					i.putExtra("title",
							dinnerArray.get(position).getFoodName());
					i.putExtra("type",
							CollectionHelper
									.getEnumValue(CollectionHelper.CollectEnum.Food));
					i.putExtra("id",
							dinnerArray.get(position).getRecipeIdNo());
					i.putExtra("URL",
							URL.queryRecipeDetail(dinnerArray.get(position)
									.getRecipeIdNo()));
					startActivity(i);
				}
			});
		}
	}

	private View.OnClickListener addDiet = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), SearchFoodActivity.class);
			// Request codes 4, 5 and 6 stand for breakfast, lunch and dinner; onActivityResult
			// uses the same codes to pick the list that receives the chosen food.
			switch (v.getId()) {
			case R.id.ibAddBreakfast:
				startActivityForResult(i, 4);
				break;
			case R.id.ibAddLunch:
				startActivityForResult(i, 5);
				break;
			case R.id.ibAddDinner:
				startActivityForResult(i, 6);
				break;
			default:
				break;
			}
		}
	};

	private void initWeekDaysListView() {
		lvWeekDays = (ListView) findViewById(R.id.lvWeekDays);
		// The adapter receives the same nDates object, so refilling nDates in place changes what
		// it shows.
		mWeekAdapter = new WeekAdapter(getActivity(), nDates);
		lvWeekDays.setAdapter(mWeekAdapter);
		lvWeekDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Updates the selection before setGroupData so the highlight and the shown meals
				// refer to the same day.
				mWeekAdapter.selectedPosition = position;
				mWeekAdapter.notifyDataSetChanged();
				setGroupData(nDates.get(mWeekAdapter.selectedPosition)
						.getGroup());
				refreshDietViews();
			}
		});
	}

	class WeekAdapter extends BaseAdapter {
		ArrayList<NutritionDate> nDates;
		Context context;
		public int selectedPosition = 0;

		public WeekAdapter(Context context, ArrayList<NutritionDate> nDates) {
			this.nDates = nDates;
			this.context = context;

			// Monday-based index of today (Sunday is the last day)
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; Sunday becomes 7 and Wednesday (4)
			// becomes 3, so selectedPosition is 2, matching where initWeekData places today.
			day = day == 1 ? 7 : day - 1;
			selectedPosition = day - 1;
		}

		@Override
		public int getCount() {
			return nDates.size();
		}

		@Override
		public NutritionDate getItem(int position) {
			return nDates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			CommonViewHolder viewHolder;
			// Rows are reused through a CommonViewHolder stored in the view's tag.
			if (arg1 == null) {
				arg1 = LayoutInflater.from(context).inflate(
						R.layout.single_textview, null);
				TextView tvName = (TextView) arg1.findViewById(R.id.tv_name);
				viewHolder = new CommonViewHolder();
				viewHolder.addView("tv_name", tvName);
				arg1.setTag(viewHolder);
			} else {
				viewHolder = (CommonViewHolder) arg1.getTag();
			}

			String name = getItem(position).getWeekDay();
			viewHolder.getTextView("tv_name").setGravity(Gravity.CENTER);
			viewHolder.getTextView("tv_name").setText(name);
			// Both branches set a color because a reused row may still carry the highlight of
			// another day.
			if (selectedPosition == position) {
				viewHolder.getTextView("tv_name").setTextColor(
						getResources().getColor(R.color.blue_1));
			} else {
				viewHolder.getTextView("tv_name").setTextColor(
						getResources().getColor(R.color.black_text));
			}
			return arg1;
		}
	}

	/**
	 * Displays one of the fragment's live meal arrays; weight edits change the shared bean
	 * objects, so the day's group sees them too.
	 */
	class DietAdapter extends BaseAdapter {
		ArrayList<NutritionDietItemBean> mData;
		Context mContext;

		boolean isAutoMode = true;

		public void setAutoMode(boolean flag) {
			isAutoMode = flag;
		}

		public DietAdapter(Context context,
				ArrayList<NutritionDietItemBean> data) {
			mData = data;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public NutritionDietItemBean getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			if (arg1 == null) {
				arg1 = LayoutInflater.from(getActivity()).inflate(
						R.layout.nutrition_diet_item, null);
				holder = new ViewHolder();
				holder.ivPic = (ImageView) arg1.findViewById(R.id.ivPic);
				holder.tvName = (TextView) arg1.findViewById(R.id.tvName);
				holder.tvWeight = (TextView) arg1.findViewById(R.id.tvWeight);
				holder.tvDes = (TextView) arg1.findViewById(R.id.tvDes);

				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			// The bean is captured for the weight callback, which changes this object directly.
			final NutritionDietItemBean bean = getItem(position);
			ImageLoader.displayImage(bean.getFoodPicPath(), holder.ivPic,
					ImageLoader.getCommon(R.drawable.default_shangpin));
			holder.tvName.setText(bean.getFoodName());
			holder.tvWeight.setText(bean.getWeight());
			holder.tvDes.setText(bean.getOverview());
			// The weight cell gets a gray rounded background and a click handler only when editing
			// is allowed.
			if (!isAutoMode) {
				holder.tvWeight.setBackgroundDrawable(DrawableFactory
						.makeNoStrokeGradientDrawable(mContext.getResources()
								.getColor(R.color.gray_1), 5));
				holder.tvWeight.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputQualityDialog dialog = new InputQualityDialog(
								getActivity(), R.style.dialog_warn);
						dialog.setWeight(bean.getWeight());
						dialog.setCallBack(new InputQualityDialog.CallBack() {

							@Override
							public void getWeight(String obj) {
								// Empty input is stored as "0" rather than as an empty weight.
								if (TextUtils.isEmpty(obj)) {
									obj = "0";
								}
								bean.setWeight(obj);
								notifyDataSetChanged();
								// With no cached week yet, the edit is kept in memory and only the
								// display changes.
								if (mOneWeekCachedRecipe == null) {
									return;
								}
								mOneWeekCachedRecipe.setnDates(nDates);
								String userId;
								if(!AppConfig.isGuideMode()) {
									userId = "" + mUserManager.getPersonId();
								} else {
									userId = "-1";
								}
								Logger.e("保存缓存 "+"cache_one_week_recipte_" + userId);
								CacheUtil.getInstance(getActivity())
								.saveObject(
										mOneWeekCachedRecipe,
										"cache_one_week_recipte_" + userId);
							}
						});
						dialog.show();
					}
				});
			} else {
				// Auto mode clears the background so the weight does not look editable.
				holder.tvWeight.setBackgroundDrawable(null);
			}
			return arg1;
		}

		class ViewHolder {
			public ImageView ivPic;
			public TextView tvName;
			public TextView tvWeight;
			public TextView tvDes;
		}
	}

	@Override
	public void initRQs() {
		// Both URLs here use the plain person id; rqOneDayRec and rqOneWeekRec set the
		// guide-mode-aware URL again before each post.
		rqDayRecommed = new JsonRequestProxy(
				URL.queryRecommendOneDayRecipe(mUserManager.getPersonId() + "",
						mUserManager.getToken()));
		rqDayRecommed.setJsonResponseListener(new CommonJsonResponseListener2(
				(BaseActivity) getActivity()) {

			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				if (response != null) {
					try {
						JSONObject dataJSON = response.getJSONObject("data");
						if (dataJSON != null) {
							NutritionDietGroupBean bean = new Gson().fromJson(
									dataJSON.toString(),
									NutritionDietGroupBean.class);
							// The parsed group goes to the day that is selected when the response
							// arrives, not when the request was sent.
							nDates.get(mWeekAdapter.selectedPosition).setGroup(
									bean);

							String userId = "-1";
							if(!AppConfig.isGuideMode()) {
								userId = "" + mUserManager.getPersonId();
							}
							Logger.e("保存缓存 "+"cache_one_week_recipte_" + userId);
							// Saves the existing cached object, which may be null if no week has
							// been loaded or fetched.
							CacheUtil.getInstance(getActivity()).saveObject(
									mOneWeekCachedRecipe,
									"cache_one_week_recipte_" + userId);

							setGroupData(nDates
									.get(mWeekAdapter.selectedPosition)
									.getGroup());
							refreshDietViews();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastFactory.showToast(getActivity(), "解析错误");
					}
				}
			}

			@Override
			public void onResponseError(String msg) {
				super.onResponseError(msg);
				hideProgressDialog();
			}
		});

		rqWeekRecommend = new JsonRequestProxy(
				getActivity(),
				URL.queryRecommendOneWeekRecipe(mUserManager.getPersonId() + "",
						mUserManager.getToken()));

		rqWeekRecommend
				.setJsonResponseListener(new CommonJsonResponseListener2(
						(BaseActivity) getActivity()) {

					@Override
					public void onResponse(JSONObject response) {
						hideProgressDialog();
						if (response != null) {
							try {
								JSONArray dataJSON = response
										.getJSONArray("data");
								Gson g = new Gson();
								// Entry i goes to nDates.get(i), so the response must be in the
								// same Monday-first order and hold no more than seven entries.
								for (int i = 0; i < dataJSON.length(); i++) {
									NutritionDietGroupBean bean = g.fromJson(
											dataJSON.getJSONObject(i)
													.toString(),
											NutritionDietGroupBean.class);
									nDates.get(i).setGroup(bean);
								}
								String userId = "-1";
								if(!AppConfig.isGuideMode()) {
									userId = "" + mUserManager.getPersonId();
								}
								Logger.e("保存缓存 "+"cache_one_week_recipte_" + userId);
								// A new cache object is stamped with the current time, which
								// starts the seven-day validity window checked on load.
								mOneWeekCachedRecipe = new OneWeekCachedRecipe();
								mOneWeekCachedRecipe.setCachedTime(System
										.currentTimeMillis());
								mOneWeekCachedRecipe.setnDates(nDates);
								CacheUtil.getInstance(getActivity())
								.saveObject(
										mOneWeekCachedRecipe,
										"cache_one_week_recipte_"
												+ userId);
								setGroupData(nDates.get(
										mWeekAdapter.selectedPosition)
										.getGroup());

								refreshDietViews();
							} catch (JSONException e) {
								e.printStackTrace();
								ToastFactory.showToast(getActivity(), "解析错误");
							}
						}
					}

					@Override
					public void onResponseError(String msg) {
						super.onResponseError(msg);
						hideProgressDialog();
					}
				});
	}

	public void rqOneDayRec() {
		showProgressDialog();
		String userId;
		if(!AppConfig.isGuideMode()) {
			userId = "" + mUserManager.getPersonId();
		} else {
			userId = "-1";
		}
		// Rebuilds the URL with "-1" in guide mode, then cancels the proxy's earlier request
		// before posting again.
		rqDayRecommed.setURL(URL.queryRecommendOneDayRecipe(userId, mUserManager.getToken()));
		rqDayRecommed.cancel();
		rqDayRecommed.post();
	}

	private void rqOneWeekRec() {
		showProgressDialog();
		String userId;
		if(!AppConfig.isGuideMode()) {
			userId = "" + mUserManager.getPersonId();
		} else {
			userId = "-1";
		}
		// Same URL rebuild and cancel-then-post order as rqOneDayRec, for the week request.
		rqWeekRecommend.setURL(URL.queryRecommendOneWeekRecipe(userId,
				mUserManager.getToken()));
		rqWeekRecommend.cancel();
		rqWeekRecommend.post();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e("onActivityResult " + requestCode + " " + resultCode + " "
				+ (data == null));
		// Only a successful result that carries a "bean" extra is applied.
		if (resultCode == BaseActivity.RESULT_OK && data != null) {
			NutritionDietItemBean bean = (NutritionDietItemBean) data
					.getSerializableExtra("bean");
			if (bean == null) {
				return;
			}
			Logger.e("onActivityResult " + (bean == null));
			// The request code chooses the meal: 4 breakfast, 5 lunch, 6 dinner; the live array is
			// stored into the group so the saved week includes the addition.
			switch (requestCode) {
			case 4:
				breakfastArray.add(bean);
				mNutritionDietGroupBean.setBreakfastList(breakfastArray);
				break;
			case 5:
				lunchArray.add(bean);
				mNutritionDietGroupBean.setLunchList(lunchArray);
				break;
			case 6:
				dinnerArray.add(bean);
				mNutritionDietGroupBean.setDinnerList(dinnerArray);
				break;
			default:
				break;
			}
			String userId;
			if(!AppConfig.isGuideMode()) {
				userId = "" + mUserManager.getPersonId();
			} else {
				userId = "-1";
			}
			Logger.e("保存缓存 "+"cache_one_week_recipte_" + userId);
			// Any result with a bean saves the cache and refreshes, even when the request code
			// matches no meal.
			CacheUtil.getInstance(getActivity()).saveObject(
					mOneWeekCachedRecipe,
					"cache_one_week_recipte_" + userId);
			refreshDietViews();
		}

	}

	public void updateOneDayRecommend() {

	}
}
