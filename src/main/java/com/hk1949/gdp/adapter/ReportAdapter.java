/*
 * Feeds an expandable list with report results grouped by file class. Each FileInfo is one group,
 * titled by the fileClassName of its FileClassInfo. The entries from its getItemLists are the
 * child rows, and each shows an item's name, result, unit and reference range. Ids are plain
 * positions and are declared unstable, and no child can be selected, so rows only display data.
 */
package com.hk1949.gdp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.FileClassInfo;
import com.hk1949.gdp.physicalexam.data.model.FileInfo;
import com.hk1949.gdp.physicalexam.data.model.FileItemInfoList;
import com.hk1949.gdp.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<FileInfo> fileLists=new ArrayList<>();
    private Context context;

    public ReportAdapter(Context context,List<FileInfo> fileLists) {
        this.inflater = LayoutInflater.from(context);
        this.context=context;
        this.fileLists = fileLists;
    }

    @Override
    public int getGroupCount() {
        return fileLists.size();
    }

    /**
     * Groups and their children come from the same FileInfo, so getItemLists must return a list
     * for every group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return fileLists.get(groupPosition).getItemLists().size();
    }

    @Override
    public FileClassInfo getGroup(int groupPosition) {
        return fileLists.get(groupPosition).getFileClassInfo();
    }

    @Override
    public FileItemInfoList getChild(int groupPosition, int childPosition) {
        return fileLists.get(groupPosition).getItemLists().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows reuse the view but look up the title TextView on each bind instead of caching
        // it in a holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inflate_exam_project, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(fileLists.get(groupPosition).getFileClassInfo().fileClassName);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inflate_exam_result_item, parent, false);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FileItemInfoList itemInfo = getChild(groupPosition, childPosition);
        holder.tvName.setText(itemInfo.itemName);
        // Logs this group's child count at error level on every child bind.
        Logger.e(" if getChildView ", "getChildView size " + fileLists.get(groupPosition).getItemLists().size());
        // Stripes restart in each group because parity comes from childPosition: children 0, 2 and
        // 4 are white and 1, 3 and 5 are light gray. Both branches set a color, so a recycled row
        // never keeps a stale stripe.
        if (childPosition%2==0){
            holder.layoutItem.setBackgroundColor(Color.rgb(255,255,255));
        }else {
            holder.layoutItem.setBackgroundColor(Color.rgb(239, 240, 240));
        }
        // A true reusltType marks a quantitative result. The number becomes text by concatenation,
        // so 5.6 shows as "5.6", and the range gets a fixed label prefix.
        if (itemInfo.reusltType) {
            holder.tvValue.setText("" + itemInfo.quantityResult);
            holder.tvUnite.setText(itemInfo.itemUnit);
            holder.tvRange.setText("参考范围:" + itemInfo.referenceScope);
        } else {
            holder.tvValue.setText(itemInfo.qualitativeResult);
            holder.tvUnite.setText("");
            holder.tvRange.setText("");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public class ViewHolder{
        private View layoutItem;
        private TextView tvName;
        private TextView tvValue;
        private TextView tvUnite;
        private TextView tvRange;

        private void initView(View convertView) {
            layoutItem = convertView.findViewById(R.id.layout_item);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvValue = (TextView) convertView.findViewById(R.id.tv_value);
            tvUnite = (TextView) convertView.findViewById(R.id.tv_unite);
            tvRange = (TextView) convertView.findViewById(R.id.tv_range);
        }
    }
}
