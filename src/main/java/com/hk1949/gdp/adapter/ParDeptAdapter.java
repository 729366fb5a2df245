/*
 * Shows the top-level departments as a single-choice list. The constructor sets the highlighted
 * row, choice, from the parDept passed in. Each click moves choice, stores that row's Department
 * in parDept, repaints the list and reports the row and its department to the CallBack if one is
 * set.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Department;

import java.util.ArrayList;

/**
 * 左侧一级科室列表：选中的一行为白底，点击时通过 CallBack 报告所选科室。
 */
public class ParDeptAdapter extends BaseAdapter {

    private ArrayList<Department> mDatas;
    LayoutInflater mLayoutInflater;
    Department parDept;
    /**
     * Index of the highlighted row. getView reads it; only the constructor and a click change it.
     */
    int choice=0;
    private CallBack callBack;
    public ParDeptAdapter(Department parDept,ArrayList<Department> mDatas, Activity activity) {
        this.mDatas = mDatas;
        this.parDept=parDept;
        mLayoutInflater = activity.getLayoutInflater();
        // Preselects the first row whose deptCode equals parDept's. If none matches, choice
        // stays 0 and the first row is highlighted. parDept and every row's deptCode must be
        // non-null.
        for (int i=0;i<this.mDatas.size();i++){
            if (this.mDatas.get(i).deptCode.equals(parDept.deptCode)){
                choice=i;
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Department getItem(int position) {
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
            convertView = mLayoutInflater.inflate(R.layout.par_item, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Both colours are set on every bind because a recycled row may still carry the other one.
        // For example, with choice 0, a view reused from row 0 for row 7 is reset to the light
        // tint.
        if (position==choice){
            holder.layRoot.setBackgroundColor(Color.WHITE);
        }else {
            holder.layRoot.setBackgroundColor(Color.parseColor("#F4FEFF"));
        }

        // A fresh listener on each bind, so a recycled row reports its current position, not the
        // one it was first built for.
        holder.layRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice=position;
                parDept=getItem(choice);
                // The list is repainted before the callback, which gets the same position and the
                // department now held in parDept.
                notifyDataSetChanged();
                if (callBack!=null) callBack.select(position,parDept);
            }
        });
        holder.tvName.setText(getItem(position).deptName);
        return convertView;
    }

    /**
     * Without a callback, clicks only move the highlight.
     */
    public void setCallBack(CallBack callBack){
        this.callBack=callBack;
    }
    public interface CallBack{
        void select(int pos,Department parBean);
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
