/*
 * Describes one exam item or item group within a package or order, with its clinical names, its
 * meaning, its ids and three prices. It also carries flags and a recommendation level, plus a
 * selected flag for choosing items. The only derived value is the promotional price, which falls
 * back to the sale price. Instances are stored in PhysicalExamService and NewPhysicalExamOrder
 * lists.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class PhysicalItem extends DataModel {
	/**
	 * Boxed Long, so it is null for items that have not been given an id.
	 */
	private Long autoIdNo;
	private String itemGroupCode;// 体检项目分组代码
	private String itemGroupName;// 体检项目分组名称

	private String clinicalType;// 临床检验类型
	private String clinicalMeaning;// 临床意义
	private String clinicalName;// 临床检测项目名称
	private int hospitalIdNo;
	private String serialNo;
	/**
	 * Two separate boolean flags that default to false; neither is derived from the prices.
	 */
	private boolean presentSign;
	private int serviceIdNo;
	private boolean selected;

	/**
	 * Null means no promotion; getPricePromote then returns priceSale.
	 */
	private Double pricePromote;
	private double priceSale;
	private double priceOrigin;
	private boolean recommendSign;
	/**
	 * Primitive int, so it reads 0 when not set; nothing here ties it to recommendSign.
	 */
	private int recommendLevel;// 推荐等级

	public double getPriceOrigin() {
		return priceOrigin;
	}

	public void setPriceOrigin(double priceOrigin) {
		this.priceOrigin = priceOrigin;
	}

	public Long getAutoIdNo() {
		return autoIdNo;
	}

	public void setAutoIdNo(Long autoIdNo) {
		this.autoIdNo = autoIdNo;
	}

	public boolean isPresentSign() {
		return presentSign;
	}

	public void setPresentSign(boolean presentSign) {
		this.presentSign = presentSign;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getClinicalType() {
		return clinicalType;
	}

	public void setClinicalType(String clinicalType) {
		this.clinicalType = clinicalType;
	}

	public String getItemGroupCode() {
		return itemGroupCode;
	}

	public void setItemGroupCode(String itemGroupCode) {
		this.itemGroupCode = itemGroupCode;
	}

	public int getServiceIdNo() {
		return serviceIdNo;
	}

	public void setServiceIdNo(int serviceIdNo) {
		this.serviceIdNo = serviceIdNo;
	}

	public int getHospitalIdNo() {
		return hospitalIdNo;
	}

	public void setHospitalIdNo(int hospitalIdNo) {
		this.hospitalIdNo = hospitalIdNo;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getClinicalName() {
		return clinicalName;
	}

	public void setClinicalName(String clinicalName) {
		this.clinicalName = clinicalName;
	}
	
	

	public String getItemGroupName() {
		return itemGroupName;
	}

	public void setItemGroupName(String itemGroupName) {
		this.itemGroupName = itemGroupName;
	}

	public String getClinicalMeaning() {
		return clinicalMeaning;
	}

	public void setClinicalMeaning(String clinicalMeaning) {
		this.clinicalMeaning = clinicalMeaning;
	}

	/**
	 * Returns pricePromote if it is non-null, otherwise the boxed primitive priceSale, so it never
	 * returns null. For example, with pricePromote null and priceSale 35.0 it returns 35.0.
	 */
	public Double getPricePromote() {
		if(null == pricePromote){
			return priceSale;
		}
		return pricePromote;
	}

	public void setPricePromote(Double pricePromote) {
		this.pricePromote = pricePromote;
	}

	public double getPriceSale() {
		return priceSale;
	}

	public void setPriceSale(double priceSale) {
		this.priceSale = priceSale;
	}

	public boolean isRecommendSign() {
		return recommendSign;
	}

	public void setRecommendSign(boolean recommendSign) {
		this.recommendSign = recommendSign;
	}

	public int getRecommendLevel() {
		return recommendLevel;
	}

	public void setRecommendLevel(int recommendLevel) {
		this.recommendLevel = recommendLevel;
	}
}
