/*
 * Records one medication intake: record and person ids, who last changed it, creation, change and
 * intake times as long values, a usage id, and the drug name, amount and unit.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 数据对象用药记录
 * 
 */
public class MedicRecordBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All fields except drugUseUnit are public, so code can change them without the setters.
	 */
	public int recordIdNo;
	public int personIdNo;
	public String modifyPerson;
	/**
	 * The three times are plain longs; this class fixes no unit or epoch and does not check that
	 * modification follows creation.
	 */
	public long createDatetime;
	public long modifyDateTime;
	public long eatTime;
	public int useIdNo;
	public String drugName;
	public String drugUseAmount;
	private String drugUseUnit;

	public int getRecordIdNo() {
		return recordIdNo;
	}

	public void setRecordIdNo(int recordIdNo) {
		this.recordIdNo = recordIdNo;
	}

	public int getPersonIdNo() {
		return personIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	public int getUseIdNo() {
		return useIdNo;
	}

	public void setUseIdNo(int useIdNo) {
		this.useIdNo = useIdNo;
	}

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getDrugUseAmount() {
		return drugUseAmount;
	}

	public void setDrugUseAmount(String drugUseAmount) {
		this.drugUseAmount = drugUseAmount;
	}

	public String getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(String modifyPerson) {
		this.modifyPerson = modifyPerson;
	}

	public long getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(long createDatetime) {
		this.createDatetime = createDatetime;
	}

	/**
	 * The capitalisation differs from createDatetime; each accessor follows its own field name, so
	 * bean-based mapping sees createDatetime and modifyDateTime as the property names.
	 */
	public long getModifyDateTime() {
		return modifyDateTime;
	}

	public void setModifyDateTime(long modifyDateTime) {
		this.modifyDateTime = modifyDateTime;
	}

	public long getEatTime() {
		return eatTime;
	}

	public void setEatTime(long eatTime) {
		this.eatTime = eatTime;
	}

	public String getDrugUseUnit() {
		return drugUseUnit;
	}

	public void setDrugUseUnit(String drugUseUnit) {
		this.drugUseUnit = drugUseUnit;
	}
}
