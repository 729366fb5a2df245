/*
 * Carries one examination item result inside a package group: the dictionary entry for the item,
 * the visit it belongs to, qualitative and quantitative results, reference range, flags, group
 * code and name, and clinical text. Storage is plain fields behind getters and setters with no
 * validation. The class is Serializable but declares no serialVersionUID, so its stream id is
 * computed from the class shape, and adding, removing or retyping members stops older serialized
 * instances from reading back.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 体检套餐项目分组
 */
public class ItemInfoBean implements Serializable{
	
	/**
	 * The only private data field; the rest have package access and can be set directly by classes
	 * in this package.
	 */
	private long autoIdNo;
	/**体检项唯一标志*/
	DictPhysicalItem itemDict;
	
	/**病历记录序列号*/
	int visitIdNo;
	/**体检项目名称*/
	String itemName;
	/**定性结果*/
	String qualitativeResult;
	/**定量结果*/
	Double quantityResult;
	String itemCode;
	String itemUnit;
	String summarySign;
	String resultPrompt;
	boolean resultType;
	/**正常参考范围*/
	String referenceScope;
	/**异常标记*/
	String exceptionSign;
	/**单独定性结果*/
	String positiveSign;
	/**项目分组代码*/
	String itemGroupCode;
	/**项目分组名称*/
	String itemGroupName;
	/**临床意义*/
	String clinicalName;
	/**临床意义类型*/
	String clinicalType;
	
	/**
	 * isResultType and getResultType both return the same resultType field; setResultType is the
	 * only way to change it through an accessor.
	 */
	public boolean isResultType() {
		return resultType;
	}
	public String getSummarySign() {
		return summarySign;
	}
	public void setSummarySign(String summarySign) {
		this.summarySign = summarySign;
	}
	public String getItemUnit() {
		return itemUnit;
	}
	public void setItemUnit(String itemUnit) {
		this.itemUnit = itemUnit;
	}
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public String getResultPrompt() {
		return resultPrompt;
	}
	public void setResultPrompt(String resultPrompt) {
		this.resultPrompt = resultPrompt;
	}
	public String getReferenceScope() {
		return referenceScope;
	}
	public void setReferenceScope(String referenceScope) {
		this.referenceScope = referenceScope;
	}
	public String getPositiveSign() {
		return positiveSign;
	}
	public void setPositiveSign(String positiveSign) {
		this.positiveSign = positiveSign;
	}
	public boolean getResultType() {
		return resultType;
	}
	public void setResultType(boolean resultType) {
		this.resultType = resultType;
	}
	public String getItemGroupCode() {
		return itemGroupCode;
	}
	public void setItemGroupCode(String itemGroupCode) {
		this.itemGroupCode = itemGroupCode;
	}
	public String getClinicalName() {
		return clinicalName;
	}
	public void setClinicalName(String clinicalName) {
		this.clinicalName = clinicalName;
	}
	public String getClinicalType() {
		return clinicalType;
	}
	public void setClinicalType(String clinicalType) {
		this.clinicalType = clinicalType;
	}
	public String getItemGroupName() {
		return itemGroupName;
	}
	public void setItemGroupName(String itemGroupName) {
		this.itemGroupName = itemGroupName;
	}
	public String getExceptionSign() {
		return exceptionSign;
	}
	public void setExceptionSign(String exceptionSign) {
		this.exceptionSign = exceptionSign;
	}
	public int getVisitIdNo() {
		return visitIdNo;
	}
	public void setVisitIdNo(int visitIdNo) {
		this.visitIdNo = visitIdNo;
	}
	public long getAutoIdNo() {
		return autoIdNo;
	}
	public void setAutoIdNo(long autoIdNo) {
		this.autoIdNo = autoIdNo;
	}
	public DictPhysicalItem getItemDict() {
		return itemDict;
	}
	public void setItemDict(DictPhysicalItem itemDict) {
		this.itemDict = itemDict;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getQualitativeResult() {
		return qualitativeResult;
	}
	public void setQualitativeResult(String qualitativeResult) {
		this.qualitativeResult = qualitativeResult;
	}
	/**
	 * Returns the boxed value as stored, so callers must check for null before any arithmetic.
	 */
	public Double getQuantityResult() {
		return quantityResult;
	}
	public void setQuantityResult(Double quantityResult) {
		this.quantityResult = quantityResult;
	}
	
}
