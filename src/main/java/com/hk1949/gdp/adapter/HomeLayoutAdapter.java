/*
 * Each cell's label comes from the fixed NAMES map keyed by the item's detailTypeDesc. The icon
 * URL is passed to ImageLoader together with a drawable. A cell whose key is missing from the map
 * shows no label. Rows are inflated from item_home_layout and reused when the list recycles them.
 */
package com.hk1949.gdp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.mine.bean.ModuleMineBean;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页功能入口格子：每格显示服务器配置的入口图标（detailPic）和入口名，点击由首页按 detailTypeDesc 处理。
 */
public class HomeLayoutAdapter extends BaseListAdapter<ModuleMineBean.ObjectListBean.DetailsBean> {

    /** 入口名，按首页点击处理的 detailTypeDesc。 */
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        // Ten keys in all; a detailTypeDesc that is not here gets a null name and an empty label.
        NAMES.put("monitor_blood_pressure", "血压");
        NAMES.put("monitor_blood_sugar", "血糖");
        NAMES.put("monitor_bmi", "体脂");
        NAMES.put("monitor_ecg", "心电");
        NAMES.put("monitor_blood_fat", "血脂");
        NAMES.put("monitor_uric_acid", "尿酸");
        NAMES.put("monitor_drug_use", "吃药");
        NAMES.put("monitor_movement", "运动");
        NAMES.put("monitor_diet", "营养食疗");
        NAMES.put("monitor_discomfort", "不适症状");
    }

    public HomeLayoutAdapter(Context context, List<ModuleMineBean.ObjectListBean.DetailsBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with false lets the grid's layout params apply without attaching
            // the view twice.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_layout, parent, false);
        }
        ModuleMineBean.ObjectListBean.DetailsBean item = getItem(position);
        ImageLoader.displayImage(item.getDetailPic(), (ImageView) convertView.findViewById(R.id.iv_pic), R.drawable.default_liebiao_fuwu);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(NAMES.get(item.getDetailTypeDesc()));
        return convertView;
    }
}
