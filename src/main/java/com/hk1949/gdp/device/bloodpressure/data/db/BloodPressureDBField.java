/*
 * Holds the database file name, table name and column names shared by the helper that creates the
 * table and the manager that reads and writes it.
 */
package com.hk1949.gdp.device.bloodpressure.data.db;

public class BloodPressureDBField {

    static final String DB_NAME = "devicedata.db";

    static final String TABLE_NAME = "TABLE_NAME";

    /**
     * Holds the server record id, or -1 for a record the server has not numbered yet.
     */
    static final String BP_ID = "BP_ID";
    static final String BP_UUID = "BP_UUID";
    static final String BP_DATA_SOURCE = "BP_DATA_SOURCE";
    static final String BP_PERSON_ID = "BP_PERSON_ID";
    static final String BP_DAY_RANGE = "BP_DAY_RANGE";
    static final String BP_MEASURE_TIME = "BP_MEASURE_TIME";
    static final String BP_SBP = "BP_SBP";
    static final String BP_DBP = "BP_DBP";
    static final String BP_AFIB = "BP_AFIB";
    static final String BP_ECG_PATH = "BP_ECG_PATH";
    static final String BP_BPM = "BP_BPM";
    static final String BP_CONDITION = "BP_CONDITION";
    static final String BP_MEDICINE_USED = "BP_MEDICINE_USED";
    static final String BP_SYMPTOM = "BP_SYMPTOM";
    static final String BP_EXCEPTION_SIGN = "BP_EXCEPTION_SIGN";
    static final String BP_MODIFY_TIME = "BP_MODIFY_TIME";
    /**
     * 0 means not yet synced and 1 means synced; the sync queries filter on exactly these values.
     */
    static final String BP_SYNC = "BP_SYNC";
    static final String BP_DELETE_FLAG = "BP_DELETE_FLAG";
}
