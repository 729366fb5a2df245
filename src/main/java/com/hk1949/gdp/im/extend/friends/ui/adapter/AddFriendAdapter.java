/*
 * Binds a list of friend candidates to rows of the contact-row layout, showing name, phone and
 * avatar, plus either an add button or an added label chosen from each item's status. getView
 * inflates a row only when no recycled view is passed in, and caches that row's widgets in a
 * ViewHolder stored as the view tag. initValue then rebinds every field for the current position.
 * Tapping add reports the person id to the listener set through setOnAddFriendClickListener, and
 * marks the item as added both in the bean and on screen, so a later rebind keeps the added label.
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
import com.hk1949.gdp.utils.StringUtil;

import java.util.List;

/**
 * 添加好友列表
 */
public class AddFriendAdapter extends BaseListAdapter<ContactsBean.FriendBean> {
    /**
     * Receives add taps; while it is null, taps on the add button change nothing.
     */
    OnAddFriendClickListener onAddFriendClickListener;

    public void setOnAddFriendClickListener(OnAddFriendClickListener onAddFriendClickListener) {
        this.onAddFriendClickListener = onAddFriendClickListener;
    }

    public AddFriendAdapter(Context context, List<ContactsBean.FriendBean> friendBeanList) {
        super(context, friendBeanList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A non-null convertView is a recycled row, so its holder is read back from the tag set
        // below instead of repeating the findViewById lookups.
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

        mViewHolder.tvOhter.setText(friendBean.getMobilePhone());
        ImageLoader.displayImage(friendBean.getPicPath(), mViewHolder.ivAvatar, ImageLoader.getCommon(R.drawable.ease_default_avatar));
        // status 状态（1 未添加 2 已添加）
        String status = friendBean.getStatus();
        mViewHolder.tvAdd.setVisibility(View.GONE);
        mViewHolder.tvStatus.setVisibility(View.GONE);
        // Only status "2" counts as added; null, empty, "1" or any other value shows the add
        // button. For example, status "1" makes tvAdd visible and hides tvStatus.
        if (!StringUtil.isNull(status) && "2".equals(status)) {
            mViewHolder.tvAdd.setVisibility(View.GONE);
            mViewHolder.tvStatus.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.tvAdd.setVisibility(View.VISIBLE);
            mViewHolder.tvStatus.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind because a recycled row may now show a different
        // item; the closure captures this position's friendBean.
        mViewHolder.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddFriendClickListener != null) {
                    onAddFriendClickListener.addFrident(friendBean.getPersonIdNo());
                    // Writing "2" back into the bean means that when this row scrolls away and is
                    // bound again, the status check above shows the added label.
                    friendBean.setStatus("2");
                    mViewHolder.tvAdd.setVisibility(View.GONE);
                    mViewHolder.tvStatus.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Holds one row's widgets. initView runs once per inflated row and sets the add button's fixed
     * style and both label texts, which initValue never changes.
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
            tvAdd.setBackgroundResource(R.drawable.bg_blue_8);
            tvAdd.setTextColor(mContext.getResources().getColor(R.color.blue_1));
            tvAdd.setText("添 加");

            tvStatus.setText("已添加");
        }
    }

    public interface OnAddFriendClickListener {
        void addFrident(int personId);
    }
}
