/*
 * The class comment's two invoice kinds share one object with plain fields, getters and setters.
 * No code here clears or checks the fields that belong to the kind not chosen, so a caller that
 * switches kinds must empty the others itself.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 订单发票信息. An electronic invoice carries getInvoiceEmail; a paper one the registered
 * (mailing) name, phone and address and the way it is sent.
 */
public class OrderBilling extends DataModel {

    /**
     * 发票类型
     */
    private String invoiceType;
    /**
     * 发票抬头
     */
    private String invoicePayee;
    /**
     * 发票内容
     */
    private String invoiceDetail;
    /**
     * The amount is a double, so a value such as 0.1 is not held exactly; round or format it
     * before showing or comparing it.
     */
    private double invoiceMoney;
    /**
     * 纳税人识别号 (the misspelling is the server's key).
     */
    private String invoviceTaxNumber;
    /**
     * 开票对象: person or company.
     */
    private Integer receiptObjectType;
    /**
     * The field name begins with "get", so its accessors are getGetInvoiceEmail and
     * setGetInvoiceEmail, and a bean serializer maps them back to the property name
     * getInvoiceEmail.
     */
    private String getInvoiceEmail;
    private String registeredPersonName;
    private String registeredPhone;
    private String registeredAddress;
    private String sendWay;

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoicePayee() {
        return invoicePayee;
    }

    public void setInvoicePayee(String invoicePayee) {
        this.invoicePayee = invoicePayee;
    }

    public String getInvoiceDetail() {
        return invoiceDetail;
    }

    public void setInvoiceDetail(String invoiceDetail) {
        this.invoiceDetail = invoiceDetail;
    }

    public double getInvoiceMoney() {
        return invoiceMoney;
    }

    public void setInvoiceMoney(double invoiceMoney) {
        this.invoiceMoney = invoiceMoney;
    }

    /**
     * The accessor names keep the field's spelling, because a bean serializer derives the JSON key
     * from them.
     */
    public String getInvoviceTaxNumber() {
        return invoviceTaxNumber;
    }

    public void setInvoviceTaxNumber(String invoviceTaxNumber) {
        this.invoviceTaxNumber = invoviceTaxNumber;
    }

    /**
     * Returns an Integer, so null means no choice was made; unboxing it into an int then throws
     * NullPointerException.
     */
    public Integer getReceiptObjectType() {
        return receiptObjectType;
    }

    public void setReceiptObjectType(Integer receiptObjectType) {
        this.receiptObjectType = receiptObjectType;
    }

    public String getGetInvoiceEmail() {
        return getInvoiceEmail;
    }

    public void setGetInvoiceEmail(String getInvoiceEmail) {
        this.getInvoiceEmail = getInvoiceEmail;
    }

    public String getRegisteredPersonName() {
        return registeredPersonName;
    }

    public void setRegisteredPersonName(String registeredPersonName) {
        this.registeredPersonName = registeredPersonName;
    }

    public String getRegisteredPhone() {
        return registeredPhone;
    }

    public void setRegisteredPhone(String registeredPhone) {
        this.registeredPhone = registeredPhone;
    }

    public String getRegisteredAddress() {
        return registeredAddress;
    }

    public void setRegisteredAddress(String registeredAddress) {
        this.registeredAddress = registeredAddress;
    }

    public String getSendWay() {
        return sendWay;
    }

    public void setSendWay(String sendWay) {
        this.sendWay = sendWay;
    }
}
