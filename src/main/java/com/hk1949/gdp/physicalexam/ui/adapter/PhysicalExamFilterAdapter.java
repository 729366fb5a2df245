/*
 * Lists filter groups, one row per FilterType, each row holding a GridView of that group's options
 * driven by a nested PhysicalExamFilterItemAdapter. The row title comes from the group's first
 * option. A pick in any inner grid is passed up through this adapter's CallBack with the group's
 * position in place of the option's. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.FilterType;
import com.hk1949.gdp.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExamFilterAdapter extends BaseAdapter{

    private List<FilterType> filterTypes = new ArrayList<>();
    LayoutInflater mLayoutInflater;
    Context context;
    private CallBack callBack;
    public PhysicalExamFilterAdapter(List<FilterType> filterTypes, Context context) {
        super();
        this.filterTypes = filterTypes;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filterTypes.size();
    }

    @Override
    public FilterType getItem(int position) {
        return filterTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.choose_phy_exam_filter_item, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FilterType item = getItem(position);
        // The title is taken from the group's first option, so the child list must not be
        // empty or get() throws.
        String description = item.getChildList().get(0).getDescription();
        // Drops the first five characters of the description and appends a colon, so a description
        // shorter than five characters throws StringIndexOutOfBoundsException.
        holder.tvName.setText(description.substring(5,description.length()) + ":");

        // A fresh inner adapter is built on every bind, so its selection starts again at the first
        // option whenever this row is rebound.
        PhysicalExamFilterItemAdapter adapter = new PhysicalExamFilterItemAdapter(item.getChildList(), context);
        adapter.setCallBack(new PhysicalExamFilterItemAdapter.CallBack() {
            @Override
            public void select(int pos, FilterType.Child child) {
                Logger.e("select"," pos " + pos + " type " + child.getType() + " value " + child.getValue());
                if(callBack != null) {
                    // position here is the outer group index captured from getView; the inner
                    // option index pos is only logged.
                    callBack.select(position, child);
                }
            }
        });
        holder.gridView.setAdapter(adapter);
        return convertView;
    }

    private class ViewHolder {
        GridView gridView;
        TextView tvName;

        public void initViews(View root) {
            gridView = (GridView)root.findViewById(R.id.gridView);
            tvName = (TextView)root.findViewById(R.id.tvName);
        }
    }

    /**
     * Can be set after construction; until then picks are logged but go nowhere.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void select(int pos, FilterType.Child child);
    }
}
