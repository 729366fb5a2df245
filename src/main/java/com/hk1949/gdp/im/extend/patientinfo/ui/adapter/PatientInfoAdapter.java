/*
 * Renders each PatientInfoBean as a row with its title and a nested non-scrolling list of its
 * content items. Row views are reused through a ViewHolder stored in the view's tag.
 */
package com.hk1949.gdp.im.extend.patientinfo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.im.extend.patientinfo.data.model.PatientInfoBean;
import com.hk1949.gdp.widget.NoScrollListView;

import java.util.List;

public class PatientInfoAdapter extends BaseListAdapter<PatientInfoBean> {

    public PatientInfoAdapter(Context context, List<PatientInfoBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // New rows are inflated without a parent and store their holder as the tag; recycled rows
        // read it back, so findViewById runs only once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_patient_info_list, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for both fresh and recycled rows, so a reused view never keeps the previous
        // position's data.
        initValue(holder, i);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        PatientInfoBean bean = mDatas.get(position);
        holder.tvInfoTitle.setText(bean.getTitle());

        List<PatientInfoBean.ContentBean> contentBeans = bean.getContent();

        if (contentBeans != null && contentBeans.size() > 0) {
            holder.tvNo.setVisibility(View.GONE);
            // A new content adapter is built on every bind; nothing is cached per row.
            PatientInfoContentAdapter contentAdapter = new PatientInfoContentAdapter(mContext, contentBeans);
            holder.lvInfoContent.setAdapter(contentAdapter);
        } else {
            holder.tvNo.setVisibility(View.VISIBLE);
            // Clearing the adapter matters for recycled rows, which would otherwise still list the
            // last bound position's items beside the empty-state text.
            holder.lvInfoContent.setAdapter(null);
        }

    }

    private class ViewHolder {

        private TextView tvInfoTitle;
        private TextView tvNo;
        private NoScrollListView lvInfoContent;

        private void initView(View convertView) {
            tvInfoTitle = (TextView) convertView.findViewById(R.id.tv_info_title);
            tvNo = (TextView) convertView.findViewById(R.id.tv_no);
            lvInfoContent = (NoScrollListView) convertView.findViewById(R.id.lv_info_content);
        }
    }

}
