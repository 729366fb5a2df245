/*
 * Lists the measurement alarms of one type, taken from the "type" extra, and switches between the
 * list and an empty view. Both add paths, the title-bar image and the empty view's button, open
 * RemindManageActivity with that type. Deleting a row removes it from the database, calls
 * MeasureAlarmManager.cancelRemind and reloads the list. onResume reloads the list from the
 * database each time the screen returns to the foreground.
 */
package com.hk1949.gdp.device.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.MsRemindAdapter;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.MeasureAlarmBean;
import com.hk1949.gdp.db.MeasureRemindDBManager;
import com.hk1949.gdp.device.alarm.MeasureAlarmManager;
import com.hk1949.gdp.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RemindInfoListsActivity extends BaseActivity implements
		View.OnClickListener {

	PullToRefreshListView listView;
	MsRemindAdapter mMyAdapter;
	View emptyView;

	/**
	 * This list is handed to the adapter at creation. Later reloads clear and refill this same
	 * list instead of assigning a new one.
	 */
	ArrayList<MeasureAlarmBean> mAlarmArray;
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	/**
	 * Defaults to 0 when the caller sets no type; it selects which alarms are queried and is
	 * passed on to the add screen.
	 */
	int measureType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		measureType = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.activity_remind_info_lists);
		setLeftImageButtonListener(finishActivity);
		setTitle("提醒管理");
		setRightImg(R.drawable.btn_top_tianjia, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),RemindManageActivity.class);
				intent.putExtra("type", measureType);
				startActivityForResult(intent, 1);
			}
		});
		
		initListView();
	}
	
	
	

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.pv_listview);
		mAlarmArray = MeasureRemindDBManager.getInstance()
				.queryAllAlarmByType(measureType);

		emptyView = findViewById(R.id.layEmpty);

		// With no alarms, the empty view with its add button replaces the list.
		if (mAlarmArray.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			findViewById(R.id.btnAddNotify).setOnClickListener(this);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		Logger.e("mAlarmArray length "+mAlarmArray.size());
		mMyAdapter = new MsRemindAdapter(getActivity(), mAlarmArray);
		mMyAdapter.setDeleteListener(new MsRemindAdapter.OnDeleteListener() {

			@Override
			public void delete(MeasureAlarmBean bean) {
				Logger.e("delete id", " id value " + bean.getAlarmMeasureId());
				// The database row and the scheduled alarm are both keyed by the alarm id, not by
				// the measure id logged above.
				MeasureRemindDBManager.getInstance().deleteAlarmId(
						bean.getAlarmId());
				MeasureAlarmManager.cancelRemind(getActivity(),
						bean.getAlarmId());
				Logger.e("delete id", " id value " + bean.getAlarmId());
				if (bean == null) {
					Logger.e("coming bean null");
				} else {
					bean.getAlarmId();
				}
				
				// The list is reloaded from the database after the delete, so the screen matches
				// the stored rows.
				mAlarmArray.clear();
				mAlarmArray.addAll(MeasureRemindDBManager.getInstance()
						.queryAllAlarmByType(measureType));
				
				Logger.e("RemindInfoListsActivity onResume");
				if(mAlarmArray.isEmpty()){
					Logger.e("mAlarmArray.isEmpty() yes");
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					Logger.e("mAlarmArray.isEmpty() no");
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// The adapter is notified only when rows remain; when the list is empty it is
					// hidden anyway.
					mMyAdapter.notifyDataSetChanged();
				}
				
			}
		});
		listView.setAdapter(mMyAdapter);

	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume also runs right after onCreate, so the first load queries twice. It also picks
		// up alarms added in RemindManageActivity.
		mAlarmArray.clear();
		mAlarmArray.addAll(MeasureRemindDBManager.getInstance()
				.queryAllAlarmByType(measureType));
		
		Logger.e("RemindInfoListsActivity onResume");
		// The empty view's add listener is attached on every resume, covering the case where the
		// list was non-empty at creation.
		findViewById(R.id.btnAddNotify).setOnClickListener(this);
		if(mAlarmArray.isEmpty()){
			Logger.e("mAlarmArray.isEmpty() yes");
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			Logger.e("mAlarmArray.isEmpty() no");
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			mMyAdapter.notifyDataSetChanged();
		}
	}

	// 添加提醒
	@Override
	public void onClick(View v) {
		// Request code 1 matches the title-bar add button; both paths pass the current measure
		// type.
		if (v.getId() == R.id.btnAddNotify) {
			Intent intent = new Intent(getActivity(), RemindManageActivity.class);
			intent.putExtra("type", measureType);
			startActivityForResult(intent, 1);
		}
	}

}
