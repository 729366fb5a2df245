/*
 * Models one result that pairs a disease link with a symptom link, each a small record joining a
 * disease id and a symptom code with a weight and nested detail. DiseaseBean nests a
 * DiseaseItemBean with the disease's name, class and sex and age limits; SymptomBean nests a
 * SymptomItemBean whose list of BodySymptomList entries ties the symptom code to body part codes.
 * All levels only hold data: fields are public and accessors simply read or write them.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SymptomResultBean implements Serializable {
	/**
	 * Either part may be null, since neither is created by default.
	 */
	public DiseaseBean diseaseBean;
	public SymptomBean symptomBean;

	public DiseaseBean getDiseaseBean() {
		return diseaseBean;
	}

	public void setDiseaseBean(DiseaseBean diseaseBean) {
		this.diseaseBean = diseaseBean;
	}

	public SymptomBean getSymptomBean() {
		return symptomBean;
	}

	public void setSymptomBean(SymptomBean symptomBean) {
		this.symptomBean = symptomBean;
	}

	/**
	 * Joins one disease id to one symptom code, with autoIdNo as the row's own id; phoInputCode is
	 * kept as an opaque string.
	 */
	public static class DiseaseBean implements Serializable {
		public int autoIdNo;
		public int diseaseIdNo;
		public int symptomCode;
		public String phoInputCode;

		/**
		 * Boxed and private, unlike the public fields above, so it is reachable only through the
		 * accessors and reads null when no weight was given.
		 */
		private Double weight;
		/**
		 * Detail record for the disease; null until set.
		 */
		private DiseaseItemBean disease;

		public String getPhoInputCode() {
			return phoInputCode;
		}

		public void setPhoInputCode(String phoInputCode) {
			this.phoInputCode = phoInputCode;
		}

		public int getDiseaseIdNo() {
			return diseaseIdNo;
		}

		public void setDiseaseIdNo(int diseaseIdNo) {
			this.diseaseIdNo = diseaseIdNo;
		}

		public int getAutoIdNo() {
			return autoIdNo;
		}

		public void setAutoIdNo(int autoIdNo) {
			this.autoIdNo = autoIdNo;
		}

		public int getSymptomCode() {
			return symptomCode;
		}

		public void setSymptomCode(int symptomCode) {
			this.symptomCode = symptomCode;
		}

		public Double getWeight() {
			return weight;
		}

		public void setWeight(Double weight) {
			this.weight = weight;
		}

		public DiseaseItemBean getDisease() {
			return disease;
		}

		public void setDisease(DiseaseItemBean disease) {
			this.disease = disease;
		}

		public static class DiseaseItemBean implements Serializable {
			public int diseaseIdNo;
			/**
			 * An int code whose values are not interpreted by this class.
			 */
			public int limitSexSign;
			public String diseaseClass;
			public String diseaseName;
			/**
			 * Kept as a free-form string; this class does not parse it into bounds.
			 */
			public String limitAgeRange;

			public int getDiseaseIdNo() {
				return diseaseIdNo;
			}

			public void setDiseaseIdNo(int diseaseIdNo) {
				this.diseaseIdNo = diseaseIdNo;
			}

			public int getLimitSexSign() {
				return limitSexSign;
			}

			public void setLimitSexSign(int limitSexSign) {
				this.limitSexSign = limitSexSign;
			}

			public String getDiseaseClass() {
				return diseaseClass;
			}

			public void setDiseaseClass(String diseaseClass) {
				this.diseaseClass = diseaseClass;
			}

			public String getDiseaseName() {
				return diseaseName;
			}

			public void setDiseaseName(String diseaseName) {
				this.diseaseName = diseaseName;
			}

			public String getLimitAgeRange() {
				return limitAgeRange;
			}

			public void setLimitAgeRange(String limitAgeRange) {
				this.limitAgeRange = limitAgeRange;
			}
		}
	}

	public static class SymptomBean implements Serializable {
		public int autoIdNo;
		public int diseaseIdNo;
		public int symptomCode;
		/**
		 * Public here, unlike DiseaseBean's private weight, and also boxed, so callers must check
		 * for null before unboxing.
		 */
		public Double weight;
		public SymptomItemBean symptom;

		public int getAutoIdNo() {
			return autoIdNo;
		}

		public void setAutoIdNo(int autoIdNo) {
			this.autoIdNo = autoIdNo;
		}

		public int getDiseaseIdNo() {
			return diseaseIdNo;
		}

		public void setDiseaseIdNo(int diseaseIdNo) {
			this.diseaseIdNo = diseaseIdNo;
		}

		public int getSymptomCode() {
			return symptomCode;
		}

		public void setSymptomCode(int symptomCode) {
			this.symptomCode = symptomCode;
		}

		public Double getWeight() {
			return weight;
		}

		public void setWeight(Double weight) {
			this.weight = weight;
		}

		public SymptomItemBean getSymptom() {
			return symptom;
		}

		public void setSymptom(SymptomItemBean symptom) {
			this.symptom = symptom;
		}

		public static class SymptomItemBean implements Serializable {
			public int symptomCode;
			public String symptomName;
			public boolean isCommon;
			public boolean isStat;
			/**
			 * Starts as an empty list, so reading it never yields null unless a caller assigns
			 * null; it has no accessor and is used through the field itself.
			 */
			public ArrayList<BodySymptomList> bodySymptomList = new ArrayList<BodySymptomList>();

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

			public boolean isCommon() {
				return isCommon;
			}

			public void setCommon(boolean isCommon) {
				this.isCommon = isCommon;
			}

			public boolean isStat() {
				return isStat;
			}

			public void setStat(boolean isStat) {
				this.isStat = isStat;
			}

			/**
			 * Each instance is a single entry linking a symptom code to a body part code, with
			 * autoIdNo as the entry's id.
			 */
			public static class BodySymptomList implements Serializable {
				public int autoIdNo;
				public int symptomCode;
				public String partCode;

				public int getAutoIdNo() {
					return autoIdNo;
				}

				public void setAutoIdNo(int autoIdNo) {
					this.autoIdNo = autoIdNo;
				}

				public int getSymptomCode() {
					return symptomCode;
				}

				public void setSymptomCode(int symptomCode) {
					this.symptomCode = symptomCode;
				}

				public String getPartCode() {
					return partCode;
				}

				public void setPartCode(String partCode) {
					this.partCode = partCode;
				}

			}
		}
	}
}
