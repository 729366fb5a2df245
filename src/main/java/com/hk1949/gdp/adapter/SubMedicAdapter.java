/*
 * Lists the medicines that belong under one parent medicine, showing each row's className and
 * passing taps to an optional callback. The constructor copies the given list and keeps only
 * entries whose classCode starts with the parent's classCode, so the row set is fixed after
 * construction. getView reuses rows through a ViewHolder kept in each row's tag.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.MedicineBean;

import java.util.ArrayList;

public class SubMedicAdapter extends BaseAdapter {

	/**
	 * Private copy of the caller's list, so the filtering below leaves the caller's list
	 * unchanged.
	 */
	private ArrayList<MedicineBean> mDatas = new ArrayList<MedicineBean>();

	private CallBack callBack;

	LayoutInflater mLayoutInflater;

	MedicineBean parMedic;

	public SubMedicAdapter(MedicineBean medicHeadBean,
			ArrayList<MedicineBean> mDatas, Activity activity) {
		this.mDatas.addAll(mDatas);
		this.mLayoutInflater = activity.getLayoutInflater();
		this.parMedic = medicHeadBean;
		// Entries to drop are gathered first and removed after the loop, because removing from
		// mDatas inside the for-each would throw ConcurrentModificationException. Example: parent
		// code "01" keeps "0102" and "01" and drops "0201".
		ArrayList<MedicineBean> temp = new ArrayList<MedicineBean>();
		for (MedicineBean medic : this.mDatas) {
			// The parent and every entry need a non-null classCode here.
			if (!medic.classCode.startsWith(medicHeadBean.classCode)) {
				temp.add(medic);

			}
		}
		this.mDatas.removeAll(temp);

	}

	public int getCount() {
		return mDatas.size();
	}

	public MedicineBean getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder is attached as the tag. Otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.body_item, null);
			holder = new ViewHolder();
			holder.initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MedicineBean bean = getItem(position);

		// The listener is set again on every bind so a recycled row reports its current position
		// and bean, not the ones it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The callback stays null until setCallBack is called, and taps before then are
				// ignored.
				if (callBack != null) {
					callBack.select(position, bean);
				}
			}
		});

		holder.tvName.setText(getItem(position).className);

		return convertView;
	}

	private class ViewHolder {

		public View layRoot;

		public TextView tvName;

		public void initViews(View view) {
			layRoot = view.findViewById(R.id.lay_itemroot);
			tvName = (TextView) view.findViewById(R.id.tv_name);

		}

	}

	public interface CallBack {
		public void select(int postion, MedicineBean item);

	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;

	}

}
