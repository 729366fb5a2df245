package com.hk1949.gdp.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list the caller owns: changes to that list show after
 * notifyDataSetChanged. Subclasses supply getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;

    public BaseListAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public Context getActivity() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
