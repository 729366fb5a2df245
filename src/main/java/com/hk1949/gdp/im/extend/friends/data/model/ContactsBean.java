package com.hk1949.gdp.im.extend.friends.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

/**
 * One group of the contact list as the server sends it: the group's title (key) and its friends
 * (value).
 */
public class ContactsBean extends DataModel {

    private String key;
    private List<FriendBean> value;

    public String getKey() {
        return key;
    }

    public List<FriendBean> getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(List<FriendBean> value) {
        this.value = value;
    }

    /**
     * A friend, a person one may know or a phone contact: the person's id, the friend link's id,
     * name, phone, picture, the name in the phone's contacts, and status ("1" not added, "2"
     * added).
     */
    public static class FriendBean extends DataModel {

        private int friendIdNo;
        private int personIdNo;
        private String personName;
        private String mobilePhone;
        private String picPath;
        private String linkName;
        private String status;

        public int getFriendIdNo() {
            return friendIdNo;
        }

        public int getPersonIdNo() {
            return personIdNo;
        }

        public String getPersonName() {
            return personName;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public String getPicPath() {
            return picPath;
        }

        public String getLinkName() {
            return linkName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setFriendIdNo(int friendIdNo) {
            this.friendIdNo = friendIdNo;
        }

        public void setPersonIdNo(int personIdNo) {
            this.personIdNo = personIdNo;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public void setMobilePhone(String mobilePhone) {
            this.mobilePhone = mobilePhone;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }

        public void setLinkName(String linkName) {
            this.linkName = linkName;
        }
    }
}
