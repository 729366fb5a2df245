/*
 * Shows the user's bonuses in one list split into three tabs: unused, overdue and used. rqQuery
 * posts the person id to the bonus query. The response handler refills coupons with bonuses of the
 * physical-package or product use types and writes a count into each tab label. filterDatas then
 * copies the bonuses that match the current type into perCoupons, which backs the list adapter.
 * Tab clicks change type through setType, which refilters the already loaded coupons without
 * sending a new request.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.CouponBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.wealth.data.model.Bonus;
import com.hk1949.gdp.wealth.ui.adapter.BonusAdapter;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPacketFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Bonus list; initViews sets layEmpty as its empty view, so the placeholder shows whenever
	 * perCoupons has nothing in it.
	 */
	ListView swipeRefreshLayout;
	private View layEmpty;
	private TextView tvTitle, tvContent;
	private ImageView ivShow;
	
	TextView tvUnUsed, tvOverDue, tvUsed;
	BonusAdapter mPacketAdapter;
	
	JsonRequestProxy rq_query;
	/**
	 * Every bonus kept from the last successful response, for all tabs; it is cleared and refilled
	 * on each success.
	 */
	ArrayList<Bonus> coupons = new ArrayList<>();
	/**
	 * Subset of coupons for the selected tab and the list handed to the adapter in
	 * initRecyclerView; it is only cleared and refilled in place, never replaced by another list.
	 */
	ArrayList<Bonus> perCoupons = new ArrayList<>();
	
	/**
	 * Selected tab: 0 unused, 1 overdue, 2 used; read by filterDatas and compared in setType.
	 */
	int type = 0;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sends the query as soon as the host activity exists; rq_query must already have been
		// built by initRQs.
		rqQuery();
	}

	@Override
	public void initViews() {
		setRootView(inflate(R.layout.fragment_my_packet));
		
		tvUnUsed = (TextView) findViewById(R.id.tvUnUsed);
		tvOverDue = (TextView) findViewById(R.id.tvOverDue);
		tvUsed = (TextView) findViewById(R.id.tvUsed);
		swipeRefreshLayout = (ListView) findViewById(R.id.swipeRefreshLayout);

		layEmpty = findViewById(R.id.layEmpty);
		tvTitle = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
		tvContent = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
		ivShow = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
		swipeRefreshLayout.setEmptyView(layEmpty);
		tvTitle.setText("暂无可用红包");
		tvContent.setText("");
		ivShow.setImageResource(R.drawable.iv_package);
		
		// Must run before setType and before any response arrives, since both call
		// notifyDataSetChanged on mPacketAdapter.
		initRecyclerView();
		
		// type already starts at 0, so this call returns at the equality check without filtering;
		// the list is first filled when the query response arrives.
		setType(0);
		tvUnUsed.setOnClickListener(this);
		tvOverDue.setOnClickListener(this);
		tvUsed.setOnClickListener(this);
	}

	/**
	 * Rebuilds perCoupons from coupons for the current type. Expiry is tested by comparing the
	 * current time, formatted as yyyy-MM-dd HH:mm:ss, with each useEndDate as plain strings; with
	 * fixed-width zero-padded fields this order matches time order, provided useEndDate uses the
	 * same layout.
	 */
	private void filterDatas(){
		perCoupons.clear();
		Calendar ca =Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		String curDate = sdf.format(ca.getTimeInMillis());
		for (Bonus c : coupons) {
			boolean add = false;
			// A bonus ending at exactly the current second counts as unused, because compareTo
			// returns 0. An unexpired bonus whose status is neither "0" nor "1" falls into no tab.
			switch (type) {
			case 0: //未使用
				if(c.getCurrentStatus().equals("0") && (curDate.compareTo(c.getUseEndDate()) <= 0)){
					add = true;
				}
				break;
			case 1: //已过期
				// Overdue means not used and past the end time, so an expired status "0" bonus
				// leaves the unused tab and shows here instead.
				if(!c.getCurrentStatus().equals("1") && (curDate.compareTo(c.getUseEndDate()) > 0)){
					add = true;
				}
				break;
			case 2: //已使用
				if(c.getCurrentStatus().equals("1")){
					add = true;
				}
				break;
			}
			if(add){
				perCoupons.add(c);
			}
		}
	}
	
	@Override
	public void initRQs() {
		// The token is read once, when the proxy is built.
		rq_query = new JsonRequestProxy(URL.queryProductBonus(mUserManager.getToken()));
		rq_query.setJsonResponseListener(new CommonJsonResponseListener(getBaseActivity()) {

			@Override
			public void onResponseLocal(String msg) {

			}

			@Override
			public void onResponseSuccess(String resultInfo) {
				// A null result ends in the parse-failure toast of the else branch.
				JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), resultInfo);
				if (jsonObject != null) {
					try {
						// Both lists are cleared first so a repeated query replaces the old
						// bonuses instead of appending to them.
						coupons.clear();
						perCoupons.clear();
						Gson gson = new Gson();
						Calendar ca =Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
						String curDate = sdf.format(ca.getTimeInMillis());
						JSONArray couponArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < couponArray.length(); i++) {
							Bonus entity = gson.fromJson(couponArray.getJSONObject(i).toString(), Bonus.class);
							// Bonuses of any other use type are dropped here, so they appear in no
							// tab and in no label count.
							if(entity.getUseBonusType().equals(Bonus.USE_TYPE_PHYSICAL_PACKAGE)
									|| entity.getUseBonusType().equals(Bonus.USE_TYPE_PRODUCT)){
								coupons.add(entity);
							}
						}
						Log.i("O_O", "coupons.size() " + coupons.size());
						
						// The counts use the same tests as filterDatas, so each label matches the
						// size of that tab's list. Each label is rewritten on every pass with its
						// running total and holds the final count after the last bonus. With no
						// bonuses the loop never runs and the labels keep their old text. Example:
						// bonuses with status "0" unexpired, "0" expired and "1" give 未使用(1),
						// 已过期(1) and 已使用(1).
						int unused=0, used=0, overdue=0;
						for (Bonus c : coupons) {
							if(c.getCurrentStatus().equals("0") && (curDate.compareTo(c.getUseEndDate()) <= 0)){
								unused++;
								tvUnUsed.setText("未使用"+ "("+unused+")");
							}else {
								tvUnUsed.setText("未使用"+ "("+unused+")");
							}
							if(!c.getCurrentStatus().equals("1") && (curDate.compareTo(c.getUseEndDate()) > 0)){
								overdue++;
								tvOverDue.setText("已过期"+ "("+overdue+")");
							}else {
								tvOverDue.setText("已过期"+ "("+overdue+")");
							}
							if(c.getCurrentStatus().equals("1")){
								used++;
								tvUsed.setText("已使用"+ "("+used+")");
							} else {
								tvUsed.setText("已使用"+ "("+used+")");
							}
						}
						
						// Filters for whichever tab is selected now, so a refresh keeps the user
						// on their current tab.
						filterDatas();
						Log.i("O_O", "perCoupons.size() " + perCoupons.size());
						mPacketAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}else{
					ToastFactory.showToast(getActivity(), "解析失败");
				}
			}
		});
	}
	
	private void rqQuery() {
		// Cancels any query still in flight before posting a new one.
		rq_query.cancel();
		try {
			JSONObject object = new JSONObject();
			object.put("personIdNo", mUserManager.getPersonId());
			rq_query.post(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refilters and refreshes the list only when the tab actually changes; tapping the current tab
	 * again does nothing here.
	 */
	private void setType(int type){
		if(this.type == type){
			return;
		}
		this.type = type;
		filterDatas();
		mPacketAdapter.notifyDataSetChanged();
	}
	
	private void initRecyclerView() {
		mPacketAdapter = new BonusAdapter(getActivity(), perCoupons);
		swipeRefreshLayout.setAdapter(mPacketAdapter);
	}
	
	private void resetTextColor(){
		tvUnUsed.setTextColor(getResources().getColor(R.color.black_2));
		tvOverDue.setTextColor(getResources().getColor(R.color.black_2));
		tvUsed.setTextColor(getResources().getColor(R.color.black_2));
	}
	
	@Override
	public void onClick(View v) {
		// All three labels return to the normal colour and the tapped one turns blue, even when
		// the tab does not change.
		resetTextColor();
		switch (v.getId()) {
		case R.id.tvUnUsed:
			tvUnUsed.setTextColor(getResources().getColor(R.color.blue_1));
			setType(0);
			break;
		case R.id.tvOverDue:
			tvOverDue.setTextColor(getResources().getColor(R.color.blue_1));
			setType(1);
			break;
		case R.id.tvUsed:
			tvUsed.setTextColor(getResources().getColor(R.color.blue_1));
			setType(2);
			break;
		}
	}
	
	private class PacketAdapter extends RecyclerView.Adapter {
		private ArrayList<CouponBean> beans = new ArrayList<CouponBean>();
		private LayoutInflater mInflater;
		private Context context;

		public PacketAdapter(Context context, ArrayList<CouponBean> beans) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.beans = beans;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View layout = mInflater.inflate(R.layout.fragment_packet_item, null);
			return new ViewHolder(layout);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final ViewHolder mholder = (ViewHolder)holder;
			final CouponBean bean = beans.get(position);
			if(bean.getUseBonusType().equals("1")){
				mholder.tvContent.setText("仅可购买体检套餐");
			}else if(bean.getUseBonusType().equals("2")){
				mholder.tvContent.setText("仅可购买商品");
			}
			if(type == 0){
				mholder.tvRed.setTextColor(getResources().getColor(R.color.red_1));
				mholder.tvPrice.setTextColor(getResources().getColor(R.color.red_1));
				mholder.tvIcon.setTextColor(getResources().getColor(R.color.red_1));
			}else {
				mholder.tvRed.setTextColor(getResources().getColor(R.color.gray_text));
				mholder.tvPrice.setTextColor(getResources().getColor(R.color.gray_text));
				mholder.tvIcon.setTextColor(getResources().getColor(R.color.gray_text));
			}
			mholder.tvMoney.setText("满" + bean.getMinGoodsAmount() + "元可用");
			mholder.tvPrice.setText(bean.getBonusMoney()+"");
			
			String start = bean.getUseStartDate().substring(0, 10);
			String end = bean.getUseEndDate().substring(0, 10);
			start = start.substring(0, 4) + "/" + start.substring(5, 7) + "/" + start.substring(8, 10);
			end = end.substring(0, 4) + "/" + end.substring(5, 7) + "/" + end.substring(8, 10);
			
			mholder.tvDate.setText("有效期:" + start + "至" + end);
			
			mholder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mholder.itemView.setBackgroundResource(R.drawable.selector_listview_item);
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return beans.size();
		}
	
		public class ViewHolder extends RecyclerView.ViewHolder {
			private TextView tvIcon, tvRed, tvPrice, tvContent, tvMoney, tvDate;

			public ViewHolder(View view) {
				super(view);
				tvIcon = (TextView) view.findViewById(R.id.tvIcon);
				tvRed = (TextView) view.findViewById(R.id.tvRed);
				tvPrice = (TextView) view.findViewById(R.id.tvPrice);
				tvContent = (TextView) view.findViewById(R.id.tvContent);
				tvMoney = (TextView) view.findViewById(R.id.tvMoney);
				tvDate = (TextView) view.findViewById(R.id.tvDate);
			}
		}
	}
}
