/*
 * Lists exam categories, each row showing the category name above a GridView of its children
 * driven by PhysicalItemGridAdapter. The Activity is kept because the grid adapter needs it to
 * start the item list screen when a child is tapped. Rows are reused through a ViewHolder in the
 * view's tag.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.ExamProjectCategory;
import com.hk1949.gdp.physicalexam.data.model.ExamProjectChild;

import java.util.ArrayList;
import java.util.List;

public class PhysicalItemListAdapter extends BaseAdapter{

    private Activity mContext;
    private ArrayList<ExamProjectCategory> categoryLists = new ArrayList<>();

    private LayoutInflater mInflater;

    /**
     * The list is kept as given, so the caller must refresh the adapter after changing it.
     */
    public PhysicalItemListAdapter(Activity context,ArrayList<ExamProjectCategory> lists) {
        super();
        this.mContext = context;
        this.categoryLists = lists;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return categoryLists.size();
    }

    @Override
    public ExamProjectCategory getItem(int position) {
        return categoryLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout width and height attributes are
            // not applied as LayoutParams.
            convertView = mInflater.inflate(R.layout.inflate_exam_cates_item, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExamProjectCategory category = getItem(position);
        holder.tvCatesName.setText(category.getClassName());

        // A new grid adapter is built on every bind so a recycled row shows this category's
        // children, not the last one's; the child list is passed as it is.
        List<ExamProjectChild> childLists = category.getChildList();
        PhysicalItemGridAdapter adapter = new PhysicalItemGridAdapter(mContext,childLists);
        holder.gridView.setAdapter(adapter);
        return convertView;
    }

    private class ViewHolder {

        private TextView tvCatesName;
        private GridView gridView;

        private void initViews(View v) {
            tvCatesName = (TextView)v.findViewById(R.id.tvCatesName);
            gridView = (GridView)v.findViewById(R.id.gridView);
        }
    }

}
