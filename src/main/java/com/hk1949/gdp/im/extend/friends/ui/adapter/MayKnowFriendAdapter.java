/*
 * Shows people the user may know, in groups: each row has a title from the ContactsBean key and an
 * embedded NoScrollListView backed by a PhoneFriendAdapter for that group's friends. The type
 * given to the constructor is handed unchanged to every inner adapter, where it selects how the
 * rows and buttons behave. Add and invite taps from any inner list are forwarded, with the person
 * id, to the single listener set here via setOnAddFriendClickListener.
 */
package com.hk1949.gdp.im.extend.friends.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.im.extend.friends.data.model.ContactsBean;
import com.hk1949.gdp.widget.NoScrollListView;

import java.util.List;

/**
 * 可能认识的人列表
 */
public class MayKnowFriendAdapter extends BaseListAdapter<ContactsBean> {
    OnAddFriendClickListener onAddFriendClickListener;

    public void setOnAddFriendClickListener(OnAddFriendClickListener onAddFriendClickListener) {
        this.onAddFriendClickListener = onAddFriendClickListener;
    }

    /**
     * Passed through to each PhoneFriendAdapter; the constructor always overwrites the -1
     * initializer.
     */
    int type = -1;

    public MayKnowFriendAdapter(Context context, List<ContactsBean> contactsBeanList, int type) {
        super(context, contactsBeanList);
        this.type = type;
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

        ContactsBean contactsBean = mDatas.get(position);
        holder.tvContactsTitle.setText(contactsBean.getKey());
        List<ContactsBean.FriendBean> friendBeanList = contactsBean.getValue();
        // A fresh inner adapter per bind keeps a recycled row in step with the group now at this
        // position.
        PhoneFriendAdapter mFriendAdapter = new PhoneFriendAdapter(mContext, friendBeanList, type);
        // The bridge reads onAddFriendClickListener at tap time, so a listener set after the rows
        // were bound is still reached.
        mFriendAdapter.setOnAddFriendClickListener(new PhoneFriendAdapter.OnAddFriendClickListener() {
            @Override
            public void addFrident(int personId) {
                if(onAddFriendClickListener!=null){
                    onAddFriendClickListener.addFrident(personId);
                }
            }

            @Override
            public void inviteFrident(int personId) {
                if(onAddFriendClickListener!=null){
                    onAddFriendClickListener.inviteFrident(personId);
                }
            }
        });
        holder.lvContacts.setAdapter(mFriendAdapter);
    }

    private class ViewHolder {
        private TextView tvContactsTitle;
        private NoScrollListView lvContacts;

        private void initView(View convertView) {
            tvContactsTitle = (TextView) convertView.findViewById(R.id.tv_contacts_title);
            lvContacts = (NoScrollListView) convertView.findViewById(R.id.lv_contacts);
        }

    }

    public interface OnAddFriendClickListener {
        void addFrident(int id);

        void inviteFrident(int id);
    }
}
