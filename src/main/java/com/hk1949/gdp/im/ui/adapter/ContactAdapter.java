package com.hk1949.gdp.im.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.im.HKMessage;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists doctors with their last message and unread count. Both maps are keyed by doctor ID.
 */
public class ContactAdapter extends BaseListAdapter<DoctorBean> {
    private Map<Integer, HKMessage> lastMessagePair;
    private Map<Integer, Integer> unreadMessageNumberPair;

    public ContactAdapter(Context context, List<DoctorBean> list, Map<Integer, HKMessage> lastMessagePair, Map<Integer, Integer> unreadMessageNumberPair) {
        super(context, list);
        // The maps are kept by reference, not copied, so changes the caller makes show on the next
        // bind.
        this.lastMessagePair = lastMessagePair;
        this.unreadMessageNumberPair = unreadMessageNumberPair;
    }

    @Override
    public DoctorBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recent_chat_set_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DoctorBean doctorBean = getItem(position);
        // A doctor with no entry gets null here, which hides the preview text and time below.
        HKMessage lastMessage = lastMessagePair.get(doctorBean.getDoctorIdNo());
        Integer unreadNumberPair = unreadMessageNumberPair.get(doctorBean.getDoctorIdNo());
        // A missing count hides the badge. A present count is shown, even when it is 0.
        if (unreadNumberPair == null) {
            holder.tv_unread.setVisibility(View.GONE);
        } else {
            holder.tv_unread.setVisibility(View.VISIBLE);
            // Caps the badge text: 150 shows "99+", 99 shows "99".
            String numberStr = unreadNumberPair > 99 ? "99+" : String.valueOf(unreadNumberPair);
            holder.tv_unread.setText(numberStr);
        }
        if (lastMessage != null) {
            holder.tv_content.setVisibility(View.VISIBLE);
            if (lastMessage.getType() == HKMessage.Type.TEXT) {
                // A text message body is JSON, and the preview shows its "data" field. If parsing
                // fails, the preview is empty. The bytes are decoded with the platform default
                // charset.
                String data = new String(lastMessage.getMessage());
                String text = "";
                try {
                    JSONObject jo = new JSONObject(data);
                    text = jo.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.tv_content.setText(text);
            } else if (lastMessage.getType() == HKMessage.Type.IMAGE) {
                holder.tv_content.setText("[图片]");
            } else if (lastMessage.getType() == HKMessage.Type.VIDEO) {
                holder.tv_content.setText("[视频通话]");
            } else if (lastMessage.getType() == HKMessage.Type.VIDEO_SM) {
                holder.tv_content.setText("[小视频]");
            } else if (lastMessage.getType() == HKMessage.Type.AUDIO_SM) {
                holder.tv_content.setText("[语音]");
            }
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(DateUtil.getElapseTimeString(lastMessage.getTime()));
        }else{
            holder.tv_content.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.GONE);
        }
        holder.getTextView(holder.tv_title).setText(doctorBean.getPersonName());
        if (!TextUtils.isEmpty(doctorBean.picPath)) {
            ImageLoader.displayImage(doctorBean.picPath, holder.getImageView(holder.iv_pic), ImageLoader.getCommon(R.drawable.default_wode_touxiang, R.drawable.default_wode_touxiang, R.drawable.default_wode_touxiang,(int) DensityUtil.fromDpToPx(5)));
        }
        return convertView;
    }

    /**
     * The avatar and title are held as plain View and cast when used through getTextView and
     * getImageView.
     */
    private class ViewHolder {
        public View iv_pic, tv_title;
        public TextView tv_content, tv_time, tv_unread;

        public TextView getTextView(View view) {
            return (TextView) view;
        }
        public ImageView getImageView(View view){
            return (ImageView) view;
        }

        public ViewHolder(View view) {
            this.iv_pic = view.findViewById(R.id.iv_pic);
            this.tv_title = view.findViewById(R.id.tv_title);
            this.tv_content = (TextView) view.findViewById(R.id.tv_content);
            this.tv_time = (TextView) view.findViewById(R.id.tv_time);
            this.tv_unread = (TextView) view.findViewById(R.id.tv_unread);
        }
    }
}
