/*
 * Shows a list of ChatPerson entries as doctor rows with a circular avatar, nickname, technical
 * title, hospital, department and description. getView inflates a row only when no recycled view
 * is offered and caches its child views in a ViewHolder kept in the view's tag. It then calls
 * initValue to bind the item at that position on every call, overwriting whatever a recycled row
 * showed before.
 */
package com.hk1949.gdp.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.im.data.model.ChatPerson;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

public class GroupChatItemAdapter extends BaseListAdapter<ChatPerson> {

    /**
     * The raw List goes to the base adapter as its data, and initValue reads its items back as
     * ChatPerson, so it should hold only ChatPerson objects.
     */
    public GroupChatItemAdapter(Context mContext, List list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_group_chat_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        ChatPerson doctorBean = mDatas.get(position);
        ImageLoader.displayImage(doctorBean.getAvatar(), holder.ivIcon, ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
        holder.tvDoctorName.setText(doctorBean.getNickname());
        holder.tvTechnical.setText(doctorBean.getTechinalName());
        // The hospital name is read through the nested hospital info object, so every ChatPerson
        // bound here needs getHospitalBasicInfo to return a non-null value.
        holder.tvHospitalName.setText(doctorBean.getHospitalBasicInfo().getHospitalName());
        holder.tvDep.setText(doctorBean.getDeptName());
        holder.tvIntroduce.setText(doctorBean.getDescribe());
    }

    /**
     * Holds child views looked up once per inflated row, so rebinding a recycled row skips
     * repeated findViewById calls.
     */
    private class ViewHolder {
        private ImageView ivIcon;
        private TextView tvDoctorName, tvTechnical, tvHospitalName, tvDep, tvIntroduce;

        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvDoctorName = (TextView) view.findViewById(R.id.tv_doctorname);
            tvTechnical = (TextView) view.findViewById(R.id.tv_technical);
            tvHospitalName = (TextView) view.findViewById(R.id.tv_hospital_name);
            tvDep = (TextView) view.findViewById(R.id.tv_dep);
            tvIntroduce = (TextView) view.findViewById(R.id.tv_introduce);
        }
    }
}
