/*
 * Creates and versions the single blood pressure table in devicedata.db through the Android
 * SQLiteOpenHelper lifecycle. The manager opens its databases through this helper. The table is
 * built on first open and rebuilt when the stored version is older than DB_VERSION.
 */
package com.hk1949.gdp.device.bloodpressure.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BloodPressureDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on the next open, which drops the table and so
     * deletes every stored local record, synced or not.
     */
    private static final int DB_VERSION = 6;

    /**
     * No column is a primary key or unique, so duplicate ids or UUIDs can coexist. Updates and
     * deletes by id or UUID then hit every matching row.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + BloodPressureDBField.TABLE_NAME +
            "(" +
            BloodPressureDBField.BP_ID +
            " INTEGER, " +
            BloodPressureDBField.BP_DATA_SOURCE +
            " NUMERIC, " +
            BloodPressureDBField.BP_UUID +
            " VARCHAR, " +
            BloodPressureDBField.BP_PERSON_ID +
            " NUMERIC, " +
            BloodPressureDBField.BP_BPM +
            " NUMERIC, " +
            BloodPressureDBField.BP_DBP +
            " NUMERIC, " +
            BloodPressureDBField.BP_SBP +
            " NUMERIC, " +
            BloodPressureDBField.BP_AFIB +
            " NUMERIC, " +
            BloodPressureDBField.BP_ECG_PATH +
            " VARCHAR, " +
            BloodPressureDBField.BP_DAY_RANGE +
            " NUMERIC, " +
            BloodPressureDBField.BP_MEDICINE_USED +
            " VARCHAR, " +
            BloodPressureDBField.BP_SYMPTOM +
            " VARCHAR, " +
            BloodPressureDBField.BP_EXCEPTION_SIGN +
            " INTEGER, " +
            BloodPressureDBField.BP_MEASURE_TIME +
            " NUMERIC, " +
            BloodPressureDBField.BP_CONDITION +
            " VARCHAR, " +
            BloodPressureDBField.BP_MODIFY_TIME +
            " NUMERIC, " +
            BloodPressureDBField.BP_SYNC +
            " INTEGER, " +
            BloodPressureDBField.BP_DELETE_FLAG +
            " NUMERIC" +
            ")";
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + BloodPressureDBField.TABLE_NAME;

    public BloodPressureDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public BloodPressureDBHelper(Context context) {
        this(context, BloodPressureDBField.DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade keeps no data: rows are discarded rather than migrated, then the current schema
        // is created.
        db.execSQL(SQL_DROP_TABLE);
        db.execSQL(SQL_CREATE_TABLE);
    }
}
