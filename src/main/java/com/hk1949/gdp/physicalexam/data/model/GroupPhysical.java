/*
 * One group exam event: an id, a picture URL, start and end times and a status flag. The fields
 * are plain, with getters and setters and no checks, so nothing here keeps endTime after startTime
 * or limits status to its two values.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 团体体检活动. startTime and endTime are milliseconds; status 1 is open, 0 ended.
 */
public class GroupPhysical extends DataModel {

    private int physicalGroupIdNo;
    private String picUrl;
    /**
     * Millisecond times are held as long because current epoch milliseconds are far beyond
     * Integer.MAX_VALUE and would overflow an int.
     */
    private long startTime;
    private long endTime;
    private int status;

    public int getPhysicalGroupIdNo() {
        return physicalGroupIdNo;
    }

    public void setPhysicalGroupIdNo(int physicalGroupIdNo) {
        this.physicalGroupIdNo = physicalGroupIdNo;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
