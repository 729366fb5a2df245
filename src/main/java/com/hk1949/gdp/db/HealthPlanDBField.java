/*
 * Table and column names for the plan reminder database, whose file name works out to "plan.db".
 * PLAN_NAME is not among the columns HealthPlanDBHelper creates.
 */
package com.hk1949.gdp.db;

/**
 * 计划提醒数据库字段
 */
public class HealthPlanDBField {

    public static final String PLAN_TABLE_NAME = "PLAN_TABLE";

    private static final String PLAN = "plan";

    public static final String DB_NAME = PLAN + ".db";

    public static final String PLAN_HOUR = "PLAN_HOUR";
    public static final String PLAN_MINUS = "PLAN_MINUS";
    public static final String PLAN_ID = "PLAN_ID";
    public static final String PLAN_NAME = "PLAN_NAME";
    public static final String PLAN_REMIND_CONTENT = "PLAN_CONTENT";
    public static final String PLAN_REMIND_STATUS = "PLAN_STATUS";
    public static final String PERSON_ID = "PERSON_ID";
}
