/*
 * Renders the option chips of one filter type. Each child's label is shown in white on a blue
 * background when checked, and in black text on a gray-outlined background otherwise. This adapter
 * only reads the check flags; FilterAdapter changes them and builds a fresh instance of this
 * adapter when its row rebinds.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.physicalexam.data.model.FilterType;

import java.util.List;

public class FilterItemAdapter extends BaseListAdapter<FilterType.Child> {
    public FilterItemAdapter(Context context, List<FilterType.Child> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FilterItemAdapter.ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_physical_filter_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FilterItemAdapter.ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        // Reads the child at this position of the list handed in by FilterAdapter, which is the
        // same list FilterAdapter's click handler updates.
        FilterType.Child child = mDatas.get(position);
        holder.value.setText(child.getLabel());
        // Both branches set text colour and background, because a grid cell can be recycled from a
        // chip in the opposite state.
        if(child.isCheck()){
            holder.value.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.value.setBackgroundResource(R.drawable.bg_blue_3);
        }else{
            holder.value.setTextColor(mContext.getResources().getColor(R.color.black_text));
            holder.value.setBackgroundResource(R.drawable.bg_gray_stroke_1);
        }
    }

    private class ViewHolder {
        public TextView value;

        public ViewHolder(View parent) {
            value = (TextView) parent.findViewById(R.id.value);
        }
    }
}
