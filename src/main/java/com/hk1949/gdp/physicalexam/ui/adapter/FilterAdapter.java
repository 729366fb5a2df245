/*
 * Shows each filter type as a titled grid of option chips and keeps one chosen option per type.
 * Each bind builds a new FilterItemAdapter over that type's child list. A grid click clears every
 * child of that type, checks the clicked one and calls notifyDataSetChanged, so all rows rebind
 * with the new check flags.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.physicalexam.data.model.FilterType;

import java.util.List;

public class FilterAdapter extends BaseListAdapter<FilterType> {

    public FilterAdapter(Context context, List<FilterType> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FilterAdapter.ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_phy_exam_filter_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FilterAdapter.ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        initEvent(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        FilterType filterType = mDatas.get(position);
        // The title is the first child's description with its first five characters dropped. The
        // child list must therefore be non-empty and that description at least five characters
        // long, or get or substring throws.
        String description = filterType.getChildList().get(0).getDescription();
        holder.tvName.setText(description.substring(5, description.length()));
        // A new inner adapter is created on each bind, so the grid always reflects the current
        // check flags of this position's children.
        FilterItemAdapter adapter = new FilterItemAdapter(mContext, filterType.getChildList());
        holder.gridView.setAdapter(adapter);
    }

    private void initEvent(final ViewHolder holder, final int position) {
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                // Clearing before checking leaves at most one checked child per type. For children
                // A, B and C with A checked, clicking C leaves only C checked.
                uncheckFilters(position);
                mDatas.get(position).getChildList().get(childPosition).setCheck(true);
                notifyDataSetChanged();
            }
        });
    }

    private void uncheckFilters(int position) {
        List<FilterType.Child> childList = mDatas.get(position).getChildList();
        for (int i = 0; i < childList.size(); i++) {
            childList.get(i).setCheck(false);
        }
    }

    private class ViewHolder {
        public TextView tvName;
        public GridView gridView;

        public ViewHolder(View parent) {
            gridView = (GridView) parent.findViewById(R.id.gridView);
            tvName = (TextView) parent.findViewById(R.id.tvName);
        }
    }
}
