/*
 * Lists the second- and third-level categories under one top-level code as an expandable list, and
 * returns the chosen category to the host activity. newInstance stores the code in the arguments,
 * and onCreate reads it before the view is built. onCreateView posts a request for the full class
 * list. onResult rebuilds the groups from codeLevel 2 entries whose classCode starts with the
 * code, attaches each codeLevel 3 entry to the group whose classCode equals its parentCode, and
 * then sets the adapter. Tapping a group that has no children, or tapping any child, sets
 * RESULT_OK with classCode and className and finishes the activity.
 */
package com.hk1949.gdp.drug;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.SecondCatogery;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMedictionFragment extends Fragment {

	private JsonRequestProxy rq_medicine;

	private ExpandableListView pandListView;

	/**
	 * One entry per group row; each entry's childs list holds that group's child rows, and the
	 * adapter and click handlers read only this list.
	 */
	private ArrayList<SecondCatogery> secondDatas = new ArrayList<SecondCatogery>();

	/**
	 * A flat list of every third-level entry that is also attached to a group; it is only cleared
	 * and filled in onResult.
	 */
	private ArrayList<SecondCatogery.ThirdCatogery> thirdDatas = new ArrayList<SecondCatogery.ThirdCatogery>();

	/**
	 * Top-level prefix taken from the arguments; it must be set before onResult runs, because the
	 * startsWith test needs it.
	 */
	private String code;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_medicine_list, null);

		initView(view);
		initRQs();
		// The list receives its adapter only in onResult, so it shows nothing until a response has
		// been parsed.
		rqAllCatogery();
		initListView();

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments holds "code" only when the fragment was made through newInstance.
		code = getArguments().getString("code");
	}

	private void initView(View view) {

		pandListView = (ExpandableListView) view.findViewById(R.id.listview);

		pandListView.setGroupIndicator(null);
	}

	public static GroupMedictionFragment newInstance(String type) {

		GroupMedictionFragment mFragment = new GroupMedictionFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("code", type);
		mFragment.setArguments(mBundle);

		return mFragment;
	}

	private void initRQs() {
		// Uses the same URL and cache name as GroupMedicineActivity, so both read the same full
		// class list.
		rq_medicine = new JsonRequestProxy(getActivity(), URL.queryAllClass());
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

				JSONObject mJsonObject = JsonUtil.getSuccess(getActivity(),
						result);
				if (mJsonObject != null) {
					try {
						JSONArray mJsonArray = mJsonObject.getJSONArray("data");

						// Clearing both lists before the loop makes each result replace the
						// earlier data instead of adding to it.
						secondDatas.clear();
						thirdDatas.clear();

						for (int i = 0; i < mJsonArray.length(); i++) {
							JSONObject mJsonSecondCatogery = mJsonArray
									.getJSONObject(i);
							String classCode = mJsonSecondCatogery
									.getString("classCode");
							String className = mJsonSecondCatogery
									.getString("className");
							String parentCode = mJsonSecondCatogery
									.getString("parentCode");
							int codeLevel = mJsonSecondCatogery
									.getInt("codeLevel");
							mJsonSecondCatogery.getBoolean("endSign");

							// 指定分类下的二级分类
							if (classCode.startsWith(code) && codeLevel == 2) {
								SecondCatogery mSecondCatogery = new SecondCatogery();
								mSecondCatogery.classCode = classCode;
								mSecondCatogery.className = className;

								secondDatas.add(mSecondCatogery);
							}

							// A third-level entry is attached only to a group already added
							// earlier in the array. If "A0101" with parentCode "A01" comes before
							// "A01", it matches no group and is dropped.
							for(SecondCatogery mCatogery:secondDatas){
								if(mCatogery.classCode.equals(parentCode) && codeLevel == 3){
									SecondCatogery.ThirdCatogery mThirdCatogery = new SecondCatogery.ThirdCatogery();
									
									mThirdCatogery.classCode = classCode;
									mThirdCatogery.className = className;
									
									mCatogery.childs.add(mThirdCatogery);
									
									thirdDatas.add(mThirdCatogery);
								}
							}
						}

						
						// The adapter is set only after both lists are complete, so the list is
						// built from the finished data.
						mAdapter.notifyDataSetChanged();
						pandListView.setAdapter(mAdapter);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 查询所有分类
	private void rqAllCatogery() {

		rq_medicine.cancel();
		HashMap<String, String> mParams = new HashMap<String, String>();
		rq_medicine.post(mParams);
	}

	private void initListView() {

		pandListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// A group with no children works as a leaf: the tap returns it as the
						// result, and returning true stops the list from trying to expand it.
						// Returning false for groups with children lets the list toggle their
						// expansion.
						if (secondDatas.get(groupPosition).childs.size() == 0) {
							Intent intent = new Intent();
							intent.putExtra("classCode",
									secondDatas.get(groupPosition).classCode);
							intent.putExtra("className",
									secondDatas.get(groupPosition).className);
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
							return true;
						}
						return false;
					}
				});

		pandListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// A child tap always returns that third-level entry, found by
						// groupPosition and then childPosition in secondDatas.
						Intent intent = new Intent();
						intent.putExtra("classCode",
								secondDatas.get(groupPosition).childs.get(childPosition).classCode);
						intent.putExtra("className",
								secondDatas.get(groupPosition).childs.get(childPosition).className);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
						return true;
					}
				});
	}

	/**
	 * Rows are built by position from secondDatas. getGroup, getChild and the id methods return
	 * constant values, so nothing depends on them.
	 */
	private BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {

		@Override
		public int getGroupCount() {

			return secondDatas.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return secondDatas.get(groupPosition).childs.size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {

			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return 0;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// A recycled row is reused; a new row is inflated only when none is passed in.
			if (null == convertView) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.medicine_second_catogery, null);
			}

			TextView nameView = (TextView) convertView
					.findViewById(R.id.tv_name);
			TextView markerView = (TextView) convertView
					.findViewById(R.id.tv_marker);

			SecondCatogery mCatogery = secondDatas.get(groupPosition);

			nameView.setText(mCatogery.className);

			Logger.e("mAdapter", " getGroupView " + mCatogery.childs.size());

			// The marker shows "-" when the group is expanded and "+" when it is collapsed. It
			// stays blank for childless groups, which onGroupClick returns directly.
			if (!mCatogery.childs.isEmpty()) {
				if (pandListView.isGroupExpanded(groupPosition)) {

					markerView.setText("-");
				} else {

					markerView.setText("+");
				}
			} else {
				markerView.setText("");
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (null == convertView) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.medicine_third_catogery, null);
			}

			TextView nameView = (TextView) convertView
					.findViewById(R.id.tv_name);

			// The label comes from the child at childPosition in this group's childs list, the
			// same entry onChildClick returns.
			nameView.setText(secondDatas.get(groupPosition).childs
					.get(childPosition).className);

			return convertView;
		}

		// Returning true keeps child rows enabled, so taps reach the child click listener.
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {

			return true;
		}

		@Override
		public boolean isEmpty() {

			return false;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {

			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId) {

			return 0;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}
	};
}
