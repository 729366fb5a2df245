/*
 * Shows the child exam items of one category as a grid of icon-and-name cells. Each cell loads its
 * picture from the child's path or falls back to the icon defined in the layout, and a tap opens
 * PhysicalItemListActivity with that child in the intent. The category list adapters create one
 * instance per bound category row.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.ExamProjectChild;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalItemListActivity;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PhysicalItemGridAdapter extends BaseAdapter{

    /**
     * The list passed in is kept as it is, so later changes to it show only after
     * notifyDataSetChanged.
     */
    private List<ExamProjectChild> childLists = new ArrayList<>();
    private LayoutInflater mInflater;
    private Activity mContext;

    public PhysicalItemGridAdapter(Activity context,List<ExamProjectChild> childLists) {
        super();
        this.mContext = context;
        this.childLists = childLists;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return childLists.size();
    }

    @Override
    public ExamProjectChild getItem(int position) {
        return childLists.get(position);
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
            // not turned into LayoutParams.
            convertView = mInflater.inflate(R.layout.inflate_exam_child_item, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener below captures this bind's child; each bind sets a new
        // listener, replacing the one from the item this view showed before.
        final ExamProjectChild child = getItem(position);
        holder.tvIconName.setText(child.getClassName());
        // When the path is null, the image view is reset to the layout default.
        if (!StringUtil.isNull(child.getPicPath())) {
            ImageLoader.displayImage(child.getPicPath(),holder.ivIcon,ImageLoader.getCommon());
        } else {
            holder.ivIcon.setImageDrawable(holder.defaultIcon);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhysicalItemListActivity.class);
                // putExtra with an object compiles only if ExamProjectChild is Serializable or
                // Parcelable.
                intent.putExtra("key_physical_item_child", child);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView ivIcon;
        private TextView tvIconName;
        private Drawable defaultIcon;

        private void initViews(View v) {
            ivIcon = (ImageView)v.findViewById(R.id.ivIcon);
            // Read before any image is loaded, so it holds the layout's drawable and can restore
            // it on recycled cells.
            defaultIcon = ivIcon.getDrawable();
            tvIconName = (TextView)v.findViewById(R.id.tvIconName);
        }
    }

}
