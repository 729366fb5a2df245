/*
 * Adapter for the hospital's basic info rows, each an icon taken from a drawable resource id
 * followed by text. Rows are built in code once and refilled when reused.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.physicalexam.data.model.DetailHospialInfo;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.List;

/**
 * 医院简介中的基本信息（地址、电话）：每行为图标和文字。
 */
public class HospitalInfoAdapter extends BaseListAdapter<DetailHospialInfo> {

    public HospitalInfoAdapter(Context context, List<DetailHospialInfo> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row is this adapter's own horizontal LinearLayout, with a 20 dp square
        // ImageView at child 0 and a TextView at child 1; the binding below reads them by those
        // indexes.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(mContext);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) DensityUtil.fromDpToPx(10);
            layout.setPadding(padding, padding, padding, padding);
            int size = (int) DensityUtil.fromDpToPx(20);
            layout.addView(new ImageView(mContext), new LinearLayout.LayoutParams(size, size));
            TextView tvContent = new TextView(mContext);
            // Only the left padding is set, reusing the same 10 dp, to space the text away from
            // the icon.
            tvContent.setPadding(padding, 0, 0, 0);
            layout.addView(tvContent);
        }
        // The icon and the text are both set on every call, so a reused row shows the current
        // entry.
        DetailHospialInfo info = getItem(position);
        ((ImageView) layout.getChildAt(0)).setImageResource(info.getDrawableId());
        ((TextView) layout.getChildAt(1)).setText(info.getHospitalContent());
        return layout;
    }
}
