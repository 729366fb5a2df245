/*
 * Builds and migrates the schema of plan.db. A fresh install gets the version 2 table directly,
 * with PERSON_ID. A version 1 database is migrated in onUpgrade. HealthPlanDBManager opens the
 * file through getWritableDatabase, which is what triggers either path.
 */
package com.hk1949.gdp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hk1949.gdp.utils.Logger;

/**
 * 计划提醒数据库Helper
 */
public class HealthPlanDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 2;

    private Context mContext;


    public HealthPlanDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                              int version) {
        super(context, name, factory, version);
    }

    public HealthPlanDBHelper(Context context) {
        this(context, HealthPlanDBField.DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.e("mars","HealthPlanDBHelper onCreate " );
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE IF NOT EXISTS ");
        sbTable.append(HealthPlanDBField.PLAN_TABLE_NAME + "");
        sbTable.append("(");
        // PLAN_ID has no autoincrement; HealthPlanDBManager.insert supplies the id itself.
        sbTable.append(HealthPlanDBField.PLAN_ID + " INTEGER PRIMARY KEY, ");
        sbTable.append(HealthPlanDBField.PERSON_ID + " NUMERIC, ");
        sbTable.append(HealthPlanDBField.PLAN_HOUR + " NUMERIC, ");
        sbTable.append(HealthPlanDBField.PLAN_MINUS + " NUMERIC, ");
        sbTable.append(HealthPlanDBField.PLAN_REMIND_STATUS + " NUMERIC, ");
        sbTable.append(HealthPlanDBField.PLAN_REMIND_CONTENT + " VARCHAR");
        sbTable.append(")");
        String sqlTable = sbTable.toString();
        db.execSQL(sqlTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from version 1 to 2 is handled; any other version pair does nothing.
        // The migration first deletes every stored plan row and then adds the PERSON_ID column, so
        // old reminders are not carried over.
        if (oldVersion == 1 && newVersion == 2) {

            Logger.e("mars","HealthPlanDBHelper onUpgrade db==null?" + (db == null));
            db.execSQL("DELETE FROM " + HealthPlanDBField.PLAN_TABLE_NAME + "");
            db.execSQL("ALTER TABLE " + HealthPlanDBField.PLAN_TABLE_NAME + " ADD " + HealthPlanDBField.PERSON_ID + " " + "NUMERIC");

            Logger.e("mars","upgrade success");
        }
    }
}
