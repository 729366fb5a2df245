/*
 * Builds each row of the points list in code, with no layout file: a horizontal row holding a
 * vertical pair of texts (description above, formatted time below) and a value text on the right.
 * getView creates this view tree only when no recycled row is passed in. It then fills the views
 * by child index from the PointRecord at the position.
 */
package com.hk1949.gdp.mine.integral.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.mine.integral.data.model.PointRecord;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.List;

/**
 * 积分明细：每行为来源说明、时间和积分变化（获得为 +n，扣除为 -n）。
 */
public class PointItemAdapter extends BaseListAdapter<PointRecord> {

    public PointItemAdapter(Context context, List<PointRecord> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row must be one built below, because the casts and getChildAt indices rely on
        // this child order: the text column at 0 and the value at 1; inside the column, the
        // description at 0 and the time at 1.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(mContext);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) DensityUtil.fromDpToPx(12);
            layout.setPadding(padding, padding, padding, padding);
            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView tvDesc = new TextView(mContext);
            tvDesc.setTextColor(Color.BLACK);
            texts.addView(tvDesc);
            texts.addView(new TextView(mContext));
            // Width 0 with weight 1 gives the text column all the width the value text leaves, so
            // the value sits at the right edge.
            layout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView tvValue = new TextView(mContext);
            tvValue.setTextSize(18);
            layout.addView(tvValue);
        }
        PointRecord record = getItem(position);
        LinearLayout texts = (LinearLayout) layout.getChildAt(0);
        ((TextView) texts.getChildAt(0)).setText(record.getRecordTypeDesc());
        ((TextView) texts.getChildAt(1)).setText(DateUtil.getFormatDate(record.getRecordDatetime(), DateUtil.PATTERN_9));
        TextView tvValue = (TextView) layout.getChildAt(1);
        int value = record.getRecordValue();
        // Only positive values get a "+" added; negatives already carry "-" from String.valueOf.
        // For example, 5 gives "+5", -3 gives "-3" and 0 gives "0".
        tvValue.setText(value > 0 ? "+" + value : String.valueOf(value));
        // Zero takes the gain colour because the test is >= 0; only negative values are grey.
        tvValue.setTextColor(value >= 0 ? Color.parseColor("#FFF67C3A") : Color.parseColor("#FF666666"));
        return layout;
    }
}
