/*
 * Lists order-cancellation reasons, each row showing the reason's label and a selected or
 * unselected icon according to the reason's checked flag. A tap on a row does not change any
 * selection here. It only reports the row's position through the OnSelectReason callback
 * registered with setCallBack, so the icon changes only after the caller updates the checked flags
 * and the list is redrawn.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.OrderCancelReason;

import java.util.ArrayList;
import java.util.List;

public class CancelOrderAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this with the caller's own list and keeps that reference, so
     * reasons the caller changes in that list show up on the next redraw.
     */
    private List<OrderCancelReason> reasons = new ArrayList<OrderCancelReason>();
    private LayoutInflater mInflater;

    public CancelOrderAdapter(Context mContext, List<OrderCancelReason> reasons) {
        this.mContext = mContext;
        this.reasons = reasons;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public OrderCancelReason getItem(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_cancel_order_reason, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderCancelReason reason = getItem(position);
        holder.tvReason.setText(reason.getLabel());
        // Both branches set the icon, because a recycled row may still show the previous reason's
        // state.
        if (reason.isChecked()) {
            holder.ivReason.setImageResource(R.drawable.order_select);
        } else {
            holder.ivReason.setImageResource(R.drawable.order_unselect);
        }
        // A fresh listener is attached on every bind so that the captured position matches the
        // reason now shown. If no callback has been set, taps are ignored.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectReason != null) {
                    onSelectReason.select(position);
                }
            }
        });
        return convertView;
    }

    private OnSelectReason onSelectReason;

    public void setCallBack(OnSelectReason onSelectReason) {
        this.onSelectReason = onSelectReason;
    }

    public interface OnSelectReason {
        public void select(int position);
    }

    public class ViewHolder {
        public TextView tvReason;
        public ImageView ivReason;

        private void initViews(View view) {
            tvReason = (TextView) view
                    .findViewById(R.id.tv_reason);
            ivReason = (ImageView) view
                    .findViewById(R.id.iv_reason);
        }

    }

}
