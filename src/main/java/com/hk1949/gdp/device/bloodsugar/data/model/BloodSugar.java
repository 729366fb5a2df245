/*
 * Serializable record of one blood sugar measurement that extends LightDeviceData. Besides plain
 * getters and setters, it derives two views from its fields. getDayRangeByTime buckets the
 * measurement time into a part of the day, and getConditionDes turns the numeric measurement
 * condition into its display label.
 */
package com.hk1949.gdp.device.bloodsugar.data.model;

import com.hk1949.gdp.device.data.model.LightDeviceData;

import java.util.Calendar;

public class BloodSugar extends LightDeviceData {

	private static final long serialVersionUID = 1L;

	private int personIdNo;
	private float bloodGlucose;//血糖值
	private String foodEat;
	private float calories;
	private String insulineUsed;
	private String sportAmount;
	private boolean exceptionSign;
	private Integer bsIdNo;
	/**测量条件：0 空腹；1 餐前；2 餐后；3 睡前；其他值 其他*/
	private int measureCondition;
	private long measureDatetime;//测量时间（具体到年月日时分）
	private String medicineUsed;
	private String symptom;

	public Integer getBsIdNo() {
		return bsIdNo;
	}

	public void setBsIdNo(Integer bsIdNo) {
		this.bsIdNo = bsIdNo;
	}

	public double getCalories() {
		return calories;
	}

	public float getBloodGlucose() {
		return bloodGlucose;
	}

	public void setBloodGlucose(float bloodGlucose) {
		this.bloodGlucose = bloodGlucose;
	}

	public void setCalories(float calories) {
		this.calories = calories;
	}

	public String getInsulineUsed() {
		return insulineUsed;
	}

	public void setInsulineUsed(String insulineUsed) {
		this.insulineUsed = insulineUsed;
	}

	public String getSportAmount() {
		return sportAmount;
	}

	public void setSportAmount(String sportAmount) {
		this.sportAmount = sportAmount;
	}

	public int getPersonIdNo() {
		return personIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	public String getFoodEat() {
		return foodEat;
	}

	public void setFoodEat(String foodEat) {
		this.foodEat = foodEat;
	}

	public boolean isExceptionSign() {
		return exceptionSign;
	}

	public void setExceptionSign(boolean exceptionSign) {
		this.exceptionSign = exceptionSign;
	}

	/**
	 * Uses the device's default time zone through Calendar. Hours 18–23 give 3 and hours 13–17
	 * give 2. Everything from 0 up to and including hour 12 gives 1, so a reading at 12:45 counts
	 * as 1 and one at 13:00 as 2.
	 */
	public int getDayRangeByTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(measureDatetime);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// The checks run in order, so hour 18 is caught here before the middle range is tested.
		if (hour >= 18) {//[18, 24)
			return 3;
		} else if (hour > 12 && hour < 18) {//(12,18)
			return 2;
		} else {//[0,12]
			return 1;
		}

	}

	/**
	 * 测量条件
	 * @return 0 空腹；1 餐前；2 餐后；3 睡前；其他值 其他
	 */
	public int getMeasureCondition() {
		return measureCondition;
	}

	/**
	 * 测量条件
	 * @return 空腹  /  餐前  /  餐后  /  睡前 / 其他
	 */
	public String getConditionDes() {
		// Case 9 has no label of its own and falls through to default. Any value outside 0–3, such
		// as 9 or -1, maps to the "other" label.
		switch (measureCondition) {
		case 0:
			return "空腹";
		case 1:
			return "餐前";
		case 2:
			return "餐后";
		case 3:
			return "睡前";
		case 9:
		default:
			return "其他";
		}
	}

	public void setMeasureCondition(int measureCondition) {
		this.measureCondition = measureCondition;
	}

	public String getMedicineUsed() {
		return medicineUsed;
	}

	public void setMedicineUsed(String medicineUsed) {
		this.medicineUsed = medicineUsed;
	}

	public String getSymptom() {
		return symptom;
	}

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}

	public long getMeasureDatetime() {
		return measureDatetime;
	}

	public void setMeasureDatetime(long measureDatetime) {
		this.measureDatetime = measureDatetime;
	}
	
	
}
