/*
 * Lists the BodyBean sub-parts of one parent body part, keeping only entries whose partCode starts
 * with the parent's partCode. The constructor copies the passed list and filters the copy, so the
 * caller's list is left as it was. Rows show partName, and a tap anywhere on a row passes the
 * position and that row's BodyBean to the optional CallBack.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.BodyBean;

import java.util.ArrayList;

public class SubBodyAdapter extends BaseAdapter {

    private ArrayList<BodyBean> mDatas=new ArrayList<>();
    LayoutInflater mLayoutInflater;
    BodyBean parBody;
    private CallBack callBack;
    public SubBodyAdapter(BodyBean parBody,ArrayList<BodyBean> mDatas, Activity activity) {
        this.mDatas.addAll(mDatas);
        mLayoutInflater = activity.getLayoutInflater();
        this.parBody=parBody;
        // Entries to remove are collected first and removed after the loop, because removing from
        // the list during the for-each loop would throw ConcurrentModificationException.
        ArrayList<BodyBean> deleteLists=new ArrayList<>();
        for (BodyBean bodyBean:this.mDatas){
            // Prefix test: with parent code "01", entries "01" and "0103" stay while "0201" goes.
            // The parent itself stays if present, and each partCode must be non-null.
            if (!bodyBean.partCode.startsWith(parBody.partCode)){
                deleteLists.add(bodyBean);
            }
        }
        this.mDatas.removeAll(deleteLists);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public BodyBean getItem(int position) {
        return mDatas.get(position);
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
        final BodyBean bodyBean=getItem(position);
        // The listener goes on the whole row view, not on layRoot.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack!=null) callBack.select(position,bodyBean);
            }
        });
        holder.tvName.setText(getItem(position).partName);
        return convertView;
    }

    public void setCallBack(CallBack callBack){
        this.callBack=callBack;
    }
    public interface CallBack{
        void select(int pos,BodyBean body);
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
