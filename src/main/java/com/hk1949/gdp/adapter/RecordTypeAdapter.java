/*
 * Supplies a list view with one row per ReportType, showing its typeName in the body_item layout.
 * A tap on a row redraws the list and hands the position and the tapped item to the CallBack
 * registered through setCallBack. Nothing is reported when no callback is set. The adapter keeps
 * no selection of its own, so any chosen type must be tracked by the caller.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.ReportType;

import java.util.ArrayList;
import java.util.List;

public class RecordTypeAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor argument, so the caller's own list is
     * shown, and later changes to it appear after notifyDataSetChanged.
     */
    private List<ReportType> typeLists=new ArrayList<>();
    LayoutInflater mLayoutInflater;
    private CallBack callBack;
    public RecordTypeAdapter(List<ReportType> typeLists, Activity activity) {
        this.typeLists = typeLists;
        mLayoutInflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return typeLists.size();
    }

    @Override
    public ReportType getItem(int position) {
        return typeLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.body_item, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.layRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
                // getItem is read at click time, so the item reported is whatever occupies that
                // position when the tap happens.
                if (callBack!=null) callBack.select(position,getItem(position));
            }
        });
        holder.tvName.setText(getItem(position).typeName);
        return convertView;
    }

    public void setCallBack(CallBack callBack){
        this.callBack=callBack;
    }
    public interface CallBack{
        void select(int pos,ReportType reportType);
    }
    private class ViewHolder {
        public View layRoot;
        public TextView tvName;

        public void initViews(View convertView) {
            layRoot=convertView.findViewById(R.id.lay_itemroot);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
        }
    }
}
