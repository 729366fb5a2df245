/*
 * Holds the details of one exam package open for signup: the hospital that offers it, package
 * code, name, fee and unit, picture paths and long-form texts, signup counts and a service flag.
 * Every field has a plain getter and setter, and nothing derives, validates or formats any value.
 * Classes in this package can also read the fields directly, except physicalFee, which is private
 * and reachable only through its accessors.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 体检报名信息
 * 
 */
public class PhysicalExamBean implements Serializable {
	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The service and hospital ids are longs, unlike the int ids used by the other beans in this
	 * package.
	 */
	long serviceIdNo;
	long hospitalIdNo;// 医院ID
	String hospitalName;// 医院名称
	String hospitalAddress;// 医院地址
	String packageCode;// 项目代码
	String packageName;// 套餐名称
	/**
	 * Held as a double and changed only through setPhysicalFee; no rounding or currency handling
	 * happens in this class.
	 */
	private double physicalFee;// 套餐金额
	String unit;// 单位

	/**
	 * The picture fields are strings stored as given; nothing here checks or completes them.
	 */
	String physicalPic;// 体检预览图

	String physicalDetailPic;// 体检详情图

	String physicalRebate;// 商户返利

	String packageDetail;// 体检介绍

	String physicalFlow;// 购买流程

	String attention;// 体检须知

	/**
	 * limitNum and registerNum are set independently, and nothing here compares them or stops
	 * registerNum from exceeding limitNum.
	 */
	int limitNum;// 限制报名的数量，

	int registerNum;// 已报名的数量

	/**
	 * Defaults to false when never set.
	 */
	boolean serviceStatus;// 是否开始体检服务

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

	public int getRegisterNum() {
		return registerNum;
	}

	public void setRegisterNum(int registerNum) {
		this.registerNum = registerNum;
	}

	public boolean isServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(boolean serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

}
