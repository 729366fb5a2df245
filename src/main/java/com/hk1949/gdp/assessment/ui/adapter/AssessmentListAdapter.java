/*
 * Turns each AssessType in the list into one row. The row has a 60 dp square picture on the left
 * and, beside it, a vertical text column. The column shows the name in 16 sp black and the meaning
 * in at most two lines. getView builds the views only when no recycled row is given, then fills
 * them by child index on every call, so the build order and the lookups must match.
 */
package com.hk1949.gdp.assessment.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.assessment.data.model.AssessType;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

/**
 * 风险评估类型列表：每行为类型图片、名称和意义简介。
 */
public class AssessmentListAdapter extends BaseListAdapter<AssessType> {

    public AssessmentListAdapter(Context context, List<AssessType> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row was built below, so the cast holds and the children keep fixed indexes: 0
        // is the picture and 1 is the text column.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(mContext);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) DensityUtil.fromDpToPx(12);
            layout.setPadding(padding, padding, padding, padding);
            int size = (int) DensityUtil.fromDpToPx(60);
            ImageView ivPic = new ImageView(mContext);
            ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(ivPic, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            TextView tvName = new TextView(mContext);
            tvName.setTextSize(16);
            tvName.setTextColor(Color.BLACK);
            texts.addView(tvName);
            TextView tvMeaning = new TextView(mContext);
            tvMeaning.setMaxLines(2);
            texts.addView(tvMeaning);
            // Width 0 with weight 1 lets the text column take whatever width the picture and
            // padding leave.
            layout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Every view is set again on each call, because a recycled row still shows the item it
        // displayed last.
        AssessType type = getItem(position);
        LinearLayout texts = (LinearLayout) layout.getChildAt(1);
        ImageLoader.displayImage(type.getTypePic(), (ImageView) layout.getChildAt(0), R.drawable.default_liebiao_fuwu);
        ((TextView) texts.getChildAt(0)).setText(type.getTypeName());
        ((TextView) texts.getChildAt(1)).setText(type.getMeaning());
        return layout;
    }
}
