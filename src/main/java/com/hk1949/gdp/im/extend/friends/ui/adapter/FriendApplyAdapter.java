/*
 * Lists incoming friend requests using the contact-row layout. Each FriendApplyBean carries the
 * requester's details as a string in contentUrl, which initValue parses with the shared DataParser
 * into a FriendInfo to fill the name, phone and avatar. Rows are recycled through a ViewHolder
 * kept in the view tag. Tapping the button passes the request's message id and title to the
 * listener registered through setOnAddFriendClickListener; neither the bean nor the row's views
 * are changed here.
 */
package com.hk1949.gdp.im.extend.friends.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.im.extend.friends.data.model.FriendApplyBean;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

/**
 * 好友申请列表
 */
public class FriendApplyAdapter extends BaseListAdapter<FriendApplyBean> {
    OnAddFriendClickListener onAddFriendClickListener;

    /**
     * Obtained from the factory once when the adapter is created, and reused for every row's
     * parse.
     */
    private final DataParser mDataParser = DataParserFactory.getDataParser();

    public void setOnAddFriendClickListener(OnAddFriendClickListener onAddFriendClickListener) {
        this.onAddFriendClickListener = onAddFriendClickListener;
    }

    public FriendApplyAdapter(Context context, List<FriendApplyBean> friendApplyList) {
        super(context, friendApplyList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_friend, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);

        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        final FriendApplyBean friendApplyBean = mDatas.get(position);
        String contentUrl = friendApplyBean.getContentUrl();
        // contentUrl is parsed as serialized data rather than fetched, and the resulting
        // FriendInfo supplies everything shown in the row.
        FriendInfo friendInfo = mDataParser.parseObject(contentUrl, FriendInfo.class);
        holder.tvName.setText(friendInfo.getPersonName());

        holder.tvOhter.setText(friendInfo.getMobilePhone());
        ImageLoader.displayImage(friendInfo.getPicPath(), holder.ivAvatar, ImageLoader.getCommon(R.drawable.ease_default_avatar));

        // Rebound on each bind so the click carries the request at this position, not the one a
        // recycled row showed before.
        holder.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddFriendClickListener != null) {
                    // The id sent is the request's personMessageId, not the personIdNo held in the
                    // parsed FriendInfo.
                    onAddFriendClickListener.addFrident(friendApplyBean.getPersonMessageId(), friendApplyBean.getTitle());
                }
            }
        });
    }

    /**
     * Target type for parsing contentUrl. Being static, it can be created without an enclosing
     * adapter instance.
     */
    public static class FriendInfo extends DataModel{
        private String personName;
        private String picPath;
        private String personIdNo;
        private String mobilePhone;

        public String getPersonIdNo() {
            return personIdNo;
        }

        public void setPersonIdNo(String personIdNo) {
            this.personIdNo = personIdNo;
        }

        public String getPersonName() {
            return personName;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public String getPicPath() {
            return picPath;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public void setMobilePhone(String mobilePhone) {
            this.mobilePhone = mobilePhone;
        }
    }

    /**
     * Caches one row's widgets; initView makes the button visible once per inflated row, and its
     * text and style come from the layout.
     */
    private class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvOhter;
        private TextView tvAdd;
        private TextView tvStatus;

        private void initView(View convertView) {
            ivAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            tvName = (TextView) convertView.findViewById(R.id.name);
            tvOhter = (TextView) convertView.findViewById(R.id.other_information);
            tvAdd = (TextView) convertView.findViewById(R.id.tv_apply_or_add);
            tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            tvAdd.setVisibility(View.VISIBLE);
        }
    }

    public interface OnAddFriendClickListener {
        void addFrident(int id, String title);
    }
}
