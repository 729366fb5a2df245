/*
 * Holds one result entry of a file: ids for the entry, file and person, and the item name and
 * unit. It also keeps the reference bounds and scope as text, prompt and positive-sign text, a
 * qualitative text result and a numeric quantity result. Every field is public and also has a
 * getter and setter, so both routes read and write the same value. No method compares the result
 * with the reference bounds.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class FileItemInfoList  extends DataModel{
	/**
	 * Matters only if instances are serialized; changing it then rejects data written under the
	 * old value.
	 */
	private static final long serialVersionUID = 1L;
	
	public int autoIdNo;
	public int fileIdNo;	
	public int personIdNo;
	public String itemName;
	public String itemUnit;
	/**
	 * Stored as text; this class never parses the bounds.
	 */
	public String referenceLower;
	public String referenceUpper;
	public String referenceScope;
	public String resultPrompt;
	public String positiveSign;
	public String qualitativeResult;
	/**
	 * Defaults to false until set.
	 */
	public boolean reusltType;
	/**
	 * Defaults to 0.0, which cannot be told apart from an actual zero reading.
	 */
	public double quantityResult;
	
	public int getAutoIdNo() {
		return autoIdNo;
	}
	public void setAutoIdNo(int autoIdNo) {
		this.autoIdNo = autoIdNo;
	}
	public int getFileIdNo() {
		return fileIdNo;
	}
	public void setFileIdNo(int fileIdNo) {
		this.fileIdNo = fileIdNo;
	}
	public int getPersonIdNo() {
		return personIdNo;
	}
	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getItemUnit() {
		return itemUnit;
	}
	public void setItemUnit(String itemUnit) {
		this.itemUnit = itemUnit;
	}
	public String getReferenceLower() {
		return referenceLower;
	}
	public void setReferenceLower(String referenceLower) {
		this.referenceLower = referenceLower;
	}
	public String getReferenceUpper() {
		return referenceUpper;
	}
	public void setReferenceUpper(String referenceUpper) {
		this.referenceUpper = referenceUpper;
	}
	public String getReferenceScope() {
		return referenceScope;
	}
	public void setReferenceScope(String referenceScope) {
		this.referenceScope = referenceScope;
	}
	public String getResultPrompt() {
		return resultPrompt;
	}
	public void setResultPrompt(String resultPrompt) {
		this.resultPrompt = resultPrompt;
	}
	public String getPositiveSign() {
		return positiveSign;
	}
	public void setPositiveSign(String positiveSign) {
		this.positiveSign = positiveSign;
	}
	public String getQualitativeResult() {
		return qualitativeResult;
	}
	public void setQualitativeResult(String qualitativeResult) {
		this.qualitativeResult = qualitativeResult;
	}
	
	
	public boolean isReusltType() {
		return reusltType;
	}
	public void setReusltType(boolean reusltType) {
		this.reusltType = reusltType;
	}
	public double getQuantityResult() {
		return quantityResult;
	}
	public void setQuantityResult(double quantityResult) {
		this.quantityResult = quantityResult;
	}
	
	
}
