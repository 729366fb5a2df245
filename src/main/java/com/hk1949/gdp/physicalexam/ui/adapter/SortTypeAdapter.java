/*
 * Shows each SortType as a single-line label, drawing checked entries in blue bold text and the
 * rest in black regular text. The context and data list come from the base list adapter's mContext
 * and mDatas.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.physicalexam.data.model.SortType;

import java.util.List;

public class SortTypeAdapter extends BaseListAdapter<SortType> {

    public SortTypeAdapter(Context context, List<SortType> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the view, which the list does itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.left_single_line, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(mDatas.get(position).getLabel());
        // Both branches set the colour and fake-bold flag, so a recycled view never keeps another
        // entry's highlight.
        if (mDatas.get(position).isCheck()){
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.blue_3));
            holder.tvName.getPaint().setFakeBoldText(true);
        } else {
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black_text));
            holder.tvName.getPaint().setFakeBoldText(false);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView tvName;

        public ViewHolder(View itemView) {
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
