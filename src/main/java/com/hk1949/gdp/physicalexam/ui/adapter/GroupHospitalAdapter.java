/*
 * Lists hospitals with a picture, name, address and phone. Each text line is filled from the
 * hospital and left blank when the field is null, and pictures load through ImageLoader with its
 * common options.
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
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

public class GroupHospitalAdapter extends BaseListAdapter<Hospital> {

    /**
     * The list is a raw List, so its elements are only checked to be Hospital objects when a row
     * reads one, where a wrong type fails with a ClassCastException.
     */
    public GroupHospitalAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_hospital, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }
        initValue(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        Hospital hosptical = mDatas.get(position);

        // The image load starts on every bind, so a recycled row gets the picture for its new
        // hospital.
        ImageLoader.displayImage(hosptical.getPicPath(), holder.ivHospital, ImageLoader.getCommon());
        holder.tvHospitalName.setText(hosptical.getHospitalName()==null?"":hosptical.getHospitalName());
        // Address and phone get their label prefix only when present. A null field leaves the line
        // empty instead of showing a bare label.
        holder.tvHospitalAddress.setText(hosptical.getAddress()==null?"":"地址:"+hosptical.getAddress());
        holder.tvHospitalPhone.setText(hosptical.getPhone()==null?"":"电话:"+hosptical.getPhone());
    }

    public class ViewHolder {
        private ImageView ivHospital;
        private TextView tvHospitalName;
        private TextView tvHospitalAddress;
        private TextView tvHospitalPhone;

        public ViewHolder(View parent) {
            ivHospital = (ImageView) parent.findViewById(R.id.iv_hospital);
            tvHospitalName = (TextView) parent.findViewById(R.id.tv_hospital_name);
            tvHospitalAddress = (TextView) parent.findViewById(R.id.tv_hospital_address);
            tvHospitalPhone = (TextView) parent.findViewById(R.id.tv_hospital_phone);
        }
    }
}
