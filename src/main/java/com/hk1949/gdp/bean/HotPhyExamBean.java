/*
 * Holds one health-check package offer as a serializable value: the offering institution, package
 * code and name, images, text sections, counters, an availability flag and a fee in yuan. It does
 * no computing: each getter returns its field and each setter overwrites it, so any checks belong
 * to callers. Apart from physicalFee and the serialization id, the fields have no access modifier,
 * so classes in this package can read or write them directly without the setters.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 热点体检套餐
 */
public class HotPhyExamBean implements Serializable{
	/**序列化id*/
	private static final long serialVersionUID = 1L;
	/**体检服务计数*/
	long serviceIdNo;
	/**体检机构计数*/
	long hospitalIdNo;
	/**机构名称*/
	String hospitalName;
	/**机构地址*/
	String hospitalAddress;
	/**套餐编码*/
	String packageCode;
	/**套餐名称*/
	String packageName;
	/**单位*/
	String unit;
	/**体检机构缩略图地址*/
	String physicalPic;
	/**体检机构详情图地址*/
	String physicalDetailPic;
	/**其他优惠-最多10字*/
	String physicalRebate;
	/**套餐详情-明细*/
	String packageDetail;
	/**体检流程*/
	String physicalFlow;
	/**注意事项*/
	String attention;
	/***短信通知限额*/
	int limitNum;
	/***套餐已被报名数量*/
	int registerNum;
	/***服务状态, false=不可开通 true可开通*/
	boolean serviceStatus;
	
	/**体检套餐金额（单位:元）**/
	private double physicalFee;
	
	
	/**
	 * serviceIdNo and hospitalIdNo are long, so ids beyond the int range fit, and int arguments
	 * widen without loss.
	 */
	public long getServiceIdNo() {
		return serviceIdNo;
	}
	public void setServiceIdNo(long serviceIdNo) {
		this.serviceIdNo = serviceIdNo;
	}
	public long getHospitalIdNo() {
		return hospitalIdNo;
	}
	public void setHospitalIdNo(long hospitalIdNo) {
		this.hospitalIdNo = hospitalIdNo;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getHospitalAddress() {
		return hospitalAddress;
	}
	public void setHospitalAddress(String hospitalAddress) {
		this.hospitalAddress = hospitalAddress;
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
	/**
	 * The fee is a double, so an amount such as 0.1 is held as a binary approximation; rounding
	 * for display or totals is left to callers.
	 */
	public double getPhysicalFee() {
		return physicalFee;
	}
	public void setPhysicalFee(double physicalFee) {
		this.physicalFee = physicalFee;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getPhysicalPic() {
		return physicalPic;
	}
	public void setPhysicalPic(String physicalPic) {
		this.physicalPic = physicalPic;
	}
	public String getPhysicalDetailPic() {
		return physicalDetailPic;
	}
	public void setPhysicalDetailPic(String physicalDetailPic) {
		this.physicalDetailPic = physicalDetailPic;
	}
	public String getPhysicalRebate() {
		return physicalRebate;
	}
	/**
	 * Stores any value, including null or text longer than the ten characters named on the field;
	 * that limit is not checked here.
	 */
	public void setPhysicalRebate(String physicalRebate) {
		this.physicalRebate = physicalRebate;
	}
	public String getPackageDetail() {
		return packageDetail;
	}
	public void setPackageDetail(String packageDetail) {
		this.packageDetail = packageDetail;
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
	public int getLimitNum() {
		return limitNum;
	}
	public void setLimitNum(int limitNum) {
		this.limitNum = limitNum;
	}
	/**
	 * registerNum and limitNum are independent ints; nothing in this class compares them or stops
	 * registerNum from passing limitNum.
	 */
	public int getRegisterNum() {
		return registerNum;
	}
	public void setRegisterNum(int registerNum) {
		this.registerNum = registerNum;
	}
	/**
	 * Named isServiceStatus, as bean conventions do for a boolean property; the field is false
	 * until set.
	 */
	public boolean isServiceStatus() {
		return serviceStatus;
	}
	public void setServiceStatus(boolean serviceStatus) {
		this.serviceStatus = serviceStatus;
	}
}
