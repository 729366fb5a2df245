/*
 * Serializable detail of one dispatch entry: what was dispatched and how much, who started it and
 * who carried it out, the linked order and service ids, amounts, status and any bonuses used.
 * Several fields have no accessors here: recordIdNo, personName, personType, dispatchPersonIdNo,
 * dispatchPersonName and dispatchPersonType are private, and dispatchCloudTime is public. These
 * can be filled or read only by field access, for example through serialization, and not through
 * getters.
 */
package com.hk1949.gdp.bean;

import com.hk1949.gdp.wealth.data.model.Bonus;

import java.io.Serializable;
import java.util.List;

/**
 * 云记录详情bean
 */
public class CloudDetailBean implements Serializable {
    /**
     * 序列化
     */
    public static final long serialVersionUID = 1L;
    /**
     * 调度记录ID
     */
    private String recordIdNo;
    /**
     * 调度云的时长
     */
    public long dispatchCloudTime;
    /**
     * 调度云的内容
     */
    private String content;
    /**
     * '调度的类型'
     */
    private int dispatchType;
    /**
     * '调度云的数量'
     */
    private double dispatchCloudNumber;
    /**
     * '订单生成的记录时间'
     */
    private long orderDateTime;
    /**
     * '虚拟货币编号'
     */
    private String virtualCurrencyCode;
    /**
     * '调度时的账户金额'
     */
    private double virtualCurrencyNum;
    /**
     * '调度执行者，或者操作方编号'
     */
    private int personIdNo;
    /**
     * '调度执行者，或者操作方 名称'
     */
    private String personName;
    /**
     * '调度执行者的类型'
     */
    private int personType;
    /**
     * '调度发起者编号'
     */
    private int dispatchPersonIdNo;
    /**
     * '调度发起者名称'
     */
    private String dispatchPersonName;
    /**
     * '调度发起者的类型'
     */
    private int dispatchPersonType;
    /**
     * '调度云的体格检查，或者症状对应编号'
     */
    private String serviceIdNo;
    /**
     * '对应的订单编号'
     */
    private String orderIdNo;
    /**
     * '状态'
     */
    private int currentStatus;
    /**
     * '订单花费'
     */
    private double charge;

    /**
     * usedBonus starts null, not empty, so callers must check before iterating. The setter stores
     * the caller's list reference, so later changes to that list show through here.
     */
    private List<Bonus> usedBonus;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDispatchType() {
        return dispatchType;
    }

    public void setDispatchType(int dispatchType) {
        this.dispatchType = dispatchType;
    }

    public double getDispatchCloudNumber() {
        return dispatchCloudNumber;
    }

    public void setDispatchCloudNumber(double dispatchCloudNumber) {
        this.dispatchCloudNumber = dispatchCloudNumber;
    }

    /**
     * orderDateTime is a raw long whose unit this class does not fix. It is 0 until set.
     */
    public long getOrderDateTime() {
        return orderDateTime;
    }

    public void setOrderDateTime(long orderDateTime) {
        this.orderDateTime = orderDateTime;
    }

    public String getVirtualCurrencyCode() {
        return virtualCurrencyCode;
    }

    public void setVirtualCurrencyCode(String virtualCurrencyCode) {
        this.virtualCurrencyCode = virtualCurrencyCode;
    }

    public double getVirtualCurrencyNum() {
        return virtualCurrencyNum;
    }

    public void setVirtualCurrencyNum(double virtualCurrencyNum) {
        this.virtualCurrencyNum = virtualCurrencyNum;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public List<Bonus> getUsedBonus() {
        return usedBonus;
    }

    public void setUsedBonus(List<Bonus> usedBonus) {
        this.usedBonus = usedBonus;
    }

    public String getServiceIdNo() {
        return serviceIdNo;
    }

    public void setServiceIdNo(String serviceIdNo) {
        this.serviceIdNo = serviceIdNo;
    }

    public String getOrderIdNo() {
        return orderIdNo;
    }

    public void setOrderIdNo(String orderIdNo) {
        this.orderIdNo = orderIdNo;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    /**
     * charge, dispatchCloudNumber and virtualCurrencyNum are doubles, so sums carry binary
     * rounding: 0.1 + 0.2 gives 0.30000000000000004, not 0.3.
     */
    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }
}
