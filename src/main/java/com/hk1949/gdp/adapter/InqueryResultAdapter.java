/*
 * Shows diagnostic results, each row holding a name, a content text and an embedded list of result
 * items. Every bind creates a fresh InqueryResultItemAdapter over the same items list, so every
 * result row lists the identical items. A tap on an item's check button in any row reaches this
 * adapter's check callback with the nested index, the SiResult given to the constructor and the
 * tapped item.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.disease.data.model.DiagnosticResult;
import com.hk1949.gdp.disease.data.model.DiagnosticResultItem;
import com.hk1949.gdp.disease.data.model.InquiryQuestion;

import java.util.List;

public class InqueryResultAdapter extends BaseAdapter {

	private List<DiagnosticResult> mResults;
	private List<DiagnosticResultItem> mItems;
	/**
	 * Passed unchanged to every check callback; the adapter does not read it otherwise.
	 */
	private InquiryQuestion.SiResult mSiResult;
	private LayoutInflater mLayoutInflater;
	private Activity context;
	public InqueryResultAdapter(Activity activity,InquiryQuestion.SiResult siResult,  List<DiagnosticResult> results, List<DiagnosticResultItem> items){
		this.mResults = results;
		this.mItems = items;
		this.mSiResult =siResult;
		this.context = activity;
		mLayoutInflater = activity.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return mResults.size();
	}

	@Override
	public DiagnosticResult getItem(int position) {
		return mResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = mLayoutInflater.inflate(R.layout.activity_inquiry_result_item, null);
			holder = new ViewHolder();
			holder.initViews(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final  DiagnosticResult item = getItem(position);
		holder.tvName.setText(item.getResultName());
		holder.tvInfo.setText(item.getResultContent());
		// A new nested adapter is built on every bind, including when a recycled row is rebound,
		// and it replaces the adapter previously set on that row's ListView.
		final InqueryResultItemAdapter mInqueryResultItemAdapter =  new InqueryResultItemAdapter(context, mItems);
		mInqueryResultItemAdapter.setCallBack(new InqueryResultItemAdapter.CallBack() {
			@Override
			public void click(int position, DiagnosticResultItem item) {
				if(callBack != null){
					callBack.check(position,mSiResult,item);
				}
				// Only the nested list is redrawn; the outer adapter is not notified.
				mInqueryResultItemAdapter.notifyDataSetChanged();
			}
		});
		holder.lvInfo.setAdapter(mInqueryResultItemAdapter);


		return convertView;
	}
	
	private class ViewHolder{
		private TextView tvName;
		private TextView tvInfo;
		private ListView lvInfo;

		public void initViews(View v){
			tvInfo = (TextView) v.findViewById(R.id.tv_info);
			tvName = (TextView) v.findViewById(R.id.tv_name);
			lvInfo = (ListView) v.findViewById(R.id.lv_info);
		}
		
	}

	/**
	 * Stays null until setCallBack is called; without it, nested clicks only redraw the nested
	 * list.
	 */
	private CallBack callBack;
	public void setCallBack(CallBack callBack){
		this.callBack = callBack;
	}
	public  interface CallBack{
		void check(int position,InquiryQuestion.SiResult siResult, DiagnosticResultItem item);
	}
}
