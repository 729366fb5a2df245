/*
 * Shows a paper report's items under coloured group header rows. formatData classifies the raw
 * items by group and flattens them into formatedDatas, with each header item followed by its
 * group's items, and records each header's index in positions. getCount and getView read only this
 * flattened list. formatData runs in the constructor and again in notifyDataSetChanged, so changes
 * to the raw list appear only after that call.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.bean.DictPhysicalItem;
import com.hk1949.gdp.physicalexam.business.process.InputProcessor;
import com.hk1949.gdp.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaperReportDetailAdapter extends BaseListAdapter<DictPhysicalItem> {

    /**
     * Replaced on each formatData with the map InputProcessor returns. Group order in the list
     * follows that map's iteration order.
     */
    private Map<DictPhysicalGroup, List<DictPhysicalItem>> groupToItemsMap = new HashMap<>();
    private List<DictPhysicalItem> formatedDatas = new ArrayList<>();
    /**
     * Holds the indices in formatedDatas that are group headers rather than items.
     */
    private List<Integer> positions = new ArrayList<>();

    public PaperReportDetailAdapter(Context context, List<DictPhysicalItem> datas) {
        super(context, datas);
        formatData();
    }

    @Override
    public int getCount() {
        return formatedDatas.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_display_paper_detail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // positions decides the row kind. For group A with two items and group B with one,
        // formatedDatas is A, a1, a2, B, b1, and positions holds 0 and 3.
        if (this.positions.contains(position)) {
            initGroupValue(holder, position);
        } else {
            initItemValue(holder, position);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding first keeps getCount and the header indices in step with mDatas before the
        // list redraws.
        formatData();
        super.notifyDataSetChanged();
    }

    private void formatData() {
        groupToItemsMap.clear();
        groupToItemsMap = InputProcessor.classifyByGroup(mDatas);
        formatedDatas.clear();
        positions.clear();
        for (Map.Entry<DictPhysicalGroup, List<DictPhysicalItem>> entry : groupToItemsMap.entrySet()) {
            // A header is a synthetic item carrying only the group's code and name.
            DictPhysicalItem group = new DictPhysicalItem();
            group.setItemGroupCode(entry.getKey().getItemGroupCode());
            group.setItemGroupName(entry.getKey().getItemGroupName());
            positions.add(formatedDatas.size());
            formatedDatas.add(group);
            formatedDatas.addAll(entry.getValue());
        }
    }

    private void initGroupValue(ViewHolder holder, int position) {
        DictPhysicalItem item = formatedDatas.get(position);

        // Width is set in both row kinds because a recycled view may come from the other kind:
        // headers span the whole row, while items wrap their key.
        ViewGroup.LayoutParams layoutParams = holder.tvKey.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.tvKey.setLayoutParams(layoutParams);

        holder.tvKey.setText(item.getItemGroupName());
        holder.convertView.setBackgroundColor(mContext.getResources().getColor(R.color.blue_1));
        holder.tvKey.setTextColor(Color.parseColor("#ffffff"));
    }

    private void initItemValue(ViewHolder holder, int position) {
        DictPhysicalItem item = formatedDatas.get(position);
        // The unit, when present, is appended directly after the item name with no separator.
        holder.tvKey.setText(item.getItemName() + (StringUtil.isNull(item.getItemUnit()) ? "" : item.getItemUnit()));
        ViewGroup.LayoutParams layoutParams = holder.tvKey.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.tvKey.setLayoutParams(layoutParams);
        holder.tvKey.setTextColor(Color.parseColor("#333333"));
        // A quantity result takes precedence. Otherwise the qualitative result is shown, or an
        // empty string when that is null.
        if (item.getQuantityResult() == null) {
            holder.tvValue.setText(!StringUtil.isNull(item.getQualitativeResult()) ? item.getQualitativeResult() : "");
        } else {
            holder.tvValue.setText(String.valueOf(item.getQuantityResult()));
        }
        // Striping uses the flat index, headers included. In the example above, a1 (index 1) is
        // gray, while a2 (index 2) and b1 (index 4) are white.
        if (position % 2 == 0) {
            holder.convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_1));
        }
    }

    private class ViewHolder {
        public TextView tvKey;
        public TextView tvValue;

        public View convertView;

        public ViewHolder(View parent) {
            convertView = parent;
            tvKey = (TextView) convertView.findViewById(R.id.tvKey);
            tvValue = (TextView) convertView.findViewById(R.id.tvValue);
        }
    }
}
