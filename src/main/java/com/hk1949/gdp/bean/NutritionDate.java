/*
 * Holds one day of meals: a millisecond timestamp plus a NutritionDietGroupBean with the day's
 * breakfast, lunch and dinner lists, and getWeekDay turns the timestamp into a Chinese weekday
 * label.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 营养一天内食谱数据
 *
 */
public class NutritionDate implements Serializable {

	/**
	 * serialVersionUID : long 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 when never set, and getWeekDay then labels that instant in the device's time zone.
	 */
	private long date;
	/**
	 * Starts as an empty group, so getGroup returns a usable object without a null check until
	 * setGroup replaces it.
	 */
	private NutritionDietGroupBean group = new NutritionDietGroupBean();

	public NutritionDietGroupBean getGroup() {
		return group;
	}

	public void setGroup(NutritionDietGroupBean group) {
		this.group = group;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Builds a Calendar in the default time zone and locale from the stored milliseconds, so the
	 * same timestamp can give a different weekday on devices in different zones.
	 */
	public String getWeekDay() {
		String result = "";

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getDate());
		c.setFirstDayOfWeek(Calendar.MONDAY);

		// DAY_OF_WEEK yields one of the seven Calendar constants, and each case maps one of them
		// to its label; for example, a timestamp falling on a Sunday returns "周日".
		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			result = "周一";
			break;
		case Calendar.TUESDAY:
			result = "周二";
			break;
		case Calendar.WEDNESDAY:
			result = "周三";
			break;
		case Calendar.THURSDAY:
			result = "周四";
			break;
		case Calendar.FRIDAY:
			result = "周五";
			break;
		case Calendar.SATURDAY:
			result = "周六";
			break;
		case Calendar.SUNDAY:
			result = "周日";
			break;
		}
		return result;
	}

}
