/*
 * Logistics record for one product order, built as a plain holder of private fields with get/set
 * pairs and no logic. ProductRequester.queryProductOrderTransport reads only its carrier and
 * invoice number to build the query URL. The detailed tracking result comes back as a separate
 * OrderDetailTransport.
 */
package com.hk1949.gdp.product.data.mode;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 产品订单物流
 */

public class ProductOrderTransport extends DataModel {

    /**
     * 物流id
     */
    private int transportIdNo;
    /**
     * 订单id
     */
    private String orderIdNo;

    /**
     * 物流方式
     */
    private String transportType;
    /**
     * 物流公司
     */
    private String transportCompany;
    /**
     * 物流费用
     */
    private Double transportFee;
    /**
     * 物流单号
     */
    private String transportInvoiceNo;
    /**
     * 发货时间
     */
    private long transportTime;
    /**
     * 发货人员
     */
    private String transportPersonName;
    /**
     * 物流状态
     */
    private int transportStatus;
    /**
     * 是否已发送短信
     */
    private boolean sendSmsSign;
    /**
     * 最后修改时间
     */
    private long modifyDateTime;
    /**
     * 最后修改人
     */
    private String modifyPerson;

    public int getTransportIdNo() {
        return transportIdNo;
    }

    public void setTransportIdNo(int transportIdNo) {
        this.transportIdNo = transportIdNo;
    }

    public String getOrderIdNo() {
        return orderIdNo;
    }

    public void setOrderIdNo(String orderIdNo) {
        this.orderIdNo = orderIdNo;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    /**
     * Read by ProductRequester as the carrier part of the logistics query URL.
     */
    public String getTransportCompany() {
        return transportCompany;
    }

    public void setTransportCompany(String transportCompany) {
        this.transportCompany = transportCompany;
    }

    /**
     * The fee is a boxed Double and may be null, unlike the primitive fields, which default to 0
     * or false when unset.
     */
    public Double getTransportFee() {
        return transportFee;
    }

    public void setTransportFee(Double transportFee) {
        this.transportFee = transportFee;
    }

    /**
     * Read together with the carrier to form the query URL; the id fields play no part in that
     * query.
     */
    public String getTransportInvoiceNo() {
        return transportInvoiceNo;
    }

    public void setTransportInvoiceNo(String transportInvoiceNo) {
        this.transportInvoiceNo = transportInvoiceNo;
    }

    /**
     * Shipping time as a primitive long; both it and modifyDateTime read 0 when never set.
     */
    public long getTransportTime() {
        return transportTime;
    }

    public void setTransportTime(long transportTime) {
        this.transportTime = transportTime;
    }

    public String getTransportPersonName() {
        return transportPersonName;
    }

    public void setTransportPersonName(String transportPersonName) {
        this.transportPersonName = transportPersonName;
    }

    /**
     * Status is a bare int code, and this class assigns no meaning to any value.
     */
    public int getTransportStatus() {
        return transportStatus;
    }

    public void setTransportStatus(int transportStatus) {
        this.transportStatus = transportStatus;
    }

    /**
     * The SMS flag is a primitive boolean, so an unset value reads as false.
     */
    public boolean isSendSmsSign() {
        return sendSmsSign;
    }

    public void setSendSmsSign(boolean sendSmsSign) {
        this.sendSmsSign = sendSmsSign;
    }

    public long getModifyDateTime() {
        return modifyDateTime;
    }

    public void setModifyDateTime(long modifyDateTime) {
        this.modifyDateTime = modifyDateTime;
    }

    public String getModifyPerson() {
        return modifyPerson;
    }

    public void setModifyPerson(String modifyPerson) {
        this.modifyPerson = modifyPerson;
    }
}
