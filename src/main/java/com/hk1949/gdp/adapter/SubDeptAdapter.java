/*
 * Lists the Department entries under one first-level department, keeping those whose deptCode
 * starts with the chosen department's deptCode. The constructor copies the passed list into its
 * own and filters that copy, so the caller's list is unchanged. Each row shows deptName, and a tap
 * on the row passes the position and that Department to the CallBack registered through
 * setCallBack.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Department;

import java.util.ArrayList;

public class SubDeptAdapter extends BaseAdapter {

    private ArrayList<Department> mDatas=new ArrayList<>();
    LayoutInflater mLayoutInflater;
    Department selected_first_bean;
    private CallBack callBack;
    public SubDeptAdapter(Department selected_first_bean,ArrayList<Department> mDatas, Activity activity) {
        this.mDatas.addAll(mDatas);
        mLayoutInflater = activity.getLayoutInflater();
        this.selected_first_bean=selected_first_bean;
        // Entries to drop are gathered first and removed after the loop, since removing inside the
        // for-each loop would throw ConcurrentModificationException.
        ArrayList<Department> deleteLists=new ArrayList<>();
        for (Department bodyBean:this.mDatas){
            // For a chosen deptCode "10", entries "10" and "1002" are kept while "2001" is
            // dropped. A plain prefix test also keeps codes such as "100" or "1099", and every
            // deptCode must be non-null.
            if (!bodyBean.deptCode.startsWith(selected_first_bean.deptCode)){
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
    public Department getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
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
        final Department bean=getItem(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack!=null) callBack.select(position,bean);
            }
        });
        holder.tvName.setText(getItem(position).deptName);
        return convertView;
    }

    public void setCallBack(CallBack callBack){
        this.callBack=callBack;
    }
    public interface CallBack{
        void select(int pos,Department department);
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
