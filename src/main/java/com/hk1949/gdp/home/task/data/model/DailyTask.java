/*
 * Data model for one entry of the task list that queryTasks parses from the reply's "data" array.
 * It holds ids, a display name and string timestamps through plain getters and setters. The
 * mission details the UI works with, such as type, id, name, points and url, sit in the nested
 * MissionDict.
 */
package com.hk1949.gdp.home.task.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * The TYPE_ constants are compared with MissionDict.missionType in DailyTaskActivity: "2" opens
 * the blood pressure screen and "3" the medicine screen. This class has no type field of its own.
 */
public class DailyTask extends DataModel {
    /**
     * 血压
     */
    public final static String TYPE_PRESSURE = "2";
    /**
     * 用药
     */
    public final static String TYPE_MEDICTION = "3";

    private int personIdNo;//用户Id

    private int activityId;//任务活动Id

    /**
     * DailyTaskActivity and TaskDetailActivity read everything they route, reward or load from
     * this object.
     */
    private MissionDict missionDict;

    private int sysMissionId;//系统任务id

    private String sysMissionName;//任务名

    /**
     * These timestamps stay as strings in whatever form the server sends, unlike the long dates in
     * MissionDict.
     */
    private String missionStartDatetime;//新增时间

    private String missionEndDatetime;//终结时间

    private String modifyDatetime;//更新时间

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public MissionDict getMissionDict() {
        return missionDict;
    }

    public void setMissionDict(MissionDict missionDict) {
        this.missionDict = missionDict;
    }

    public int getSysMissionId() {
        return sysMissionId;
    }

    public void setSysMissionId(int sysMissionId) {
        this.sysMissionId = sysMissionId;
    }

    public String getSysMissionName() {
        return sysMissionName;
    }

    public void setSysMissionName(String sysMissionName) {
        this.sysMissionName = sysMissionName;
    }

    public String getMissionStartDatetime() {
        return missionStartDatetime;
    }

    public void setMissionStartDatetime(String missionStartDatetime) {
        this.missionStartDatetime = missionStartDatetime;
    }

    public String getMissionEndDatetime() {
        return missionEndDatetime;
    }

    public void setMissionEndDatetime(String missionEndDatetime) {
        this.missionEndDatetime = missionEndDatetime;
    }

    public String getModifyDatetime() {
        return modifyDatetime;
    }

    public void setModifyDatetime(String modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }

}
