/*
 * Shows hospital pictures, each loaded from its picture URL with a default report image. A play
 * button is overlaid on pictures that carry a video URL.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

public class HospitalPicAdapter extends BaseListAdapter<Hospital.HospitalPic> {
    public HospitalPicAdapter(Context context, List<Hospital.HospitalPic> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_hospical_pic_item, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        Hospital.HospitalPic hospitalPic = mDatas.get(position);
        ImageLoader.displayImage(hospitalPic.getPicUrl(), holder.ivIcon, ImageLoader.getCommon(R.drawable.default_baogao_tupian));
        // Only null hides the button; any non-null video URL, even an empty one, shows it. Both
        // branches set visibility so that a recycled cell does not keep the previous picture's
        // button.
        if (hospitalPic.getVideoUrl() != null) {
            holder.ibPalyVedio.setVisibility(View.VISIBLE);
        } else {
            holder.ibPalyVedio.setVisibility(View.GONE);
        }
    }


    /**
     * Views are found once per inflated row and reused through the view's tag.
     */
    private class ViewHolder {
        private ImageView ivIcon;
        private ImageButton ibPalyVedio;

        private void initView(View v) {
            ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
            ibPalyVedio = (ImageButton) v.findViewById(R.id.ib_paly_vedio);
        }
    }
}
