/*
 * Opens the blood sugar database file at schema version 2 and creates its one table the first time
 * the file is opened. On any version change it drops the table and creates it again, so every
 * stored row is lost when the version rises.
 */
package com.hk1949.gdp.device.bloodsugar.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings("unused")
public class BSDBHelper extends SQLiteOpenHelper {
	
	private Context mContext;

	/**
	 * Raising this number makes the next open call onUpgrade, which wipes and rebuilds the table.
	 */
	private static final int DB_VERSION = 2;
	
	public static final String SQL_CREATE_BS_TABLE = "CREATE TABLE IF NOT EXISTS " + BSDBField.BS_TABLE + "("
			+ BSDBField.BS_ID + " INTEGER, "
			+ BSDBField.PERSON_ID + " NUMERIC, "
			+ BSDBField.BS_UUID + " VARCHAR, "
            + BSDBField.BS_MEASURE_CONDITION + " NUMERIC, "
			+ BSDBField.BS_BLOOD_GLUCOSE + " FLOAT, "
			+ BSDBField.BS_SPORT_AMOUNT + " VARCHAR, " 
			+ BSDBField.BS_MEDICINE_USED + " VARCHAR, "
			+ BSDBField.BS_INSULINE_USED + " VARCHAR, "
			+ BSDBField.BS_FOOD_EAT + " VARCHAR, " 
			+ BSDBField.BS_CALORIES + " FLOAT, "
			+ BSDBField.BS_SYMPTOM + " VARCHAR, "
			+ BSDBField.BS_EXCEPTION_SIGN + " INTEGER, "
			+ BSDBField.BS_MEASURE_DATETIME + " NUMERIC,"
			+ BSDBField.BS_MODIFY_TIME + " NUMERIC, "
			+ BSDBField.BS_SYNC + " INTEGER, "
			+ BSDBField.BS_DELETE_FLAG + " NUMERIC"
			+ ")";
	public static final String SQL_DROP_BS_TBALE = "DROP TABLE IF EXISTS "
            + BSDBField.BS_TABLE ;

	public BSDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                      int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * This is the constructor the manager uses. The file name and version come from the constants,
	 * so this path always opens bsdevice.db at DB_VERSION.
	 */
	public BSDBHelper(Context context) {
        this(context, BSDBField.DB_NAME, null, DB_VERSION);
        mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps this from failing when the table is already there.
		db.execSQL(SQL_CREATE_BS_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 升级时直接重建表
		db.execSQL(SQL_DROP_BS_TBALE);
		// The drop comes first so that the create builds a fresh, empty table with the current
		// columns.
		db.execSQL(SQL_CREATE_BS_TABLE);
	}

}
