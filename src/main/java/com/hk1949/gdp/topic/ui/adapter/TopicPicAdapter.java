/*
 * Feeds a grid for choosing topic pictures from local file paths. Each chosen path is one cell
 * with a delete button, and one extra cell after them shows the add-picture icon until nine
 * pictures are chosen. Cells reuse their holder through the view tag. A tap on a delete button
 * reports the cell position to the OnPicEventListener, if one is set. Changing the path list and
 * refreshing the grid are left to the caller.
 */
package com.hk1949.gdp.topic.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.ArrayList;

public class TopicPicAdapter extends BaseAdapter {

    private ArrayList<String> mPicPaths;

    private LayoutInflater inflater;

    private OnPicEventListener mOnPicEventListener;

    private Context context;

    public void setOnPicEventListener(OnPicEventListener onPicEventListener) {
        this.mOnPicEventListener = onPicEventListener;
    }

    public TopicPicAdapter(Context context, ArrayList<String> mPicPaths) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mPicPaths = mPicPaths;
    }

    // 末尾留一个添加图片的位置，总数最多 9 个
    @Override
    public int getCount() {
        // Three paths give 4 cells (3 plus the add cell), 8 paths give 9, and 9 or more give 9, so
        // the add cell disappears at the limit.
        return mPicPaths.size() + 1 < 10 ? mPicPaths.size() + 1 : 9;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below mPicPaths.size(), since the add cell has no path behind
        // it.
        return mPicPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_select_pic, parent, false);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position equal to the list size is the add cell. Its delete button is made INVISIBLE
        // rather than GONE, so it keeps its space and the cell stays the same size as picture
        // cells.
        if (position == mPicPaths.size()) {
            ImageLoader.displayImage("drawable://" + R.drawable.file_add_pic,
                    holder.ivPic, ImageLoader.getCommon(R.drawable.file_add_pic, R.drawable.file_add_pic, R.drawable.file_add_pic));
            holder.ivDelete.setVisibility(View.INVISIBLE);
        } else {
            holder.ivDelete.setVisibility(View.VISIBLE);
            ImageLoader.displayImage("file://" + mPicPaths.get(position),
                    holder.ivPic, ImageLoader.getCommon(R.drawable.file_add_pic, R.drawable.file_add_pic, R.drawable.file_add_pic));
        }
        // The listener is attached again on every bind with the current position, so a recycled
        // cell reports its new index.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPicEventListener != null) {
                    mOnPicEventListener.onDeletePic(position);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public ImageView ivPic;
        public ImageView ivDelete;
    }

    public interface OnPicEventListener {
        void onDeletePic(int position);
    }
}
