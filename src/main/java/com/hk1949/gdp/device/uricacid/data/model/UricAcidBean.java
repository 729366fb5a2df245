/*
 * Carries one uric acid measurement record: whose it is, when it was measured, the value, and the
 * flags and text that go with it. Each accessor only stores or returns its field, so no
 * validation, unit handling or derived value happens here. measureDayRange and measureDayRangeDesc
 * use the same names and types as the pair in RangeBean. groupByTime is a separate long kept
 * alongside the measurement time.
 */
package com.hk1949.gdp.device.uricacid.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 尿酸数据
 */

public class UricAcidBean extends DataModel {

    /**
     * A long id; deleteUricAcid in UricAcidURL takes a long id, which matches this field, while
     * personIdNo stays an int.
     */
    private long uaIdNo;
    private int personIdNo;
    /**
     * The input screen sends this same key with System.currentTimeMillis or a picked time, so
     * values from there are epoch milliseconds.
     */
    private long measureDatetime;
    private int measureDayRange;
    private String measureDayRangeDesc;
    /**
     * Whole-number value; the input screen sends an int read from its scale view under this same
     * key.
     */
    private int uricAcidValue;
    private String symptom;
    /**
     * Integer flag with no meaning fixed in this class; a record that never had it set reads 0, as
     * does resultSign.
     */
    private int exceptionSign;
    //记录数据来源
    private int dataSource;
    private int resultSign;
    //结果描述
    private String resultDescription;

    /**
     * No accessor derives this from measureDatetime; it changes only through its own setter.
     */
    private long groupByTime;

    public long getGroupByTime() {
        return groupByTime;
    }

    public void setGroupByTime(long groupByTime) {
        this.groupByTime = groupByTime;
    }

    public long getUaIdNo() {
        return uaIdNo;
    }

    public void setUaIdNo(long uaIdNo) {
        this.uaIdNo = uaIdNo;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public long getMeasureDatetime() {
        return measureDatetime;
    }

    public void setMeasureDatetime(long measureDatetime) {
        this.measureDatetime = measureDatetime;
    }

    public int getMeasureDayRange() {
        return measureDayRange;
    }

    public void setMeasureDayRange(int measureDayRange) {
        this.measureDayRange = measureDayRange;
    }

    public String getMeasureDayRangeDesc() {
        return measureDayRangeDesc;
    }

    public void setMeasureDayRangeDesc(String measureDayRangeDesc) {
        this.measureDayRangeDesc = measureDayRangeDesc;
    }

    public int getUricAcidValue() {
        return uricAcidValue;
    }

    public void setUricAcidValue(int uricAcidValue) {
        this.uricAcidValue = uricAcidValue;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public int getExceptionSign() {
        return exceptionSign;
    }

    public void setExceptionSign(int exceptionSign) {
        this.exceptionSign = exceptionSign;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public int getResultSign() {
        return resultSign;
    }

    public void setResultSign(int resultSign) {
        this.resultSign = resultSign;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }
}
