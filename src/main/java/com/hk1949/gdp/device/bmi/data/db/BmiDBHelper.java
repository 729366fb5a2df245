/*
 * Creates the measurement table the first time the database file is opened, and rebuilds it when
 * the stored schema version is lower than DB_VERSION.
 */
package com.hk1949.gdp.device.bmi.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BmiDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates the table, so every stored row, synced or not, is lost.
     */
    private static final int DB_VERSION = 4;

    /**
     * The table has no primary key or unique constraint, so ID and UUID values can repeat; ID is
     * plain INTEGER so it can hold -1 for records without a server id.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + BmiDBField.TABLE_NAME + "("
            + BmiDBField.ID + " INTEGER, "
            + BmiDBField.UUID + " VARCHAR, "
            + BmiDBField.BODYAGE + " NUMERIC, "
            + BmiDBField.PERSON_ID + " NUMERIC, "
            + BmiDBField.WEIGHT + " DOUBLE, "
            + BmiDBField.HEIGHT + " DOUBLE, "
            + BmiDBField.FATPRECENT + " DOUBLE, "
            + BmiDBField.MOISTUREPRECENTAGE + " DOUBLE, "
            + BmiDBField.MUSCLEWEIGHT + " DOUBLE, "
            + BmiDBField.BASICMETABOLISM + " DOUBLE, "
            + BmiDBField.SKELETONWEIGHT + " DOUBLE, "
            + BmiDBField.BMI + " VARCHAR, "
            + BmiDBField.BF_SYMPTOM + " VARCHAR, "
            + BmiDBField.DATE + " LONG, "
            + BmiDBField.BP_MODIFY_TIME + " NUMERIC, "
            + BmiDBField.BP_SYNC + " INTEGER, "
            + BmiDBField.BP_DELETE_FLAG + " NUMERIC"
            + ")";

    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + BmiDBField.TABLE_NAME;

    public BmiDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public BmiDBHelper(Context context) {
        this(context, BmiDBField.DB_NAME, null, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop comes first so the following CREATE TABLE IF NOT EXISTS builds the current
        // columns instead of keeping the old table.
        db.execSQL(SQL_DROP_TABLE);
        db.execSQL(SQL_CREATE_TABLE);
    }
}
