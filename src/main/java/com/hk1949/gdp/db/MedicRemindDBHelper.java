/*
 * Creates and migrates the medicine reminder database using the names in MedicRemindDBField.
 * SQLiteOpenHelper calls onCreate for a new file, which builds both tables in the version 2
 * layout. It calls onUpgrade when the stored version is older than DB_VERSION.
 */
package com.hk1949.gdp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MedicRemindDBHelper extends SQLiteOpenHelper {
	
	private Context mContext;

	public MedicRemindDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Raising this value runs onUpgrade on existing installs. onUpgrade only handles version 1 to
	 * 2, so a new version needs its own branch.
	 */
	private static final int DB_VERSION = 2;
	public MedicRemindDBHelper(Context context) {
		this(context,  MedicRemindDBField.DB_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// MEDICINE_ID and ALARM_ID are INTEGER PRIMARY KEY, so inserting a duplicate id is
		// rejected. IF NOT EXISTS lets the statement run again without error.
		String medicTb = "CREATE TABLE IF NOT EXISTS "
				+ MedicRemindDBField.MEDICINE_TABLE_NAME
				+ "("
				+ MedicRemindDBField.MEDICINE_ID + " INTEGER PRIMARY KEY , "
				+ MedicRemindDBField.MEDICINE_HOUR + " NUMERIC, "
				+ MedicRemindDBField.MEDICINE_MINUS + " NUMERIC, " 
				+ MedicRemindDBField.MEDICINE_TIME + " VARCHAR, "
				+ MedicRemindDBField.MEDICINE_NAME + " VARCHAR, " 
				+ MedicRemindDBField.MEDICINE_PERSONID + " NUMERIC, "
				+ MedicRemindDBField.MEDICINE_CYCLE + " VARCHAR, "
				+ MedicRemindDBField.MEDICINE_REMIND_CONTENT + " VARCHAR, " 
				+ MedicRemindDBField.MEDICINE_REMIND_STATUS + " NUMERIC, " 
				+ MedicRemindDBField.MEDICINE_NUMBER + " VARCHAR, " 
				+ MedicRemindDBField.MEDICINE_UNITE + " VARCHAR " 
				+ ")";
		db.execSQL(medicTb);
		
		String alarmTb = "CREATE TABLE IF NOT EXISTS "
				+ MedicRemindDBField.ALARM_TABLE_NAME
				+ "("
				+ MedicRemindDBField.ALARM_ID + " INTEGER PRIMARY KEY , "
				+ MedicRemindDBField.ALARM_MEDIC_ID + " NUMERIC " 
				+ ")";
		db.execSQL(alarmTb);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 is handled, and any other pair leaves the schema unchanged. It
		// empties the medicine table before adding MEDICINE_UNITE, so existing reminders are lost.
		// It then creates the alarm table.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("DELETE FROM "
					+ MedicRemindDBField.MEDICINE_TABLE_NAME);
			db.execSQL("ALTER TABLE " + MedicRemindDBField.MEDICINE_TABLE_NAME
					+ " ADD " + MedicRemindDBField.MEDICINE_UNITE
					+ " VARCHAR");
			
			String s = "CREATE TABLE IF NOT EXISTS "
					+ MedicRemindDBField.ALARM_TABLE_NAME
					+ "("
					+ MedicRemindDBField.ALARM_ID + " INTEGER PRIMARY KEY , "
					+ MedicRemindDBField.ALARM_MEDIC_ID + " NUMERIC " 
					+ ")";
			db.execSQL(s);
			
		}
	}

}
