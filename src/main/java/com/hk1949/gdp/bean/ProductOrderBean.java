/*
 * Represents one product order with status, consignee details, money amounts, line items, invoice
 * text, trade type and transport data, serialized as a whole. equals and hashCode both use only
 * orderIdNo. An order can therefore serve as a set or map key, and two copies of the same order
 * compare equal whatever their other fields hold.
 */
package com.hk1949.gdp.bean;

import com.hk1949.gdp.product.data.mode.ProductOrderTransport;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品订单
 */
public class ProductOrderBean implements Serializable {

	/**
	 * 完成订单
	 */
	public static final int CURRENT_STATUS_FINISH = 6;

	/**
	 * 订单编号
	 */
	String orderIdNo;

	public String getOrderIdNo() {
		return orderIdNo;
	}

	public void setOrderIdNo(String orderIdNo) {
		this.orderIdNo = orderIdNo;
	}

	/**
	 * 订单状态
	 */
	int currentStatus;

	/**
	 * Compare against CURRENT_STATUS_FINISH, 6, which is the same number as
	 * PrivateDoctorOrderBean.FINISHED.
	 */
	public int getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}

	/**
	 * 生成日期
	 */
	long orderDateTime;

	public long getOrderDateTime() {
		return orderDateTime;
	}

	public void setOrderDateTime(long orderDateTime) {
		this.orderDateTime = orderDateTime;
	}

	/**
	 * 收货人
	 */
	String consignee;

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	/**
	 * 收货地址
	 */
	String consigneeAddress;

	
	/**
	 * The accessors are named consigneeAddr while the field is consigneeAddress, so code that maps
	 * by field name and code that maps by accessor name see different keys.
	 */
	public String getConsigneeAddr() {
		return consigneeAddress;
	}
	
	public void setConsigneeAddr(String consigneeAddress) {
		this.consigneeAddress = consigneeAddress;
	}

	/**
	 * 收货电话
	 */
	String consigneePhone;

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	/**
	 * 商品金额 : 不包含邮费
	 */
	private double productsMoney;

	public double getProductsMoney() {
		return productsMoney;
	}

	public void setProductsMoney(double productsMoney) {
		this.productsMoney = productsMoney;
	}

	/**
	 * 运费成本
	 */
	private double freightCost;

	public double getFreightCost() {
		return freightCost;
	}

	public void setFreightCost(double freightCost) {
		this.freightCost = freightCost;
	}
	
	/**
	 * 金额总和
	 */
	private double charge;

	public double getCharge() {
		return charge;
	}

	public void setCharge(double charge) {
		this.charge = charge;
	}

	/**
	 * 订单里面的详情
	 */
	ArrayList<ProductOrderDetailBean> productOrderDetailList;

	/**
	 * May be null when no items were set; no empty list is supplied by default.
	 */
	public ArrayList<ProductOrderDetailBean> getProductOrderDetailList() {
		return productOrderDetailList;
	}

	public void setProductOrderDetailList(ArrayList<ProductOrderDetailBean> productOrderDetailList) {
		this.productOrderDetailList = productOrderDetailList;
	}

	/**
	 * 发票信息
	 */
	String invoiceInfo;

	public String getInvoiceInfo() {
		return invoiceInfo;
	}

	public void setInvoiceInfo(String invoiceInfo) {
		this.invoiceInfo = invoiceInfo;
	}
	
	/**
	 * 订单号类型，默认-1
	 */
	int tradeType = -1;
	public int getTradeType() {
		return tradeType;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}
	
	/**
	 * 账户支付
	 */
	private double accountPayment;

	public double getAccountPayment() {
		return accountPayment;
	}

	public void setAccountPayment(double accountPayment) {
		this.accountPayment = accountPayment;
	}
	
	/**
	 * 奖励
	 */
	private double bonus;
	
	/**
	 * There is no setter, so apart from code that writes fields directly, such as a deserializer,
	 * the value stays 0.0.
	 */
	public double getBonus() {
		return bonus;
	}

	/**
	 * 物流信息
	 */
	private ProductOrderTransport productOrderTransport;

	public ProductOrderTransport getProductOrderTransport() {
		return productOrderTransport;
	}

	public void setProductOrderTransport(ProductOrderTransport productOrderTransport) {
		this.productOrderTransport = productOrderTransport;
	}
	
	@Override
	public boolean equals(Object o) {
		
		if(!(o instanceof ProductOrderBean)){
			return false;
		}
		
		ProductOrderBean order = (ProductOrderBean)o;

		// Equality uses the order number alone; two orders without a number are equal to each other.
		return orderIdNo == null ? order.orderIdNo == null : orderIdNo.equals(order.orderIdNo);
	}

	/**
	 * Matches equals: equal order numbers give equal hashes, and a null number hashes to 0.
	 */
	@Override
	public int hashCode() {
		return orderIdNo == null ? 0 : orderIdNo.hashCode();
	}

}
