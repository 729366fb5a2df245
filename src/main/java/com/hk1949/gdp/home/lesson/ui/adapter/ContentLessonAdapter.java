/*
 * Builds each cell of the lesson grid in code: a vertical box with a 100 dp cover picture above a
 * title of at most two lines, filled from the LessonBean at that position. A recycled cell is
 * rebound instead of rebuilt, so most calls only set the picture and the title.
 */
package com.hk1949.gdp.home.lesson.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.bean.LessonBean;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 健康课堂的课程格子：封面图和标题。
 */
public class ContentLessonAdapter extends BaseListAdapter<LessonBean> {

    public ContentLessonAdapter(Context context, ArrayList<LessonBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is taken to be a box built by this method, with the picture at child 0
        // and the title at child 1; the getChildAt casts below rely on that order.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Padding of 6 dp on every side, turned into pixels by DensityUtil.
            int padding = (int) DensityUtil.fromDpToPx(6);
            layout.setPadding(padding, padding, padding, padding);
            ImageView ivPic = new ImageView(mContext);
            ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(ivPic, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) DensityUtil.fromDpToPx(100)));
            TextView tvTitle = new TextView(mContext);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setMaxLines(2);
            layout.addView(tvTitle);
        }
        // Binding runs on every call, reused cells included, so an old cover or title never stays
        // on a recycled cell.
        LessonBean lesson = getItem(position);
        ImageLoader.displayImage(lesson.getTitlePic(), (ImageView) layout.getChildAt(0), R.drawable.default_liebiao_fuwu);
        ((TextView) layout.getChildAt(1)).setText(lesson.getTitle());
        return layout;
    }
}
