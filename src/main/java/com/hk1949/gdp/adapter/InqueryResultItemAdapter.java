/*
 * Binds diagnostic result items into rows of "name:title" text plus a check button styled by the
 * item's name. InqueryResultAdapter uses it as the nested adapter inside each of its rows. A click
 * on the check button reports the row position and item to the callback and then triggers a
 * redraw. Views are recycled through a ViewHolder stored in each view's tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.disease.data.model.DiagnosticResultItem;

import java.util.List;

public class InqueryResultItemAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<DiagnosticResultItem> mItems;
	
	private LayoutInflater mLayoutInflater;
	public InqueryResultItemAdapter(Activity activity, List<DiagnosticResultItem> items){
		this.mItems = items;
		this.mActivity = activity;
		// mActivity is kept for resource lookups during binding; the inflater is derived from it
		// once here.
		mLayoutInflater = mActivity.getLayoutInflater();
	}
	
	public int getCount() {
		return mItems.size();
	}

	public DiagnosticResultItem getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = mLayoutInflater.inflate(R.layout.activity_inquiry_result_info_item, null);
			holder = new ViewHolder();
			holder.initViews(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Declared final so the check button's listener captures this row's item.
		final DiagnosticResultItem item  = getItem(position);
		// Each branch sets the label, the text colour and the button background together. The
		// third name gets a different label from the first two and green styling. A name matching
		// none of the three leaves whatever label and colours this view already has.
		if("贴士".equals(item.getResultItemName())){
			holder.tvCheck.setText("查看");
			holder.tvContent.setTextColor(mActivity.getResources().getColor(R.color.yellow_1));
			holder.tvCheck.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.yellow_total_corner));
		} else if("警示".equals(item.getResultItemName())){
			holder.tvCheck.setText("查看");
			holder.tvContent.setTextColor(mActivity.getResources().getColor(R.color.red_2));
			holder.tvCheck.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.red_total_corner));
		} else if("诊断".equals(item.getResultItemName())){
			holder.tvCheck.setText("进入");
			holder.tvContent.setTextColor(mActivity.getResources().getColor(R.color.green_1));
			holder.tvCheck.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.green_total_corner));
		}
		// For example, name N and title T display as "N:T"; a null title becomes "N:null" under
		// string concatenation.
		holder.tvContent.setText(item.getResultItemName() + ":" +item.getResultTitle());

		// The listener is replaced on each bind so a recycled row reports its current position and
		// item.
		holder.tvCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback fires before the redraw request. With no callback set, only the
				// redraw happens.
				if (callBack != null) {
					callBack.click(position,item);
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
	
	private class ViewHolder{
		private TextView tvContent;
		private TextView tvCheck;

		public void initViews(View v){
			tvContent = (TextView) v.findViewById(R.id.tv_Content);
			tvCheck = (TextView) v.findViewById(R.id.tv_check);
		}
	}

	/**
	 * Null until set; InqueryResultAdapter sets it right after constructing each instance.
	 */
	private CallBack callBack;
	public void setCallBack(CallBack callBack){
		this.callBack = callBack;
	}
	public interface CallBack{
		void click(int position,DiagnosticResultItem item);
	}
}
