/*
 * Shows grouped blood-fat logs, one row per group, with a day heading built from the group's
 * getGroupBy() timestamp and a NoScrollListView of that group's BloodFatBean readings rendered by
 * BfLogDataAdapter. getView reuses rows through a ViewHolder stored as the view tag, then
 * initValue rebuilds the heading, child adapter and click listener for that position. Taps on a
 * child reading are passed to the OnBfClickListener, if one is set.
 */
package com.hk1949.gdp.device.bloodfat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.device.bloodfat.data.model.BfLogBean;
import com.hk1949.gdp.device.bloodfat.data.model.BloodFatBean;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.widget.NoScrollListView;

import java.util.List;

public class BfLogAdapter extends BaseListAdapter<BfLogBean.BfListBean> {
    /**
     * Read when a tap happens, so it may be set after rows are bound; while it is null, taps do
     * nothing.
     */
    private OnBfClickListener onBfClickListener;

    public void setOnBfClickListener(OnBfClickListener onBfClickListener) {
        this.onBfClickListener = onBfClickListener;
    }

    public BfLogAdapter(Context context, List<BfLogBean.BfListBean> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ua_log, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, final int position) {
        final BfLogBean.BfListBean bfListBean = mDatas.get(position);
        long time = bfListBean.getGroupBy();
        long nowTime = System.currentTimeMillis();
        String time_1 = DateUtil.getFormatDate(time, "MM月dd日");
        String time_1_year = DateUtil.getFormatDate(time, "yyyy年MM月dd日");
        String time_2 = DateUtil.getFormatDate(nowTime, "yyyy年MM月dd日");
        // Yesterday is exactly 86,400,000 ms (24*60*60*1000, which fits in an int) before now,
        // formatted with the same year-inclusive pattern as the other dates.
        String time_3 = DateUtil.getFormatDate(nowTime - 24 * 60 * 60 * 1000, "yyyy年MM月dd日");

        // Comparing year-inclusive strings stops the same month and day from an earlier year being
        // labelled today; such a group falls through to the weekday branch.
        if (time_1_year.equals(time_2)) {
            holder.tvLogTime.setText("今天 " + time_1);
        } else if (time_1_year.equals(time_3)) {
            holder.tvLogTime.setText("昨天 " + time_1);
        } else {
            holder.tvLogTime.setText(time_1 + " " + DateUtil.getWeekDay3(time));
        }

        // A new child adapter and listener are attached on every bind, so a recycled row never
        // keeps the previous group's readings or click targets.
        BfLogDataAdapter adapter = new BfLogDataAdapter(mContext, bfListBean.getList());
        holder.lvLogChild.setAdapter(adapter);
        holder.lvLogChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BloodFatBean bloodFatBean = null;
                // This position shadows the outer one and indexes the child list of the group
                // captured when this row was bound.
                bloodFatBean = bfListBean.getList().get(position);
                if (null != onBfClickListener) {
                    onBfClickListener.bfClick(bloodFatBean);
                }
            }
        });
    }

    private class ViewHolder {
        //        信封时间
        public TextView tvLogTime;
        //        信封数据列表
        public NoScrollListView lvLogChild;

        public ViewHolder(View itemView) {
            tvLogTime = (TextView) itemView.findViewById(R.id.tv_log_time);
            lvLogChild = (NoScrollListView) itemView.findViewById(R.id.lv_log_child);
        }
    }

    public interface OnBfClickListener {
        void bfClick(BloodFatBean bloodFatBean);
    }
}
