/*
 * One selectable weekday in a medication week plan, with a numeric weekValue, a display weekName
 * and an isChecked flag that starts true until setChecked(false) is called.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 我的服药周计划类
 * 
 */
public class MedicRemindWeekBean implements Serializable {

	/**
	 * serialVersionUID : long 
	 */
	private static final long serialVersionUID = 1L;

	private int weekValue;

	private String weekName;

	private boolean isChecked=true;

	public String getWeekName() {
		return weekName;
	}

	public void setWeekName(String weekName) {
		this.weekName = weekName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getWeekValue() {
		return weekValue;
	}

	public void setWeekValue(int weekValue) {
		this.weekValue = weekValue;
	}

}
