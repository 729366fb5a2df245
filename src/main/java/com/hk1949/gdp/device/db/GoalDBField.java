/*
 * Names of the goal database file, its table and its columns, shared by GoalDBHelper when creating
 * the table and by BPGoalDBManager in its queries.
 */
package com.hk1949.gdp.device.db;

public class GoalDBField {

    /** 数据库名称 */
    public static final String DB_NAME = "devicegoal.db";

    /** 血压目标表 */
    public static final String BP_GOAL_TABLE = "BP_GOAL_TABLE";
    /**
     * Primary key, filled by SQLite AUTOINCREMENT on insert.
     */
    public static final String BP_GOAL_ID = "BP_GOAL_ID";
    public static final String PERSON_ID = "PERSON_ID";
    /**
     * The period column, spelled as it stands; that text is the stored column name.
     */
    public static final String BP_GOAL_PEROID = "BP_GOAL_PEROID";
    public static final String BP_GOAL_BPM = "BP_GOAL_BPM";
    public static final String BP_GOAL_SBP = "BP_GOAL_SBP";
    public static final String BP_GOAL_DBP = "BP_GOAL_DBP";
}
