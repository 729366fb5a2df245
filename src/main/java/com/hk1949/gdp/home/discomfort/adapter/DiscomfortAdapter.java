/*
 * Renders each symptom of one body position as a centred cell built in code. getView takes the
 * label from a recycled cell's first child, then sets the text. It picks a colour slot from
 * partIndex, so all cells of one position share a colour family. Each bean's choose flag decides
 * between the chosen and the plain styling.
 */
package com.hk1949.gdp.home.discomfort.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.home.discomfort.NewDiscomfortBean;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.List;

/**
 * 一个部位下的不适症状格子。每格是一个 LinearLayout，第一个子控件是症状名（PartAdapter 点击时依此改样式）。
 * 颜色按部位序号每五个循环，选中时用 _click 背景和白字，未选中时用普通背景和黑字。
 */
public class DiscomfortAdapter extends BaseListAdapter<NewDiscomfortBean.DiscomfortsBean> {

    /**
     * The two arrays are indexed together: slot i plain and slot i chosen are the same colour
     * family, so both must keep five entries in matching order.
     */
    private static final int[] BACKGROUNDS = {R.drawable.bg_discomfort_1, R.drawable.bg_discomfort_2,
            R.drawable.bg_discomfort_3, R.drawable.bg_discomfort_4, R.drawable.bg_discomfort_5};
    private static final int[] BACKGROUNDS_CHOSEN = {R.drawable.bg_discomfort_1_click, R.drawable.bg_discomfort_2_click,
            R.drawable.bg_discomfort_3_click, R.drawable.bg_discomfort_4_click, R.drawable.bg_discomfort_5_click};

    /**
     * 所属部位在列表中的序号，决定颜色。
     */
    private int partIndex;

    public DiscomfortAdapter(Context context, List<NewDiscomfortBean.DiscomfortsBean> datas, int partIndex) {
        super(context, datas);
        this.partIndex = partIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout;
        TextView tvLabel;
        if (convertView == null) {
            layout = new LinearLayout(mContext);
            layout.setGravity(Gravity.CENTER);
            // 6 dp of padding, converted to pixels for the screen density.
            int padding = (int) DensityUtil.fromDpToPx(6);
            layout.setPadding(padding, padding, padding, padding);
            tvLabel = new TextView(mContext);
            tvLabel.setGravity(Gravity.CENTER);
            layout.addView(tvLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // Recycled cells were built by this method, so the cast and getChildAt(0) hold; any
            // other kind of view here would fail.
            layout = (LinearLayout) convertView;
            tvLabel = (TextView) layout.getChildAt(0);
        }
        NewDiscomfortBean.DiscomfortsBean bean = mDatas.get(position);
        tvLabel.setText(bean.getLabel());
        // partIndex modulo 5 picks the colour slot. For example, position 7 gives slot 2, the same
        // as position 2. partIndex is expected to be zero or more.
        int key = partIndex % 5;
        // Both the background and the text colour are set on every bind, because a recycled cell
        // may still carry the other state.
        if (bean.isChoose()) {
            layout.setBackgroundResource(BACKGROUNDS_CHOSEN[key]);
            tvLabel.setTextColor(Color.WHITE);
        } else {
            layout.setBackgroundResource(BACKGROUNDS[key]);
            tvLabel.setTextColor(Color.BLACK);
        }
        return layout;
    }
}
