/*
 * Holds the database file name, table name and column names for locally stored body-composition
 * measurements; BmiDBHelper builds the table from them, and BmiDBManager extends this class so it
 * can use them unqualified.
 */
package com.hk1949.gdp.device.bmi.data.db;

class BmiDBField {
    static final String DB_NAME = "bfmeasure.db";//数据库名称
    static final String TABLE_NAME = "BFMEASURE_TABLE";//表名称
    static final String ID = "ID";//数据ID
    static final String UUID = "UUID";//数据uuid
    static final String BODYAGE = "BODYAGE";//达到的身体年龄
    static final String WEIGHT = "WEIGHT";//体重
    static final String HEIGHT = "HEIGHT";//身高
    static final String FATPRECENT = "FATPRECENT";//体脂率
    static final String MOISTUREPRECENTAGE = "MOISTUREPRECENTAGE";//水分率
    static final String MUSCLEWEIGHT = "MUSCLEWEIGHT";//肌肉
    static final String BASICMETABOLISM = "BASICMETABOLISM";//基础代谢
    static final String SKELETONWEIGHT = "SKELETONWEIGHT";//骨骼
    static final String BMI = "BMI"; //BMI
    static final String PERSON_ID = "PERSON_ID";
    static final String BF_SYMPTOM = "BF_SYMPTOM";//相关说明
    /**
     * Stored in a column declared LONG and read back with getLong, so it holds a numeric timestamp
     * that queries sort and range-filter on.
     */
    static final String DATE = "DATE";// 测量记录的日期
    //数据是否与服务器同步，1表示已经同步，0表示未同步
    static final String BP_SYNC = "BP_SYNC";
    //数据上次修改时间
    static final String BP_MODIFY_TIME = "BP_MODIFY_TIME";
    //记录删除状态，1表示已删除，0表示正常
    static final String BP_DELETE_FLAG = "BP_DELETE_FLAG";
}
