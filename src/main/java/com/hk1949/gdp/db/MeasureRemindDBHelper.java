/*
 * Creates the measurement reminder schema in remind.db on first open: a reminder table and an
 * alarm table, each built with CREATE TABLE IF NOT EXISTS from the names in MeasureRemindDBField.
 * The version is 1 and onUpgrade does nothing, so schema changes made here reach only database
 * files created after them.
 */
package com.hk1949.gdp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 测量提醒数据库Helper
 */
public class MeasureRemindDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    private Context mContext;


    public MeasureRemindDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                 int version) {
        super(context, name, factory, version);
    }

    public MeasureRemindDBHelper(Context context) {
        this(context, MeasureRemindDBField.DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE IF NOT EXISTS ");
        sbTable.append(MeasureRemindDBField.REMIND_TABLE_NAME + "");
        sbTable.append("(");
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted reminder: a new row always
        // gets a value above any id the table has ever held.
        sbTable.append(MeasureRemindDBField.REMIND_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sbTable.append(MeasureRemindDBField.REMIND_HOUR + " NUMERIC, ");
        sbTable.append(MeasureRemindDBField.REMIND_MINUS + " NUMERIC, ");
        sbTable.append(MeasureRemindDBField.REMIND_TIME + " VARCHAR, ");
        sbTable.append(MeasureRemindDBField.REMIND_NAME + " VARCHAR, ");
        sbTable.append(MeasureRemindDBField.REMIND_PERSONID + " NUMERIC, ");
        sbTable.append(MeasureRemindDBField.REMIND_CYCLE + " VARCHAR, ");
        sbTable.append(MeasureRemindDBField.REMIND_REMIND_CONTENT + " VARCHAR, ");
        sbTable.append(MeasureRemindDBField.REMIND_REMIND_STATUS + " NUMERIC");
        sbTable.append(")");
        String sqlTable = sbTable.toString();
        db.execSQL(sqlTable);
        StringBuilder sbAlarm = new StringBuilder();
        sbAlarm.append("CREATE TABLE IF NOT EXISTS ");
        sbAlarm.append(MeasureRemindDBField.ALARM_TABLE_NAME + "");
        sbAlarm.append("(");
        // ALARM_ID is a plain INTEGER PRIMARY KEY, so it aliases the rowid. An insert without an
        // id gets one more than the current largest id, and ids of deleted rows at the top can be
        // reused.
        sbAlarm.append(MeasureRemindDBField.ALARM_ID + " INTEGER PRIMARY KEY , ");
        sbAlarm.append(MeasureRemindDBField.ALARM_ENABLE + " NUMERIC , ");
        sbAlarm.append(MeasureRemindDBField.ALARM_TIME + " VARCHAR , ");
        sbAlarm.append(MeasureRemindDBField.ALARM_TYPE + " NUMERIC , ");
        sbAlarm.append(MeasureRemindDBField.ALARM_MEASURE_ID + " NUMERIC ");
        sbAlarm.append(")");
        String sqlAlarm = sbAlarm.toString();
        db.execSQL(sqlAlarm);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
