/*
 * Carries a synced body-composition result: a data type and score, a report text and advice, an
 * AvgLevel of integer level codes per measure, an AvgRecord holding one full measurement row, and
 * a list of BMI readings. Both nested objects and the list start non-null, so callers can fill
 * them without creating them first.
 */
package com.hk1949.gdp.bean;

import com.hk1949.gdp.device.bmi.data.model.BMI;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncBMIBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A numeric type code; this class assigns no meaning to its values.
	 */
	int dataType;

	double score;

	String reportResult;

	/**
	 * Created eagerly, like avgRecord and bmiBean, so the getters return a usable object unless a
	 * setter replaces it with null.
	 */
	AvgLevel avgLevle = new AvgLevel();

	AvgRecord avgRecord = new AvgRecord();

	String advice;

	/**
	 * Holds readings of the device BMI model type; the setter replaces the whole list by reference
	 * rather than copying it.
	 */
	ArrayList<BMI> bmiBean = new ArrayList<BMI>();

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getReportResult() {
		return reportResult;
	}

	public void setReportResult(String reportResult) {
		this.reportResult = reportResult;
	}

	public String getAdvice() {
		return advice;
	}

	public void setAdvice(String advice) {
		this.advice = advice;
	}

	/**
	 * Accessor names follow the field spelling avgLevle, so anything that maps properties by
	 * accessor name expects that spelling.
	 */
	public AvgLevel getAvgLevle() {
		return avgLevle;
	}

	public void setAvgLevle(AvgLevel avgLevle) {
		this.avgLevle = avgLevle;
	}

	public AvgRecord getAvgRecord() {
		return avgRecord;
	}

	public void setAvgRecord(AvgRecord avgRecord) {
		this.avgRecord = avgRecord;
	}

	public ArrayList<BMI> getBmiBean() {
		return bmiBean;
	}

	public void setBmiBean(ArrayList<BMI> bmiBean) {
		this.bmiBean = bmiBean;
	}

	/**
	 * Groups one integer level per measure: weight, fat rate, basal metabolism, moisture, muscle
	 * and skeletal muscle; the class does not define what each level number means.
	 */
	public static class AvgLevel implements Serializable {
		private static final long serialVersionUID = 1L;

		// 体重等级
		int bmiLevel;
		// 脂肪率等级
		int fatLevel;
		// 基础代谢等级
		int basicMetabolismLevel;
		// 水分等级
		int moisturePrecentageLevel;
		// 肌肉等级
		int muscleLevel;
		// 骨骼肌等级
		int skeletonLevel;

		public int getBmiLevel() {
			return bmiLevel;
		}

		public void setBmiLevel(int bmiLevel) {
			this.bmiLevel = bmiLevel;
		}

		public int getFatLevel() {
			return fatLevel;
		}

		public void setFatLevel(int fatLevel) {
			this.fatLevel = fatLevel;
		}

		public int getBasicMetabolismLevel() {
			return basicMetabolismLevel;
		}

		public void setBasicMetabolismLevel(int basicMetabolismLevel) {
			this.basicMetabolismLevel = basicMetabolismLevel;
		}

		/**
		 * The Precentage spelling is kept in field and accessor alike, so renaming one without the
		 * other would break name-based mapping.
		 */
		public int getMoisturePrecentageLevel() {
			return moisturePrecentageLevel;
		}

		public void setMoisturePrecentageLevel(int moisturePrecentageLevel) {
			this.moisturePrecentageLevel = moisturePrecentageLevel;
		}

		public int getMuscleLevel() {
			return muscleLevel;
		}

		public void setMuscleLevel(int muscleLevel) {
			this.muscleLevel = muscleLevel;
		}

		public int getSkeletonLevel() {
			return skeletonLevel;
		}

		public void setSkeletonLevel(int skeletonLevel) {
			this.skeletonLevel = skeletonLevel;
		}

	}

	/**
	 * Holds a single measurement row for one person with raw values, a weight level, score, result
	 * texts and modification fields.
	 */
	public static class AvgRecord implements Serializable {
		private static final long serialVersionUID = 1L;
		// 自增序号
		int bsIdNo;
		// 关联详情表表头，来表明对应那个人
		int personIdNo;
		// 测量前或者后
		int measureCondition;
		// 体重值
		double weight;
		// 体重等级
		double weightLevel;
		// 身高
		double height;
		// bmi值
		double bmi;
		// 脂肪率
		double fatPrecentage;
		// 基础代谢
		double basicMetabolism;
		// 水分
		double moisturePrecentage;
		// 分数
		double score;
		// 肌肉
		double muscleWeight;
		// 骨骼肌重量
		double skeletonWeight;
		// 记录数据结果描述
		String resultDescription;
		// 记录数据分析建议
		String analysisAdvice;
		// 记录数据来源
		String dataSource;
		// 记录修改人
		String modifyPerson;
		// 是否异常
		boolean exceptionSign;
		// 记录修改日期时间
		long modifyDatetime;
		// 测量日期时间
		long measureDatetime;

		public int getBsIdNo() {
			return bsIdNo;
		}

		public void setBsIdNo(int bsIdNo) {
			this.bsIdNo = bsIdNo;
		}

		public int getPersonIdNo() {
			return personIdNo;
		}

		public void setPersonIdNo(int personIdNo) {
			this.personIdNo = personIdNo;
		}

		/**
		 * measureCondition marks before or after measurement as an int code whose values are not
		 * defined here.
		 */
		public int getMeasureCondition() {
			return measureCondition;
		}

		public void setMeasureCondition(int measureCondition) {
			this.measureCondition = measureCondition;
		}

		public double getWeight() {
			return weight;
		}

		public void setWeight(double weight) {
			this.weight = weight;
		}

		/**
		 * The level here is a double, while the matching bmiLevel in AvgLevel is an int, so moving
		 * values between them needs a conversion.
		 */
		public double getWeightLevel() {
			return weightLevel;
		}

		public void setWeightLevel(double weightLevel) {
			this.weightLevel = weightLevel;
		}

		public double getHeight() {
			return height;
		}

		public void setHeight(double height) {
			this.height = height;
		}

		public double getBmi() {
			return bmi;
		}

		public void setBmi(double bmi) {
			this.bmi = bmi;
		}

		public double getFatPrecentage() {
			return fatPrecentage;
		}

		public void setFatPrecentage(double fatPrecentage) {
			this.fatPrecentage = fatPrecentage;
		}

		public double getBasicMetabolism() {
			return basicMetabolism;
		}

		public void setBasicMetabolism(double basicMetabolism) {
			this.basicMetabolism = basicMetabolism;
		}

		public double getMoisturePrecentage() {
			return moisturePrecentage;
		}

		public void setMoisturePrecentage(double moisturePrecentage) {
			this.moisturePrecentage = moisturePrecentage;
		}

		public double getScore() {
			return score;
		}

		public void setScore(double score) {
			this.score = score;
		}

		public double getMuscleWeight() {
			return muscleWeight;
		}

		public void setMuscleWeight(double muscleWeight) {
			this.muscleWeight = muscleWeight;
		}

		public double getSkeletonWeight() {
			return skeletonWeight;
		}

		public void setSkeletonWeight(double skeletonWeight) {
			this.skeletonWeight = skeletonWeight;
		}

		public String getResultDescription() {
			return resultDescription;
		}

		public void setResultDescription(String resultDescription) {
			this.resultDescription = resultDescription;
		}

		public String getAnalysisAdvice() {
			return analysisAdvice;
		}

		public void setAnalysisAdvice(String analysisAdvice) {
			this.analysisAdvice = analysisAdvice;
		}

		/**
		 * dataSource is a String here, while TemperatureBean stores its dataSource as an int.
		 */
		public String getDataSource() {
			return dataSource;
		}

		public void setDataSource(String dataSource) {
			this.dataSource = dataSource;
		}

		public String getModifyPerson() {
			return modifyPerson;
		}

		public void setModifyPerson(String modifyPerson) {
			this.modifyPerson = modifyPerson;
		}

		/**
		 * Follows the is prefix for the boolean exceptionSign, unlike ServiceBean, which uses get
		 * for its boolean.
		 */
		public boolean isExceptionSign() {
			return exceptionSign;
		}

		public void setExceptionSign(boolean exceptionSign) {
			this.exceptionSign = exceptionSign;
		}

		/**
		 * Both datetimes are stored as raw long values; this class applies no unit or time zone.
		 */
		public long getModifyDatetime() {
			return modifyDatetime;
		}

		public void setModifyDatetime(long modifyDatetime) {
			this.modifyDatetime = modifyDatetime;
		}

		public long getMeasureDatetime() {
			return measureDatetime;
		}

		public void setMeasureDatetime(long measureDatetime) {
			this.measureDatetime = measureDatetime;
		}

	}

}
