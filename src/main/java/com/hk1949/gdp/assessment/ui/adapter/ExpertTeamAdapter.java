/*
 * Turns each DoctorBean into one row. The row has a 50 dp avatar on the left and a text column
 * with two lines: the name, plus the title when one is given, in 16 sp black, then the hospital.
 * Views are built once per new row and then filled by child index on every call. The fill code
 * depends on the avatar being child 0 and the text column child 1.
 */
package com.hk1949.gdp.assessment.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

/**
 * 评估的专家团队：每行为医生头像、姓名和职称、所在医院。
 */
public class ExpertTeamAdapter extends BaseListAdapter<DoctorBean> {

    public ExpertTeamAdapter(Context context, List<DoctorBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(mContext);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) DensityUtil.fromDpToPx(12);
            layout.setPadding(padding, padding, padding, padding);
            int size = (int) DensityUtil.fromDpToPx(50);
            // The avatar gets no scale type of its own, unlike the assessment list's picture.
            layout.addView(new ImageView(mContext), new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            TextView tvName = new TextView(mContext);
            tvName.setTextSize(16);
            tvName.setTextColor(Color.BLACK);
            texts.addView(tvName);
            // The hospital line keeps the default TextView style and has no line limit.
            texts.addView(new TextView(mContext));
            layout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        DoctorBean doctor = getItem(position);
        LinearLayout texts = (LinearLayout) layout.getChildAt(1);
        ImageLoader.displayImage(doctor.getPicPath(), (ImageView) layout.getChildAt(0),
                ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
        // With a title, the first line reads the name, two spaces, then the title. A null or empty
        // title leaves the name alone.
        String title = doctor.getTechnicalTitle();
        ((TextView) texts.getChildAt(0)).setText(TextUtils.isEmpty(title)
                ? doctor.getPersonName() : doctor.getPersonName() + "  " + title);
        ((TextView) texts.getChildAt(1)).setText(doctor.getHospitalName());
        return layout;
    }
}
