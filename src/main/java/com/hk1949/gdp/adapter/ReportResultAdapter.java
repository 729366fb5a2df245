/*
 * Shows a flat list of FileItemInfoList results inside an expandable list by making every item a
 * group with zero children, so only group rows are drawn. Each group row shows a name and a
 * result. Quantitative items also show unit and reference range, plus a marker icon when the value
 * falls below referenceLower or above referenceUpper. The child methods return null or 0 and are
 * not reached, because no group reports any child.
 */
package com.hk1949.gdp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.FileItemInfoList;
import com.hk1949.gdp.utils.Logger;

import java.util.ArrayList;

public class ReportResultAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private ArrayList<FileItemInfoList> itemLists=new ArrayList<FileItemInfoList>();
    private Context context;


    public ReportResultAdapter(Context context,ArrayList<FileItemInfoList> itemLists) {
        this.inflater = LayoutInflater.from(context);
        this.context=context;
        this.itemLists = itemLists;
    }


    @Override
    public int getGroupCount() {
        return itemLists.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With zero children, expanding a group shows nothing, and the list never requests
        // getChild or getChildView.
        return 0;
    }

    @Override
    public FileItemInfoList getGroup(int groupPosition) {
        return itemLists.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the list does not apply layout parameters from the
            // row's root.
            convertView = inflater.inflate(R.layout.inflate_exam_result_item, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FileItemInfoList itemInfo=getGroup(groupPosition);
        // Logs the prompt and the numeric result at error level on every bind.
        Logger.e("adapter"," itemInfo.resultPrompt "+itemInfo.resultPrompt+" itemInfo.quantityResult "+itemInfo.quantityResult);
        holder.tvName.setText(itemInfo.itemName);
        // quantityResult is compared numerically with referenceLower and referenceUpper.
        // Quantitative results show number, unit and range. The qualitative branch clears unit and
        // range so a recycled row keeps no old values.
        holder.ivImg.setVisibility(View.GONE);
        // The icon was hidden just before, so a recycled row shows it only when this item's own
        // value is out of range.
        if (itemInfo.reusltType){
            holder.tvValue.setText(itemInfo.quantityResult+"");
            // Both bounds are parsed as decimals, so when reusltType is true, referenceLower and
            // referenceUpper must hold numeric text or parsing throws NumberFormatException.
            // Example: with bounds "3.5" and "5.5", a result of 6.1 passes the low check and shows
            // the high icon, while a result of exactly 5.5 compares equal and shows none.
            if (Double.compare(itemInfo.quantityResult, Double.parseDouble(itemInfo.referenceLower))<0){
                holder.ivImg.setVisibility(View.VISIBLE);
                holder.ivImg.setImageResource(R.drawable.icon_zhibiao_di);

            }else if (Double.compare(itemInfo.quantityResult, Double.parseDouble(itemInfo.referenceUpper))>0){
                holder.ivImg.setImageResource(R.drawable.icon_zhibiao_gao);
                holder.ivImg.setVisibility(View.VISIBLE);
            }

            holder.tvUnite.setText(itemInfo.itemUnit);
            holder.tvRange.setText("参考范围:"+itemInfo.referenceScope);
        }else {
            holder.tvValue.setText(itemInfo.qualitativeResult);
            holder.tvUnite.setText("");
            holder.tvRange.setText("");
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected; since there are no children, this has no visible effect.
        return false;
    }

    public class ViewHolder{
        private TextView tvName;
        private TextView tvValue;
        private TextView tvUnite;
        private TextView tvRange;
        private ImageView ivImg;
        private void initView(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvValue = (TextView) convertView.findViewById(R.id.tv_value);
            tvUnite = (TextView) convertView.findViewById(R.id.tv_unite);
            tvRange = (TextView) convertView.findViewById(R.id.tv_range);
            ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
        }
    }

}
