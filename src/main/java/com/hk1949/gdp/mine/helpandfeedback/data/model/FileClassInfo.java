/*
 * Holds one file class as a code, a display name, a serial number and a status flag. The fields
 * are public and also have getters and setters.
 */
package com.hk1949.gdp.mine.helpandfeedback.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class FileClassInfo extends DataModel {
	private static final long serialVersionUID = 1L;
	public String fileClassCode;
	public String fileClassName;
	public String serialNo;
	/**
	 * This is a primitive boolean, so an unset status reads as false.
	 */
	public boolean currentStatus;

	public String getFileClassCode() {
		return fileClassCode;
	}

	public void setFileClassCode(String fileClassCode) {
		this.fileClassCode = fileClassCode;
	}

	public String getFileClassName() {
		return fileClassName;
	}

	public void setFileClassName(String fileClassName) {
		this.fileClassName = fileClassName;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public boolean isCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(boolean currentStatus) {
		this.currentStatus = currentStatus;
	}

}
