/*
 * Stores one symptom entry: its sequence id, numeric code, descriptive name and a flag marking it
 * as a statistics symptom.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * @description 症状的各种属性
 */
public class Symptom implements Serializable {

	/**
	 * Fixed serial version, so serialized instances do not depend on a computed class hash.
	 */
	private static final long serialVersionUID = 8493403227614703984L;

	/**
	 * Fields are public, so they can be set directly as well as through the setters.
	 */
	public int symptomIdNo;// 症状自增序号

	public int symptomCode;// 症状编码

	public String symptomName;// 症状码描述

	public boolean isStat;// 是否是统计症状

	public int getSymptomIdNo() {
		return symptomIdNo;
	}

	public void setSymptomIdNo(int symptomIdNo) {
		this.symptomIdNo = symptomIdNo;
	}

	public int getSymptomCode() {
		return symptomCode;
	}

	public void setSymptomCode(int symptomCode) {
		this.symptomCode = symptomCode;
	}

	public String getSymptomName() {
		return symptomName;
	}

	public void setSymptomName(String symptomName) {
		this.symptomName = symptomName;
	}

	public boolean isStat() {
		return isStat;
	}

	public void setStat(boolean isStat) {
		this.isStat = isStat;
	}

}
