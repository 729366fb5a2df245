package com.hk1949.gdp.im.extend.friends.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * A friend request, a message to the person: its id, title, and the applicant's details as JSON
 * text in contentUrl (read by FriendApplyAdapter).
 */
public class FriendApplyBean extends DataModel {

    private int personMessageId;
    private String title;
    private String contentUrl;

    public int getPersonMessageId() {
        return personMessageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setPersonMessageId(int personMessageId) {
        this.personMessageId = personMessageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
