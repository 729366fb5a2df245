/*
 * Data model for one topic post. It holds the author, text, media URLs and their type, creation
 * time, like and reply counters with the current user's flags, and a list of replies. Every
 * accessor is a plain get or set of one field with no checks. The list setters keep the caller's
 * list object.
 */
package com.hk1949.gdp.topic.data.model;

import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

/**
 * 话题: a post by a doctor with its pictures or video, likes and replies. urlType "1" means urls
 * are pictures, "2" a video whose cover is homePagePic. createDateTime is milliseconds.
 */
public class TopicBean extends DataModel {

    /**
     * Reply also has a friendsIdNo field of the same type.
     */
    private long friendsIdNo;
    private DoctorBean doctor;
    private String textContent;
    /**
     * Stored as a string, so callers compare it as text rather than as a number.
     */
    private String urlType;
    /**
     * Null until set. setUrls stores the given list itself, so later changes to that list show
     * here.
     */
    private List<String> urls;
    private String homePagePic;
    /**
     * The default is 0 when the data leaves it unset.
     */
    private long createDateTime;
    private int like;
    /**
     * The accessors are getIsLike and setIsLike, not isLike(), so the bean property name matches
     * the field name isLike.
     */
    private boolean isLike;
    /**
     * Nothing here ties this count to replies.size(), so updating one leaves the other unchanged.
     */
    private int replyCount;
    private boolean isReply;
    /**
     * Null until set. setReplies keeps the caller's list, with no copy.
     */
    private List<Reply> replies;

    public long getFriendsIdNo() {
        return friendsIdNo;
    }

    public void setFriendsIdNo(long friendsIdNo) {
        this.friendsIdNo = friendsIdNo;
    }

    public DoctorBean getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorBean doctor) {
        this.doctor = doctor;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public String getHomePagePic() {
        return homePagePic;
    }

    public void setHomePagePic(String homePagePic) {
        this.homePagePic = homePagePic;
    }

    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

    /**
     * 点赞数
     */
    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    /**
     * 当前用户是否已点赞
     */
    public boolean getIsLike() {
        return isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * 当前用户是否已回复
     */
    public boolean getIsReply() {
        return isReply;
    }

    public void setIsReply(boolean isReply) {
        this.isReply = isReply;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    /**
     * 回复. userIdNo is the writer's id with a prefix, e.g. "person_12".
     */
    public static class Reply extends DataModel {

        /**
         * Holds the same kind of id as the topic's friendsIdNo.
         */
        private long friendsIdNo;
        /**
         * A string rather than a number because of its prefix. Nothing here splits the prefix off.
         */
        private String userIdNo;
        private String name;
        private String content;

        public long getFriendsIdNo() {
            return friendsIdNo;
        }

        public void setFriendsIdNo(long friendsIdNo) {
            this.friendsIdNo = friendsIdNo;
        }

        public String getUserIdNo() {
            return userIdNo;
        }

        public void setUserIdNo(String userIdNo) {
            this.userIdNo = userIdNo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
