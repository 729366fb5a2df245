/*
 * Describes one assessment type: its id, hospital id, name, picture, meaning and introduction
 * texts with matching URLs, a doctor team string, and doctor information as both a String and a
 * list of DoctorBean. OnGetAssessDetailListener delivers one instance and OnGetAssessTypeListener
 * delivers a list.
 */
package com.hk1949.gdp.assessment.data.model;

import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

public class AssessType extends DataModel {

	/**
	 * A primitive int, so it reads 0 when the value was never set.
	 */
	private int assessTypeId;

	private int hospitalIdNo;

	private String typeName;

	/**
	 * A plain String kept separately from doctorList. The setters are independent, so the two can
	 * differ.
	 */
	private String doctors;

	private String typePic;

	private String meaning;

	private String introduction;

	/**
	 * Pairs with meaning, as introductionUrl pairs with introduction. A text field and its URL
	 * field are set independently.
	 */
	private String meaningUrl;

	private String introductionUrl;

	private String doctorTeam;

	/**
	 * doctorList is declared after these accessors, which Java allows.
	 */
	public List<DoctorBean> getDoctorList() {
		return doctorList;
	}

	public void setDoctorList(List<DoctorBean> doctorList) {
		this.doctorList = doctorList;
	}

	/**
	 * Null until setDoctorList is called. The setter stores the given list reference as is.
	 */
	private List<DoctorBean> doctorList;

	public int getAssessTypeId() {
		return assessTypeId;
	}

	public void setAssessTypeId(int assessTypeId) {
		this.assessTypeId = assessTypeId;
	}

	public int getHospitalIdNo() {
		return hospitalIdNo;
	}

	public void setHospitalIdNo(int hospitalIdNo) {
		this.hospitalIdNo = hospitalIdNo;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getDoctors() {
		return doctors;
	}

	public void setDoctors(String doctors) {
		this.doctors = doctors;
	}

	public String getTypePic() {
		return typePic;
	}

	public void setTypePic(String typePic) {
		this.typePic = typePic;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getMeaningUrl() {
		return meaningUrl;
	}

	public void setMeaningUrl(String meaningUrl) {
		this.meaningUrl = meaningUrl;
	}

	public String getIntroductionUrl() {
		return introductionUrl;
	}

	public void setIntroductionUrl(String introductionUrl) {
		this.introductionUrl = introductionUrl;
	}

	public String getDoctorTeam() {
		return doctorTeam;
	}

	public void setDoctorTeam(String doctorTeam) {
		this.doctorTeam = doctorTeam;
	}
}
