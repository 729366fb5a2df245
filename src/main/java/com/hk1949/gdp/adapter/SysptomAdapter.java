/*
 * Grid of Symptom checkboxes that gathers the ticked symptoms in selectedLists for getSelected to
 * return. Each bind sets the box from whether the symptom is in that list, which keeps recycled
 * cells from showing another item's state. A tap on the cell wrapper toggles the box, and the
 * box's listener alone edits the list.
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
import com.hk1949.gdp.bean.Symptom;

import java.util.ArrayList;

public class SysptomAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Replaced in the constructor by the caller's own list, not a copy.
	 */
	private ArrayList<Symptom> sysptomLists = new ArrayList<Symptom>();

	private ArrayList<Symptom> selectedLists = new ArrayList<Symptom>();

	public SysptomAdapter(Context context, ArrayList<Symptom> sysptomLists) {
		this.context = context;
		this.sysptomLists = sysptomLists;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return sysptomLists.size();
	}

	@Override
	public Symptom getItem(int i) {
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

		final Symptom bean = getItem(i);

		// The listener is detached first so setChecked on a reused cell cannot run the earlier
		// bean's listener and change the selection.
		vh.ck.setOnCheckedChangeListener(null);
		// The shown state comes from selection membership, not from whatever the recycled checkbox
		// last held.
		vh.ck.setChecked(selectedLists.contains(bean));

		vh.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

				if (b) {
					// The listener runs only when the checked state really changes, so one symptom
					// is not added twice by re-binding.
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
				// The box's listener does the list update, so the wrapper tap and a direct box tap
				// behave the same.
				ck.setChecked(!ck.isChecked());
			}
		});

		vh.tvName.setText(bean.symptomName);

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
	 * Hands out the adapter's own list, so a caller sees later ticks and changes made to it affect
	 * the adapter.
	 */
	public ArrayList<Symptom> getSelected() {

		return selectedLists;
	}
}
