/*
 * Feeds a list widget with service packages, one row per DoctorServicePrivates. getView reuses a
 * recycled row when given one, keeping its child views in a ViewHolder tag, and initValue fills
 * the name, duration, price and unit label. The unit string picks the unit label's background
 * colour and also forms the duration text together with the service length.
 */
package com.hk1949.gdp.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.bean.DoctorServicePrivates;

import java.util.List;

/**
 * 服务包列表适配器
 */

public class ServiceAdapter extends BaseListAdapter<DoctorServicePrivates> {

    public ServiceAdapter(Context context, List<DoctorServicePrivates> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service, null);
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
        DoctorServicePrivates item = mDatas.get(position);
        // Default duration used for every service type except "5".
        int time = 1;
        String unit = item.getServiceUnits();

        holder.tv_unit.setText(unit);
        //设置签约服务 单位及样式
        switch (unit) {
            case "次":
                holder.tv_unit.setBackgroundResource(R.drawable.bg_yellow_3);
                break;
            case "周":
                holder.tv_unit.setBackgroundResource(R.drawable.bg_blue_3);
                break;
            case "月":
                holder.tv_unit.setBackgroundResource(R.drawable.bg_green_3);
                break;
            case "年":
                holder.tv_unit.setBackgroundResource(R.drawable.bg_red_3);
                break;
        }

        //服务类型为5时，显示服务时长，否则为1
        if ("5".equals(item.getServiceType())) {
            time = item.getServiceLength();
        }
        holder.tvServiceName.setText(item.getServiceName());
        // For example, service type "5" with length 3 and unit "月" shows "3月", while any other
        // type with unit "次" shows "1次".
        holder.tvServiceTime.setText(time + unit);
        // The fee is concatenated as is and followed by "元", with no number formatting.
        holder.tvServicePrice.setText(item.getServiceFee() + "元");

    }

    /**
     * Caches the four TextViews of one service row, filled once when the row is inflated.
     */
    private class ViewHolder {
        private TextView tvServiceName;
        private TextView tvServiceTime;
        private TextView tvServicePrice;
        private TextView tv_unit;

        private void initView(View convertView) {
            tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            tvServiceName = (TextView) convertView.findViewById(R.id.tv_service_name);
            tvServiceTime = (TextView) convertView.findViewById(R.id.tv_service_time);
            tvServicePrice = (TextView) convertView.findViewById(R.id.tv_service_price);

        }
    }
}
