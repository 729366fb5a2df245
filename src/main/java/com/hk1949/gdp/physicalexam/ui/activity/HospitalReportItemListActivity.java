/*
 * Shows a selectable list of exam item groups built from a flat list of report items passed in the
 * launching intent under "datas". onCreate groups the items by group name into mDatas before the
 * layout and adapter are set up, and the adapter renders each group's name with an exception icon.
 * Tapping a row returns that group to the caller as the result under "group". Tapping the root
 * view or pressing back closes the screen with no result, and every exit uses a fade transition.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.DictPhysicalItem;
import com.hk1949.gdp.physicalexam.data.model.DictPhysicalGroup;

import java.util.ArrayList;

public class HospitalReportItemListActivity extends BaseActivity{
	
	/**
	 * One entry per distinct item group name, in the order each name first appears in the incoming
	 * list; filled once in onCreate and only read afterwards.
	 */
	ArrayList<DictPhysicalGroup> mDatas = new ArrayList<>();
	ListView listView;
	View rootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTranslucent = false;
		super.onCreate(savedInstanceState);
		
		ArrayList<DictPhysicalItem> datas = (ArrayList<DictPhysicalItem>) getIntent().getSerializableExtra("datas");
		// Example: items A (group X, sign "1"), B (group Y, sign "0"), C (group X, sign "0") give
		// X holding [A, C] and Y holding [B], both flagged as having an exception, listed X then
		// Y.
		for (DictPhysicalItem dictPhysicalItem : datas) {
			
			boolean found = false;
			for (DictPhysicalGroup group : mDatas) {
				
				// Groups are matched by name only, so an item whose group code differs but whose
				// name matches joins the existing group.
				if(group.getItemGroupName().equals(dictPhysicalItem.getItemGroupName())) {
					found = true;
					if(group.getLocalItems() == null) {
						group.setLocalItems(new ArrayList<DictPhysicalItem>());
					}
					group.getLocalItems().add(dictPhysicalItem);
					
					//格式“：1为正常 0为异常”
					if("0".equals(dictPhysicalItem.getExceptionSign())) {
						// The flag only ever goes from false to true, so one abnormal item marks
						// the whole group.
						group.hasException = true;
					}
					break;
				}
			}
			
			if(!found) {
				DictPhysicalGroup dictPhysicalGroup = new DictPhysicalGroup();
				// A new group takes its code and name from the first item seen with that name.
				dictPhysicalGroup.setItemGroupCode(dictPhysicalItem.getItemGroupCode());
				dictPhysicalGroup.setItemGroupName(dictPhysicalItem.getItemGroupName());
				dictPhysicalGroup.setLocalItems(new ArrayList<DictPhysicalItem>());
				dictPhysicalGroup.getLocalItems().add(dictPhysicalItem);
				
				//格式“：1为正常 0为异常”
				if("0".equals(dictPhysicalItem.getExceptionSign())) {
					dictPhysicalGroup.hasException = true;
				}
				mDatas.add(dictPhysicalGroup);
			}
		}

		// The layout is inflated only after grouping, so the adapter sees the complete mDatas as
		// soon as it is attached.
		setContentView(R.layout.activity_hospital_report_item_list);
		
		listView = findListView(R.id.listView);
		listView.setAdapter(listViewAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The whole group, including its collected items, is sent back so the caller can
				// read it in its result handler.
				intent.putExtra("group", mDatas.get(position));
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		rootView = findViewById(R.id.rootView);
		// This closes without calling setResult, so the caller receives the default cancelled
		// result.
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private BaseAdapter listViewAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder = null;
			if(convertView== null) {
				// Rows are inflated only when no recycled view is offered; the holder is stored as
				// the tag so reused rows skip the view lookups.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_reportitemlist, null, false);
				viewHolder = new ViewHolder();
				viewHolder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
				viewHolder.ivException = (ImageView) convertView.findViewById(R.id.ivException);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();   
			}
			
			DictPhysicalGroup item = getItem(position);
			
			if(item.hasException) {
				viewHolder.ivException.setVisibility(View.VISIBLE);
			}else {
				viewHolder.ivException.setVisibility(View.GONE);
			}
			viewHolder.tvItemName.setText(item.getItemGroupName());
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler indexes mDatas by position, so ids are not
			// relied on.
			return 0;
		}
		
		@Override
		public DictPhysicalGroup getItem(int position) {
			return mDatas.get(position);
		}
		
		@Override
		public int getCount() {
			return mDatas.size();
		}
		
		class ViewHolder {
			public TextView tvItemName;
			public ImageView ivException;
		}
	};
}
