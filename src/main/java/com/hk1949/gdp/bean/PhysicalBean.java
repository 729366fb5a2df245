/*
 * Describes one physical-exam item through its type, name, pinyin, id and modification time. The
 * fields are public and are also exposed through getters and setters that add no logic. Unlike the
 * neighbouring beans, it does not implement Serializable.
 */
package com.hk1949.gdp.bean;

public class PhysicalBean {

	/**
	 * 体检类型
	 */
	public String physicalClass;
	/**
	 * 体检名称
	 */
	public String physicalName;
	/**
	 * 拼音
	 */
	public String pinyin;
	/**
	 * 体检项目id
	 */
	public int physicalIdNo;
	/**
	 * 修改时间
	 */
	public int modifyDateTime;

	public String getPhysicalClass() {
		return physicalClass;
	}

	public void setPhysicalClass(String physicalClass) {
		this.physicalClass = physicalClass;
	}

	public String getPhysicalName() {
		return physicalName;
	}

	public void setPhysicalName(String physicalName) {
		this.physicalName = physicalName;
	}

	/**
	 * Stored as given; nothing here derives it from physicalName or keeps the two in step.
	 */
	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getPhysicalIdNo() {
		return physicalIdNo;
	}

	public void setPhysicalIdNo(int physicalIdNo) {
		this.physicalIdNo = physicalIdNo;
	}

	public int getModifyDateTime() {
		return modifyDateTime;
	}

	public void setModifyDateTime(int modifyDateTime) {
		this.modifyDateTime = modifyDateTime;
	}

}
