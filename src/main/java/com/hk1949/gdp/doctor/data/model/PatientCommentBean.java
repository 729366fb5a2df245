/*
 * Holds one patient review of a doctor's service, with plain getters and setters per field and no
 * logic of its own. PatientCommentAdapter reads the satisfaction degree, content, person name and
 * review time to build a list row.
 */
package com.hk1949.gdp.doctor.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 患者评价
 *
 */

public class PatientCommentBean extends DataModel {
    //服务包IdNo
    private String serviceIdNo;
    //评价日期
    private long apprasieDateTime;
    //医生IdNo
    private int doctorIdNo;
    //满意度
    private int satisfactionDegree;
    //评价内容
    private String appraiseContent;
    //患者姓名
    private String personName;
    //医生满意度
    private int doctorSatisfactionDegree;
    //评价类型
    private int appraiseType;


    public String getServiceIdNo() {
        return serviceIdNo;
    }

    public void setServiceIdNo(String serviceIdNo) {
        this.serviceIdNo = serviceIdNo;
    }

    /**
     * A long time value that the adapter passes to DateUtil for formatting as a date.
     */
    public long getApprasieDateTime() {
        return apprasieDateTime;
    }

    public void setApprasieDateTime(long apprasieDateTime) {
        this.apprasieDateTime = apprasieDateTime;
    }

    public int getDoctorIdNo() {
        return doctorIdNo;
    }

    public void setDoctorIdNo(int doctorIdNo) {
        this.doctorIdNo = doctorIdNo;
    }

    /**
     * Shown by the adapter both as the rating bar value and as the numeric score.
     */
    public int getSatisfactionDegree() {
        return satisfactionDegree;
    }

    public void setSatisfactionDegree(int satisfactionDegree) {
        this.satisfactionDegree = satisfactionDegree;
    }

    public String getAppraiseContent() {
        return appraiseContent;
    }

    public void setAppraiseContent(String appraiseContent) {
        this.appraiseContent = appraiseContent;
    }

    /**
     * May be null or empty; the adapter then shows "匿名" and otherwise shows only the first
     * character.
     */
    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public int getDoctorSatisfactionDegree() {
        return doctorSatisfactionDegree;
    }

    public void setDoctorSatisfactionDegree(int doctorSatisfactionDegree) {
        this.doctorSatisfactionDegree = doctorSatisfactionDegree;
    }

    public int getAppraiseType() {
        return appraiseType;
    }

    public void setAppraiseType(int appraiseType) {
        this.appraiseType = appraiseType;
    }
}
