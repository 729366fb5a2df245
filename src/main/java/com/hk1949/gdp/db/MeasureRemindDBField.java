/*
 * Names for remind.db and its two tables, a reminder table and an alarm table, with the columns
 * MeasureRemindDBHelper creates in each. ALARM_TABLE_NAME is built by joining pieces with
 * underscores, so the alarm table is literally named "ALARM_TABLE_NAME".
 */
package com.hk1949.gdp.db;

/**
 * 测量提醒数据库字段
 */
public class MeasureRemindDBField {

    public static final String DB_NAME = "remind.db";
    public static final String REMIND_TABLE_NAME = "REMIND_TABLE";
    private static final String ALARM = "ALARM";
    public static final String ALARM_TABLE_NAME = ALARM + "_" + "TABLE" + "_" + "NAME";

    public static final String REMIND_HOUR = "REMIND_HOUR";
    public static final String REMIND_MINUS = "REMIND_MINUS";
    public static final String REMIND_ID = "REMIND_ID";
    public static final String REMIND_NAME = "REMIND_NAME";
    public static final String REMIND_REMIND_CONTENT = "REMIND_CONTENT";
    public static final String REMIND_REMIND_STATUS = "REMIND_STATUS";
    public static final String REMIND_TIME = "REMIND_TIME";
    public static final String REMIND_CYCLE = "REMIND_CYCLE";
    public static final String REMIND_PERSONID = "REMIND_PERSONID";

    /**
     * The ALARM_ columns belong to the alarm table; the REMIND_ columns above belong to the
     * reminder table.
     */
    public static final String ALARM_ID = "ALARM_ID";
    public static final String ALARM_ENABLE = "ALARM_ENABLE";
    public static final String ALARM_TIME = "ALARM_TIME";
    public static final String ALARM_TYPE = "ALARM_TYPE";

    public static final String ALARM_MEASURE_ID = "ALARM_MEASURE_ID";
}
