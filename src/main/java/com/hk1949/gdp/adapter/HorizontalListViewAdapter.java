/*
 * Builds every item in code as a vertical LinearLayout: a 40 dp icon above a centred name, with 8
 * dp padding. Recycled items are reused and their children are found by position. How an item
 * looks depends only on whether its position equals selectIndex. The caller must call
 * notifyDataSetChanged after setSelectIndex for the change to show.
 */
package com.hk1949.gdp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.bean.BodyFatTypeBean;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 体脂数据类型的横向列表：每项为图标加名称，选中的一项用选中图标并把名称标为蓝色。
 */
public class HorizontalListViewAdapter extends BaseListAdapter<BodyFatTypeBean> {

    /**
     * Parsed once and shared by all items.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#FF3498DB");
    private static final int COLOR_NORMAL = Color.parseColor("#FF666666");

    /**
     * -1 matches no position, so at first no item is selected.
     */
    private int selectIndex = -1;

    public HorizontalListViewAdapter(Context context, ArrayList<BodyFatTypeBean> datas) {
        super(context, datas);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * 只记下选中项，刷新由调用方 notifyDataSetChanged。
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always one of this adapter's own layouts, which makes the cast hold.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = (int) DensityUtil.fromDpToPx(8);
            layout.setPadding(padding, padding, padding, padding);
            int size = (int) DensityUtil.fromDpToPx(40);
            layout.addView(new ImageView(mContext), new LinearLayout.LayoutParams(size, size));
            TextView tvName = new TextView(mContext);
            tvName.setGravity(Gravity.CENTER);
            layout.addView(tvName);
        }
        // Index 0 is the icon and 1 the name, in the order added above; changing that order means
        // changing these lookups too.
        ImageView ivIcon = (ImageView) layout.getChildAt(0);
        TextView tvName = (TextView) layout.getChildAt(1);
        BodyFatTypeBean bean = getItem(position);
        boolean selected = position == selectIndex;
        // Both the icon and the colour are set on every bind, so a recycled item never keeps a
        // stale selection.
        ivIcon.setImageResource(selected ? bean.selectDrawableResId : bean.drawableResId);
        tvName.setText(bean.ivName);
        tvName.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        return layout;
    }
}
