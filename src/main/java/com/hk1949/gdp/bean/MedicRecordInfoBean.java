package com.hk1949.gdp.bean;

import java.util.ArrayList;

/**
 * 一天的用药记录: the records of one day. month is 0-based, as Calendar.MONTH gives it.
 */
public class MedicRecordInfoBean {
    public int year;
    public int month;
    public int day;
    private ArrayList<MedicRecordBean> recordLists = new ArrayList<>();

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public ArrayList<MedicRecordBean> getRecordLists() {
        return recordLists;
    }
}
