/*
 * Holds one ECG measurement: who was measured, when and for how long, the raw bytes and where they
 * are stored locally and remotely, summary readings such as heart rate and intervals, analysis
 * text, and the sections the recording is split into. EcgFileHelper slices rawData into those
 * sections by serial number and rebuilds it from the archive at rawDataFilePath. Several getters
 * return a default when their field is unset, so raw data, the section list, fs and vBase never
 * come back null, while gd can.
 */
package com.hk1949.gdp.device.electrocardio.data.model;

import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.data.model.LightDeviceData;
import com.hk1949.gdp.utils.DateUtil;

import java.util.Collections;
import java.util.List;

/**
 * Extends LightDeviceData, which supplies the modifyDatetime printed by toString.
 */
public class EcgMeasureRecord extends LightDeviceData {
    private static final long serialVersionUID = 1L;
    private String ecgId;
    /**
     * The sections' bytes joined in serial-number order; the save routine cuts them into
     * 40000-byte slices, one per section.
     */
    private byte[] rawData;//原始数据
    private int personIdNo;
    private Person personInfo;
    private long measureDatetime;
    private long measureDuration;//持续时长

    /**
     * Path of the zip archive that holds the sections; readEcgDataBySection opens this path, so it
     * has to be set before reading.
     */
    private String rawDataFilePath;//原始数据存储路径
    private String abnormalResults;

    private String ecgFileName;    //原始数据文件名称
    private String ecgFileUrl;//文件下载或上传用的地址
    private String ecgFileDesc;//备注说明
    private String ecgReportUrl;//报告下载地址

    private int heartRate;
    private int prInterval;
    private int qrsWidth;
    private int qtInterval;
    private double stHeight;
    private int info = 0;//判读建议

    private int dataSource;

    private int measureMode;

    private String analysisAdvice;

    private String resultDescription;
    /**
     * EcgFileHelper sorts this list in place by serial number, so its order can change after a
     * save or a read.
     */
    private List<EcgSectionData> ecgParts;

    /**
     * Boxed so that an unset value is null; getFs and getvBase turn null into zero, while getGd
     * returns it unchanged.
     */
    private Integer fs;
    private Double gd;
    private Double vBase;


    public String getRawDataFilePath() {
        return rawDataFilePath;
    }

    public void setRawDataFilePath(String rawDataFilePath) {
        this.rawDataFilePath = rawDataFilePath;
    }

    public byte[] getRawData() {
        // When unset, returns a new empty array each call, so writes into that array are lost;
        // store data through setRawData.
        return rawData == null ? new byte[0] : rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public String getEcgId() {
        return ecgId;
    }

    public void setEcgId(String ecgId) {
        this.ecgId = ecgId;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public Person getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(Person personInfo) {
        this.personInfo = personInfo;
    }

    /**
     * 测量截至的时间
     */
    public long getMeasureDatetime() {
        return measureDatetime;
    }

    public void setMeasureDatetime(long measureDatetime) {
        this.measureDatetime = measureDatetime;
    }

    public long getMeasureDuration() {
        return measureDuration;
    }

    public void setMeasureDuration(long measureDuration) {
        this.measureDuration = measureDuration;
    }

    public int getMeasureMode() {
        return measureMode;
    }

    public void setMeasureMode(int measureMode) {
        this.measureMode = measureMode;
    }

    public String getAbnormalResults() {
        return abnormalResults;
    }

    public void setAbnormalResults(String abnormalResults) {
        this.abnormalResults = abnormalResults;
    }

    public String getEcgFileUrl() {
        return ecgFileUrl;
    }

    public void setEcgFileUrl(String ecgFileUrl) {
        this.ecgFileUrl = ecgFileUrl;
    }

    public String getEcgFileName() {
        return ecgFileName;
    }

    public void setEcgFileName(String ecgFileName) {
        this.ecgFileName = ecgFileName;
    }

    public String getEcgFileDesc() {
        return ecgFileDesc;
    }

    public void setEcgFileDesc(String ecgFileDesc) {
        this.ecgFileDesc = ecgFileDesc;
    }

    public String getEcgReportUrl() {
        return ecgReportUrl;
    }

    public void setEcgReportUrl(String ecgReportUrl) {
        this.ecgReportUrl = ecgReportUrl;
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

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public String getAnalysisAdvice() {
        return analysisAdvice;
    }

    public void setAnalysisAdvice(String analysisAdvice) {
        this.analysisAdvice = analysisAdvice;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    public List<EcgSectionData> getEcgParts() {
        // Falls back to the shared immutable empty list, so adding to the result of an unset
        // record throws; saving such a record writes an archive with no entries.
        return ecgParts == null ? Collections.EMPTY_LIST : ecgParts;
    }

    public void setEcgParts(List<EcgSectionData> ecgParts) {
        this.ecgParts = ecgParts;
    }

    public int getFs() {
        return fs == null ? 0 : fs;
    }

    /**
     * Takes a primitive, so this setter can never put fs back to null.
     */
    public void setFs(int fs) {
        this.fs = fs;
    }

    public double getvBase() {
        return vBase == null ? 0d : vBase;
    }

    public void setvBase(Double vBase) {
        this.vBase = vBase;
    }

    /**
     * Unlike getFs and getvBase, returns null when unset, so callers that unbox it must check
     * first.
     */
    public Double getGd() {
        return gd;
    }

    public void setGd(Double gd) {
        this.gd = gd;
    }

    @Override
    public String toString() {
        // Short form for logs with the person id, the ecg id, the modify time formatted as
        // yyyy-MM-dd HH:mm:ss and the file url; raw data and sections are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("[").append("personIdNo:").append(personIdNo).append(", ecgId:")
                .append(ecgId).append(", modifyDatetime:")
                .append(DateUtil.getFormatDate(modifyDatetime, "yyyy-MM-dd HH:mm:ss"))
                .append(", ecgFileUrl:").append(ecgFileUrl)
                .append("]");
        return sb.toString();
    }


}
