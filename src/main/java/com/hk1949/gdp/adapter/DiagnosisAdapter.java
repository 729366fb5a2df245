/*
 * Lists BodyItem rows (icon and name) with exactly one highlighted row, tracked by the index
 * choice. The constructor sets the first highlight by matching the passed item's code. Tapping a
 * row moves the highlight, redraws the list, and reports the new position and item to the
 * registered CallBack.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.BodyItem;

import java.util.ArrayList;

public class DiagnosisAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BodyItem> bodyLists;
    /**
     * Index of the highlighted row. It stays 0 when no item's code matches the one passed to the
     * constructor.
     */
    private int choice = 0;
    private CallBack callBack;
    private BodyItem body;

    public DiagnosisAdapter(Activity activity, ArrayList<BodyItem> sysptom, BodyItem bodyItem) {
        inflater = LayoutInflater.from(activity);
        this.body = bodyItem;
        this.bodyLists = sysptom;
        // Stops at the first match, so with duplicate codes the earliest row is highlighted. Every
        // list item's code must be non-null, or equals cannot be called on it.
        for (int i = 0; i < sysptom.size(); i++) {
            if (sysptom.get(i).code.equals(bodyItem.code)){
                this.choice = i;
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return bodyLists.size();
    }

    @Override
    public BodyItem getItem(int position) {
        return bodyLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new view is inflated only when none is offered, and the holder
        // stored in its tag saves repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.diagnosis_listview, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind sets the background and both head/foot visibilities, so a recycled view never
        // keeps the previous row's highlight.
        if (position == choice) {
            holder.layoutBody.setBackgroundColor(Color.parseColor("#F7F7F7"));
            holder.head.setVisibility(View.VISIBLE);
            holder.foot.setVisibility(View.VISIBLE);
        } else {
            holder.layoutBody.setBackgroundColor(Color.parseColor("#ECECEC"));
            holder.head.setVisibility(View.GONE);
            holder.foot.setVisibility(View.GONE);
        }
        holder.ivIcon.setImageResource(getItem(position).drawableResId);
        holder.tvTitle.setText(getItem(position).name);
        // The listener is set again on each bind so that it captures this row's position, not that
        // of whichever row the view showed before.
        holder.layoutBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = position;
                body = getItem(position);
                // Redraws all rows so the old highlighted row loses its styling and the tapped row
                // gains it.
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.select(position, body);
                }
            }
        });
        return convertView;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        public void select(int position, BodyItem body);
    }

    private class ViewHolder {
        private ImageView ivIcon;
        private View head, foot;
        private TextView tvTitle;
        private View layoutBody;

        private void initView(View convertView) {
            ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            head = convertView.findViewById(R.id.view_head);
            foot = convertView.findViewById(R.id.view_foot);
            layoutBody = convertView.findViewById(R.id.layout_body);
        }
    }

}
