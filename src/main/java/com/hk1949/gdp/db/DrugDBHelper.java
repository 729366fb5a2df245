/*
 * Creates the drug database schema the first time drug.db is opened through this helper: one table
 * keyed by drug id, plus two ascending indexes on the pinyin column and the index column.
 * DrugDBManager's pinyin-ordered and by-index queries search those columns. The version is fixed
 * at 1 and onUpgrade does nothing, so raising DB_VERSION alone leaves an existing schema
 * unchanged.
 */
package com.hk1949.gdp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hk1949.gdp.utils.Logger;

/**
 * 药品数据库Helper
 */
public class DrugDBHelper extends SQLiteOpenHelper {

    private static final boolean DEBUG = true;

    private static final int DB_VERSION = 1;

    public static final String DB_NAME = "drug.db";

    public String DB_PATH;

    private Context mContext;


    public DrugDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, factory, version);
    }

    public DrugDBHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table and both indexes are created inside one transaction, which is committed only
        // after all three statements have run.
        db.beginTransaction();
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE IF NOT EXISTS ");
        sbTable.append(DrugDBField.DRUG_TABLE_NAME + " ");
        sbTable.append("( ");
        sbTable.append(DrugDBField.DRUG_NAME + " VARCHAR, ");
        sbTable.append(DrugDBField.DRUG_ID + " INTEGER PRIMARY KEY, ");
        sbTable.append(DrugDBField.DRUG_PINYIN + " VARCHAR,");
        sbTable.append(DrugDBField.DRUG_INDEX + " INTEGER,");
        sbTable.append(DrugDBField.DRUG_FLAG + " INTEGER");
        sbTable.append(")");
        String sqlTable = sbTable.toString();
        db.execSQL(sqlTable);

        // These index statements lack IF NOT EXISTS, so they rely on onCreate running only once
        // per database file.
        String pinyinIndex = "CREATE INDEX pinyin_index ON " + DrugDBField.DRUG_TABLE_NAME + "(" + DrugDBField.DRUG_PINYIN + " ASC)";
        String defaultIndex = "CREATE INDEX default_index ON " + DrugDBField.DRUG_TABLE_NAME + "(" + DrugDBField.DRUG_INDEX + " ASC)";
        db.execSQL(pinyinIndex);
        db.execSQL(defaultIndex);

        if (DEBUG) {
            Logger.e("创建药品表");
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
