/*
 * Describes one physical exam package offered by a hospital: its codes, labels, descriptive text,
 * prices, hospital info and item list. The same object also carries paging fields, a search name
 * and a selected flag, so it serves as a listing entry and as query input. The only derived value
 * is the promotional price, which falls back to the sale price. The item list starts empty rather
 * than null, so iterating it is safe until a setter replaces it with null.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.global.data.model.Hospital;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExamService extends DataModel {
	/**
	 * Compared against physicalType, which is a String, so the leading zero matters: "5" does not
	 * equal "05".
	 */
	public static final String PHYSICAL_TYPE_YOUNG = "05";

	private int serviceIdNo;
	private int hospitalIdNo;
	private String serialNo;
	private String physicalType;
	private String physicalTypeLabel;
	private String packageCode;
	private String packageName;
	private String packageDetail;
	private String packagePic;
	/**
	 * Public field that also has a getter and setter; the matching display text is kept separately
	 * in appropriateCrowdLabel.
	 */
	public String appropriateCrowd;

	private String appropriateCrowdLabel;

	public String getAppropriateCrowdLabel() {
		return appropriateCrowdLabel;
	}

	public void setAppropriateCrowdLabel(String appropriateCrowdLabel) {
		this.appropriateCrowdLabel = appropriateCrowdLabel;
	}

	public String getPhysicalTypeLabel() {
		return physicalTypeLabel;
	}

	public void setPhysicalTypeLabel(String physicalTypeLabel) {
		this.physicalTypeLabel = physicalTypeLabel;
	}

	private String physicalFlow;
	private String attention;
	/**
	 * Boxed so that null can mean "no promotion"; the getter then falls back to priceSale.
	 */
	private Double pricePromote;
	/**
	 * Returns the primitive sale price, which is 0.0 when it was never set.
	 */
	public double getPriceSale() {
		return priceSale;
	}

	public void setPriceSale(double priceSale) {
		this.priceSale = priceSale;
	}

	private double priceSale;
	private double priceOrigin;
	private String modifyDatetime;
	private Hospital hospitalBasicInfo;
	/**
	 * Starts as an empty list, so callers can add items or loop over it before any setter is
	 * called.
	 */
	private List<PhysicalItem> physicalPackageGroupList = new ArrayList<PhysicalItem>();

	/**
	 * Paging and search fields sit on the same object as the package data, so one instance can
	 * double as a request.
	 */
	private int pageNo;
	private int pageCount;
	private String searchName;

	/**
	 * Defaults to false; it is never changed by the other accessors, only by setSelected.
	 */
	private boolean selected;

	public int getServiceIdNo() {
		return serviceIdNo;
	}

	public void setServiceIdNo(int serviceIdNo) {
		this.serviceIdNo = serviceIdNo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getHospitalIdNo() {
		return hospitalIdNo;
	}

	public void setHospitalIdNo(int hospitalIdNo) {
		this.hospitalIdNo = hospitalIdNo;
	}

	public String getPhysicalType() {
		return physicalType;
	}

	public void setPhysicalType(String physicalType) {
		this.physicalType = physicalType;
	}

	public String getPackageCode() {
		return packageCode;
	}

	public void setPackageCode(String packageCode) {
		this.packageCode = packageCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageDetail() {
		return packageDetail;
	}

	public void setPackageDetail(String packageDetail) {
		this.packageDetail = packageDetail;
	}

	public String getPackagePic() {
		return packagePic;
	}

	public void setPackagePic(String packagePic) {
		this.packagePic = packagePic;
	}

	public String getAppropriateCrowd() {
		return appropriateCrowd;
	}

	public void setAppropriateCrowd(String appropriateCrowd) {
		this.appropriateCrowd = appropriateCrowd;
	}

	public String getPhysicalFlow() {
		return physicalFlow;
	}

	public void setPhysicalFlow(String physicalFlow) {
		this.physicalFlow = physicalFlow;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	/**
	 * Returns pricePromote when it is set; otherwise it boxes the primitive priceSale, so the
	 * result is never null. For example, with pricePromote null and priceSale 0.0 (never set) it
	 * returns 0.0, and with pricePromote 88.0 it returns 88.0.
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
	
	

	public double getPriceOrigin() {
		return priceOrigin;
	}

	public void setPriceOrigin(double priceOrigin) {
		this.priceOrigin = priceOrigin;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getModifyDatetime() {
		return modifyDatetime;
	}

	public void setModifyDatetime(String modifyDatetime) {
		this.modifyDatetime = modifyDatetime;
	}

	public Hospital getHospitalBasicInfo() {
		return hospitalBasicInfo;
	}

	public void setHospitalBasicInfo(Hospital hospitalBasicInfo) {
		this.hospitalBasicInfo = hospitalBasicInfo;
	}

	/**
	 * Returns the live list, not a copy, so callers that add to it change this package's items.
	 */
	public List<PhysicalItem> getPhysicalPackageGroupList() {
		return physicalPackageGroupList;
	}

	/**
	 * Stores the reference given; passing null removes the empty-list default and makes later
	 * iteration fail.
	 */
	public void setPhysicalPackageGroupList(
			List<PhysicalItem> physicalPackageGroupList) {
		this.physicalPackageGroupList = physicalPackageGroupList;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

}
