/*
 * Describes one measurement alarm: a type, an id, an on/off value, the related measure id and a
 * time string, kept as public fields with matching accessors.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 闹钟提醒
 */
public class MeasureAlarmBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int type;
	public int alarmId;
	public int alarmEnable;				//提醒的开关
	public int alarmMeasureId;
	public String alarmTimeStr;		//提醒的时间
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getAlarmTimeStr() {
		return alarmTimeStr;
	}
	public void setAlarmTimeStr(String alarmTimeStr) {
		this.alarmTimeStr = alarmTimeStr;
	}
	/**
	 * The switch is an int, not a boolean; nothing here limits it to particular values, so callers
	 * must agree on which ints mean on and off.
	 */
	public int getAlarmEnable() {
		return alarmEnable;
	}
	public void setAlarmEnable(int alarmEnable) {
		this.alarmEnable = alarmEnable;
	}
	public int getAlarmId() {
		return alarmId;
	}
	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}
	public int getAlarmMeasureId() {
		return alarmMeasureId;
	}
	public void setAlarmMeasureId(int alarmMeasureId) {
		this.alarmMeasureId = alarmMeasureId;
	}
	
}
