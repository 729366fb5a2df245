/*
 * Fills the rows for one group's BloodFatBean readings with a source icon, the measure time as
 * HH:mm, and four values: total cholesterol, triglyceride, HDL and LDL, each taken from its UI
 * getter. getView reuses rows through a ViewHolder kept as the view tag, then calls initValue to
 * fill it. Each value is drawn black when its sign field is 0 and red otherwise.
 */
package com.hk1949.gdp.device.bloodfat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.device.bloodfat.data.model.BloodFatBean;
import com.hk1949.gdp.utils.DateUtil;

import java.util.List;

public class BfLogDataAdapter extends BaseListAdapter<BloodFatBean> {

    public BfLogDataAdapter(Context context, List<BloodFatBean> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder is stored as the tag that later calls read back.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bf_log_data, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        BloodFatBean bloodFatBean = mDatas.get(position);
        // A getDataSource() of 0 selects icon_ua_type_shoudong; any other value selects
        // icon_ua_type_shebei.
        if (bloodFatBean.getDataSource() == 0) {
            holder.ivDateType.setImageResource(R.drawable.icon_ua_type_shoudong);
        } else {
            holder.ivDateType.setImageResource(R.drawable.icon_ua_type_shebei);
        }
        // Only hour and minute are shown; the day appears in the heading of the enclosing
        // BfLogAdapter row.
        holder.tvUaTime.setText(DateUtil.getFormatDate(bloodFatBean.getMeasureDatetime(), "HH:mm"));
        holder.tvBfA1.setText(bloodFatBean.getCholesterolTotalUI());
        holder.tvBfB1.setText(bloodFatBean.getTriglycerideUI());
        holder.tvBfA2.setText(bloodFatBean.getHdlUI());
        holder.tvBfB2.setText(bloodFatBean.getLdlUI());
        // Both branches set a colour because a recycled row keeps its last colour; setting only
        // red would leave a later normal value drawn red.
        if (bloodFatBean.getCholesterolTotalSign() == 0) {
            holder.tvBfA1.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            holder.tvBfA1.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        if (bloodFatBean.getTriglycerideSign() == 0) {
            holder.tvBfB1.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            holder.tvBfB1.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        if (bloodFatBean.getHdlSign() == 0) {
            holder.tvBfA2.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            holder.tvBfA2.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        if (bloodFatBean.getLdlSign() == 0) {
            holder.tvBfB2.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            holder.tvBfB2.setTextColor(mContext.getResources().getColor(R.color.red));
        }
    }

    /**
     * Caches the six child views of item_bf_log_data, so findViewById runs only when a row is
     * first inflated.
     */
    private class ViewHolder {

        public ImageView ivDateType;
        public TextView tvUaTime;
        /**
         * tvBfA1, tvBfB1, tvBfA2 and tvBfB2 hold total cholesterol, triglyceride, HDL and LDL
         * respectively, as assigned in initValue.
         */
        public TextView tvBfA1;
        public TextView tvBfB1;
        public TextView tvBfA2;
        public TextView tvBfB2;

        public ViewHolder(View itemView) {
            ivDateType = (ImageView) itemView.findViewById(R.id.iv_date_type);
            tvUaTime = (TextView) itemView.findViewById(R.id.tv_ua_time);
            tvBfA1 = (TextView) itemView.findViewById(R.id.tv_bf_a1);
            tvBfA2 = (TextView) itemView.findViewById(R.id.tv_bf_a2);
            tvBfB1 = (TextView) itemView.findViewById(R.id.tv_bf_b1);
            tvBfB2 = (TextView) itemView.findViewById(R.id.tv_bf_b2);
        }
    }
}
