/*
 * Describes one medication reminder plan: an advice id, a start and stop date, and reminder time
 * strings for morning, afternoon and night plus a general one. It also carries a text naming who
 * takes the drugs, and the drugs with their amounts and units. Fields are plain setter-filled
 * values with no validation. The only logic is in the nested drug entry, whose unit getter
 * normalises a flagged value to "".
 */
package com.hk1949.gdp.home.medicine.data.model;

import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.utils.StringUtil;

import java.util.List;

public class MedicineRemindBean extends DataModel{

    private long adviceIdNo;
    /**
     * startDate and stopDate are longs with no check that one precedes the other; both are 0 until
     * set.
     */
    private long startDate;
    private long stopDate;
    /**
     * All four times are kept as Strings, so their format is whatever the caller supplies and
     * nothing here parses it.
     */
    private String remindTime;
    private String morningTime;
    private String afternoonTime;
    private String nightTime;
    private String drugUsers;
    private List<MonitorDrugUseBeansBean> monitorDrugUseBeans;

    public long getAdviceIdNo() {
        return adviceIdNo;
    }

    public void setAdviceIdNo(long adviceIdNo) {
        this.adviceIdNo = adviceIdNo;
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

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getMorningTime() {
        return morningTime;
    }

    public void setMorningTime(String morningTime) {
        this.morningTime = morningTime;
    }

    public String getAfternoonTime() {
        return afternoonTime;
    }

    public void setAfternoonTime(String afternoonTime) {
        this.afternoonTime = afternoonTime;
    }

    public String getNightTime() {
        return nightTime;
    }

    public void setNightTime(String nightTime) {
        this.nightTime = nightTime;
    }

    public String getDrugUsers() {
        return drugUsers;
    }

    public void setDrugUsers(String drugUsers) {
        this.drugUsers = drugUsers;
    }

    public List<MonitorDrugUseBeansBean> getMonitorDrugUseBeans() {
        return monitorDrugUseBeans;
    }

    public void setMonitorDrugUseBeans(List<MonitorDrugUseBeansBean> monitorDrugUseBeans) {
        this.monitorDrugUseBeans = monitorDrugUseBeans;
    }

    /**
     * Extends DataModel, unlike the same-named nested class in DayRemindBean; the two are distinct
     * types.
     */
    public static class MonitorDrugUseBeansBean extends DataModel{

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
            // Writes "" back into the field as well as returning it, so after the first read the
            // field no longer holds the flagged value and later reads skip the substitution; a
            // getter call therefore changes the entry's state.
            if(StringUtil.isNull(drugUseUnit)){
                drugUseUnit = "";
            }
            return drugUseUnit;
        }

        public void setDrugUseUnit(String drugUseUnit) {
            this.drugUseUnit = drugUseUnit;
        }
    }
}
