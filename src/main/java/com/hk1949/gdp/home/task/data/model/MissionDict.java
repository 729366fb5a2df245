/*
 * Describes the mission behind a task: its id, type, name, points, description, optional jump url,
 * active period and status, plus a TaskRecord of the user's completion. DailyTaskActivity reads
 * the type to choose a screen, the id to claim a reward, and the name and points for the reward
 * dialog. TaskDetailActivity reads the id and url to decide which page to load.
 */
package com.hk1949.gdp.home.task.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class MissionDict extends DataModel {
    /**
     * Sent as missionId when a reward is claimed, and appended to the common detail page URL.
     */
    private int missionId;//任务Id

    /**
     * Compared by equals as a string, so "2" routes to blood pressure and "3" to medicine. Any
     * other value makes a tap on the row open nothing.
     */
    private String missionType;//任务类型 2 血压，3 用药

    private String missionName;//任务名称

    /**
     * When StringUtil.isNull reports this empty, TaskDetailActivity builds the common detail page
     * URL instead.
     */
    private String missionUrl;//任务跳转url

    /**
     * Used twice in the reward dialog: a value of 10 shows as 10 plus the points suffix in the
     * badge, and the same number appears in the congratulation text.
     */
    private int missionPoints;//任务积分

    private String missionDesc;//任务描述

    /**
     * Held as a long, unlike the string timestamps of DailyTask, in whatever unit the server
     * sends.
     */
    private long startDate;//启用日期

    private long stopDate;//停用日期

    private String missionStatus;//任务状态

    /**
     * The user's completion and bonus claim for this mission, parsed as part of the same object.
     */
    private TaskRecord record;

    public int getMissionId() {
        return missionId;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public String getMissionType() {
        return missionType;
    }

    public void setMissionType(String missionType) {
        this.missionType = missionType;
    }

    public String getMissionName() {
        return missionName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public String getMissionUrl() {
        return missionUrl;
    }

    public void setMissionUrl(String missionUrl) {
        this.missionUrl = missionUrl;
    }

    public int getMissionPoints() {
        return missionPoints;
    }

    public void setMissionPoints(int missionPoints) {
        this.missionPoints = missionPoints;
    }

    public String getMissionDesc() {
        return missionDesc;
    }

    public void setMissionDesc(String missionDesc) {
        this.missionDesc = missionDesc;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getStopDate() {
        return stopDate;
    }

    public void setStopDate(long stopDate) {
        this.stopDate = stopDate;
    }

    public String getMissionStatus() {
        return missionStatus;
    }

    public void setMissionStatus(String missionStatus) {
        this.missionStatus = missionStatus;
    }

    public TaskRecord getRecord() {
        return record;
    }

    public void setRecord(TaskRecord record) {
        this.record = record;
    }

    /**
     * Per-user completion entry: record id, person, completion time as a long, mission id, points
     * earned and a bonus claim status.
     */
    public static class TaskRecord extends DataModel {
        private int recordId;//记录ID

        private int personIdNo;//用户Id

        private long completeDatetime;//完成时间

        private int missionId;//任务Id

        private int missionPoints;//任务积分

        /**
         * Held as a string code rather than a boolean.
         */
        private String bonusStatus;//奖励领取状态

        public int getRecordId() {
            return recordId;
        }

        public void setRecordId(int recordId) {
            this.recordId = recordId;
        }

        public int getPersonIdNo() {
            return personIdNo;
        }

        public void setPersonIdNo(int personIdNo) {
            this.personIdNo = personIdNo;
        }

        public long getCompleteDatetime() {
            return completeDatetime;
        }

        public void setCompleteDatetime(long completeDatetime) {
            this.completeDatetime = completeDatetime;
        }

        public int getMissionId() {
            return missionId;
        }

        public void setMissionId(int missionId) {
            this.missionId = missionId;
        }

        public int getMissionPoints() {
            return missionPoints;
        }

        public void setMissionPoints(int missionPoints) {
            this.missionPoints = missionPoints;
        }

        public String getBonusStatus() {
            return bonusStatus;
        }

        public void setBonusStatus(String bonusStatus) {
            this.bonusStatus = bonusStatus;
        }
    }
}
