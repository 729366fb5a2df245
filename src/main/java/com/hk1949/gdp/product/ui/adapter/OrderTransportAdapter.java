/*
 * Adapts a list of logistics tracking entries into single text rows, each showing the entry's text
 * above its time. The first row is tinted blue and every other row grey, so the entry at index 0
 * stands out. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.hk1949.gdp.product.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.product.data.mode.OrderDetailTransport;

import java.util.List;

/**
 * Description: 物流详情的适配器
 */

public class OrderTransportAdapter extends BaseListAdapter<OrderDetailTransport.TransportInfo> {

    public OrderTransportAdapter(Context context, List<OrderDetailTransport.TransportInfo> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the layout parameters on the item XML's root are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_transport_item,null,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initValue(holder,position);

        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        // The colour is set in both branches because a recycled row may still carry the blue from
        // position 0.
        if (position == 0){
            holder.tvTransportContent.setTextColor(mContext.getResources().getColor(R.color.blue_1));
        }else{
            holder.tvTransportContent.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        }
        // Text and time are joined by a newline, so each entry takes two lines in the one
        // TextView.
        holder.tvTransportContent.setText(mDatas.get(position).getContext()+"\n"+mDatas.get(position).getFtime());
    }


    private class ViewHolder{
        private TextView tvTransportContent;

        public ViewHolder(View v) {
            tvTransportContent = (TextView) v.findViewById(R.id.tv_content);
        }
    }

}
