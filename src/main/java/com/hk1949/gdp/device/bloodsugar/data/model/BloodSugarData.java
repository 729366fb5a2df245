package com.hk1949.gdp.device.bloodsugar.data.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One reading read from the glucose meter: the time as the meter stores it (years since 2000,
 * 12-hour clock with an AM/PM flag), the meal mode (0 fasting, 1 before a meal, 2 after a meal,
 * 3 before sleep), the value in mg/dL and the meter's unit setting.
 */
public class BloodSugarData implements Serializable {
    private int year;
    private int ampm;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int mode;
    private int value;
    private int unit;

    public void setYear(int year) {
        this.year = year;
    }

    public void setAmpm(int ampm) {
        this.ampm = ampm;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * mg/dL.
     */
    public int getValue() {
        return value;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * Epoch ms of the measurement: 12 AM is hour 0, 12 PM stays 12, other PM hours add 12.
     */
    public long getMeasureDate() {
        int hourOfDay = hour % 12 + (ampm == 1 ? 12 : 0);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000 + year, month - 1, day, hourOfDay, minute, 0);
        return calendar.getTimeInMillis();
    }
}
