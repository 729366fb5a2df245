/*
 * Holds one report item from a person's file: its identifiers, the item name and unit, the
 * reference range, and the result as either qualitative text or a quantitative number, with
 * reusltType telling them apart. The fields are public and are also exposed through getters and
 * setters.
 */
package com.hk1949.gdp.mine.helpandfeedback.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class FileItemInfoList extends DataModel {

	private static final long serialVersionUID = 1L;
	/**
	 * The int ids default to 0, so an unset id cannot be told apart from an id of 0.
	 */
	public int autoIdNo;//主键号
	public int fileIdNo;//档案编号
	public int personIdNo;//个人编号
	public String itemName;//报告项目名称
	public String itemUnit;//项目计量单位
	/**
	 * The reference bounds are stored as strings, so comparing a result against them needs parsing
	 * first. referenceScope is stored separately and is not derived from the two bounds here.
	 */
	public String referenceLower;//参考范围下限
	public String referenceUpper;//参考范围上限
	public String referenceScope;//参考范围
	public String resultPrompt;//结果提示
	public String positiveSign;//阴性(-)/阳性(+)
	public String qualitativeResult;//定性结果
	/**
	 * The code does not fix which boolean value means quantitative. Both result fields are always
	 * present, and quantityResult reads 0.0 when unset.
	 */
	public boolean reusltType ;//结果类型（定量、定性） 
	public double  quantityResult;//定量结果
	
	
	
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
