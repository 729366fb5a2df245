/*
 * Binds each message notice in the shared list to a reused row view. getView inflates the row
 * layout only when the list passes in no recycled view, and keeps the row's widgets in a
 * ViewHolder stored as the view's tag. initValue then fills the title, the formatted send time and
 * the unread marker for the given position.
 */
package com.hk1949.gdp.home.message.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.home.message.data.model.MessageNotice;
import com.hk1949.gdp.utils.DateUtil;

import java.util.List;

public class MessageNoticeAdapter extends BaseListAdapter<MessageNotice> {

    public MessageNoticeAdapter(Context context, List<MessageNotice> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its ViewHolder tag, so findViewById runs once per
        // inflated row and not on every scroll.
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the row layout's own layout params
            // and leaves attaching the view to the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_message_notice_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }

    private void initValue(final ViewHolder holder, int position) {
        holder.tvMessageTitle.setText(mDatas.get(position).getTitle());
        // The send time is printed with minute precision as year-month-day hours:minutes; seconds
        // are dropped.
        holder.tvMessageDate.setText(DateUtil.getFormatDate(mDatas.get(position).getSendTime(), "yyyy-MM-dd HH:mm"));
        // Only a readStatus of exactly "1" hides the unread marker, and any other value shows it.
        // Both branches set visibility explicitly because a recycled row may still hold the
        // previous row's state.
        if (mDatas.get(position).getReadStatus().equals("1")) {//已读
            holder.ivRemark.setVisibility(View.GONE);
        } else {//未读
            holder.ivRemark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the three row widgets, each found once when its row is inflated.
     */
    private class ViewHolder {
        private TextView tvMessageTitle;
        private TextView tvMessageDate;
        private ImageView ivRemark;

        public ViewHolder(View convertView) {
            tvMessageTitle = (TextView) convertView.findViewById(R.id.tv_message_title);
            tvMessageDate = (TextView) convertView.findViewById(R.id.tv_message_date);
            ivRemark = (ImageView) convertView.findViewById(R.id.iv_remark);
        }
    }

}
