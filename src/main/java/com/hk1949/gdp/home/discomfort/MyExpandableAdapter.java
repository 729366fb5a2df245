/*
 * Feeds the date groups and their discomfort entries to an ExpandableListView. Group rows show the
 * group's date, and child rows show a day label, the time and a comma-joined text of the
 * discomfort, remark and associated disease. Child order and the day-label flag come from
 * DiscomfortBean.getMonitorDiscomforts, which every child lookup calls. Child rows reuse recycled
 * views through a ViewHolder stored in the view's tag.
 */
package com.hk1949.gdp.home.discomfort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Replaced by the caller's list in the constructor; the adapter reads that list directly.
     */
    private List<DiscomfortBean> discomfortLists = new ArrayList<>();

    public MyExpandableAdapter(Context context, List<DiscomfortBean> discomfortLists) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.discomfortLists = discomfortLists;
    }

    @Override
    public int getGroupCount() {
        return discomfortLists.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each count also re-sorts the group's entries; the sort leaves the size unchanged.
        return discomfortLists.get(groupPosition).getMonitorDiscomforts().size();
    }

    @Override
    public DiscomfortBean getGroup(int groupPosition) {
        return discomfortLists.get(groupPosition);
    }

    @Override
    public DiscomfortBean.MonitorDiscomfortsBean getChild(int groupPosition, int childPosition) {
        return discomfortLists.get(groupPosition).getMonitorDiscomforts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so an id does not follow a
        // record when the data changes.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        // Group rows hold a single TextView, so it is looked up on each bind without a holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_discomfort_title, parent, false);
        }

        TextView tvDiscomfortTime = convertView.findViewById(R.id.tv_discomfort_time);
        tvDiscomfortTime.setText(discomfortLists.get(groupPosition).getDate());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row gets a holder cached in its tag; a recycled row reuses that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_discomfort_content, parent, false);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DiscomfortBean.MonitorDiscomfortsBean discomfort = getChild(groupPosition, childPosition);
        // Reset to visible first because a recycled row may have been left invisible by an earlier
        // entry.
        holder.layDay.setVisibility(View.VISIBLE);
        holder.tvDay.setText(DateUtil.getFormatDate(discomfort.getDiscomfortDatetime(), "dd日"));
        // INVISIBLE rather than GONE keeps the label's space in the row for later entries of the
        // same day.
        if(!discomfort.isFirst()){
            holder.layDay.setVisibility(View.INVISIBLE);
        }
        holder.tvTime.setText(DateUtil.getFormatDate(discomfort.getDiscomfortDatetime(), "HH:mm"));

        // Joins the non-empty parts in the order discomfort, remark, associated disease, adding a
        // comma only when text already has content. Example: discomfort "A", empty remark and
        // disease "B" give "A,B".
        String text = "";
        if (!StringUtil.isNull(discomfort.getDiscomfort())) {
            text += discomfort.getDiscomfort();
        }
        String remark = discomfort.getRemark();
        if (!StringUtil.isNull(remark)) {
            if (!StringUtil.isNull(text)) {
                text += "," + remark;
            } else {
                text += remark;
            }
        }
        if (!StringUtil.isNull(discomfort.getAssociateDisease())) {
            if (!StringUtil.isNull(text)) {
                text += "," + discomfort.getAssociateDisease();
            } else {
                text += discomfort.getAssociateDisease();
            }
        }
        // Also turns each "丨" separator inside the parts into a comma.
        holder.tvContent.setText(text.replace("丨", ","));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the activity's child-click listener to receive taps.
        return true;
    }


    public class ViewHolder {
        private LinearLayout layDay;
        private TextView tvTime;
        private TextView tvDay;
        private TextView tvContent;

        /**
         * Called once per inflated row; the holder then serves every later bind of that view.
         */
        private void initView(View convertView) {
            layDay = convertView.findViewById(R.id.lay_day);
            tvTime = convertView.findViewById(R.id.tv_time);
            tvDay = convertView.findViewById(R.id.tv_day);
            tvContent = convertView.findViewById(R.id.tv_content);
        }
    }
}
