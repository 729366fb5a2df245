/*
 * Holds the settings of a created follow-up plan and its list of PlanContent entries. Those
 * settings cover who created the plan and for which target, the first date, how far ahead to
 * remind, and three yes/no switches kept as strings. The three "is" methods turn those string
 * switches into booleans. Setters store values exactly as given, so flags and numbers are not
 * checked here.
 */
package com.hk1949.gdp.followup.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

public class ServicePlanCreate extends DataModel {

    /**
     * These constants hold the same "1" that the "is" methods test for. Those methods compare
     * against a literal rather than these fields, so changing a constant does not change what they
     * accept.
     */
    public final static String IS_VISIBLE_TO_PATIENT = "1";
    public final static String REMIND_PATIENT = "1";
    public final static String REMIND_ME = "1";
    public final static int ADVANCE_TIME = 1;


    /**
     * 随访计划ID
     */
    private int servicePlanId;
    /**
     * 创建人姓名
     */
    private String createName;

    /**
     * 是否提醒患者
     */
    private String remindPatient;

    /**
     * 是否提醒医生
     */
    private String remindMe;

    /**
     * 患者是否可见
     */
    private String patientVisible;

    /**
     * 首次随访时间
     */
    private long firstDate;
    /**
     * 提前提醒时间
     */
    private int advanceTime;

    private int targetId;
    /**
     * 随访计划表id
     */
    private int servicePlanCreateId;

    /**
     * 创建人
     */
    private int creatorId;

    /**
     * 内容
     */
    private List<PlanContent> servicePlanContent;


    public int getServicePlanId() {
        return servicePlanId;
    }

    public void setServicePlanId(int servicePlanId) {
        this.servicePlanId = servicePlanId;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getRemindMe() {
        return remindMe;
    }

    public void setRemindMe(String remindMe) {
        this.remindMe = remindMe;
    }

    public String getRemindPatient() {
        return remindPatient;
    }

    public void setRemindPatient(String remindPatient) {
        this.remindPatient = remindPatient;
    }

    public String getPatientVisible() {
        return patientVisible;
    }

    public void setPatientVisible(String patientVisible) {
        this.patientVisible = patientVisible;
    }

    /**
     * Stored and returned as a raw long with no conversion; it reads 0 when unset.
     */
    public long getFirstDate() {
        return firstDate;
    }

    public void setFirstDate(long firstDate) {
        this.firstDate = firstDate;
    }

    public int getAdvanceTime() {
        return advanceTime;
    }

    public void setAdvanceTime(int advanceTime) {
        this.advanceTime = advanceTime;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    /**
     * Null until it is set. The getter returns the held list itself rather than a copy.
     */
    public List<PlanContent> getServicePlanContent() {
        return servicePlanContent;
    }

    public void setServicePlanContent(List<PlanContent> servicePlanContent) {
        this.servicePlanContent = servicePlanContent;
    }

    public int getServicePlanCreateId() {

        return servicePlanCreateId;
    }

    public void setServicePlanCreateId(int servicePlanCreateId) {
        this.servicePlanCreateId = servicePlanCreateId;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * Reads remindMe and returns true only when it is exactly "1". Null, empty or any other text,
     * such as "0", gives false, since "1".equals(null) returns false instead of throwing.
     */
    public boolean isRemindDoctor(){
        if("1".equals(getRemindMe())){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Applies the same exact-"1" rule to remindPatient.
     */
    public boolean isRemindPatinet(){
        if("1".equals(getRemindPatient())){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Applies the same rule to patientVisible. For example, "1" gives true, while " 1" with a
     * leading space gives false because nothing is trimmed.
     */
    public boolean isVisibleToPatient(){
        if("1".equals(getPatientVisible())){
            return true;
        }else {
            return false;
        }
    }
}
