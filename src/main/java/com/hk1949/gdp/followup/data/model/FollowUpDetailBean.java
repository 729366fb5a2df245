/*
 * Holds a follow-up plan as a flat set of plan fields plus a list of detail entries, one per step.
 * Every value is a string except the doctor id. DetailsBean is a static nested class, so entries
 * can be built without a plan object. Both classes extend DataModel and only store and return
 * values: no setter checks or converts its input, and no getter supplies a default.
 */
package com.hk1949.gdp.followup.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

public class FollowUpDetailBean extends DataModel{
    private String planSource;
    /**
     * 计划编号
     */
    private String followupId;
    private String standardDept;
    private String permission;
    /**
     * This field is an int, so it reads 0 when it was never set, while the string fields read
     * null.
     */
    private int doctorIdNo; //医生id号
    private String planName;
    /**
     * Null until setDetails is called. The getter hands back this same list, so any change made
     * through it shows up in the bean.
     */
    private List<DetailsBean> details;

    public String getFollowupId() {
        return followupId;
    }

    public void setFollowupId(String followupId) {
        this.followupId = followupId;
    }

    public int getDoctorIdNo() {
        return doctorIdNo;
    }

    public void setDoctorIdNo(int doctorIdNo) {
        this.doctorIdNo = doctorIdNo;
    }

    public String getStandardDept() {
        return standardDept;
    }

    public void setStandardDept(String standardDept) {
        this.standardDept = standardDept;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanSource() {
        return planSource;
    }

    public void setPlanSource(String planSource) {
        this.planSource = planSource;
    }


    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

    public void setDetails(List<DetailsBean> details) {
        this.details = details;
    }




    /**
     * Describes one step of the plan. The parent reaches its steps only through the details list,
     * and no field here points back to the plan.
     */
    public static class DetailsBean extends DataModel {

        private String content;
        private String label;
        private String followupDetailId;
        /**
         * Kept as plain text; nothing here parses or checks it.
         */
        private String followupStart;
        private String timeInterval; //间隔时间
        private String intervalUnits; //间隔时间单位
        private String sendType;
        private String healthEducation;
        private String questionnaires;
        /**
         * Held as a string, so ordering entries by this value compares text, and "10" comes before
         * "9" unless the value is parsed first.
         */
        private String serialNo;

        public String getFollowupDetailId() {
            return followupDetailId;
        }

        public void setFollowupDetailId(String followupDetailId) {
            this.followupDetailId = followupDetailId;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public String getFollowupStart() {
            return followupStart;
        }

        public void setFollowupStart(String followupStart) {
            this.followupStart = followupStart;
        }

        public String getTimeInterval() {
            return timeInterval;
        }

        public void setTimeInterval(String timeInterval) {
            this.timeInterval = timeInterval;
        }

        public String getIntervalUnits() {
            return intervalUnits;
        }

        public void setIntervalUnits(String intervalUnits) {
            this.intervalUnits = intervalUnits;
        }

        public String getSendType() {
            return sendType;
        }

        public void setSendType(String sendType) {
            this.sendType = sendType;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getHealthEducation() {
            return healthEducation;
        }

        public void setHealthEducation(String healthEducation) {
            this.healthEducation = healthEducation;
        }

        public String getQuestionnaires() {
            return questionnaires;
        }

        public void setQuestionnaires(String questionnaires) {
            this.questionnaires = questionnaires;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
