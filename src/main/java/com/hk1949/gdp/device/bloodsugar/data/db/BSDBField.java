/*
 * Holds the database file name, the blood sugar table name and its column names as string
 * constants. The helper's schema and every query and write in the manager use them, and the
 * manager extends this class so it can use them unqualified.
 */
package com.hk1949.gdp.device.bloodsugar.data.db;

/**
 * 数据库字段
 */
public class BSDBField {

    /**
     * The file name that the helper opens and that the manager looks up when it copies the
     * database.
     */
    public static final String DB_NAME="bsdevice.db";

    /**
     * The name of the table that the helper creates and drops and that the manager reads and
     * writes.
     */
    public static final String BS_TABLE = "BS_TABLE";

    // 人员ID
    public static final String PERSON_ID = "PERSON_ID";
    // 血糖表ID（服务器）
    public static final String BS_ID = "BS_ID";
    // 血糖唯一标识
    public static final String BS_UUID = "BS_UUID";
    // 测量情况
    public static final String BS_MEASURE_CONDITION = "BS_MEASURE_CONDITION";
    // 血糖值
    public static final String BS_BLOOD_GLUCOSE = "BS_BLOOD_GLUCOSE";
    // 运动量
    public static final String BS_SPORT_AMOUNT = "BS_SPORT_AMOUNT";
    // 药物使用
    public static final String BS_MEDICINE_USED = "BS_MEDICINE_USED";
    // 胰岛素使用
    public static final String BS_INSULINE_USED = "BS_INSULINE_USED";
    // 饮食
    public static final String BS_FOOD_EAT = "BS_FOOD_EAT";
    // 热量
    public static final String BS_CALORIES = "BS_CALORIES";
    // 症状
    public static final String BS_SYMPTOM = "BS_SYMPTOM";
    // 异常标志
    public static final String BS_EXCEPTION_SIGN = "BS_EXCEPTION_SIGN";
    // 测量日期时间
    public static final String BS_MEASURE_DATETIME = "BS_MEASURE_DATETIME";
    // 编辑日期时间
    public static final String BS_MODIFY_TIME = "BS_MODIFY_TIME";
    // 是否已同步
    public static final String BS_SYNC = "BS_SYNC";
    //是否已删除
    public static final String BS_DELETE_FLAG = "BS_DELETE_FLAG"; // 0:未删除;1:已删除
}
