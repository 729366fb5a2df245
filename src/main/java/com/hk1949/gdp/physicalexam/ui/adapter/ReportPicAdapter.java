/*
 * Shows report pictures plus a separate "add" item, turning each FileInfo into a row. An add item
 * is always freshly inflated and forwards taps to CallBack.run. A picture row loads either a
 * prefixed local path or a remote URL, opens that same address in PictureViewer when tapped, and
 * shows a delete icon unless browse mode is on. The delete icon reports the row's position and
 * file through CallBack.delete, and the host changes the list itself.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.global.ui.activity.PictureViewer;
import com.hk1949.gdp.physicalexam.data.model.FileInfo;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.LinkedList;

public class ReportPicAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Activity mContext;

    /**
     * Defaults to false, so delete icons show until setBrowseMode(true). The flag is read only
     * when a row is bound.
     */
    private boolean browseMode;

    /**
     * The constructor replaces this with the caller's list, holding the same reference.
     */
    private LinkedList<FileInfo> picLists = new LinkedList<>();

    private CallBack callBack;

    public ReportPicAdapter(Activity context, LinkedList<FileInfo> picLists) {
        this.mContext = context;
        this.picLists = picLists;
        inflater = LayoutInflater.from(context);
    }

    public void setBrowseMode(boolean browseMode) {
        this.browseMode = browseMode;
    }

    @Override
    public int getCount() {
        return picLists.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return picLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FileInfo file = getItem(position);

        View view;

        // The add view is never tagged. If it is later recycled, the tag check below fails and a
        // fresh picture view is inflated instead of casting a missing holder.
        if (file.isAdd()) {
            view = inflater.inflate(R.layout.item_add_pic, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.run();
                    }
                }
            });
        } else {
            ViewHolder mViewHolder;
            if (convertView != null && convertView.getTag() != null) {
                view = convertView;
                mViewHolder = (ViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.upload_file_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initView(view);
                view.setTag(mViewHolder);
            }

            final String urlPath;
            // A local file uses its prefixed path so the image loader and the picture viewer
            // receive the same loadable address as a remote URL.
            if (file.isLocal()) {
                urlPath = file.getFilePathWithPrefix();
            } else {
                urlPath = file.getFileURL();
            }

            // The default report image is shown while the picture loads or if it cannot be loaded.
            ImageLoader.displayImage(urlPath, mViewHolder.ivPic, ImageLoader.getCommon(R.drawable.default_baogao_tupian));

            mViewHolder.ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PictureViewer.class);
                    intent.putExtra("url", urlPath);
                    mContext.startActivity(intent);
                }
            });

            // Both branches set visibility so a recycled row does not keep the previous mode's
            // state.
            if (browseMode) {
                mViewHolder.ivDelete.setVisibility(View.GONE);
            } else {
                mViewHolder.ivDelete.setVisibility(View.VISIBLE);
            }

            mViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        // The position and file are the ones captured at bind time, so the host
                        // should refresh the adapter after removing the file.
                        callBack.delete(position,file);
                    }
                }
            });
        }

        return view;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * delete fires from a picture row's delete icon and run from the add item. Both are skipped
     * while no callback is set.
     */
    public interface CallBack {

        void delete(int position,FileInfo file);

        void run();
    }

    public class ViewHolder {

        private ImageView ivPic, ivDelete;

        public void initView(View view) {
            ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        }
    }
}
