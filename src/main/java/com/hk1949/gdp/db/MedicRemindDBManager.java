/*
 * Stores medicine reminders and alarm links in the database opened through MedicRemindDBHelper,
 * using the names in MedicRemindDBField. One writable SQLiteDatabase, opened in the constructor,
 * is shared by every method. getInstance caches a single manager, and close() drops both the
 * handle and the cache. Inserts copy bean getters into ContentValues, with ids chosen by the
 * caller. Queries copy each cursor row into a new MedicRemindBean or AlarmBean and close the
 * cursor before returning.
 */
package com.hk1949.gdp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.gdp.bean.AlarmBean;
import com.hk1949.gdp.bean.MedicRemindBean;
import com.hk1949.gdp.utils.FileUtil;
import com.hk1949.gdp.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class MedicRemindDBManager {

	private Context mContext;

	private SQLiteDatabase db;

	private static MedicRemindDBManager instance;

	/**
	 * The context is used only on the first call. Later calls return the cached manager and ignore
	 * the argument.
	 */
	public static MedicRemindDBManager getInstance(Context context) {
		if (instance == null) {
			instance = new MedicRemindDBManager(context);
		}
		return instance;
	}

	public MedicRemindDBManager(Context context) {
		this.mContext = context;
		// getWritableDatabase runs the helper's onCreate or onUpgrade when needed, so the schema
		// is current before any method here runs.
		db = new MedicRemindDBHelper(mContext).getWritableDatabase();
	}

	private Cursor getCursor(String sql) {
		return db.rawQuery(sql, null);
	}

	public Cursor getCursor(String tableName, String[] columns,
			String where, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return db.query(tableName, columns, where, selectionArgs, groupBy,
				having, orderBy);
	}

	public void closeDB() {
		db.close();
		db = null;
	}

	// 开始事务
	public void beginTransaction() {
		db.beginTransaction();
	}

	// 结束事务
	public void endTransaction() {
		// Marks the transaction successful before ending it, so everything done since
		// beginTransaction is committed.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 向数据库中插入一条记录
	 */
	public long insert(MedicRemindBean record) {
		ContentValues values = new ContentValues();

		// MEDICINE_ID comes from the bean and is the primary key, so the returned row id equals
		// it. Inserting id 7 returns 7. Inserting 7 again is rejected, returns -1 and leaves the
		// stored row unchanged.
		values.put(MedicRemindDBField.MEDICINE_ID, record.getMedicIdNo());
		values.put(MedicRemindDBField.MEDICINE_NAME, record
				.getMedicName());
		values.put(MedicRemindDBField.MEDICINE_NUMBER, record
				.getMedicNum());
		values.put(MedicRemindDBField.MEDICINE_HOUR, record.getHour());
		values.put(MedicRemindDBField.MEDICINE_MINUS, record.getMinus());
		values.put(MedicRemindDBField.MEDICINE_TIME, record.getRemindTime());

		values.put(MedicRemindDBField.MEDICINE_CYCLE, record
				.getMedicCycle());

		values.put(MedicRemindDBField.MEDICINE_REMIND_CONTENT, record
				.getRemindText());
		values.put(MedicRemindDBField.MEDICINE_REMIND_STATUS, record
				.getRemindState());
		values.put(MedicRemindDBField.MEDICINE_PERSONID, record
				.getPersonId());
		values.put(MedicRemindDBField.MEDICINE_UNITE, record.getMedicUnite());

		long id = -1;
		try {
			id = db.insert(MedicRemindDBField.MEDICINE_TABLE_NAME, null, values);
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * 向数据库中插入一条记录
	 */
	public long insert(AlarmBean record) {
		ContentValues values = new ContentValues();
		// ALARM_ID is the primary key, so a repeated alarm id also returns -1.
		values.put(MedicRemindDBField.ALARM_ID, record.getAlarmId());
		values.put(MedicRemindDBField.ALARM_MEDIC_ID, record.getAlarmMedicId());
		
		long id = -1;
		try {
			id = db.insert(MedicRemindDBField.ALARM_TABLE_NAME, null, values);
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * 批量添加数据
	 */
	public void batchInsert(ArrayList<MedicRemindBean> records) {

		// All records go in one transaction. insert catches failed inserts, such as duplicate ids,
		// so the remaining records still commit.
		beginTransaction();

		for (MedicRemindBean record : records) {
			insert(record);
		}

		endTransaction();
	}

	/**
	 * 根据id删除记录
	 */
	public void delete(int id) {
		String[] whereArgs = { String.valueOf(id) };
		db.delete(MedicRemindDBField.MEDICINE_TABLE_NAME, MedicRemindDBField.MEDICINE_ID
				+ "=?", whereArgs);
	}
	
	/**
	 * 根据id删除记录
	 */
	public void deleteAlarm(int alarmId) {
		String[] whereArgs = { String.valueOf(alarmId) };
		db.delete(MedicRemindDBField.ALARM_TABLE_NAME, MedicRemindDBField.ALARM_ID
				+ "=?", whereArgs);
	}

	
	public  MedicRemindBean queryMedicId(int medicId) {
		// medicId is written into the SQL text. Only the first row is read, and null means no
		// medicine has this id.
		Cursor cursor = getCursor("SELECT * FROM "+MedicRemindDBField.MEDICINE_TABLE_NAME+" where "+MedicRemindDBField.MEDICINE_ID+" = "+medicId);
		MedicRemindBean bean = null;
		if (cursor.moveToNext()) {
			bean = new MedicRemindBean();
			bean.setMedicIdNo(medicId);
			bean.setMedicName(cursor.getString(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_NAME)));
			bean.setMedicNum(cursor.getString(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_NUMBER)));
			bean.setHour(cursor.getInt(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_HOUR)));
			bean.setMinus(cursor.getInt(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_MINUS)));
			bean.setRemindTime(cursor.getString(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_TIME)));
			bean.setMedicCycle(cursor.getString(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_CYCLE)));
			bean.setRemindText(cursor.getString(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_REMIND_CONTENT)));
			bean.setRemindState(cursor.getInt(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_REMIND_STATUS)));
			bean.setPersonId(cursor.getInt(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_PERSONID)));
			bean.setMedicUnite(cursor.getString(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_UNITE)));
		}
		cursor.close();
		return bean;
	}
	
	public  AlarmBean queryAlarmId(int alarmId) {
		// Returns null for an unknown alarm id. Otherwise only ALARM_MEDIC_ID is read, and the id
		// comes from the argument.
		Cursor cursor = getCursor("SELECT * FROM "+MedicRemindDBField.ALARM_TABLE_NAME+" where "+MedicRemindDBField.ALARM_ID+" = "+alarmId);
		AlarmBean bean = null;
		if (cursor.moveToNext()) {
			bean = new AlarmBean();
			bean.setAlarmId(alarmId);
			bean.setAlarmMedicId(cursor.getInt(cursor.getColumnIndex(MedicRemindDBField.ALARM_MEDIC_ID)));
		}
		cursor.close();
		return bean;
	}
	public void updateMedic(String time,int id) {
		// Changes only MEDICINE_TIME. time is bound through ? and the id is written into the text.
		// An id with no row updates nothing.
		String sql = "UPDATE " + MedicRemindDBField.MEDICINE_TABLE_NAME + " SET "
				+ MedicRemindDBField.MEDICINE_TIME + " = ?"
				+ " WHERE " + MedicRemindDBField.MEDICINE_ID + " = " + id;

		db.execSQL(sql, new Object[] { time });
	}


	public ArrayList<MedicRemindBean> queryAll(){
		ArrayList<MedicRemindBean> list = new ArrayList<MedicRemindBean>();
		// Returns every medicine reminder with all eleven columns, in SQLite's unspecified order,
		// or an empty list when the table is empty.
		Cursor cursor = getCursor("SELECT * FROM " + MedicRemindDBField.MEDICINE_TABLE_NAME );
		while (cursor.moveToNext()) {
			MedicRemindBean bean = new MedicRemindBean();
			bean.setMedicIdNo(cursor.getInt(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_ID)));
			bean.setRemindText(cursor.getString(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_REMIND_CONTENT)));
			bean.setHour(cursor.getInt(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_HOUR)));
			bean.setMinus(cursor.getInt(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_MINUS)));
			bean.setRemindTime(cursor.getString(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_TIME)));
			bean.setMedicName(cursor.getString(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_NAME)));
			bean.setMedicNum(cursor.getString(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_NUMBER)));
			bean.setMedicCycle(cursor.getString(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_CYCLE)));
			bean.setRemindState(cursor.getInt(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_REMIND_STATUS)));
			bean.setPersonId(cursor.getInt(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_PERSONID)));
			bean.setMedicUnite(cursor.getString(cursor.getColumnIndex(MedicRemindDBField.MEDICINE_UNITE)));
			list.add(bean);
		}
		cursor.close();
		return list;
	}
	public ArrayList<AlarmBean> queryAllAlarm(){
		ArrayList<AlarmBean> list = new ArrayList<AlarmBean>();
		// Lists every alarm link as an alarm id paired with a medicine id.
		Cursor cursor = getCursor("SELECT * FROM " + MedicRemindDBField.ALARM_TABLE_NAME );
		while (cursor.moveToNext()) {
			AlarmBean bean = new AlarmBean();
			bean.setAlarmId(cursor.getInt(cursor.getColumnIndex(MedicRemindDBField.ALARM_ID)));
			bean.setAlarmMedicId(cursor.getInt(cursor.getColumnIndex(MedicRemindDBField.ALARM_MEDIC_ID)));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除某张表的数据
	 */
	public void deleteTable(String tbName) {
		// Removes all rows of the given table but keeps the table itself.
		db.delete(tbName, null, null);
	}

	// 关闭连接
	public void close() {
		closeDB();
		// Clearing the cache lets getInstance build a new manager, using the context passed by its
		// next caller.
		instance = null;
	}

	public void copyDB(String toPath) {
		// Copies medicine.db from the app's database directory to toPath. If the file is missing,
		// only a log line is written.
		File f = mContext.getDatabasePath(MedicRemindDBField.DB_NAME);
		if (f.exists()) {
			Logger.e("数据库路径 " + f.getAbsolutePath());
			FileUtil.copy(f.getAbsolutePath(), toPath);
		} else {
			Logger.e("数据库不存在 ");
		}
	}
}
