/*
 * Shows a list of plain strings, one per row, and reports the tapped row's position and string to
 * a select callback. Rows are recycled through a ViewHolder held in the view tag. The click
 * listener is replaced on every bind so it always refers to the row's current position.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter {

	private ArrayList<String> lists;
	
	LayoutInflater mLayoutInflater;
	
	/**
	 * The list is stored by reference, so later changes to it appear after notifyDataSetChanged.
	 */
	public ListViewAdapter(ArrayList<String> lists, Activity context) {
		this.lists=lists;
		mLayoutInflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public String getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row: it is inflated and its holder is stored in the
		// tag. Otherwise the holder from a previous bind is reused.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.medic_unite_item, null);
			holder = new ViewHolder();
			holder.initViews(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}
		holder.tvUniteName.setText(getItem(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The redraw is requested before the callback runs. With no callback registered, a
				// click does nothing else.
				notifyDataSetChanged();
				if(callBack != null){
					callBack.select(position,getItem(position));
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		public View layoutRoot;
		public TextView tvUniteName;
		
		public void initViews(View v){
			layoutRoot = v.findViewById(R.id.layout_root);
			tvUniteName = (TextView) v.findViewById(R.id.tv_uniteName);
		}
	}
	
	/**
	 * Null until setCallBack is called.
	 */
	private CallBack callBack;
	public void setCallBack(CallBack callBack){
		this.callBack = callBack;
	}
	
	public interface CallBack{
		void select(int position,String text);
	}
}
