/*
 * Data model for one registration record inside a HealthActivity, holding identifiers, the
 * registration time, the payment sum and a numeric status whose defined values are the STATUS_
 * constants. All fields are plain values filled by parsing or by the setters. The class adds no
 * checks, so currentStatus may hold any int, including one outside the defined codes.
 */
package com.hk1949.gdp.home.healthactivity.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * Describe: 登记信息
 */
public class PersonActivityRegister extends DataModel{
    /**
     * Status codes 0 through 10, matched against currentStatus: 0 to 2 cover signing up, paying
     * and receipt, 3 to 7 a refund request and its outcomes, and 8 to 10 the review of an uploaded
     * case that leads back to a refund request.
     */
    public static final Integer STATUS_REGISTERED = 0;            // 已报名，待缴费
    public static final Integer STATUS_PAYED = 1;                 // 已缴费，待收货
    public static final Integer STATUS_RECEIVED = 2;              // 已收货，待申请退款
    public static final Integer STATUS_APPLY_REFUND = 3;          // 申请退款，待确认
    public static final Integer STATUS_REFUND_AGREED = 4;         // 申请已同意，待退款
    public static final Integer STATUS_REFUND_REJECTED = 5;       // 申请被拒绝，待退款
    public static final Integer STATUS_REFUND_SUCCESS = 6;        // 已成功退款，查看
    public static final Integer STATUS_REFUND_CANCELED = 7;       // 退款申请已取消
    public static final Integer STATUS_CASE_UPLOADED = 8;         // 已上传病例，待审核
    public static final Integer STATUS_CASE_PASS = 9;             // 审核通过，就诊延期，待申请退款
    public static final Integer STATUS_CASE_REJECTED = 10;         // 审核不通过，就诊延期，待申请退款

    /**
     * The int identifiers stay 0 until set, so 0 is what a record shows when the parsed input
     * lacked the field.
     */
    private int registerIdNo;             // 报名登记号
    private int activityIdNo;             // 活动号
    private String activityName;          // 活动名逄
    private int personIdNo;               // 个人号
    private String registerDatetime;      // 报名时间
    /**
     * Kept as a String, so the amount is carried exactly as received rather than converted to a
     * number.
     */
    private String paymentSum;            // 缴费金额
    private int currentStatus;            // 当前缴费状态
    private String providerBillNo;        // 产品供应商订单号

    public int getRegisterIdNo() {
        return registerIdNo;
    }

    public void setRegisterIdNo(int registerIdNo) {
        this.registerIdNo = registerIdNo;
    }

    public int getActivityIdNo() {
        return activityIdNo;
    }

    public void setActivityIdNo(int activityIdNo) {
        this.activityIdNo = activityIdNo;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getRegisterDatetime() {
        return registerDatetime;
    }

    public void setRegisterDatetime(String registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getPaymentSum() {
        return paymentSum;
    }

    public void setPaymentSum(String paymentSum) {
        this.paymentSum = paymentSum;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getProviderBillNo() {
        return providerBillNo;
    }

    public void setProviderBillNo(String providerBillNo) {
        this.providerBillNo = providerBillNo;
    }
}
