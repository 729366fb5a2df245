/*
 * Holds one cloud gift record, used both as the request body and as the parsed response in
 * MoneyRequester. It has only getters and setters. In the shown flow, the person fields hold the
 * current user and the dispatch fields hold the chat partner.
 */
package com.hk1949.gdp.im.extend.cloud.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class CloudRecord extends DataModel {

    private String recordIdNo;
    /**
     * Set from System.currentTimeMillis() when sending, so milliseconds since the epoch.
     */
    private long dispatchCloudTime;
    /**
     * A double, so fractional amounts such as "1.5" parse; 0.0 means nothing was entered and
     * blocks sending.
     */
    private double dispatchCloudNumber;
    /**
     * Written as 1 when the chat ID starts with "doctor_", otherwise 0.
     */
    private int dispatchPersonType;
    /**
     * Filled by Integer.parseInt on the chat partner's string ID, so that ID must be a decimal
     * integer.
     */
    private int dispatchPersonIdNo;
    private String dispatchPersonName;
    /**
     * Copied from the activity's static personType.
     */
    private int personType;
    private int personIdNo;
    private String personName;
    private String content;

    public int getDispatchPersonIdNo() {
        return dispatchPersonIdNo;
    }

    public void setDispatchPersonIdNo(int dispatchPersonIdNo) {
        this.dispatchPersonIdNo = dispatchPersonIdNo;
    }

    public int getDispatchPersonType() {
        return dispatchPersonType;
    }

    public void setDispatchPersonType(int dispatchPersonType) {
        this.dispatchPersonType = dispatchPersonType;
    }

    public double getDispatchCloudNumber() {
        return dispatchCloudNumber;
    }

    public void setDispatchCloudNumber(double dispatchCloudNumber) {
        this.dispatchCloudNumber = dispatchCloudNumber;
    }

    public long getDispatchCloudTime() {
        return dispatchCloudTime;
    }

    public void setDispatchCloudTime(long dispatchCloudTime) {
        this.dispatchCloudTime = dispatchCloudTime;
    }

    /**
     * Same value the activity writes as dispatchPersonType for a partner who is not a doctor.
     */
    public static final int OBJ_PATIENT = 0;// 患者
    public String getDispatchPersonName() {
        return dispatchPersonName;
    }

    public void setDispatchPersonName(String dispatchPersonName) {
        this.dispatchPersonName = dispatchPersonName;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getRecordIdNo() {
        return recordIdNo;
    }

    public void setRecordIdNo(String recordIdNo) {
        this.recordIdNo = recordIdNo;
    }

    public int getPersonType() {
        return personType;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
