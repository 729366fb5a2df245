/*
 * Shows a grouped contact list: each row has a group title taken from the item's key, and an
 * embedded NoScrollListView filled by a FriendAdapter with that group's friends. Rows are recycled
 * by keeping a ViewHolder in the view tag. A tap on a friend in any inner list is passed, as that
 * FriendBean, to the listener set with setOnFriendClickListener.
 */
package com.hk1949.gdp.im.extend.friends.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.im.extend.friends.data.model.ContactsBean;
import com.hk1949.gdp.widget.NoScrollListView;

import java.util.List;

/**
 * 通讯录列表
 */
public class ContactsAdapter extends BaseListAdapter<ContactsBean> {
    OnFriendClickListener onFriendClickListener;

    public void setOnFriendClickListener(OnFriendClickListener onFriendClickListener) {
        this.onFriendClickListener = onFriendClickListener;
    }

    public ContactsAdapter(Context context, List<ContactsBean> contactsBeanList) {
        super(context, contactsBeanList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_list, null);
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

        // getKey supplies the section title and getValue the friends listed under it.
        ContactsBean contactsBean = mDatas.get(position);
        holder.tvContactsTitle.setText(contactsBean.getKey());
        final List<ContactsBean.FriendBean> friendBeanList = contactsBean.getValue();
        // A new inner adapter is built on every bind, so a recycled row always shows the friends
        // of the group now at this position.
        FriendAdapter mFriendAdapter = new FriendAdapter(mContext, friendBeanList);
        holder.lvContacts.setAdapter(mFriendAdapter);
        holder.lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onFriendClickListener != null) {
                    onFriendClickListener.clickFriend(friendBeanList.get(position));
                }
            }
        });
    }

    private class ViewHolder {
        private TextView tvContactsTitle;
        private NoScrollListView lvContacts;

        private void initView(View convertView) {
            tvContactsTitle = (TextView) convertView.findViewById(R.id.tv_contacts_title);
            lvContacts = (NoScrollListView) convertView.findViewById(R.id.lv_contacts);
        }

    }

    public interface OnFriendClickListener {
        void clickFriend(ContactsBean.FriendBean friendBean);
    }
}
