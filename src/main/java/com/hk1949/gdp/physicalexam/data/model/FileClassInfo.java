/*
 * Describes a file class by code, name and serial number, plus a boolean current-status flag. The
 * fields are public and can also be reached through getters and setters.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class FileClassInfo extends DataModel{
	/**
	 * Matters only if instances are serialized; changing it then rejects data written under the
	 * old value.
	 */
	private static final long serialVersionUID = 1L;
	
	public String fileClassCode;
	public String fileClassName;
	public String serialNo;

	/**
	 * Defaults to false.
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
