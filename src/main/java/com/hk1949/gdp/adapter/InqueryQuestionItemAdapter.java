/*
 * Binds diagnostic result items to rows that show "name:title" and a check button. The button's
 * label, text colour and background depend on which of three fixed item names the row carries.
 * Tapping the check button passes the position and item to the callback and then asks the list to
 * redraw. Rows are recycled through a ViewHolder in the view tag, and the logic matches
 * InqueryResultItemAdapter line for line.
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

public class InqueryQuestionItemAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<DiagnosticResultItem> mItems;
	
	private LayoutInflater mLayoutInflater;
	public InqueryQuestionItemAdapter(Activity activity,List<DiagnosticResultItem> items){
		this.mItems = items;
		this.mActivity = activity;
		// The inflater is taken from the activity once. mActivity is kept as well, to look up
		// colours and drawables while binding.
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
		// Declared final so the click listener created below captures this row's item.
		final DiagnosticResultItem item  = getItem(position);
		// The three name checks choose among two button labels and three colour sets. The first
		// two names share a label and differ only in colour and background. A name matching none
		// of them leaves the label, colour and background as they already are on this view.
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
		// For example, name N and title T are shown as "N:T"; a null title appears as "N:null"
		// under Java string concatenation.
		holder.tvContent.setText(item.getResultItemName() + ":" +item.getResultTitle());

		// The listener is reset on each bind so a recycled row reports its current position and
		// item.
		holder.tvCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before notifyDataSetChanged. Without a callback, a tap only
				// triggers the redraw.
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

	private CallBack callBack;
	public void setCallBack(CallBack callBack){
		this.callBack = callBack;
	}
	public interface CallBack{
		void click(int position,DiagnosticResultItem item);
	}
}
