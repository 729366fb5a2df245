/*
 * Carries the three values of a refund request: a service id string, a person id number and the
 * reason text, each read and written through plain accessors.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class ApplyRefund extends DataModel {

    private String serviceIdNo;
    /**
     * Stays 0 until it is set.
     */
    private int  personIdNo;
    private String refundReason;

    public String getServiceIdNo() {
        return serviceIdNo;
    }

    public void setServiceIdNo(String serviceIdNo) {
        this.serviceIdNo = serviceIdNo;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }
}
