/*
 * Shows a list of strings as numbered text rows. Each row is a bare TextView built in code, and
 * its number comes from the row position.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.List;

/**
 * 获取报告失败的可能原因，按顺序编号显示，如 "1. ……"。
 */
public class ReportFailReasonsAdapter extends BaseListAdapter<String> {

    public ReportFailReasonsAdapter(Context context, List<String> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes that every recycled view handed back here is a TextView made by this
        // adapter.
        TextView tvReason = (TextView) convertView;
        if (tvReason == null) {
            tvReason = new TextView(mContext);
            // Padding is set only when the view is new, because a recycled view already has it.
            int padding = (int) DensityUtil.fromDpToPx(6);
            tvReason.setPadding(0, padding, 0, padding);
        }
        // Numbering is position plus one, so position 0 with reason "X" shows "1. X".
        tvReason.setText((position + 1) + ". " + getItem(position));
        return tvReason;
    }
}
