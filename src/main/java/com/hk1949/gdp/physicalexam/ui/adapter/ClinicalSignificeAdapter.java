/*
 * List adapter for a package's exam items, with one row per item showing its group name above its
 * clinical meaning. Rows are built in code and reused through convertView.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.List;

/**
 * 套餐体检项目的临床意义：每行为项目组名称和它的临床意义。
 */
public class ClinicalSignificeAdapter extends BaseListAdapter<PhysicalItem> {

    public ClinicalSignificeAdapter(Context context, List<PhysicalItem> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes a recycled row is this adapter's own LinearLayout with exactly two
        // TextViews, the name at index 0 and the meaning at index 1; the binding below reads them
        // by those indexes.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) DensityUtil.fromDpToPx(12);
            layout.setPadding(padding, padding, padding, padding);
            TextView tvName = new TextView(mContext);
            tvName.setTextSize(16);
            tvName.setTextColor(Color.BLACK);
            layout.addView(tvName);
            layout.addView(new TextView(mContext));
        }
        // Both texts are set on every call, whether the row is new or reused, so a recycled row
        // never shows the previous item.
        PhysicalItem item = getItem(position);
        ((TextView) layout.getChildAt(0)).setText(item.getItemGroupName());
        ((TextView) layout.getChildAt(1)).setText(item.getClinicalMeaning());
        return layout;
    }
}
