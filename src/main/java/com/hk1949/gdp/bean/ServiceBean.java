/*
 * Holds one service record as plain mutable state: name, numeric id, type, length, description,
 * fee, units and an enabled flag, each exposed through a getter and setter with no validation or
 * derived values.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 服务
 * 
 */
public class ServiceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String serviceName;// 服务名
	private int serviceIdNo;// 服务ID
	private int serviceType;// 服务类型
	private int serviceLength;// 服务时长
	private String serviceDescribe;// 服务描述
	/**
	 * Stored as a double, so any fee arithmetic done by callers is subject to binary
	 * floating-point rounding.
	 */
	private double serviceFee;// 服务价格
	private String serviceUnits;// 服务单位
	private boolean serviceStatus;// 服务状态：true是启用，false是停用。;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getServiceIdNo() {
		return serviceIdNo;
	}

	public void setServiceIdNo(int serviceIdNo) {
		this.serviceIdNo = serviceIdNo;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public int getServiceLength() {
		return serviceLength;
	}

	public void setServiceLength(int serviceLength) {
		this.serviceLength = serviceLength;
	}

	public String getServiceDescribe() {
		return serviceDescribe;
	}

	public void setServiceDescribe(String serviceDescribe) {
		this.serviceDescribe = serviceDescribe;
	}

	public double getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(double serviceFee) {
		this.serviceFee = serviceFee;
	}

	public String getServiceUnits() {
		return serviceUnits;
	}

	public void setServiceUnits(String serviceUnits) {
		this.serviceUnits = serviceUnits;
	}

	/**
	 * Named with a get prefix rather than is, so tools that find boolean properties by accessor
	 * name see this form; a fresh instance reads false, which per the field note means stopped.
	 */
	public boolean getServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(boolean serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

}
