/*
 * Binds PackageType items to single-line left_single_line rows, showing each label in blue bold
 * when its isCheck flag is set and in plain black otherwise. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.physicalexam.data.model.PackageType;

import java.util.List;

public class PhysicalTypeAdapter extends BaseListAdapter<PackageType> {

	public PhysicalTypeAdapter(Context mContext, List<PackageType> mDatas) {
		super(mContext, mDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;

		// A new row is inflated only when no recycled view is available; the cached holder then
		// supplies the label view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.left_single_line,parent,false);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.tvName.setText(mDatas.get(position).getLabel());
		// Both colour and bold are set in each branch, so a recycled row always drops the styling
		// of its previous item.
		if (mDatas.get(position).isCheck()) {
			mViewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.blue_3));
			mViewHolder.tvName.getPaint().setFakeBoldText(true);
		} else {
			mViewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.black_text));
			mViewHolder.tvName.getPaint().setFakeBoldText(false);
		}

		return convertView;
	}

	private class ViewHolder {

		public TextView tvName;

		public ViewHolder(View convertView) {
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
		}
	}

}
