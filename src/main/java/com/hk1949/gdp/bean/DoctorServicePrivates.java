/*
 * Holds one service setting for a doctor: ids, type and label, fee and unit, validity length,
 * cycle, head-count limit and registered count, plus status, visibility and new-record flags. It
 * is Serializable and has no behavior beyond field access. The fields are public except
 * serviceFee, which is reached only through its getter and setter.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class DoctorServicePrivates implements Serializable {

    /**
     * 主键
     */
    public int serviceIdNo;
    /**
     * 医生ID
     */
    public int doctorIdNo;
    /**
     * 服务有效期
     */
    public int serviceLength;
    /**
     * 服务限制设置人数
     */
    public int limitNum;
    /**
     * 已注册人数
     */
    public int registerNum;

    /**
     * 序列ID
     */
    public int serialNo;
    /**
     * 类型
     */
    public String serviceType;

    /**
     * 名称
     */
    public String serviceName;

    /**
     * The field and this getter share the name isNewRecord, which Java allows because fields and
     * methods have separate namespaces; the setter is named setNewRecord, not setIsNewRecord.
     */
    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setNewRecord(boolean isNewRecord) {
        this.isNewRecord = isNewRecord;
    }

    /**
     * 新纪录
     */
    public boolean isNewRecord;
    /**
     * 周期
     */
    public int serviceCycle;
    /**
     * 医生自定义名称
     */
    public String serviceTypeLable;

    /**
     * Starts false, as do doctorVisiable and isNewRecord, until set.
     */
    public boolean serviceStatus;

    public boolean isServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(boolean serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public boolean doctorVisiable;

    public boolean isDoctorVisiable() {
        return doctorVisiable;
    }

    public void setDoctorVisiable(boolean doctorVisiable) {
        this.doctorVisiable = doctorVisiable;
    }

    /**
     * 服务描述
     */
    public String serviceDescribe;
    /**
     * 服务费用
     */
    private double serviceFee;
    /**
     * 服务单位
     */
    public String serviceUnits;

    public String serviceUnitsCode;

    public String getServiceDescribe() {
        return serviceDescribe;
    }

    public void setServiceDescribe(String serviceDescribe) {
        this.serviceDescribe = serviceDescribe;
    }

    /**
     * The fee is private, unlike the other fields, so code outside must use this getter; it starts
     * at 0.0.
     */
    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getServiceUnits() {
        return serviceUnits;
    }

    public void setServiceUnits(String serviceUnits) {
        this.serviceUnits = serviceUnits;
    }

    /**
     * Code form kept next to serviceUnits; the two are set separately.
     */
    public String getServiceUnitsCode() {
        return serviceUnitsCode;
    }

    public void setServiceUnitsCode(String serviceUnitsCode) {
        this.serviceUnitsCode = serviceUnitsCode;
    }

    /**
     * serviceType is a String here, unlike the int serviceType in DoctorBean.DoctorServices.
     */
    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceTypeLable() {
        return serviceTypeLable;
    }

    public void setServiceTypeLable(String serviceTypeLable) {
        this.serviceTypeLable = serviceTypeLable;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getServiceIdNo() {
        return serviceIdNo;
    }

    public void setServiceIdNo(int serviceIdNo) {
        this.serviceIdNo = serviceIdNo;
    }

    public int getDoctorIdNo() {
        return doctorIdNo;
    }

    public void setDoctorIdNo(int doctorIdNo) {
        this.doctorIdNo = doctorIdNo;
    }

    public int getServiceLength() {
        return serviceLength;
    }

    public void setServiceLength(int serviceLength) {
        this.serviceLength = serviceLength;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    /**
     * registerNum and limitNum are plain counters; nothing here stops registerNum from passing
     * limitNum, so any cap must be checked by the caller.
     */
    public int getRegisterNum() {
        return registerNum;
    }

    public void setRegisterNum(int registerNum) {
        this.registerNum = registerNum;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * serviceCycle and serviceLength are separate ints, with no conversion between them here.
     */
    public int getServiceCycle() {
        return serviceCycle;
    }

    public void setServiceCycle(int serviceCycle) {
        this.serviceCycle = serviceCycle;
    }
}
