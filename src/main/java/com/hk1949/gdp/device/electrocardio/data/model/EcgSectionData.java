/*
 * Describes one section of an ECG recording: the record it belongs to by ecgId, its partId, which
 * names its zip entry, and serialNo, which fixes where its bytes fall in the record's raw data. It
 * also carries the section's own readings and text data, plus a measurement time, a modify time
 * and a person id copied from the record.
 */
package com.hk1949.gdp.device.electrocardio.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class EcgSectionData extends DataModel {
    /**
     * Used as the zip entry name when saving and as the lookup key when reading, so it has to be
     * unique within a record; a duplicate makes ZipOutputStream throw and the save return false.
     */
    private String partId;
    private String ecgId;
    /**
     * The sorted position sets the byte offset, not the value itself: serial numbers 3, 7 and 9
     * map to offsets 0, 40000 and 80000.
     */
    private int serialNo;
    private int heartRate;
    private int prInterval;
    private int qrsWidth;
    private int qtInterval;
    private double stHeight;
    /**
     * Defaults to 0, the same as the record-level field.
     */
    private int info = 0;
    //心率，P-R间期，QRS波宽度，Q-T间期，ST段高度，判读建议
    private String rrData;
    private String stData;
    private String heartData;
    private long measureDatetime;
    private long modifyDatetime;
    /**
     * Boxed, unlike the record's int personIdNo, so it stays null until a value is copied in.
     */
    private Integer personIdNo;
    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public String getEcgId() {
        return ecgId;
    }

    public void setEcgId(String ecgId) {
        this.ecgId = ecgId;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getPrInterval() {
        return prInterval;
    }

    public void setPrInterval(int prInterval) {
        this.prInterval = prInterval;
    }

    public int getQrsWidth() {
        return qrsWidth;
    }

    public void setQrsWidth(int qrsWidth) {
        this.qrsWidth = qrsWidth;
    }

    public int getQtInterval() {
        return qtInterval;
    }

    public void setQtInterval(int qtInterval) {
        this.qtInterval = qtInterval;
    }

    public double getStHeight() {
        return stHeight;
    }

    public void setStHeight(double stHeight) {
        this.stHeight = stHeight;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public String getRrData() {
        return rrData;
    }

    public void setRrData(String rrData) {
        this.rrData = rrData;
    }

    public String getStData() {
        return stData;
    }

    public void setStData(String stData) {
        this.stData = stData;
    }

    public String getHeartData() {
        return heartData;
    }

    public void setHeartData(String heartData) {
        this.heartData = heartData;
    }

    //拷贝字段

    /**
     * 测量截至的时间
     */
    public long getMeasureDatetime() {
        return measureDatetime;
    }

    public void setMeasureDatetime(long measureDatetime) {
        this.measureDatetime = measureDatetime;
    }

    public long getModifyDatetime() {
        return modifyDatetime;
    }

    public void setModifyDatetime(long modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }

    public Integer getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(Integer  personIdNo) {
        this.personIdNo = personIdNo;
    }

}
