package com.hk1949.gdp.im.extend.patientinfo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.im.extend.patientinfo.data.model.PatientInfoBean;

import java.util.List;

/**
 * The items of one patient-info section, one "label：value" line each.
 */
public class PatientInfoContentAdapter extends BaseListAdapter<PatientInfoBean.ContentBean> {

    public PatientInfoContentAdapter(Context context, List<PatientInfoBean.ContentBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
        }
        PatientInfoBean.ContentBean bean = mDatas.get(position);
        String value = bean.getValue() == null ? "" : bean.getValue();
        textView.setText(bean.getKey() + "：" + value);
        return textView;
    }
}
