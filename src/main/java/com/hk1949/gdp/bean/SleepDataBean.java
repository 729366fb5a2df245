package com.hk1949.gdp.bean;

import java.util.Calendar;
import java.util.Date;

/**
 * 睡眠手环记录: one 3-minute record read from the wristband. month is 1-12 as the band sends it;
 * value is the movement count of the period.
 */
public class SleepDataBean {

    /**
     * 深睡
     */
    public static final int SLEEP_DEEP = 0;
    /**
     * 浅睡
     */
    public static final int SLEEP_LIGHT = 1;
    /**
     * 活动
     */
    public static final int SLEEP_ACTIVE = 2;

    /**
     * Movement counts up to this are deep sleep.
     */
    private static final int DEEP_MAX_VALUE = 10;
    /**
     * Movement counts above DEEP_MAX_VALUE and up to this are light sleep; more is activity.
     */
    private static final int LIGHT_MAX_VALUE = 60;

    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    private int type;
    private int value;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * The start of the record's period, in the device's local time zone.
     */
    public Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, min, 0);
        return calendar.getTime();
    }

    /**
     * SLEEP_DEEP, SLEEP_LIGHT or SLEEP_ACTIVE, from the movement count.
     */
    public int getSleepType() {
        if (value <= DEEP_MAX_VALUE) {
            return SLEEP_DEEP;
        } else if (value <= LIGHT_MAX_VALUE) {
            return SLEEP_LIGHT;
        }
        return SLEEP_ACTIVE;
    }
}
