/*
 * Lists uric acid log groups, each row showing a day label and a nested non-scrolling list of that
 * group's readings. Every bind builds a new UaLogDataAdapter over the group's list and sends item
 * clicks to one OnUaClickListener. A tap on any reading in any group therefore reaches the same
 * listener with that reading's bean. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.hk1949.gdp.device.uricacid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.device.uricacid.data.model.UaLogBean;
import com.hk1949.gdp.device.uricacid.data.model.UricAcidBean;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.widget.NoScrollListView;

import java.util.List;

public class UaLogAdapter extends BaseListAdapter<UaLogBean.UaListBean> {
    private OnUaClickListener onUaClickListener;
    public void setOnUaClickListener(OnUaClickListener onUaClickListener) {
        this.onUaClickListener = onUaClickListener;
    }
    public UaLogAdapter(Context context, List<UaLogBean.UaListBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        UaLogAdapter.ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_ua_log, viewGroup, false);
            holder = new UaLogAdapter.ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (UaLogAdapter.ViewHolder) view.getTag();
        }
        initValue(holder, i);

        return view;

    }

    private void initValue(final ViewHolder holder, final int position) {
        final UaLogBean.UaListBean uaListBean = mDatas.get(position);
        // groupBy is used as the group day's millisecond timestamp. It feeds both the displayed
        // month-day label and the yyyyMMdd key matched against today and yesterday.
        long groupByTime = uaListBean.getGroupBy();
        long now = System.currentTimeMillis();
        String groupByTimeStr = DateUtil.getFormatDate(groupByTime, "MM月dd日");
        String groupByDayStr = DateUtil.getFormatDate(groupByTime, "yyyyMMdd");
        String nowTimeStr = DateUtil.getFormatDate(now, "yyyyMMdd");
        // Yesterday is taken as exactly 24 hours before now. 3600 * 1000 * 24 is 86,400,000 ms,
        // which still fits in an int.
        String yesterdayTimeStr = DateUtil.getFormatDate(now - 3600 * 1000 * 24, "yyyyMMdd");
        // Formatted "yyyyMMdd" strings are compared instead of timestamps, so any time on the same
        // calendar day matches. Other days show the weekday instead of a prefix.
        if (groupByDayStr.equals(nowTimeStr)) {
            holder.tvLogTime.setText("今天" + " " + groupByTimeStr);
        } else if (groupByDayStr.equals(yesterdayTimeStr)) {
            holder.tvLogTime.setText("昨天" + " " + groupByTimeStr);
        } else {
            holder.tvLogTime.setText("" + groupByTimeStr + " " + DateUtil.getWeekDay3(groupByTime));
        }
        // A new child adapter is set on every bind, so a recycled row shows the current group's
        // readings rather than those of the group it last displayed.
        UaLogDataAdapter logDataAdapter = new UaLogDataAdapter(mContext,uaListBean.getList());
        holder.lvLogChild.setAdapter(logDataAdapter);
        holder.lvLogChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is the inner list's own index and shadows the outer row position,
                // so it picks the tapped reading inside this group's list.
                UricAcidBean uricAcidBean = uaListBean.getList().get(position);
                if (onUaClickListener !=null){
                    onUaClickListener.uaClick(uricAcidBean );
                }
            }
        });



    }

    private class ViewHolder {
        public TextView tvLogTime;
        public NoScrollListView lvLogChild;

        public ViewHolder(View view) {
            tvLogTime = (TextView) view.findViewById(R.id.tv_log_time);
            lvLogChild = (NoScrollListView) view.findViewById(R.id.lv_log_child);
        }
    }
    public interface OnUaClickListener {
        public void uaClick(UricAcidBean uricAcidBean);
    }
}
