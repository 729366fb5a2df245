/*
 * Holds a reminder choice for one plan and person: a state flag, notification text, plan id and a
 * time given as hour and minute. The defaults are planIdNo -1, hour 8, minus 0 and remindState 0,
 * so a fresh object refers to no plan and has a time of 8:00.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 选择提醒事件类
 *
 */
public class PlanRemindBean implements Serializable {

	/**
	 * serialVersionUID : long 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 0：默认用户没选 1：用户选了接收推送提醒；
	 */
	public int remindState;

	/**
	 * 推送信息文本提示
	 */
	public String remindText;

	/**
	 * 计划ID
	 */
	public int planIdNo = -1;

	/**
	 * 推送时间，小时
	 */
	public int hour = 8;

	/**
	 * 推送时间，分钟
	 */
	public int minus = 0;

	/**
	 * 所属人员ID
	 */
	public int personId;

	/**
	 * The hour is stored without a range check, so a value outside 0 to 23 is kept as given;
	 * setMinus behaves the same way for minutes.
	 */
	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinus() {
		return minus;
	}

	public void setMinus(int minus) {
		this.minus = minus;
	}

	public int getPlanIdNo() {
		return planIdNo;
	}

	public void setPlanIdNo(int planIdNo) {
		this.planIdNo = planIdNo;
	}

	public String getRemindText() {
		return remindText;
	}

	public void setRemindText(String remindText) {
		this.remindText = remindText;
	}

	public int getRemindState() {
		return remindState;
	}

	public void setRemindState(int remindState) {
		this.remindState = remindState;
	}

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

}
