/*
 * List adapter for the exam item groups offered when entering a report; each row is one TextView
 * showing the group name.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.List;

/**
 * 录入报告时可选的体检项目组：每行为项目组名称。
 */
public class PhysicalGroupAdapter extends BaseListAdapter<DictPhysicalGroup> {

    public PhysicalGroupAdapter(Context context, List<DictPhysicalGroup> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes a recycled row is this adapter's own TextView. Styling happens only
        // when a row is created, while the text is set on every call so a reused row shows the
        // current group.
        TextView tvName = (TextView) convertView;
        if (tvName == null) {
            tvName = new TextView(mContext);
            int padding = (int) DensityUtil.fromDpToPx(14);
            tvName.setPadding(padding, padding, padding, padding);
            tvName.setTextSize(16);
            tvName.setTextColor(Color.BLACK);
        }
        tvName.setText(getItem(position).getItemGroupName());
        return tvName;
    }
}
