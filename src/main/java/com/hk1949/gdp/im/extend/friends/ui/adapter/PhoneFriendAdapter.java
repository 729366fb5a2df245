/*
 * Binds friends to rows of the contact-row layout, with the constructor's type choosing between
 * two modes. With type 1 every row shows the phone number and an add button. With type 2 the row
 * shows the phone contact's name, and the item's status picks an invite button, an add button or
 * an added label. Taps reach the listener set via setOnAddFriendClickListener as addFrident or
 * inviteFrident with the person id. Rows are recycled through a ViewHolder in the view tag, and in
 * both modes each bind resets the button views, since a recycled row may still show another item's
 * state.
 */
package com.hk1949.gdp.im.extend.friends.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.im.extend.friends.data.model.ContactsBean;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

/**
 * 通讯录列表
 */
public class PhoneFriendAdapter extends BaseListAdapter<ContactsBean.FriendBean> {
    OnAddFriendClickListener onAddFriendClickListener;
    /**
     * Fixed for the adapter's life. With a value other than 1 or 2, binds leave the buttons and
     * second line as they were, and taps do nothing.
     */
    int type = -1;

    public PhoneFriendAdapter(Context context, List<ContactsBean.FriendBean> friendBeanList, int type) {
        super(context, friendBeanList);
        this.type = type;
    }

    public void setOnAddFriendClickListener(OnAddFriendClickListener onAddFriendClickListener) {
        this.onAddFriendClickListener = onAddFriendClickListener;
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

    private void initValue(ViewHolder mViewHolder, int position) {
        final ContactsBean.FriendBean friendBean = mDatas.get(position);

        mViewHolder.tvName.setText(friendBean.getPersonName());
        // Type 1 offers add on every row, whatever the item's status.
        if (type == 1) {
            mViewHolder.tvAdd.setVisibility(View.VISIBLE);
            mViewHolder.tvStatus.setVisibility(View.GONE);
            mViewHolder.tvOhter.setText(friendBean.getMobilePhone());
        } else if (type == 2) {
            mViewHolder.tvOhter.setText("手机联系人：" + friendBean.getLinkName());
            mViewHolder.tvAdd.setVisibility(View.GONE);
            mViewHolder.tvStatus.setVisibility(View.GONE);
            // status 状态（1 未添加 2 已添加）
            String status = friendBean.getStatus();
            if ("0".equals(status)) {//邀请
                // The text is set in each branch because a recycled row may still carry the other
                // label.
                mViewHolder.tvAdd.setText("邀 请");
                mViewHolder.tvAdd.setVisibility(View.VISIBLE);
            } else if ("1".equals(status)) {//添加
                mViewHolder.tvAdd.setText("添 加");
                mViewHolder.tvAdd.setVisibility(View.VISIBLE);
            } else if ("2".equals(status)) {//已添加
                mViewHolder.tvStatus.setVisibility(View.VISIBLE);
            }
        }

        // Type is checked again on tap; for type 2, the status is read from the bean at tap time
        // rather than at bind time.
        mViewHolder.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    if (onAddFriendClickListener != null) {
                        // The row switches to the added label before the listener runs, but the
                        // bean's status is left as is, so after a rebind the status again decides
                        // what shows.
                        mViewHolder.tvAdd.setVisibility(View.GONE);
                        mViewHolder.tvStatus.setVisibility(View.VISIBLE);
                        onAddFriendClickListener.addFrident(friendBean.getPersonIdNo());
                    }
                } else if (type == 2) {
                    String status = friendBean.getStatus();
                    // Invite leaves the button visible and the views unchanged, so the same row
                    // can be tapped again.
                    if ("0".equals(status)) {//邀请
                        if (onAddFriendClickListener != null) {
                            onAddFriendClickListener.inviteFrident(friendBean.getPersonIdNo());
                        }
                    } else if ("1".equals(status)) {//添加
                        if (onAddFriendClickListener != null) {
                            mViewHolder.tvAdd.setVisibility(View.GONE);
                            mViewHolder.tvStatus.setVisibility(View.VISIBLE);
                            onAddFriendClickListener.addFrident(friendBean.getPersonIdNo());
                        }
                    }
                }
            }
        });
        ImageLoader.displayImage(friendBean.getPicPath(), mViewHolder.ivAvatar, ImageLoader.getCommon(R.drawable.ease_default_avatar));
    }

    /**
     * initView sets the button's style and default add text once per inflated row; type 2 binds
     * may replace that text later.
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
            tvAdd.setBackgroundResource(R.drawable.bg_blue_8);
            tvAdd.setTextColor(mContext.getResources().getColor(R.color.blue_1));
            tvAdd.setText("添 加");

            tvStatus.setText("已添加");
        }

    }

    public interface OnAddFriendClickListener {
        void addFrident(int id);

        void inviteFrident(int id);
    }
}
