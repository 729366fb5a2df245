/*
 * Lists private-doctor orders in a pull-to-refresh list under four status tabs, with a bar under
 * the selected tab sized to a quarter of the screen width. onCreate wires the tab clicks, sizes
 * the bar, attaches an adapter to the shared list and adds the first ten rows. Pulling in either
 * direction waits two seconds, then appends another ten rows and redraws. Each row shows
 * underlined counts and offers delete and evaluate actions through its view holder.
 */
package com.hk1949.gdp.mine.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

public class OnlineDoctorActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvAll, tvNonPay,
			tv_noservice, tv_nocomment;
	private ArrayList<HashMap<String, String>> lists;

	private PullToRefreshListView pullListView;
	private ImageView ivTabline;
	private MyAdapter adapter;
	/**
	 * Number of status tabs; the bar width and every tab offset are derived from it.
	 */
	private static final int num = 4;
	/**
	 * Screen width in pixels, read once in initTabLine and reused by onClick to place the bar.
	 */
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_order_manager);
		initView();
		initTabLine();
		initViewList();
		setDatas();
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("私人医生订单");
		tvAll = (TextView) findViewById(R.id.tv_all);
		tvNonPay = (TextView) findViewById(R.id.tv_nonpay);
		tv_noservice = (TextView) findViewById(R.id.tv_noservice);
		tv_nocomment = (TextView) findViewById(R.id.tv_nocomment);
		ivTabline = (ImageView) findViewById(R.id.iv_bottom_line);
		setListeners();
	}

	private void initTabLine() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline
				.getLayoutParams();
		// Only the width is set here, so the bar starts at whatever left margin the layout gives
		// it until a tab is tapped.
		lp.width = screenWidth / num;
		ivTabline.setLayoutParams(lp);
	}

	private void setListeners() {
		tvAll.setOnClickListener(this);
		tvNonPay.setOnClickListener(this);
		tv_noservice.setOnClickListener(this);
		tv_nocomment.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_all:
			LinearLayout.LayoutParams llp0 = (LinearLayout.LayoutParams) ivTabline
					.getLayoutParams();
			llp0.width = screenWidth / num;
			// Margins step by screenWidth / num; on a 1080 px screen the four tabs start at 0,
			// 270, 540 and 810 px.
			llp0.leftMargin = 0;
			ivTabline.setLayoutParams(llp0);
			break;
		case R.id.tv_nonpay:
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) ivTabline
					.getLayoutParams();
			llp.width = screenWidth / num;
			llp.leftMargin = screenWidth / num;
			ivTabline.setLayoutParams(llp);
			break;
		case R.id.tv_noservice:
			LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) ivTabline
					.getLayoutParams();
			llp1.width = screenWidth / num;
			// Dividing before multiplying drops the remainder first: on a 1081 px screen 1081 / 4
			// = 270 and 270 * 2 = 540, so the bar may fall a few pixels short of the right edge.
			llp1.leftMargin = screenWidth / num * 2;
			ivTabline.setLayoutParams(llp1);
			break;
		case R.id.tv_nocomment:
			LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) ivTabline
					.getLayoutParams();
			llp2.width = screenWidth / num;
			llp2.leftMargin = screenWidth / num * 3;
			ivTabline.setLayoutParams(llp2);
			break;

		default:
			break;
		}

	}

	private void initViewList() {
		// The adapter keeps this same list, so rows appended later show after
		// notifyDataSetChanged.
		lists = new ArrayList<HashMap<String, String>>();
		pullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_order_list);
		adapter = new MyAdapter(getActivity(), lists);
		pullListView.setAdapter(adapter);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Unlike MyOrderActivity, pull-down does not clear the list; after the two-second
				// delay it appends ten more rows, just as pull-up does.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The indicator is closed before the rows are added, in both directions,
						// so the list redraws with the new rows after it settles.
						pullListView.onRefreshComplete();
						setDatas();
						adapter.notifyDataSetChanged();
					}
				}, 2000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 暂停两秒执行
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pullListView.onRefreshComplete();
						setDatas();
						adapter.notifyDataSetChanged();
					}
				}, 2000);

			}
		});
	}

	/**
	 * Appends ten empty maps per call; row views read nothing from them, so only the count drives
	 * getCount.
	 */
	private void setDatas() {
		for (int i = 0; i < 10; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			lists.add(item);
		}

	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<HashMap<String, String>> datas;

		public MyAdapter(Context context,
				ArrayList<HashMap<String, String>> datas) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// Inflates the row and builds its holder only when there is no view to recycle; a
			// recycled row is returned as is, since nothing depends on position.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.private_doctor_order_status_5, null);
				holder = new ViewHolder();
				holder.initView(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			return view;
		}

		private class ViewHolder {
			private TextView name, delete, evaluate;
			private TextView hospital, department, post, video, problem,
					reply, condition;
			private ImageView ivIcon;

			/**
			 * Runs once per inflated row: it looks up the views, attaches one new listener to each
			 * of delete and evaluate, and fills the three count labels.
			 */
			private void initView(View view) {
				name = (TextView) view.findViewById(R.id.tv_name);
				TextView money = (TextView) view.findViewById(R.id.tv_money);
				TextView unite = (TextView) view.findViewById(R.id.tv_unite);
				delete = (TextView) view.findViewById(R.id.tv_delete);
				evaluate = (TextView) view.findViewById(R.id.tv_evaluate);
				post = (TextView) view.findViewById(R.id.tv_post);
				problem = (TextView) view.findViewById(R.id.tv_problem);
				reply = (TextView) view.findViewById(R.id.tv_reply);
				video = (TextView) view.findViewById(R.id.tv_video);
				condition = (TextView) view.findViewById(R.id.tv_is_no);
				delete.setOnClickListener(new MyListeners());
				evaluate.setOnClickListener(new MyListeners());
				// Html.fromHtml turns the <u> tags into underline spans, so only the number after
				// each label shows underlined.
				problem.setText(Html.fromHtml("新提问" + "<u>" + 1 + "</u>"));
				reply.setText(Html.fromHtml("已回复" + "<u>" + 10 + "</u>"));
				video.setText(Html.fromHtml("已视频" + "<u>" + 2 + "</u>"));
			}

			private class MyListeners implements View.OnClickListener {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.tv_delete:
						final NormalDialog dialog = DialogFactory
								.showNormalDialog(getActivity(),
										"确认删除？");
						dialog.setChoiceOneButton("确定",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						dialog.setChoiceTwoListener("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						break;
					case R.id.tv_evaluate:
						// Opens the evaluation screen with no extras, so it gets no details about
						// the tapped order.
						Intent intent = new Intent(getActivity(),
								OrderEvaluateActivity.class);
						startActivity(intent);
						break;
					default:
						break;
					}

				}

			}
		}
	}
}
