/*
 * Binds a list of plain strings to rows that show the text and a delete icon, reusing each row's
 * view holder through the view tag. Tapping the icon only reports the row position to an optional
 * OnDeleteItemListener. The adapter never removes the item itself, so the listener must change the
 * list and refresh the adapter.
 */
package com.hk1949.gdp.device.uricacid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;

import java.util.List;

public class UAUntowardEffectAdapter extends BaseListAdapter<String> {
    /**
     * 不良反应监听器
     **/
    private OnDeleteItemListener itemListener;
    /**
     * 如若页面的不良反应控件需要删除功能,需调用
     *
     * @param itemListener
     */
    public void setDeleteItemListener(OnDeleteItemListener itemListener) {
        // The listener is read when the icon is tapped, not when the row is bound, so it can be
        // set or replaced after rows are already shown.
        this.itemListener = itemListener;
    }

    public UAUntowardEffectAdapter(Context mContext, List<String> mDatas) {
        super(mContext, mDatas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ua_untowardeffect, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);


        return convertView;
    }

    private void initValue(ViewHolder holder, final int position) {
        final String ue = mDatas.get(position);
        holder.tvUeName.setText(ue);

        // Each bind creates a fresh click listener holding this position, so a recycled row
        // reports its current position rather than the one it was first built for.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.delete(position);
                }
            }
        });
    }

    private class ViewHolder {
        private TextView tvUeName;
        private ImageView ivDelete;

        private void initView(View view) {
            tvUeName = (TextView) view.findViewById(R.id.tv_ue_name);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        }
    }

    /**
     * 如果需要删除,需调用
     *
     * @see #setDeleteItemListener(OnDeleteItemListener)
     */
    public interface OnDeleteItemListener {
        public void delete(int position);
    }
}
