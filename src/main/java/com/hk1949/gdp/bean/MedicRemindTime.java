package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 用药提醒时间, hour of day and minute; -1 until set (the pickers then open at 08:00).
 */
public class MedicRemindTime implements Serializable {
    private static final long serialVersionUID = 1L;

    private int hour = -1;
    private int mins = -1;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMins() {
        return mins;
    }

    public void setMins(int mins) {
        this.mins = mins;
    }
}
