/*
 * Lists sort options, one single-line row each, highlighting in orange the rows whose SortType
 * equals the stored mSort and drawing the rest black. A tap stores that row's SortType as mSort,
 * rebinds all rows so the highlight moves, then passes the position and the new sort to CallBack.
 * The starting highlight comes from the sort passed to the constructor, which may match no row.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.SortType;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExamSortAdapter extends BaseAdapter{

    /**
     * Current sort; getView highlights each row for which SortType.equals returns true against it.
     */
    private SortType mSort;
    private List<SortType> mDatas = new ArrayList<>();
    LayoutInflater mLayoutInflater;
    private CallBack callBack;
    /**
     * Set to the tapped position, but the highlight is driven by mSort, not by this index.
     */
    int choice = 0;
    public PhysicalExamSortAdapter(SortType packageType, List<SortType> mDatas, Activity context) {
        super();
        this.mDatas = mDatas;
        this.mSort = packageType;
        // The inflater is taken from the Activity, which is why the constructor takes an Activity
        // rather than a plain Context.
        mLayoutInflater = context.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public SortType getItem(int position) {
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
            convertView = mLayoutInflater.inflate(R.layout.left_single_line, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TextView name = holder.tvName;
        holder.tvName.setText(getItem(position).getLabel());
        name.setTextColor(getItem(position).equals(mSort) ? Color.parseColor("#EC6941") : Color.BLACK);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                choice = position;
                mSort = getItem(choice);
                if (position == choice) {
                    // The colour is set on the tapped row's TextView here; getView also sets it
                    // on every bind from the stored sort.
                    name.setTextColor(Color.parseColor("#EC6941"));
                } else {
                    name.setTextColor(Color.BLACK);
                }
                // Rebinding is what clears the old highlight, because the tapped row's TextView is
                // the only one recoloured directly.
                notifyDataSetChanged();
                if(callBack != null) {
                    callBack.select(position, mSort);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public TextView tvName;

        public void initViews(View root) {
            tvName = (TextView)root.findViewById(R.id.tv_name);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void select(int pos, SortType sort);
    }
}
