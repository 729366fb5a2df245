/*
 * Carries one product listing as a serializable bean: identifiers, class, sale, original and
 * promotional prices, descriptive texts, images, packaging details, seller, sales count, status,
 * postage and restricted area. Every member is a plain field with a getter and setter, and nothing
 * is derived, so each value is exactly what the last setter or deserializer stored. Two seller
 * fields start with non-null defaults that stand until overwritten.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * No explicit serialVersionUID is declared, so Java computes one from the class shape. Adding,
 * removing or retyping members changes it, which breaks reading instances serialized before the
 * change.
 */
public class ProductBean implements Serializable{

	/**
	 * 库存ID
	 */
	String stockIdNo;
	public String getStockIdNo() {
		return stockIdNo;
	}
	public void setStockIdNo(String stockIdNo) {
		this.stockIdNo = stockIdNo;
	}

	/**
	 * 商品ID
	 */
	String productIdNo;
	/**
	 * Stored as a String here, while ProductOrderDetailBean keeps productIdNo as an int, so moving
	 * a value between the two needs parsing.
	 */
	public String getProductIdNo() {
		return productIdNo;
	}
	public void setProductIdNo(String productIdNo) {
		this.productIdNo = productIdNo;
	}

	/**
	 * 商品类别
	 */
	String productClass;
	
	public String getProductClass() {
		return productClass;
	}
	public void setProductClass(String productClass) {
		this.productClass = productClass;
	}

	/**
	 * 商品编码
	 */
	String productCode;
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	
	/**
	 * 商品价格（销售价）
	 */
	private double priceSale;
	/**
	 * A primitive double, so an unset sale price reads as 0.0; contrast pricePromote, which can be
	 * null.
	 */
	public double getPriceSale() {
		return priceSale;
	}
	public void setPriceSale(double priceSale) {
		this.priceSale = priceSale;
	}

	/**
	 * 商品价格（原价）
	 */
	private double priceOrigin;
	public double getPriceOrigin() {
		return priceOrigin;
	}
	public void setPriceOrigin(double priceOrigin) {
		this.priceOrigin = priceOrigin;
	}
	
	/**
	 * 营销提示 
	 */
	String promptDesc;
	public String getPromptDesc() {
		return promptDesc;
	}
	public void setPromptDesc(String promptDesc) {
		this.promptDesc = promptDesc;
	}

	/**
	 * 商品名称 
	 */
	String productName;
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	/**
	 * 商品图片 
	 */
	String productPic;
	public String getProductPic() {
		return productPic;
	}
	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}
	
	/**
	 * 商品缩略图
	 */
	String productThumbPic;
	public String getProductThumbPic() {
		return productThumbPic;
	}
	public void setProductThumbPic(String productThumbPic) {
		this.productThumbPic = productThumbPic;
	}
	
	/**
	 * 商品规格 
	 */
	String productSpec;
	public String getProductSpec() {
		return productSpec;
	}
	public void setProductSpec(String productSpec) {
		this.productSpec = productSpec;
	}

	/**
	 * 商品单位 
	 */
	String productUnit;
	public String getProductUnit() {
		return productUnit;
	}
	public void setProductUnit(String productUnit) {
		this.productUnit = productUnit;
	}
	
	/**
	 * 商品重量
	 */
	String productWeight;
	public String getProductWeight() {
		return productWeight;
	}
	public void setProductWeight(String productWeight) {
		this.productWeight = productWeight;
	}

	/**
	 * 商品描述 
	 */
	String productDesc;
	public String getProductDesc() {
		return productDesc;
	}
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	/**
	 * 促销描述 
	 */
	String promoteDesc;
	public String getPromoteDesc() {
		return promoteDesc;
	}
	public void setPromoteDesc(String promoteDesc) {
		this.promoteDesc = promoteDesc;
	}
	
	/**
	 * 服务描述 
	 */
	String serviceDesc;
	public String getServiceDesc() {
		return serviceDesc;
	}
	public void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}
	
	/**
	 * 平台编码 (-1是平台自营的，其它是非自营的)
	 */
	String providerIdNo = "-1";
	/**
	 * The default "-1" holds until setProviderIdNo is called, so a bean built without this value
	 * reads as self-operated.
	 */
	public String getProviderIdNo() {
		return providerIdNo;
	}
	public void setProviderIdNo(String providerIdNo) {
		this.providerIdNo = providerIdNo;
	}
	
	/**
	 * 销售平台名称
	 */
	String providerName = "自营";
	/**
	 * Default display name paired with providerIdNo "-1"; setting one of the two does not update
	 * the other.
	 */
	public String getProviderName() {
		return providerName;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	
	/**
	 * 销量
	 */
	String sellOutSum;
	/**
	 * Kept as text rather than a number, so callers must parse it before any arithmetic.
	 */
	public String getSellOutSum() {
		return sellOutSum;
	}
	public void setSellOutSum(String sellOutSum) {
		this.sellOutSum = sellOutSum;
	}

	/**
	 * 品牌ID
	 */
	String brandIdNo;
	public String getBrandIdNo() {
		return brandIdNo;
	}
	public void setBrandIdNo(String brandIdNo) {
		this.brandIdNo = brandIdNo;
	}

	/**
	 * 当前状态
	 */
	private int currentStatus;
	public int getCurrentStatus() {
		return currentStatus;
	}
	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}
	
	/**
	 * 邮费
	 */
	private double postage;
	/**
	 * Primitive, so an unset postage reads as 0.0.
	 */
	public double getPostage() {
		return postage;
	}
	public void setPostage(double postage) {
		this.postage = postage;
	}
	
	/**
	 * 限售地区
	 */
	String notSalesArea;
	public String getNotSalesArea() {
		return notSalesArea;
	}
	public void setNotSalesArea(String notSalesArea) {
		this.notSalesArea = notSalesArea;
	}
	
	/**
	 * 邮费描述
	 */
	String postageDesc;
	
	public String getPostageDesc() {
		return postageDesc;
	}
	public void setPostageDesc(String postageDesc) {
		this.postageDesc = postageDesc;
	}
	
	/**
	 * A boxed Double, unlike the other prices: null means no promotional price was given, and
	 * unboxing it into a double without a null check throws NullPointerException.
	 */
	private Double pricePromote;
	public Double getPricePromote() {
		return pricePromote;
	}
	public void setPricePromote(Double pricePromote) {
		this.pricePromote = pricePromote;
	}
}
