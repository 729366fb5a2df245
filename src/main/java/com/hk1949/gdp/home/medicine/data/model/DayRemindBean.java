/*
 * Holds one scheduled dose for a person as a mutable data holder: ids tying it to an advice entry,
 * a planned time, a completion flag, an adverse-reaction text and the list of drugs in that dose.
 * Values go in only through the setters and come back unchanged through the getters. There are no
 * checks or defaults, so any field never set stays null, 0 or 0L.
 */
package com.hk1949.gdp.home.medicine.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

public class DayRemindBean extends DataModel{

    private String adverseReaction;
    private int personIdNo;
    private long adviceIdNo;
    private int adviceSubIdNo;
    /**
     * Kept as a long, like adviceIdNo, while personIdNo and adviceSubIdNo are ints; passing it
     * through an int would truncate large values.
     */
    private long planExcuteTime;
    /**
     * A String rather than a boolean, so its values are whatever text the source supplies; nothing
     * here checks them.
     */
    private String completeFlag;
    private List<MonitorDrugUseBeansBean> monitorDrugUseBeans;

    public String getAdverseReaction() {
        return adverseReaction;
    }

    public void setAdverseReaction(String adverseReaction) {
        this.adverseReaction = adverseReaction;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public long getAdviceIdNo() {
        return adviceIdNo;
    }

    public void setAdviceIdNo(long adviceIdNo) {
        this.adviceIdNo = adviceIdNo;
    }

    public int getAdviceSubIdNo() {
        return adviceSubIdNo;
    }

    public void setAdviceSubIdNo(int adviceSubIdNo) {
        this.adviceSubIdNo = adviceSubIdNo;
    }

    public long getPlanExcuteTime() {
        return planExcuteTime;
    }

    public void setPlanExcuteTime(long planExcuteTime) {
        this.planExcuteTime = planExcuteTime;
    }

    public String getCompleteFlag() {
        return completeFlag;
    }

    public void setCompleteFlag(String completeFlag) {
        this.completeFlag = completeFlag;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * bean; it is null until set.
     */
    public List<MonitorDrugUseBeansBean> getMonitorDrugUseBeans() {
        return monitorDrugUseBeans;
    }

    public void setMonitorDrugUseBeans(List<MonitorDrugUseBeansBean> monitorDrugUseBeans) {
        this.monitorDrugUseBeans = monitorDrugUseBeans;
    }

    /**
     * A separate type from the nested class of the same name in MedicineRemindBean and, unlike
     * that one, does not extend DataModel, so instances of the two cannot be passed in place of
     * each other.
     */
    public static class MonitorDrugUseBeansBean {

        private int drugIdNo;
        private String drugName;
        private String drugUseAmount;
        private String drugUseUnit;

        public int getDrugIdNo() {
            return drugIdNo;
        }

        public void setDrugIdNo(int drugIdNo) {
            this.drugIdNo = drugIdNo;
        }

        public String getDrugName() {
            return drugName;
        }

        public void setDrugName(String drugName) {
            this.drugName = drugName;
        }

        public String getDrugUseAmount() {
            return drugUseAmount;
        }

        public void setDrugUseAmount(String drugUseAmount) {
            this.drugUseAmount = drugUseAmount;
        }

        public String getDrugUseUnit() {
            return drugUseUnit;
        }

        public void setDrugUseUnit(String drugUseUnit) {
            this.drugUseUnit = drugUseUnit;
        }
    }
}
