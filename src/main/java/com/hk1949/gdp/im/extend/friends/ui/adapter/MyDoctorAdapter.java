/*
 * Lists the user's doctors, one row per private-doctor order, reusing the contact-row layout.
 * initValue takes the DoctorBean from each order and shows the doctor's name, avatar, and a second
 * line built from department and technical title. Rows are recycled through a ViewHolder stored as
 * the view tag, and no click handling is attached.
 */
package com.hk1949.gdp.im.extend.friends.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.bean.Department;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

/**
 * 我的医生列表
 */
public class MyDoctorAdapter extends BaseListAdapter<PrivateDoctorOrderBean> {


    public MyDoctorAdapter(Context context, List<PrivateDoctorOrderBean> contactsList) {
        super(context, contactsList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_friend, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder mViewHolder, int position) {
        // Each list item is an order; only the doctor info inside it is displayed.
        DoctorBean doctorBean = mDatas.get(position).getDoctorInfo();


        mViewHolder.tvName.setText(doctorBean.getPersonName());
        Department dept = doctorBean.getDeptInfo();
        // With a department, the second line reads department name, a "丨" separator, then title,
        // e.g. "Cardiology丨Chief Physician"; without one, it is the title alone.
        if (dept != null) {
            mViewHolder.tvOhter.setText(dept.getDeptName() + "丨" + doctorBean.getTechnicalTitle());
        } else {
            mViewHolder.tvOhter.setText(doctorBean.getTechnicalTitle());
        }
        ImageLoader.displayImage(doctorBean.getPicPath(), mViewHolder.ivAvatar, ImageLoader.getCommon(R.drawable.ease_default_avatar));
    }

    /**
     * tvAdd and tvStatus are looked up, but their visibility is never set here, so they keep
     * whatever state the layout gives them.
     */
    private class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvOhter;
        private TextView tvAdd;
        private TextView tvStatus;

        private void initView(View convertView) {
            ivAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            tvName = (TextView) convertView.findViewById(R.id.name);
            tvOhter = (TextView) convertView.findViewById(R.id.other_information);
            tvAdd = (TextView) convertView.findViewById(R.id.tv_apply_or_add);
            tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
        }
    }

}
