/*
 * Binds a list of topic posts to rows of a list view, reusing each row's ViewHolder through the
 * view tag. For every row, initValue resets the picture grid and the video area, then shows
 * whichever one the topic's urlType selects. It fills in the doctor details, text, time and
 * counts, and colours the reply and like counters by the topic's flags. Taps on the row go, with
 * the row position, to one OnClickListener set from outside; when none is set they do nothing.
 * Each row's nested reply list gets a fresh TopicReplyAdapter over that topic's replies.
 */
package com.hk1949.gdp.topic.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.topic.data.model.TopicBean;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.NineGridTestLayout;
import com.hk1949.gdp.widget.NoScrollListView;

import java.util.List;

public class TopicAdapter extends BaseListAdapter<TopicBean> {
    protected LayoutInflater inflater;
    /**
     * The click handlers read this field when the click happens, not when the row is bound, so a
     * listener set after binding still gets later clicks.
     */
    public OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public TopicAdapter(Context mContext, List datas) {
        super(mContext, datas);
        // initValue uses this context to load the icons and colours.
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view with no tag is inflated anew like a fresh one, so the cast in the else
        // branch runs only when a tag is present.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_topic, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }


    private void initValue(ViewHolder holder, final int position) {
        // Each topic must have a non-null doctor, because the doctor's getters are called below
        // without a check.
        TopicBean topic = mDatas.get(position);
        DoctorBean doctor = topic.getDoctor();

        // Both media areas are hidden first because a recycled row may still show another topic's
        // grid or video. urlType "1" then shows the grid and "2" shows the video cover; any other
        // value, or null, shows neither.
        holder.nineGridPic.setVisibility(View.GONE);
        holder.layVideo.setVisibility(View.GONE);
        String urlType = topic.getUrlType();
        if("1".equals(urlType)){
            holder.nineGridPic.setVisibility(View.VISIBLE);
            holder.nineGridPic.setUrlList(topic.getUrls());
        }else if("2".equals(urlType)){
            holder.layVideo.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(topic.getHomePagePic(),holder.ivVideoPic,
                    ImageLoader.getCommon(R.drawable.default_error));
        }

        // 头像
        ImageLoader.displayImage(doctor.getPicPath(), holder.ivPic,
                ImageLoader.getCommon(R.drawable.ease_default_avatar));
        // 医生姓名
        holder.tvName.setText(doctor.getPersonName());
        // 医院名称
        holder.tvHospital.setText(doctor.getHospitalName());

        // 动态文本内容
        String textContent = topic.getTextContent();
        // When StringUtil.isNull reports the text as empty, the view is hidden so that no blank
        // space is left in the row.
        if (!StringUtil.isNull(textContent)) {
            holder.tvContent.setText(textContent);
            holder.tvContent.setVisibility(View.VISIBLE);
        } else {
            holder.tvContent.setVisibility(View.GONE);
        }

        // 创建时间
        holder.tvTime.setText(DateUtil.getFormatDate(topic.getCreateDateTime(), "yyyy-MM-dd HH:mm"));

        // 回复
        holder.tvReviewNum.setText(topic.getReplyCount()+"");
        // 赞
        holder.tvLikeNum.setText(topic.getLike()+"");

        //是否回复
        if(topic.getIsReply()){
            // setCompoundDrawables draws the icon using its bounds, so the bounds are set to its
            // minimum size first; without this the icon would not appear.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_topic_reply_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tvReviewNum.setCompoundDrawables(drawable,null,null,null);
            holder.tvReviewNum.setTextColor(mContext.getResources().getColor(R.color.blue_1));
        }else{
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_topic_reply_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tvReviewNum.setCompoundDrawables(drawable,null,null,null);
            holder.tvReviewNum.setTextColor(mContext.getResources().getColor(R.color.gray_text));
        }

        //是否点赞
        if(topic.getIsLike()){
            // Like the reply counter, both branches set the icon and the text colour (blue_1 when
            // on, gray_text when off), so a recycled row never keeps the previous topic's state.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_topic_like_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tvLikeNum.setCompoundDrawables(drawable,null,null,null);
            holder.tvLikeNum.setTextColor(mContext.getResources().getColor(R.color.blue_1));
        }else{
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_topic_like_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tvLikeNum.setCompoundDrawables(drawable,null,null,null);
            holder.tvLikeNum.setTextColor(mContext.getResources().getColor(R.color.gray_text));
        }

        //监听播放事件
        holder.ivVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null){
                    onClickListener.playVideo(position);
                }
            }
        });

        holder.nineGridPic.setOnPicClickListener(new NineGridTestLayout.OnPicClickListener() {
            @Override
            public void picClick(int index, String url, List<String> urls) {
                if(onClickListener!=null){
                    onClickListener.seePic(position,index,url,urls);
                }
            }
        });

        //监听回复事件
        holder.tvReviewNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null){
                    // The id passed is the topic's getFriendsIdNo value, given together with the
                    // row position.
                    onClickListener.review(topic.getFriendsIdNo(),position);
                }
            }
        });


        //监听点赞事件
        holder.tvLikeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null){
                    onClickListener.like(topic.getFriendsIdNo(),position);
                }
            }
        });

        //下载视频数据
        holder.layVideo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onClickListener!=null){
                    onClickListener.downloadVideo(topic);
                }
                // Returning true consumes the long press, so no ordinary click follows it, even
                // when no listener is set.
                return true;
            }
        });

        //回复列表
        TopicReplyAdapter adapter = new TopicReplyAdapter(mContext,topic.getReplies());
        // The reply adapter is rebuilt on every bind from this topic's reply list, so the nested
        // list matches the current topic.
        holder.lvReview.setAdapter(adapter);
    }

    /**
     * Holds the row's child views, looked up once per inflated row so later binds skip
     * findViewById.
     */
    private class ViewHolder {
        private ImageView ivPic;
        private TextView tvName;
        private TextView tvHospital;
        private TextView tvContent;
        private TextView tvTime;
        private TextView tvReviewNum;
        private TextView tvLikeNum;
        private NoScrollListView lvReview;
        private NineGridTestLayout nineGridPic;
        private FrameLayout layVideo;
        private ImageView ivVideoPlay;
        private ImageView ivVideoPic;

        public ViewHolder(View convertView) {
            nineGridPic = (NineGridTestLayout) convertView.findViewById(R.id.layout_nine_grid);
            ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
            tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            tvReviewNum = (TextView) convertView.findViewById(R.id.tv_review_num);
            tvLikeNum = (TextView) convertView.findViewById(R.id.tv_like_num);
            lvReview = (NoScrollListView) convertView.findViewById(R.id.lv_review);
            layVideo = (FrameLayout)convertView.findViewById(R.id.lay_video);
            ivVideoPlay = (ImageView)convertView.findViewById(R.id.iv_video_play);
            ivVideoPic = (ImageView)convertView.findViewById(R.id.iv_video_pic);
        }
    }

    //定义数据回调接口
    public interface OnClickListener{
        //播放视频
        void playVideo(int index);
        //查看大图
        void seePic(int index,int picIndex,String picUrl,List<String> picUrls);
        //回复
        void review(long id,int index);
        //点赞
        void like(long id,int index);
        //下载视频
        void downloadVideo(TopicBean topic);
    }



}
