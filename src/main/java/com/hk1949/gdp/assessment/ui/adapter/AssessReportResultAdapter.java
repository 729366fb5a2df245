/*
 * Flattens a list of result groups into one scrolling list in which each group shows as a header
 * row followed by numbered content rows. getCount sums the group sizes. getItem and
 * getItemViewType both walk the groups, keeping a running offset, to map a flat position to a
 * group and an index inside it. getView picks a layout from the view type and fills it through
 * initTitleValue or initContentValue, which both read getItem.
 */
package com.hk1949.gdp.assessment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.data.model.AssessResultType;

import java.util.List;

/**
 * Row 0 of each group is its title and rows 1 and up are its content lines, so a group of size 3
 * takes three flat positions.
 */
public class AssessReportResultAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Returned by getViewTypeCount so the list keeps separate recycled views for header and item
     * layouts, and never hands a title view to a content row.
     */
    private static final int TYPE_COUNT = 2;


    private List<AssessResultType> mList;
    private Context context;
    private LayoutInflater mInflater;


    public AssessReportResultAdapter(Context context, List<AssessResultType> mList) {
        this.mList = mList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows. Otherwise the total is the sum of all group sizes, e.g. sizes
        // 3 and 2 give 5.
        if (null != mList) {
            int count = 0;
            for (AssessResultType type : mList)
                count += type.size();
            return count;
        } else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // sum is the flat position where the current group starts. With sizes 3 and 2, position 4
        // skips the first group (4 >= 3, sum becomes 3) and lands on temp 1 in the second.
        int sum = 0;
        for (AssessResultType type : mList) {
            int size = type.size();
            int temp = position - sum;
            if (temp >= size) {
                sum += size;
                continue;
            }
            // Offset 0 is the group's own title, returned unchanged. Other offsets get their
            // offset number and a separator prepended, e.g. "1、" plus the item text for position 4
            // above.
            if (temp == 0)
                return type.getItem(temp);//标题
            else {
                return temp + "、" + type.getItem(temp);//内容条
            }
        }
        // Reached only when position is at or past the sum of all group sizes.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type is computed first so a recycled convertView always comes from the matching
        // layout and its tag holds a ViewHolder for that layout.
        int type = getItemViewType(position);

        ViewHolder holder;
        switch (type) {
            case TYPE_HEADER:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.lv_assess_report_title, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                initTitleValue(holder, position);
                break;
            case TYPE_ITEM:
                if (convertView == null)
                {
                    convertView = mInflater.inflate(R.layout.lv_assess_report_content, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                initContentValue(holder, position);
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // A position is a header only when it equals the start offset of some group. With sizes 3
        // and 2 the starts are 0 and 3, so those two are headers and 1, 2 and 4 are items.
        int sum = 0;
        for (AssessResultType type : mList) {
            int size = type.size();
            int temp = position - sum;
            if (temp == 0)
                return TYPE_HEADER;//标题
            sum += size;
        }
        return TYPE_ITEM;//内容条
    }


    /**
     * Shared by both layouts. Each init method touches only the one field that its own layout is
     * expected to provide.
     */
    private class ViewHolder {

        private TextView tvContent;
        private TextView tvTitle;

        public ViewHolder(View view) {
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    /**
     * 初始化控件的值
     *
     * @param holder
     * @param position
     */
    private void initTitleValue(ViewHolder holder, int position) {
        holder.tvTitle.setText((CharSequence) getItem(position));
    }

    private void initContentValue(ViewHolder holder, int position) {
        // Content rows always come from string concatenation in getItem, so this cast holds for
        // item positions.
        holder.tvContent.setText((String) getItem(position));
    }
}
