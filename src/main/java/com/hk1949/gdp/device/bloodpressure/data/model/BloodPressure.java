/*
 * Holds one blood pressure reading: systolic, diastolic, pulse, an AFib value that stays -1 unless
 * set, source, condition, medication, symptoms, an ECG path and the measurement time in epoch
 * milliseconds. Apart from getters and setters, it maps the hour of the stored timestamp to one of
 * six day-period codes, using the default time zone. The stored measureDayRange field is separate
 * from that computation, and setting the timestamp does not change it.
 */
package com.hk1949.gdp.device.bloodpressure.data.model;

import com.hk1949.gdp.device.data.model.LightDeviceData;

import java.util.Calendar;

/**
 * 血压
 */
public class BloodPressure extends LightDeviceData {
	private static final long serialVersionUID = 3L;

	/**
	 * ID_NO
	 */
	private Integer bpIdNo;
	/**
	 * PERSON_ID_NO
	 */
	private int personIdNo;
	/**
	 * DAY_RANGE
	 */
	private int measureDayRange;
	/**
	 * 收缩压
	 */
	private int sbp;
	/**
	 * 舒张压
	 */
	private int dbp;
	/**
	 * 脉率
	 */
	private int pulseRate;
	/**
	 * 心房颤动，默认 -1
	 */
	private int afib = -1;
	/**
	 * 数据来源
	 */
	private int dataSource;
	/**
	 * 测量条件
	 */
	private String measureCondition = "";
	/**
	 * 心电图路径
	 */
	private String ecgPath;
	/**
	 * 用药情况
	 */
	private String medicineUsed = "";
	/**
	 * 症状
	 */
	private String symptom = "";
	/**
	 * 时间
	 */
	private long measureDatetime;
	/**
	 * 异常标识<br>
	 * true:异常<br>
	 * false:正常
	 */
	private boolean exceptionSign;

	/**
	 * 6：00~8：00 归为其它<br>
	 * 上午：8：00-12：00<br>
	 * 中午：12：00~14:00<br>
	 * 下午：14：00~18：00<br>
	 * 晚上：18：00~24：00<br>
	 * 凌晨：0：00~6：00
	 */
	public final static int RANGE_OTHER = 0;
	public final static int RANGE_MORNING = 1;
	public final static int RANGE_NOON = 2;
	public final static int RANGE_AFTERNOON = 3;
	public final static int RANGE_NIGHT = 4;//晚上
	public final static int RANGE_BEFORE_DAWN = 5;//凌晨

	/**
	 * The tests run in order, so the 6 to 8 window is caught before the open-ended checks, and the
	 * final else covers 8:00 to 11:59. For 13:30 the hour is 13; it fails the first three tests
	 * and the >= 14 test, so >= 12 returns RANGE_NOON. 18:00 returns RANGE_NIGHT and 5:59 returns
	 * RANGE_BEFORE_DAWN.
	 */
	public int getDayRangeByTime(){
		Calendar calendar = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone, so the same timestamp can fall in a
		// different range when the phone is set to another zone.
		calendar.setTimeInMillis(getMeasureDatetime());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if(hour >= 6 && hour < 8){
			return RANGE_OTHER;
		}else if(hour >= 0 && hour < 6){
			return RANGE_BEFORE_DAWN;
		}else if(hour >= 18){
			return RANGE_NIGHT;
		}else if(hour >= 14){
			return RANGE_AFTERNOON;
		}else if(hour >= 12){
			return RANGE_NOON;
		}else{
			return RANGE_MORNING;
		}
	}

	public boolean isExceptionSign() {
		return exceptionSign;
	}

	public void setExceptionSign(boolean exceptionSign) {
		this.exceptionSign = exceptionSign;
	}

	public int getDataSource() {
		return dataSource;
	}

	public void setDataSource(int dataSource) {
		this.dataSource = dataSource;
	}

	public int getPersonIdNo() {
		return personIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	/**
	 * Boxed, so it is null until set, while the int fields start at 0.
	 */
	public Integer getBpIdNo() {
		return bpIdNo;
	}

	public void setBpIdNo(Integer bpIdNo) {
		this.bpIdNo = bpIdNo;
	}

	/**
	 * This value is whatever a caller stored and is not derived from measureDatetime;
	 * getDayRangeByTime gives the computed range.
	 */
	public int getMeasureDayRange() {
		return measureDayRange;
	}

	public void setMeasureDayRange(int measureDayRange) {
		this.measureDayRange = measureDayRange;
	}

	public int getSbp() {
		return sbp;
	}

	public void setSbp(int sbp) {
		this.sbp = sbp;
	}

	public int getDbp() {
		return dbp;
	}

	public void setDbp(int dbp) {
		this.dbp = dbp;
	}

	public int getPulseRate() {
		return pulseRate;
	}

	public void setPulseRate(int pulseRate) {
		this.pulseRate = pulseRate;
	}

	public int getAfib() {
		return afib;
	}

	public void setAfib(int afib) {
		this.afib = afib;
	}

	public String getMeasureCondition() {
		return measureCondition;
	}

	public void setMeasureCondition(String measureCondition) {
		this.measureCondition = measureCondition;
	}

	/**
	 * The other text fields start as empty strings, but ecgPath starts as null.
	 */
	public String getEcgPath() {
		return ecgPath;
	}

	public void setEcgPath(String ecgPath) {
		this.ecgPath = ecgPath;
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

	/**
	 * Epoch milliseconds, the form that getDayRangeByTime reads and the parsers' date decoding
	 * produces.
	 */
	public long getMeasureDatetime() {
		return measureDatetime;
	}

	public void setMeasureDatetime(long measureDatetime) {
		this.measureDatetime = measureDatetime;
	}
}
