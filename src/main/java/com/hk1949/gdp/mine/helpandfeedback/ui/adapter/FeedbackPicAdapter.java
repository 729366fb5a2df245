/*
 * Shows picked feedback photos in a list or grid, followed by one trailing slot, and caps the
 * cells at nine. getView inflates upload_file_item once per recycled view and keeps a ViewHolder
 * in its tag. initValue then chooses between the trailing slot and a photo cell. initEvent sends
 * the delete tap to PicSelectedListener with the cell's position. The adapter keeps the same list
 * reference the caller passes in, so changes the caller makes show up after notifyDataSetChanged.
 */
package com.hk1949.gdp.mine.helpandfeedback.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈/问题反馈 上传 照片 adapter
 */

public class FeedbackPicAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Replaced by the constructor's argument, so the initial empty list is only used if that
     * assignment is skipped.
     */
    private List<String> pics = new ArrayList<>();

    private Context mContext;

    private PicSelectedListener picSelectedListener;

    public FeedbackPicAdapter(List<String> pics, Context mContext) {
        super();
        this.pics = pics;
        this.mContext = mContext;
        inflater = LayoutInflater.from((mContext));
    }

    /**
     * Gets the position of the photo whose delete icon was tapped; removing it from the list is
     * left to the implementer.
     */
    public interface PicSelectedListener {
        void deletePic(int position);
    }

    public void setPicSelectedListener(PicSelectedListener picSelectedListener) {
        this.picSelectedListener = picSelectedListener;
    }

    public int getCount() {
        // One extra cell follows the photos until nine cells are reached. For example, 3 photos
        // give 4 cells, 8 photos give 9, and 9 photos give 10, which is not below 10, so 9 cells
        // and no trailing slot.
        return pics.size() + 1 < 10 ? pics.size() + 1 : 9;
    }

    /**
     * Only positions below pics.size() map to a path; the trailing slot has no item in the list.
     */
    public String getItem(int position) {
        return pics.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.upload_file_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initValue(holder, position);
        initEvent(holder, position);

        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        // The position equal to pics.size() is the trailing slot. Its delete icon is INVISIBLE,
        // which keeps its space, and its picture is GONE.
        if (position == pics.size()) {
            Logger.e("gjj 00", " pics size value:" + pics.size());

            ImageLoader.displayImage(
                    "drawable://2131231136",
                    holder.ivPic,
                    ImageLoader.getCommon(R.drawable.default_baogao_tupian));

            holder.ivDelete.setVisibility(View.INVISIBLE);
            holder.ivPic.setVisibility(View.GONE);
        } else {
            Logger.e("gjj 22", " pics size value:" + pics.size());
            // Visibility is set again on every bind because a recycled view may have been the
            // trailing slot before.
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivPic.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(
                    "file://" + pics.get(position),
                    holder.ivPic,
                    ImageLoader.getCommon(R.drawable.default_baogao_tupian));
        }
    }

    private void initEvent(ViewHolder holder, int position) {
        // The click listener is replaced on each bind so a recycled view reports its current
        // position. Taps are ignored while no listener is set.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picSelectedListener != null) {
                    picSelectedListener.deletePic(position);
                }
            }
        });
    }

    public class ViewHolder {
        private FrameLayout layoutPic;
        private ImageView ivPic;
        private ImageView ivDelete;

        public ViewHolder(View view) {
            layoutPic = view.findViewById(R.id.layout_pic);
            ivPic = view.findViewById(R.id.iv_pic);
            ivDelete = view.findViewById(R.id.iv_delete);
        }
    }

}
