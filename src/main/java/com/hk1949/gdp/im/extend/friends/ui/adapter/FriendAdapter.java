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
 * The friends of one contact group: picture, name and phone. They are friends already, so the
 * add button and status of the shared row stay hidden.
 */
public class FriendAdapter extends BaseListAdapter<ContactsBean.FriendBean> {

    public FriendAdapter(Context context, List<ContactsBean.FriendBean> friendBeanList) {
        super(context, friendBeanList);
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
        ContactsBean.FriendBean friendBean = mDatas.get(position);
        holder.tvName.setText(friendBean.getPersonName());
        holder.tvOther.setText(friendBean.getMobilePhone());
        ImageLoader.displayImage(friendBean.getPicPath(), holder.ivAvatar, ImageLoader.getCommon(R.drawable.ease_default_avatar));
        return convertView;
    }

    private class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvOther;

        private void initView(View convertView) {
            ivAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            tvName = (TextView) convertView.findViewById(R.id.name);
            tvOther = (TextView) convertView.findViewById(R.id.other_information);
            convertView.findViewById(R.id.tv_apply_or_add).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_status).setVisibility(View.GONE);
        }
    }
}
