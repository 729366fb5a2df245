/*
 * Bundles an assessment submission: hospital, assessment type and person ids, a contact phone
 * number, and the list of answers. It also carries a nested Result with the computed scores and
 * conclusion texts. Answer pairs a factor id with its answer string. Result holds numeric
 * measures, a level as both an int and a String, and conclusion data in both joined-text and list
 * form. Every field is a plain value with a getter and setter and no validation.
 */
package com.hk1949.gdp.assessment.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

public class AssessOrder extends DataModel {

	/**
	 * The id fields are primitive ints, so an unset id reads 0 rather than null.
	 */
	private int hospitalIdNo;

	/**
	 * An int here, while AssessType exposes its own id as the int assessTypeId.
	 */
	private int assessType;

	private int personIdNo;

	/**
	 * Null until setAnswerList is called. The setter stores the given list reference as is.
	 */
	private List<Answer> answerList;

	private String mobilephone;

	/**
	 * Null until set, and only a setter fills it, since nothing in this class computes it.
	 */
	private Result result;

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public List<Answer> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<Answer> answerList) {
		this.answerList = answerList;
	}

	public int getHospitalIdNo() {
		return hospitalIdNo;
	}

	public void setHospitalIdNo(int hospitalIdNo) {
		this.hospitalIdNo = hospitalIdNo;
	}

	public int getAssessType() {
		return assessType;
	}

	public void setAssessType(int assessType) {
		this.assessType = assessType;
	}

	public int getPersonIdNo() {
		return personIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * Pairs one factorIdNo with its answer text. The text is a String whatever the factor's answer
	 * format.
	 */
	public static class Answer extends DataModel {

		private String factorAnswer;

		private int factorIdNo;

		public String getFactorAnswer() {
			return factorAnswer;
		}

		public void setFactorAnswer(String factorAnswer) {
			this.factorAnswer = factorAnswer;
		}

		public int getFactorIdNo() {
			return factorIdNo;
		}

		public void setFactorIdNo(int factorIdNo) {
			this.factorIdNo = factorIdNo;
		}
	}

	/**
	 * Each setter is independent. No method derives one field from another or checks that related
	 * fields agree.
	 */
	public static class Result extends DataModel{
		private int heartAge;

		/**
		 * The only double field. The other numeric measures are ints and truncate any fraction a
		 * caller converts into them.
		 */
		private double tenYearRisk;

		private int firstCvdAge;

		/**
		 * Stored as an int alongside the String riskLevel, and the two are set separately.
		 */
		private int cvdRiskLevel;

		/**
		 * Each ...Txt string has a List counterpart below, and nothing keeps the two forms
		 * consistent.
		 */
		private String riskFactorsTxt;

		private int points;

		private String riskLevel;

		private String generalConclusionTxt;

		private String personalConclusionTxt;

		private List<String> riskFactors;

		private List<String> generalConclusion;

		private List<String> personalConclusion;

		private List<String> conclusions;

		/**
		 * Reads 0 until setAssessOrderId is called.
		 */
		private int assessOrderId;

		public int getAssessOrderId() {
			return assessOrderId;
		}

		public void setAssessOrderId(int assessOrderId) {
			this.assessOrderId = assessOrderId;
		}

		public int getHeartAge() {
			return heartAge;
		}

		public void setHeartAge(int heartAge) {
			this.heartAge = heartAge;
		}

		public double getTenYearRisk() {
			return tenYearRisk;
		}

		public void setTenYearRisk(double tenYearRisk) {
			this.tenYearRisk = tenYearRisk;
		}

		public int getFirstCvdAge() {
			return firstCvdAge;
		}

		public void setFirstCvdAge(int firstCvdAge) {
			this.firstCvdAge = firstCvdAge;
		}

		public int getCvdRiskLevel() {
			return cvdRiskLevel;
		}

		public void setCvdRiskLevel(int cvdRiskLevel) {
			this.cvdRiskLevel = cvdRiskLevel;
		}

		public String getRiskFactorsTxt() {
			return riskFactorsTxt;
		}

		public void setRiskFactorsTxt(String riskFactorsTxt) {
			this.riskFactorsTxt = riskFactorsTxt;
		}

		public int getPoints() {
			return points;
		}

		public void setPoints(int points) {
			this.points = points;
		}

		public String getRiskLevel() {
			return riskLevel;
		}

		public void setRiskLevel(String riskLevel) {
			this.riskLevel = riskLevel;
		}

		public String getGeneralConclusionTxt() {
			return generalConclusionTxt;
		}

		public void setGeneralConclusionTxt(String generalConclusionTxt) {
			this.generalConclusionTxt = generalConclusionTxt;
		}

		public String getPersonalConclusionTxt() {
			return personalConclusionTxt;
		}

		public void setPersonalConclusionTxt(String personalConclusionTxt) {
			this.personalConclusionTxt = personalConclusionTxt;
		}

		public List<String> getRiskFactors() {
			return riskFactors;
		}

		public void setRiskFactors(List<String> riskFactors) {
			this.riskFactors = riskFactors;
		}

		public List<String> getGeneralConclusion() {
			return generalConclusion;
		}

		public void setGeneralConclusion(List<String> generalConclusion) {
			this.generalConclusion = generalConclusion;
		}

		public List<String> getPersonalConclusion() {
			return personalConclusion;
		}

		public void setPersonalConclusion(List<String> personalConclusion) {
			this.personalConclusion = personalConclusion;
		}

		public List<String> getConclusions() {
			return conclusions;
		}

		public void setConclusions(List<String> conclusions) {
			this.conclusions = conclusions;
		}
	}
}
