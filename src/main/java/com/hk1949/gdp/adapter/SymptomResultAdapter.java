/*
 * Grid of symptoms with a checkbox on each cell. Checked items are collected in selectedLists, and
 * getSelected hands out that list itself. On each bind, the box state comes from whether the bean
 * is in selectedLists, not from the recycled view. Tapping anywhere in the cell wrapper toggles
 * the box, and the box's listener adds or removes the bean, so both paths keep the list in step.
 */
package com.hk1949.gdp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.SymptomResultBean.SymptomBean;

import java.util.ArrayList;

public class SymptomResultAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * The constructor replaces this empty list with the caller's list, without copying it.
	 */
	private ArrayList<SymptomBean> sysptomLists = new ArrayList<>();

	private ArrayList<SymptomBean> selectedLists = new ArrayList<>();

	public SymptomResultAdapter(Context context, ArrayList<SymptomBean> sysptomLists) {
		this.context = context;
		this.sysptomLists = sysptomLists;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return sysptomLists.size();
	}

	@Override
	public SymptomBean getItem(int i) {
		return sysptomLists.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder vh;

		if(view == null){
			view = inflater.inflate(R.layout.sysptom_gridview_item,null);
			vh = new ViewHolder();
			vh.initView(view);
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}

		final SymptomBean bean = getItem(i);

		// The old listener is removed before setChecked. Otherwise binding a recycled cell would
		// fire the previous bean's listener and add or remove the wrong symptom.
		vh.ck.setOnCheckedChangeListener(null);
		vh.ck.setChecked(selectedLists.contains(bean));

		vh.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

				if (b) {
					// CompoundButton notifies only on a real state change, so repeated checks do
					// not add duplicates through this path.
					selectedLists.add(bean);
				} else {
					selectedLists.remove(bean);
				}
			}
		});

		final CheckBox ck = vh.ck;
		vh.layoutCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling the box fires the checked listener above, so the list updates without
				// code here.
				ck.setChecked(!ck.isChecked());
			}
		});

		vh.tvName.setText(bean.getSymptom().getSymptomName());

		return view;
	}

	public class ViewHolder{
		public View layoutCheck;
		public CheckBox ck;
		public TextView tvName;

		public void initView(View view){

			ck = (CheckBox) view.findViewById(R.id.ck);
			tvName = (TextView) view.findViewById(R.id.tv_name);
			layoutCheck = view.findViewById(R.id.layout_check);
		}

	}

	/**
	 * Returns the live list, so later taps change what a caller holds.
	 */
	public ArrayList<SymptomBean> getSelected() {

		return selectedLists;
	}
}
