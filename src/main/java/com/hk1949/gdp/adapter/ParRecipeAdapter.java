/*
 * Supplies a list view with rows showing each CategoryBean's healthTypeName, inflated from the
 * recipe_child_type layout. A tap on a row stores the tapped item as parCate, asks the list to
 * redraw and passes the position and item to the CallBack set through setCallBack, if any. Rows
 * are drawn without any mark of which item is current.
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

public class ParRecipeAdapter extends BaseAdapter {

    private ArrayList<CategoryBean> cateLists;
    LayoutInflater mLayoutInflater;
    /**
     * Current category; it starts as the constructor argument and is replaced by the item of each
     * tapped row.
     */
    CategoryBean parCate;
    private CallBack callBack;
    public ParRecipeAdapter(CategoryBean parCate,ArrayList<CategoryBean> cateLists, Activity activity) {
        this.cateLists = cateLists;
        this.parCate=parCate;
        mLayoutInflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return cateLists.size();
    }

    @Override
    public CategoryBean getItem(int position) {
        return cateLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the layout parameters on the layout's root are
            // not applied from the list.
            convertView = mLayoutInflater.inflate(R.layout.recipe_child_type, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind, so the captured position always matches the
        // row's current data, even on a recycled view.
        holder.layRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parCate=getItem(position);
                notifyDataSetChanged();
                if (callBack!=null) callBack.select(position,parCate);
            }
        });
        holder.tvName.setText(getItem(position).healthTypeName);
        return convertView;
    }

    public void setCallBack(CallBack callBack){
        this.callBack=callBack;
    }
    public interface CallBack{
        void select(int pos,CategoryBean category);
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
