/*
 * Carries one message notice as plain data: id, title, content address, send time, read status and
 * type, each behind a getter and setter with no checks. Read status and type are strings, so
 * callers compare them as text.
 */
package com.hk1949.gdp.home.message.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 消息通知. readStatus is "0" unread and "1" read; type "4" is an expiring private doctor.
 */
public class MessageNotice extends DataModel {
    private int personMessageId;
    private String title;
    private String contentUrl;
    private long sendTime;
    /**
     * Compared as text against the codes in the class comment; null until set.
     */
    private String readStatus;
    private String type;

    public int getPersonMessageId() {
        return personMessageId;
    }

    public void setPersonMessageId(int personMessageId) {
        this.personMessageId = personMessageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getReadStatus() {
        return readStatus;
    }

    /**
     * Changes only this object; it makes no request to record the new status anywhere.
     */
    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
