/*
 * Shows a list of inquiry entries with one symptom name per row, and hands the tapped row's
 * position and entry to a registered callback. getView reuses recycled rows through a ViewHolder
 * kept in each view's tag, so a row is inflated once and only rebound after that. The list passed
 * to the constructor is stored by reference, so later changes to it show up after
 * notifyDataSetChanged.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.disease.data.model.IntelligentInquiry;

import java.util.ArrayList;

public class InqueryListAdapter extends BaseAdapter {

	private ArrayList<IntelligentInquiry> datas;

	LayoutInflater mLayoutInflater;

	public InqueryListAdapter(Activity context, ArrayList<IntelligentInquiry> datas) {
		this.datas = datas;
		mLayoutInflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public IntelligentInquiry getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder stored as the tag. Otherwise the holder saved by an earlier bind is read back.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.inquery_item, null);
			holder = new ViewHolder();
			holder.initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDataSetChanged();
				// With no callback registered, a click only requests a redraw.
				if(callBack!=null){
					callBack.click(position,getItem(position));
				}
			}
		});

		holder.tvName.setText(getItem(position).getSymptomName());
		return convertView;
	}

	private class ViewHolder {
		public View layRoot;

		public TextView tvName;

		public void initViews(View v) {
			tvName = (TextView) v.findViewById(R.id.tv_name);
		}
	}

	/**
	 * Stays null until setCallBack is called.
	 */
	private CallBack callBack;
	public void setCallBack(CallBack callBack){
		this.callBack = callBack;
	}
	public interface CallBack{
		void click(int position, IntelligentInquiry intelligentInquiry);

	}

}
