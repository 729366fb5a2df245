/*
 * Shows a hospital physical-exam report as three nested levels: categories keyed by clinical name,
 * groups keyed by item group name, and single exam items. When the activity is created, the
 * fragment reads the item list from the hosting HospitalReportActivity and setFirstCatogeries
 * groups it into mDatas. A request for clinical pictures fills clinicalPicMap, which supplies
 * image URLs per clinical type. Both the grouping and the picture response rebuild the horizontal
 * category strip and refresh the vertical list. The adapter, the strip and its click handlers
 * share mDatas, clinicalPicMap and selectedFirstCatogeryIndex.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.DictPhysicalItem;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.physicalexam.data.model.ClinicalPic;
import com.hk1949.gdp.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.ui.activity.HospitalReportActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalReportPhysicalItemFragment extends BaseFragment {
	ListView firstListView;//第一级（科室）list
	HorizontalScrollView horScrollView;//科室列表容器
	/**
	 * Holds one child per category in mDatas order, so a child's index equals the category's list
	 * position; the strip click handler relies on this.
	 */
	LinearLayout layHorScrollView;//科室列表

	JsonRequestProxy rqPics;
	HospitalReportActivity mActivity;

	/**
	 * Categories in order of first appearance of each clinical name; setFirstCatogeries clears and
	 * rebuilds it.
	 */
	ArrayList<FirstCatogeryBean> mDatas =new ArrayList<FirstCatogeryBean>() ;
	/**
	 * The outer key is a clinical type value from the picture response, and the inner map goes
	 * from a child value to its remarks string, which is used as an image URL. This file reads
	 * inner key "1" for unselected strip entries, "2" for the selected strip entry and "3" for
	 * list rows.
	 */
	HashMap<String,HashMap<String,String>> clinicalPicMap=new HashMap<String, HashMap<String,String>>();
	/**
	 * Indexes both mDatas and layHorScrollView's children; it starts at 0, so the first category
	 * is drawn as selected.
	 */
	int selectedFirstCatogeryIndex=0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		mActivity= (HospitalReportActivity) getBaseActivity();
		HealthReport healthReport=mActivity.getmEditBean();
		ArrayList<DictPhysicalItem> mItemList=mActivity.getmDatas();
		// Grouping runs only when the activity has an edit bean; otherwise mDatas stays empty and
		// the list is blank until setFirstCatogeries is called.
		if(healthReport!=null){
			setFirstCatogeries(mItemList);
		}
		// initRQs must run before rqPics, because rqPics is null until initRQs creates it.
		initRQs();
		rqPics();
		// Starts with the strip hidden, which also tells the activity to show its arrow down.
		setScrollViewVisible(false);
	}


	/**
	 * Keeps the activity's arrow direction in step with the strip's visibility; before the views
	 * exist it does nothing, not even the arrow update.
	 */
	public void setScrollViewVisible(boolean visibility){
		if(horScrollView==null) return;
		if (visibility) {
			horScrollView.setVisibility(View.VISIBLE);
			((HospitalReportActivity)getBaseActivity()).setArrowUp(true);
		}else {
			horScrollView.setVisibility(View.GONE);
			((HospitalReportActivity)getBaseActivity()).setArrowUp(false);
		}
	}

	/**
	 * Returns false before the views exist, and also when the strip is INVISIBLE rather than GONE.
	 */
	public boolean isScrollViewVisible(){
		if(horScrollView==null) return false;
		boolean b=false;
		if(horScrollView.getVisibility()==View.VISIBLE){
			b=true;
		}
		return b;
	}
	@Override
	public void initViews() {
		setRootView(R.layout.fragment_hospital_report_physical);
		firstListView=(ListView)findViewById(R.id.firstListView);
		// The adapter reads mDatas on demand, so it can be attached before any data arrive; later
		// notifyDataSetChanged calls redraw it.
		firstListView.setAdapter(firstListViewAdapter);

		layHorScrollView=(LinearLayout)findViewById(R.id.layHorScrollView);
		horScrollView=(HorizontalScrollView)findViewById(R.id.horScrollView);
	}
	private void rqPics() {
		// The body is a JSON array holding the single key whose array is read back from "data" in
		// the response.
		String keyword="[\"clinical_type\"]";
		rqPics.post(keyword);
	}
	@Override
	public void initRQs() {
		rqPics=new JsonRequestProxy(getBaseActivity(), URL.getClinicalPics());
		rqPics.setJsonResponseListener(new CommonJsonResponseListener2(
				getBaseActivity()) {
			@Override
			public void onResponse(JSONObject json) {
				// A null response or a missing "data" object leaves clinicalPicMap and the views
				// unchanged.
				if(json!=null){
					JSONObject jsonData=json.optJSONObject("data");

					if(jsonData!=null){
						JSONArray jsonDataArray = jsonData.optJSONArray("clinical_type");

						Gson gson=new Gson();
						// Cleared first so a repeated response replaces the previous pictures
						// instead of merging with them.
						clinicalPicMap.clear();
						for (int i = 0; i < jsonDataArray.length(); i++) {
							ClinicalPic clinicalPic=gson.fromJson(jsonDataArray.optJSONObject(i).toString(),ClinicalPic.class);
							HashMap<String,String>  map=new HashMap<>();

							// Each child maps its value to its remarks; when two children share a
							// value, the later one overwrites the earlier.
							for (int j = 0; j < clinicalPic.getChildList().size(); j++) {
								ClinicalPic pItem=clinicalPic.getChildList().get(j);
								map.put(pItem.getValue(),pItem.getRemarks());
							}

							clinicalPicMap.put(clinicalPic.getValue(), map);
						}
						// Both the strip and the list rows read clinicalPicMap for their images,
						// so both are redrawn.
						updateHorScrollView();
						firstListViewAdapter.notifyDataSetChanged();
					}
				}
			}
		});

	}

	/**
	 * Works in two passes: items are bucketed into groups by item group name, then groups into
	 * categories by clinical name, each in order of first appearance. Example: A(group Blood,
	 * clinical Lab), B(Urine, Lab), C(Blood, Lab) gives groups Blood[A,C] and Urine[B], then one
	 * category Lab[Blood, Urine].
	 */
	public void setFirstCatogeries(ArrayList<DictPhysicalItem> mItemList){
		ArrayList<DictPhysicalGroup> groupList=new ArrayList<>();
		mDatas.clear();
		for (DictPhysicalItem bean:mItemList) {
			Logger.e("体检项 "+bean.getItemName()+" 二级名称 "+bean.getItemGroupName()+" 一级名称 "+bean.getClinicalName()+" result value "+bean.getQualitativeResult());
			boolean findDictGroup=false;
			// Linear search over the groups built so far; at most one group matches, because a new
			// group is added only when none does.
			for (DictPhysicalGroup group:groupList) {
				if(!group.getItemGroupName().equals(bean.getItemGroupName())) continue;
				findDictGroup=true;
				if(group.getLocalItems()==null) group.setLocalItems(new ArrayList<DictPhysicalItem>());
				// Items with an empty name are dropped, but an empty-named first item still
				// creates its group, which can end up with zero items.
				if(!StringUtil.isNull(bean.getItemName()))
					group.getLocalItems().add(bean);
				break;
			}
			if(!findDictGroup){
				// Group-level fields are copied from the first item seen for that group name; the
				// same fields on later items are ignored.
				DictPhysicalGroup group=new DictPhysicalGroup();
				group.setClinicalType(bean.getClinicalType());
				group.setClinicalName(bean.getClinicalName());
				group.setItemGroupCode(bean.getItemGroupCode());
				group.setItemGroupName(bean.getItemGroupName());
				group.setQualitativeResult(bean.getQualitativeResult());
				group.setSummarySign(bean.getSummarySign());
				group.setLocalItems(new ArrayList<DictPhysicalItem>());
				if(!StringUtil.isNull(bean.getItemName()))
					group.getLocalItems().add(bean);
				groupList.add(group);
				for(DictPhysicalGroup item:groupList){
					Logger.e("dev coming for"," getQualitativeResult value "+item.getQualitativeResult());
				}
			}
		}

		// Second pass: attaches each group to the category with the same clinical name, creating
		// the category on first sight.
		for (DictPhysicalGroup curGroup:groupList) {
			boolean findParent=false;
			for (FirstCatogeryBean firstCatogery:mDatas) {
				if(!curGroup.getClinicalName().equals(firstCatogery.getClinicalName())) continue;
				findParent=true;
				if(firstCatogery.getGroups()==null) firstCatogery.setGroups(new ArrayList<DictPhysicalGroup>());
				firstCatogery.getGroups().add(curGroup);
				break;
			}
			if(!findParent){
				// The category copies its type, summary sign and qualitative result from its first
				// group, so they trace back to the first item of that group.
				FirstCatogeryBean firstCatogery=new FirstCatogeryBean();
				firstCatogery.setClinicalName(curGroup.getClinicalName());
				firstCatogery.setClinicalType(curGroup.getClinicalType());
				firstCatogery.setSummarySign(curGroup.getSummarySign());
				firstCatogery.setQualitativeResult(curGroup.getQualitativeResult());
				firstCatogery.setGroups(new ArrayList<DictPhysicalGroup>());
				firstCatogery.getGroups().add(curGroup);
				mDatas.add(firstCatogery);
			}
		}
		// Runs after mDatas is complete, so the strip and the list always see the same categories
		// in the same order.
		updateHorScrollView();
		firstListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Each row builds its inner levels by creating sub-adapters and inflating every group and item
	 * view into plain LinearLayouts; only the outer row view is recycled.
	 */
	private BaseAdapter firstListViewAdapter=new BaseAdapter() {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public FirstCatogeryBean getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				convertView=getActivity().getLayoutInflater().inflate(R.layout.item_hospital_report_physicalitem_firstlistview, null,false);
				holder=new ViewHolder();
				convertView.setTag(holder);
				holder.ivPic=(ImageView)convertView.findViewById(R.id.ivPic);
				holder.textView=(TextView)convertView.findViewById(R.id.textView);
				holder.laySubItems=(LinearLayout)convertView.findViewById(R.id.laySubItems);
				holder.laySummary=convertView.findViewById(R.id.laySummary);
				holder.tvSummary=(TextView)convertView.findViewById(R.id.tvSummary);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// A recycled row could still show the previous category's picture, so it is cleared
			// before a new URL is looked up.
			holder.ivPic.setImageDrawable(null);
			if(clinicalPicMap!=null){
				HashMap<String,String> map=clinicalPicMap.get(getItem(position).getClinicalType());
				if(map!=null){
					String key="3";
					String url=map.get(key);
					if(!TextUtils.isEmpty(url))
						ImageLoader.displayImage(url, holder.ivPic, ImageLoader.getCommon());
				}
			}

			// 组装总检结论
			boolean isSummarySign = false;
			StringBuffer sb = new StringBuffer();
			// The summary box appears only when the sign is exactly "1"; its text is the
			// category's qualitative result.
			if ("1".equals(getItem(position).getSummarySign())) {
				sb.append(getItem(position).getQualitativeResult());
				isSummarySign = true;
			}
			if (isSummarySign) {
				holder.laySummary.setVisibility(View.VISIBLE);
				holder.tvSummary.setText(sb.toString());
			}else {
				holder.laySummary.setVisibility(View.GONE);
			}
			SubListViewAdapter subListViewAdapter=new SubListViewAdapter(getItem(position));
			// A recycled row still holds the previous category's group views, so they are removed
			// before the current ones are added.
			holder.laySubItems.removeAllViews();
			for (int i = 0; i < subListViewAdapter.getCount(); i++) {
				// Passing null forces a fresh inflation for every group each time the row is
				// bound.
				View v=subListViewAdapter.getView(i,null,null);
				holder.laySubItems.addView(v,i);
			}
			Logger.e("科室 "+getItem(position).getClinicalName() +" Group数 "+getItem(position).getGroups().size());
			FirstCatogeryBean bean=getItem(position);
			holder.textView.setText(bean.getClinicalName());
			return convertView;
		}
		class ViewHolder{
			public TextView textView,tvSummary;
			public LinearLayout laySubItems;
			public View laySummary;
			public ImageView ivPic;
		}

		// Never attached to an AdapterView; used only to build group views inside a first-level
		// row.
		class SubListViewAdapter extends BaseAdapter{
			ArrayList<DictPhysicalGroup> groups;
			public SubListViewAdapter(FirstCatogeryBean firstCatogery){
				// Keeps the category's own group list rather than a copy, so changes to that list
				// show up here.
				groups=firstCatogery.getGroups();
			}
			@Override
			public int getCount() {
				return groups.size();
			}

			@Override
			public DictPhysicalGroup getItem(int position) {
				return groups.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder=null;
				if(convertView==null){
					holder=new ViewHolder();
					convertView=getActivity().getLayoutInflater().inflate(R.layout.item_hospital_report_physicalitem_secondlistview, null,false);
					convertView.setTag(holder);
					holder.textView=(TextView)convertView.findViewById(R.id.textView);
					holder.laySubItems=(LinearLayout)convertView.findViewById(R.id.laySubItems);
				}else{
					holder=(ViewHolder)convertView.getTag();
				}
				DictPhysicalGroup group=getItem(position);

				// Built in the same way as the group views one level up: every item view is
				// freshly inflated and appended.
				ThirdListAdapter thirdListAdapter=new ThirdListAdapter(group);
				holder.laySubItems.removeAllViews();
				for (int i = 0; i < thirdListAdapter.getCount(); i++) {
					View v=thirdListAdapter.getView(i,null,null);
					holder.laySubItems.addView(v);
				}

				holder.textView.setText(group.getItemGroupName());
				return convertView;
			}
			class ViewHolder{
				public TextView textView;
				public LinearLayout laySubItems;
			}

			/**
			 * Builds one view per exam item, always with a null convertView, so visibility and
			 * colour changes never carry over between items.
			 */
			class ThirdListAdapter extends BaseAdapter{
				List<DictPhysicalItem> mItems;
				public ThirdListAdapter(DictPhysicalGroup group){
					mItems=group.getLocalItems();
				}
				@Override
				public int getCount() {
					return mItems.size();
				}
				@Override
				public DictPhysicalItem getItem(int position) {
					return mItems.get(position);
				}
				@Override
				public long getItemId(int position) {
					return 0;
				}
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder holder=null;
					if(convertView==null){
						convertView=getActivity().getLayoutInflater().inflate(R.layout.item_hospital_report_physicalitem_thirdlistview, null,false);
						holder=new ViewHolder();
						convertView.setTag(holder);
						holder.tvItemName=(TextView)convertView.findViewById(R.id.tvItemName);
						holder.tvItemUnit=(TextView) convertView.findViewById(R.id.tvItemUnit);
						holder.ivMark=(ImageView)convertView.findViewById(R.id.ivMark);
						holder.ivException=(ImageView)convertView.findViewById(R.id.ivException);
						holder.tvValue=(TextView)convertView.findViewById(R.id.tvValue);
						holder.tvEnter=(TextView)convertView.findViewById(R.id.tvEnter);
						holder.tvRange=(TextView)convertView.findViewById(R.id.tvRange);
						holder.vRangeBottom= convertView.findViewById(R.id.vRangeBottom);
					}else{
						holder=(ViewHolder)convertView.getTag();
					}
					final DictPhysicalItem item=getItem(position);
					holder.tvItemName.setText(item.getItemName());
					// Shows the unit in parentheses, or nothing when it is empty.
					if (StringUtil.isNull(item.getUnits())) {
						holder.tvItemUnit.setText("");

					}else {
						holder.tvItemUnit.setText("(" + item.getUnits() + ")");
					}

					// Only the exact string "0" marks an item as abnormal; any other value,
					// including null, counts as normal.
					if ("0".equals(item.getExceptionSign())) {
						holder.ivException.setVisibility(View.VISIBLE);
					}else {
						holder.ivException.setVisibility(View.GONE);
					}
					// Qualitative results show the reference as text and never show the high/low
					// mark.
					if(!item.getResultType()){//非数值型
						if(!StringUtil.isNull(item.getReferenceScope())){
							holder.tvRange.setText("参考结果:"+item.getReferenceScope());
						}else {
							holder.tvRange.setVisibility(View.GONE);
						}
						holder.ivMark.setVisibility(View.GONE);
						holder.tvValue.setVisibility(View.VISIBLE);
						if(item.getQualitativeResult()!=null){//体检项结果
							// Carriage returns, newlines and tabs are stripped for display;
							// tapping the value shows the raw text in a long toast.
							holder.tvValue.setText(item.getQualitativeResult().replaceAll("\r|\n|\t", ""));
							holder.tvValue.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Toast.makeText(getActivity(),item.getQualitativeResult(),Toast.LENGTH_LONG).show();
								}
							});


						}else{
							holder.tvValue.setText("");
						}
						// Abnormal values are shown in red; normal values also get their
						// background, padding and black colour reset.
						if ("0".equals(item.getExceptionSign())) {
							holder.tvValue.setTextColor(Color.RED);
							holder.tvValue.setTextSize(16.0F);
						}else {
							holder.tvValue.setBackgroundDrawable(null);
							holder.tvValue.setTextColor(getResources().getColor(R.color.black_text));
							holder.tvValue.setTextSize(16.0F);
							holder.tvValue.setPadding(0, 0, 0, 0);
						}
					}else{//数值型
						// Numeric results use the same red versus black styling as qualitative
						// ones.
						if ("0".equals(item.getExceptionSign())) {
							holder.tvValue.setTextColor(Color.RED);
							holder.tvValue.setTextSize(16.0F);
						}else {
							holder.tvValue.setBackgroundDrawable(null);
							holder.tvValue.setTextColor(getResources().getColor(R.color.black_text));
							holder.tvValue.setTextSize(16.0F);
							holder.tvValue.setPadding(0, 0, 0, 0);

						}

						holder.vRangeBottom.setVisibility(View.VISIBLE);
						holder.tvRange.setVisibility(View.VISIBLE);
						holder.ivMark.setVisibility(View.VISIBLE);
						holder.tvValue.setVisibility(View.VISIBLE);
						// The numeric result is converted with String.valueOf regardless of its
						// type.
						holder.tvValue.setText(String.valueOf(item.getQuantityResult()));
						//参考范围
						if(StringUtil.isNull(item.getReferenceScope())){
							holder.tvRange.setVisibility(View.GONE);
							holder.ivMark.setVisibility(View.GONE);
						} else{
							holder.tvRange.setVisibility(View.VISIBLE);
							if(!StringUtil.isNull(item.getReferenceScope())){
								holder.tvRange.setText("参考范围:"+item.getReferenceScope());
							}else {
								holder.tvRange.setVisibility(View.GONE);
							}
							// A prompt of "1" shows the high icon and "2" the low icon; any other
							// value makes the mark INVISIBLE so it still takes up its space.
							if("1".equals(item.getResultPrompt())){
								holder.ivMark.setImageResource(R.drawable.report_high);
								holder.ivMark.setVisibility(View.VISIBLE);
							}else if("2".equals(item.getResultPrompt())){
								holder.ivMark.setImageResource(R.drawable.report_low);
								holder.ivMark.setVisibility(View.VISIBLE);
							}else{
								holder.ivMark.setVisibility(View.INVISIBLE);
							}
						}
					}
					// The detail link appears only for items with a code; it opens
					// WebViewerActivity on the URL built from that code, with sharing turned off.
					if(StringUtil.isNull(item.getItemCode())){
						holder.tvEnter.setVisibility(View.GONE);
					}else{
						holder.tvEnter.setVisibility(View.VISIBLE);
						holder.tvEnter.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(getActivity(), WebViewerActivity.class);
								intent.putExtra("id", item.getItemCode());
								intent.putExtra("title", item.getItemName());
								intent.putExtra("URL", URL.queryDetailExams(item.getItemCode()));
								intent.putExtra("notShare", "1");
								startActivity(intent);
							}
						});
					}
					return convertView;
				}

				class ViewHolder{
					public TextView tvItemName,tvItemUnit;
					public ImageView ivMark,ivException;
					public TextView tvValue,tvEnter,tvRange;
					public View vRangeBottom;
				}
			}
		}
	};

	/**
	 * Rebuilds the whole strip from mDatas, one child per category, and does nothing before the
	 * views exist. Each entry shows its clinical name, an exception icon when any of its items is
	 * abnormal, and a picture chosen by whether it is the selected entry.
	 */
	private void updateHorScrollView(){
		Logger.e("updateHorScrollView ");
		if(layHorScrollView!=null){
			layHorScrollView.removeAllViews();
			for (int index = 0; index < mDatas.size(); index++) {
				final int i=index;
				final FirstCatogeryBean bean=mDatas.get(index);
				View view= getBaseActivity().getLayoutInflater().inflate(R.layout.item_hospital_physicalitem_firstcatogery, null,false);
				layHorScrollView.addView(view);
				final TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
				final ImageView ivPic=(ImageView)view.findViewById(R.id.ivPic);
				ImageView ivException=(ImageView)view.findViewById(R.id.ivException);
				if(clinicalPicMap!=null){
					HashMap<String,String> map=clinicalPicMap.get(bean.getClinicalType());
					if(map!=null){
						// Example: with three categories and index 0 selected, the keys used are
						// "2", "1", "1".
						String key=(i==selectedFirstCatogeryIndex)?"2":"1";
						String url=map.get(key);
						if(!TextUtils.isEmpty(url)) {
							ImageLoader.displayImage(url, ivPic, ImageLoader.getCommon());
							Logger.e(key+" url "+url);
							// The tag is set only when a URL was found; otherwise it stays null,
							// and the click handler's later lookup finds no map and leaves that
							// picture empty.
							ivPic.setTag(bean.getClinicalType());
						}
					}
				}
				boolean isException = false;
				// The labelled break leaves both loops at the first abnormal item.
				finish:
				for (DictPhysicalGroup group:bean.getGroups()) {
					// Groups built by setFirstCatogeries always have a non-null item list, so no
					// null check is needed here.
					for (DictPhysicalItem item:group.getLocalItems()) {
						if ("0".equals(item.getExceptionSign())) {
							isException = true;
							break finish;
						}

					}
				}
				if (isException) {
					ivException.setVisibility(View.VISIBLE);
				}else {
					ivException.setVisibility(View.GONE);
				}
				tvTitle.setText(bean.getClinicalName());

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking the entry that is already selected does nothing.
						if(i==selectedFirstCatogeryIndex) return;
						// The previous entry is found by child index, which matches the index in
						// mDatas because the strip is built in that order.
						View preSelectedFirstCatogery=layHorScrollView.getChildAt(selectedFirstCatogeryIndex);
						TextView preTvTitle=(TextView)preSelectedFirstCatogery.findViewById(R.id.tvTitle);
						ImageView preIvPic=(ImageView)preSelectedFirstCatogery.findViewById(R.id.ivPic);
						// The previous entry returns to gray text and its key "1" picture.
						preTvTitle.setTextColor(getResources().getColor(R.color.gray_4));
						preIvPic.setImageDrawable(null);

						if(clinicalPicMap!=null){
							HashMap<String,String> map=clinicalPicMap.get((String )preIvPic.getTag());
							if(map!=null){
								String key="1";
								String url=map.get(key);
								if(!TextUtils.isEmpty(url)) {
									ImageLoader.displayImage(url, preIvPic, ImageLoader.getCommon());
									Logger.e(key+" url "+url);
								}
							}
						}


						// The index is updated before posting, so the runnable scrolls the list to
						// the new category.
						selectedFirstCatogeryIndex=i;
						setScrollViewVisible(false);
						// Posted to mHandler so the list scroll happens after this click handler
						// returns and the strip has been hidden.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								firstListView.requestFocus();
								firstListView.setSelection(selectedFirstCatogeryIndex);
								firstListView.requestFocus();
							}
						});

						tvTitle.setTextColor(getResources().getColor(R.color.blue_1));
						if(clinicalPicMap!=null){
							HashMap<String,String> map=clinicalPicMap.get(bean.getClinicalType());
							if(map!=null){
								String key="2";
								String url=map.get(key);
								if(!TextUtils.isEmpty(url)) {
									ImageLoader.displayImage(url, ivPic, ImageLoader.getCommon());
									Logger.e(key+" url "+url);
								}
							}
						}
					}
				});
			}
		}

	}

	/**
	 * Scrolls the list to the first category that contains a group with the same item group name,
	 * and hides the strip; if nothing matches, nothing happens. While the views are not yet built
	 * it re-posts itself every 500 ms with no retry limit.
	 */
	public void setSelection(final DictPhysicalGroup bean) {
		if(horScrollView==null||firstListView==null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setSelection(bean);
				}
			},500);
			return;
		}
		for (int i = 0; i <mDatas.size() ; i++) {
			for (DictPhysicalGroup group:mDatas.get(i).getGroups()) {
				if(bean.getItemGroupName().equals(group.getItemGroupName())){
					setScrollViewVisible(false);
					firstListView.requestFocus();
					firstListView.setSelection(i);
					firstListView.requestFocus();
					return;
				}
			}
		}
	}

	/**
	 * One first-level node; groups holds its groups in order of first appearance, and the other
	 * fields are copied from the first group.
	 */
	public class FirstCatogeryBean implements Serializable {
		String clinicalName;
		String clinicalType, qualitativeResult, summarySign;
		ArrayList<DictPhysicalGroup> groups;

		public String getQualitativeResult() {
			return qualitativeResult;
		}

		public void setQualitativeResult(String qualitativeResult) {
			this.qualitativeResult = qualitativeResult;
		}

		public String getSummarySign() {
			return summarySign;
		}

		public void setSummarySign(String summarySign) {
			this.summarySign = summarySign;
		}

		public String getClinicalName() {
			return clinicalName;
		}
		public void setClinicalName(String clinicalName) {
			this.clinicalName = clinicalName;
		}
		public String getClinicalType() {
			return clinicalType;
		}
		public void setClinicalType(String clinicalType) {
			this.clinicalType = clinicalType;
		}
		public ArrayList<DictPhysicalGroup> getGroups() {
			return groups;
		}
		public void setGroups(ArrayList<DictPhysicalGroup> groups) {
			this.groups = groups;
		}
	}
}
