/*
 * Lists Person names and, on a tap, passes the row's position and Person to the registered
 * CallBack.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;

import java.util.List;

public class HealthExamAdapter extends BaseAdapter {

    private List<Person> personLists;

    private CallBack callBack;

    LayoutInflater mLayoutInflater;

    /**
     * The list is stored by reference, and getCount reads it on each call, so changes to it appear
     * after notifyDataSetChanged.
     */
    public HealthExamAdapter(List<Person> personItems, Activity mActivity) {
        this.personLists = personItems;
        mLayoutInflater=mActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return personLists.size();
    }

    @Override
    public Person getItem(int position) {
        return personLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A view is inflated only when none can be recycled; the holder kept in its tag is reused
        // otherwise.
        if (convertView == null) {
            convertView=mLayoutInflater.inflate(R.layout.body_item,null);
            mViewHolder=new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder= (ViewHolder) convertView.getTag();
        }

        // The listener is set on every bind so it captures this row's position. The list is asked
        // to redraw before the callback runs.
        mViewHolder.layRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
                if (callBack!=null){
                    callBack.select(position,getItem(position));
                }
            }
        });
        mViewHolder.tvName.setText(getItem(position).getPersonName());
        return convertView;
    }

    private class ViewHolder {
        public View layRoot;
        public TextView tvName;
        public void initViews(View convertView) {
            layRoot= convertView.findViewById(R.id.lay_itemroot);
            tvName= (TextView) convertView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Registered through setCallBack. With no callback set, taps only trigger the redraw.
     */
    public interface CallBack{
        public void select(int position, Person personItem);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

}
