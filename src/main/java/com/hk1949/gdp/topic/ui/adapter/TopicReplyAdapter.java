/*
 * Binds a topic's replies to rows holding the replier's name and the reply text. A reply whose
 * user id equals "person_" plus the logged-in user's person id shows 我 in place of the name.
 * TopicAdapter builds one of these for each topic row and sets it on that row's nested reply list.
 */
package com.hk1949.gdp.topic.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.topic.data.model.TopicBean;
import com.hk1949.gdp.user.UserManager;

import java.util.List;

public class TopicReplyAdapter extends BaseListAdapter<TopicBean.Reply> {
    protected LayoutInflater inflater;

    public TopicReplyAdapter(Context mContext, List<TopicBean.Reply> datas) {
        super(mContext, datas);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view with no tag is inflated anew; otherwise the holder stored on it is reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_topic_reply, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }


    private void initValue(ViewHolder holder, int position) {
        // getUserIdNo must not be null, because equals is called on it. For example, person id 15
        // matches a reply whose user id is person_15.
        TopicBean.Reply reply = mDatas.get(position);
        // 自己的回复显示为“我”
        if(reply.getUserIdNo().equals("person_"+UserManager.getInstance().getPersonId()))
        {
            holder.tvName.setText("我");
        }
        else {
            holder.tvName.setText(reply.getName());
        }
        // 回复内容
        holder.tvContent.setText(reply.getContent());


    }

    /**
     * Keeps the two text views found once per inflated row.
     */
    private class ViewHolder {
        private final TextView tvName;
        private final TextView tvContent;

        public ViewHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvContent = (TextView) convertView.findViewById(R.id.tv_content);
        }
    }
}
