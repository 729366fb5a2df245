/*
 * Holds one customer's evaluation of a physical exam service. It stores a timestamp, the person,
 * service and hospital ids, four int ratings and free-text comment content. It is plain data with
 * a field-for-field getter and setter and no checks on the rating values.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * No range is enforced on the ratings; any int passes through the setters unchanged.
 */
public class OrderEvaluate extends DataModel {
	/**
	 * The misspelt name is shared by the field, getter and setter, so renaming it changes the
	 * property name that callers use.
	 */
	private long apprasieDateTime;
	private String serviceIdNo;
	/**
	 * Primitive int, so it reads 0 when not set, while hospitalIdNo is an Integer and reads null.
	 */
	private int personIdNo;
	private int satisfactionDegree;// 服务满意度
	private int serviceQuality;// 服务质量
	private String appraiseContent;// 评价
	private int recommendDegree;// 推荐程度
	private Integer hospitalIdNo;

	private int hospitalEnvironmentDegree;// 医院环境满意度

	public long getApprasieDateTime() {
		return apprasieDateTime;
	}

	public void setApprasieDateTime(long apprasieDateTime) {
		this.apprasieDateTime = apprasieDateTime;
	}

	public String getAppraiseContent() {
		return appraiseContent;
	}

	public void setAppraiseContent(String appraiseContent) {
		this.appraiseContent = appraiseContent;
	}

	public int getSatisfactionDegree() {
		return satisfactionDegree;
	}

	public void setSatisfactionDegree(int satisfactionDegree) {
		this.satisfactionDegree = satisfactionDegree;
	}

	public int getServiceQuality() {
		return serviceQuality;
	}

	public void setServiceQuality(int serviceQuality) {
		this.serviceQuality = serviceQuality;
	}

	public int getRecommendDegree() {
		return recommendDegree;
	}

	public void setRecommendDegree(int recommendDegree) {
		this.recommendDegree = recommendDegree;
	}

	public int getPersonIdNo() {
		return personIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	public String getServiceIdNo() {
		return serviceIdNo;
	}

	public void setServiceIdNo(String serviceIdNo) {
		this.serviceIdNo = serviceIdNo;
	}

	public Integer getHospitalIdNo() {
		return hospitalIdNo;
	}

	public void setHospitalIdNo(Integer hospitalIdNo) {
		this.hospitalIdNo = hospitalIdNo;
	}

	public int getHospitalEnvironmentDegree() {
		return hospitalEnvironmentDegree;
	}

	public void setHospitalEnvironmentDegree(int hospitalEnvironmentDegree) {
		this.hospitalEnvironmentDegree = hospitalEnvironmentDegree;
	}
}
