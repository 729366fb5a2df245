/*
 * Shows child health categories by healthTypeName and reports the tapped child through an optional
 * callback. It keeps a reference to the caller's list rather than a copy, so the caller's later
 * changes to that list appear after notifyDataSetChanged. A tap stores the tapped child in
 * subCate, refreshes the list, then passes subCate to the callback. getView never reads subCate
 * when drawing rows, so the stored child only decides what the callback receives.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.CategoryBean;

import java.util.ArrayList;

public class SubRecipeAdapter extends BaseAdapter {

    public interface CallBack {
        public void select(int postion, CategoryBean.ChildBean item);
    }

    private LayoutInflater mLayoutInflater;
    /**
     * The constructor replaces this empty list with the caller's list. That list must be non-null
     * because getCount calls size on it.
     */
    private ArrayList<CategoryBean.ChildBean> dataLists = new ArrayList<>();
    /**
     * The last tapped child. It starts as the item given to the constructor.
     */
    private CategoryBean.ChildBean subCate;
    private CallBack callBack;

    public SubRecipeAdapter(CategoryBean.ChildBean item, ArrayList<CategoryBean.ChildBean> dataLists, Activity activity) {
        this.dataLists = dataLists;
        this.mLayoutInflater = activity.getLayoutInflater();
        this.subCate = item;
    }

    @Override
    public int getCount() {
        return dataLists.size();
    }

    @Override
    public CategoryBean.ChildBean getItem(int position) {
        return dataLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.recipe_child_type, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is bound again on each getView so a recycled row captures its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped child is stored before the refresh and the callback, so both see the
                // new value.
                subCate = getItem(position);
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.select(position, subCate);
                }
            }
        });
        holder.tvName.setText(getItem(position).healthTypeName);
        return convertView;
    }

    private class ViewHolder {
        public TextView tvName;

        public void initViews(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
