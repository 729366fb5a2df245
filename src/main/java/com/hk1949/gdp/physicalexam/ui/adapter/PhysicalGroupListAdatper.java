/*
 * Binds group physical-exam activities from the base list adapter's data into rows showing a
 * banner picture, the activity's date range and the ivEnd image. Rows are reused through a
 * ViewHolder in the view's tag, and every bind resets size, image, text and ivEnd visibility so
 * nothing from a previous item remains.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.physicalexam.data.model.GroupPhysical;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.ViewUtil;

import java.util.List;

public class PhysicalGroupListAdatper extends BaseListAdapter<GroupPhysical> {


    public PhysicalGroupListAdatper(Context context, List<GroupPhysical> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false keeps the layout's own LayoutParams
            // without adding the row to the list itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_physical_group, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        initValue(viewHolder, position);
        return convertView;
    }

    private void initValue(ViewHolder viewHolder, int position) {
        GroupPhysical groupPhysical = mDatas.get(position);
        // Sizes the banner from the current screen width through ViewUtil before the image is
        // loaded into it.
        ViewUtil.setViewSize(viewHolder.ivGroupPic, ScreenUtil.getScreenWidth(mContext), 1.0f, 0.33333334f);
        ImageLoader.displayImage(groupPhysical.getPicUrl(), viewHolder.ivGroupPic, ImageLoader.getCommon());
        // Both times go through DateUtil with the pattern yyyy-MM-dd and are joined into one
        // label.
        viewHolder.tvExamTime.setText("活动时间:" + DateUtil.getFormatDate(groupPhysical.getStartTime(), "yyyy-MM-dd")
                + "至" + DateUtil.getFormatDate(groupPhysical.getEndTime(), "yyyy-MM-dd"));

        // Status 0 shows ivEnd and any other value hides it; both branches run so a recycled row
        // is always reset.
        if (groupPhysical.getStatus() == 0) {

            viewHolder.ivEnd.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivEnd.setVisibility(View.GONE);
        }
    }

    public class ViewHolder {

        private ImageView ivGroupPic;
        private ImageView ivEnd;
        private TextView tvExamTime;

        public ViewHolder(View root) {
            ivGroupPic = (ImageView) root.findViewById(R.id.iv_group_pic);
            ivEnd = (ImageView) root.findViewById(R.id.iv_end);
            tvExamTime = (TextView) root.findViewById(R.id.tv_exam_time);
        }
    }
}
