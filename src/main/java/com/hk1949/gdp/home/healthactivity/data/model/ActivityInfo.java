/*
 * Holds one health activity as plain data: a numeric id, name, picture, start and end times,
 * summary and detail page address, each behind a getter and setter pair. No setter checks or
 * converts its value, so parsing the time text or loading the picture is left to whoever reads
 * these fields.
 */
package com.hk1949.gdp.home.healthactivity.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * Describe: 保健活动信息. The start and end times are text in the form "yyyy-MM-dd HH:mm:ss".
 */
public class ActivityInfo extends DataModel {
    /**
     * Numeric id of the activity; 0 until set.
     */
    private int activityIdNo;
    private String activityName;
    /**
     * Stored exactly as given; nothing here checks that it points to a usable image.
     */
    private String activityPic;
    private String activityStartDateTime;
    private String activityEndDateTime;
    private String summary;
    /**
     * 活动详情页地址
     */
    private String detailUrl;

    public int getActivityIdNo() {
        return activityIdNo;
    }

    public void setActivityIdNo(int activityIdNo) {
        this.activityIdNo = activityIdNo;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityPic() {
        return activityPic;
    }

    public void setActivityPic(String activityPic) {
        this.activityPic = activityPic;
    }

    public String getActivityStartDateTime() {
        return activityStartDateTime;
    }

    /**
     * Stores the text as given: nothing checks the documented date-time form or that the end comes
     * after the start.
     */
    public void setActivityStartDateTime(String activityStartDateTime) {
        this.activityStartDateTime = activityStartDateTime;
    }

    public String getActivityEndDateTime() {
        return activityEndDateTime;
    }

    public void setActivityEndDateTime(String activityEndDateTime) {
        this.activityEndDateTime = activityEndDateTime;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
