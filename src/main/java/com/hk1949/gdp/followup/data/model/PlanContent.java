/*
 * Holds one content entry of a service plan: a plan id, a sequence number, a day count with its
 * type, and reminder text with its type. ServicePlanCreate carries a list of these as its content.
 * The class only stores and returns values, with no checks, and extends DataModel.
 */
package com.hk1949.gdp.followup.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class PlanContent extends DataModel {

    /**
     * The three int fields read 0 when unset and the four strings read null, so an unset number
     * cannot be told apart from a real 0.
     */
    private int servicePlanId;
    private int sequenceNumber;
    private int lastDays;
    private String remindContent;
    private String remindType;
    private String lastType;
    private String servicePlanName;

    public int getServicePlanId() {
        return servicePlanId;
    }

    public void setServicePlanId(int servicePlanId) {
        this.servicePlanId = servicePlanId;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getLastDays() {
        return lastDays;
    }

    public void setLastDays(int lastDays) {
        this.lastDays = lastDays;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public String getRemindType() {
        return remindType;
    }

    public void setRemindType(String remindType) {
        this.remindType = remindType;
    }

    public String getLastType() {
        return lastType;
    }

    public void setLastType(String lastType) {
        this.lastType = lastType;
    }

    public String getServicePlanName() {
        return servicePlanName;
    }

    public void setServicePlanName(String servicePlanName) {
        this.servicePlanName = servicePlanName;
    }
}
