/*
 * Shows the user's orders in a pull-to-refresh list under five tabs, with a highlight bar under
 * the selected tab. onCreate finds the views, sizes the bar to one fifth of the screen width,
 * attaches the adapter to a shared list and fills the first ten rows. Pulling down resets paging
 * and rebuilds the list; pulling up appends rows, and LoadMode decides after each pull whether
 * pulling up stays enabled. Each row offers delete, evaluate and open-detail actions through a
 * view holder.
 */
package com.hk1949.gdp.mine.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.gdp.physicalexam.ui.activity.OrderEvaluateActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Current page number, shared by the refresh callbacks and LoadMode; 1 means the next load
	 * replaces the list.
	 */
	private int pageNo = 1;
	/**
	 * With recordPage 10 these give ceil(30 / 10) = 3 pages in LoadMode.
	 */
	private int totalCount = 30;
	private int recordPage = 10;	
	private MyAdapter adapter;
	private ArrayList<HashMap<String, String>> datasList;
	private TextView allOrder, payOrder,sendOrder,getOrder,evaluateOrder;
	private PullToRefreshListView orderListView;
	private ImageView ivTabLine;
	/**
	 * Width in pixels read once in initTabLine and reused by every tab click to position the bar.
	 */
	private int screenWidth;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_my_order);
	initView();
	// Must run after initView, since it resizes ivTabLine found there.
	initTabLine();
	initListView();
	setDatas();
}
private void initView() {
	setLeftImageButtonListener(finishActivity);
	setTitle("我的订单");
	allOrder = (TextView) findViewById(R.id.tv_all_order);
	payOrder = (TextView) findViewById(R.id.tv_pay_order);
	sendOrder = (TextView) findViewById(R.id.tv_send_order);
	getOrder = (TextView) findViewById(R.id.tv_get_order);
	evaluateOrder = (TextView) findViewById(R.id.tv_evaluate_order);
	ivTabLine = (ImageView) findViewById(R.id.iv_bottom_line);
	setListeners();
}
private void initTabLine() {
	DisplayMetrics displayMetrics = new DisplayMetrics();  
	getWindow().getWindowManager().getDefaultDisplay()  
	.getMetrics(displayMetrics);
	screenWidth = displayMetrics.widthPixels;  
	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();
	// One fifth of the width per tab; on a 1080 px screen the bar is 216 px wide with a 21 px left
	// inset (216 / 10, integer division).
	lp.width = screenWidth/5;
	lp.leftMargin = lp.width /10;
	ivTabLine.setLayoutParams(lp);
	
}
/**
 * Clears the list when pageNo is 1, then either advances the page and keeps both pull directions,
 * or, on the last page, allows only pull-down. Trace with 3 pages: a pull-down sets pageNo 1,
 * clears, moves to 2 and enables BOTH; the next pull-up moves to 3 with BOTH; the pull-up after
 * that finds 3 not below 3 and leaves only PULL_FROM_START.
 */
private void LoadMode() {
	int pageNum = (int) Math.ceil(totalCount * 1.0 / recordPage);
	if (pageNo == 1) {
		datasList.clear();
	}
	if (pageNo < pageNum) {
		++pageNo;
		orderListView.setMode(PullToRefreshBase.Mode.BOTH);
	} else {
		orderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
}
private void initListView() {
	// The same list instance is handed to the adapter, so later adds and clears show up after
	// notifyDataSetChanged.
	datasList = new ArrayList<HashMap<String, String>>();
	orderListView = (PullToRefreshListView) findViewById(R.id.ptrlv_order_list);
	adapter = new MyAdapter(getActivity(), datasList);
	orderListView.setAdapter(adapter);
	orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The pull-down indicator is closed at once, and the reload happens two seconds later
			// through the base activity's mHandler.
			orderListView.onRefreshComplete();
			adapter.notifyDataSetChanged();
			// 暂停两秒执行
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Resetting to page 1 makes LoadMode clear the list before setDatas adds a
					// fresh batch of ten rows.
					pageNo = 1;
					LoadMode();
					setDatas();
					adapter.notifyDataSetChanged();
				}
			}, 2000);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			adapter.notifyDataSetChanged();
			// 暂停两秒执行
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Here LoadMode runs before setDatas, so the mode for the next pull is chosen
					// before the new rows are added; the indicator closes only after the rows
					// arrive.
					LoadMode();
					setDatas();
					adapter.notifyDataSetChanged();
					orderListView.onRefreshComplete();
				}
			}, 2000);
		}
	});
}	
private void setDatas() {
	// Each call appends ten empty maps; rows read no values from them, so only the count matters
	// to the list.
	for(int i = 0; i<10; i++){
		HashMap<String, String> item = new HashMap<String, String>();
		datasList.add(item);
	}
}
private void setListeners() {
allOrder.setOnClickListener(this);
payOrder.setOnClickListener(this);
sendOrder.setOnClickListener(this);
getOrder.setOnClickListener(this);
evaluateOrder.setOnClickListener(this);
}
private class MyAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<HashMap<String, String>> datasList;

	public MyAdapter (Context context, ArrayList<HashMap<String, String>> datasList){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.datasList = datasList;
	}
	@Override
	public int getCount() {
		return datasList.size();
	}

	@Override
	public Object getItem(int position) {
		return datasList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if(view == null){
			// A row layout and its holder are built only when no recycled view is given; recycled
			// rows keep the listeners set when they were first inflated.
			view = getLayoutInflater().inflate(R.layout.myorder_listview, null);
			holder = new ViewHolder();
			holder.initView(view);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		return view;
	}
private class ViewHolder {
	private TextView 
	deleteOrder,
	evaluteOrder;
	private LinearLayout layoutOrder;
		private void initView(View view) {
			deleteOrder = (TextView) view.findViewById(R.id.tv_delete);
			evaluteOrder = (TextView) view.findViewById(R.id.tv_evaluate);
			layoutOrder = (LinearLayout) view.findViewById(R.id.layout_order);
			deleteOrder.setOnClickListener(new MyOnclick());
			evaluteOrder.setOnClickListener(new MyOnclick());
			layoutOrder.setOnClickListener(new MyOnclick());
		}

		private class MyOnclick implements View.OnClickListener {
			/**
			 * Each listener owns one Intent that is reused across clicks; setClass replaces the
			 * target each time, so evaluate and detail clicks never mix.
			 */
			Intent intent = new Intent();
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_delete:
					final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确定删除订单？");
					dialog.setChoiceOneButton("确定", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setChoiceTwoListener("取消",new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					break;
				case R.id.tv_evaluate:
					// Starts the evaluation screen with no extras, so it gets no order details
					// from this row.
					intent.setClass(getActivity(), OrderEvaluateActivity.class);
					startActivity(intent);
					break;
				case R.id.layout_order:
					intent.setClass(getActivity(), OrderDetailActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}
				
			}
			
		}
		
	}

}
@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tv_all_order:
		// Moves the bar back to the first tab with the same small inset as initTabLine, so
		// returning to this tab matches the starting layout.
		LinearLayout.LayoutParams llp0 = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();
		llp0.width = screenWidth/5;
		llp0.leftMargin = llp0.width /10;
		ivTabLine.setLayoutParams(llp0);
		break;
	case R.id.tv_pay_order:
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();
		llp.width = screenWidth/5;
		// Left margins are whole multiples of the tab width: on a 1080 px screen tabs two to five
		// start at 216, 432, 648 and 864 px.
		llp.leftMargin = screenWidth/5;
		ivTabLine.setLayoutParams(llp);
		break;
	case R.id.tv_send_order:
		LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();
		llp1.width = screenWidth/5;
		llp1.leftMargin = screenWidth/5*2;
		ivTabLine.setLayoutParams(llp1);
		break;
	case R.id.tv_get_order:
		LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();
		llp2.width = screenWidth/5;
		llp2.leftMargin = screenWidth/5*3;
		ivTabLine.setLayoutParams(llp2);
		break;
	case R.id.tv_evaluate_order:
		LinearLayout.LayoutParams llp3 = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();
		llp3.width = screenWidth/5;
		llp3.leftMargin = screenWidth/5*4;
		ivTabLine.setLayoutParams(llp3);
		break;

	default:
		break;
	}
	
}
}
