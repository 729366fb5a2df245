/*
 * Reads and writes measurement reminder rows (REMIND_TABLE) and measurement alarm rows
 * (ALARM_TABLE_NAME) through one SQLiteDatabase, which the constructor opens for writing and every
 * method then shares. Callers normally go through getInstance, which caches one manager built on
 * the application context. close() shuts the database and clears that cache, so the next
 * getInstance opens it again. Data moves between the bean types and the table columns by hand:
 * insert methods copy bean getters into ContentValues, and query methods copy each cursor row back
 * into a new bean and close the cursor before returning.
 */
package com.hk1949.gdp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.bean.MeasureAlarmBean;
import com.hk1949.gdp.bean.MeasureRemindBean;
import com.hk1949.gdp.utils.FileUtil;
import com.hk1949.gdp.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class MeasureRemindDBManager {

	/**
	 * Used by the constructor to open the database and by copyDB to find the database file.
	 */
	private Context mContext;

	/**
	 * Open handle shared by all methods. closeDB sets it to null, so any later call on this same
	 * instance fails with a NullPointerException.
	 */
	private SQLiteDatabase db;

	/**
	 * Cached manager returned by getInstance. close() clears it, so the next getInstance call
	 * builds a new manager and reopens the database.
	 */
	private static MeasureRemindDBManager instance;

	/**
	 * Builds the manager on the first call and returns that same object until close() clears it.
	 */
	public static MeasureRemindDBManager getInstance() {
		if (instance == null) {
			instance = new MeasureRemindDBManager(BaseApplication
					.getInstance());
		}
		return instance;
	}

	public MeasureRemindDBManager(Context mContext) {
		this.mContext = mContext;
		// getWritableDatabase opens the database, creating or upgrading it when needed, so the
		// schema is ready before any method here runs.
		db = new MeasureRemindDBHelper(mContext).getWritableDatabase();
	}

	/**
	 * Runs raw SQL with no bound arguments. The queries below write their WHERE values straight
	 * into the SQL text.
	 */
	private Cursor getCursor(String sql) {
		return db.rawQuery(sql, null);
	}

	/**
	 * Structured query for callers outside this class. The caller owns the returned cursor and
	 * must close it.
	 */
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
		// Must be paired with endTransaction on the same thread. batchInsert relies on this pair.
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
	public long insert(MeasureRemindBean record) {
		// No REMIND_ID is put, so the database assigns the row id, and that id is what this method
		// returns.
		ContentValues values = new ContentValues();

		values.put("REMIND_NAME", record
				.getRemindName());
		values.put("REMIND_HOUR", record.getHour());
		values.put("REMIND_MINUS", record.getMinus());
		values.put("REMIND_TIME", record.getRemindTime());

		values.put("REMIND_CYCLE", record
				.getRemindCycle());

		values.put("REMIND_CONTENT", record
				.getRemindText());
		values.put("REMIND_STATUS", record
				.getRemindState());
		values.put("REMIND_PERSONID", record
				.getPersonId());

		// Stays -1 if insert throws. SQLiteDatabase.insert also returns -1 when it fails, so
		// callers see one failure value either way.
		long id = -1;
		try {
			id = db.insert("REMIND_TABLE", null, values);
		} catch (Exception e) {
		}
		return id;
	}
	/**
	 * 向数据库中插入一条记录
	 */
	public long insert(MeasureAlarmBean record) {
		ContentValues values = new ContentValues();
		// ALARM_ID comes from the bean, so the caller picks the key that deleteAlarmId and
		// queryAlarmId later look up.
		values.put("ALARM_ID", record.getAlarmId());
		values.put("ALARM_TYPE", record.getType());
		values.put("ALARM_ENABLE", record.getAlarmEnable());
		values.put("ALARM_TIME", record.getAlarmTimeStr());
		values.put("ALARM_MEASURE_ID", record.getAlarmMeasureId());

		long id = -1;
		try {
			id = db.insert("ALARM_TABLE_NAME", null, values);
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * 批量添加数据
	 */
	public void batchInsert(ArrayList<MeasureRemindBean> records) {

		// All inserts share one transaction and are committed together. Because insert catches its
		// own exceptions, a failing record is skipped and the others still commit. An empty list
		// commits an empty transaction.
		beginTransaction();

		for (MeasureRemindBean record : records) {
			insert(record);
		}

		endTransaction();
	}

	/**
	 * 根据id删除记录
	 */
	public void delete(int id) {
		String[] whereArgs = { String.valueOf(id) };
		// Deletes by REMIND_ID using a bound argument. An id with no row deletes nothing.
		db.delete("REMIND_TABLE", "REMIND_ID" + "=?", whereArgs);
	}
	
	/**
	 * 根据id删除记录
	 */
	public void deleteAlarmId(int alarmId) {
		String[] whereArgs = { String.valueOf(alarmId) };
		db.delete("ALARM_TABLE_NAME", "ALARM_ID" + "=?", whereArgs);
	}

	
	public  MeasureAlarmBean queryAlarmId(int id) {
		// The int id is written into the SQL text. For example, id 12 gives SELECT * FROM
		// ALARM_TABLE_NAME where ALARM_ID = 12.
		Cursor cursor = getCursor("SELECT * FROM "+"ALARM_TABLE_NAME"+" where "+"ALARM_ID"+" = "+id);
		MeasureAlarmBean bean = null;
		// Reads only the first matching row and returns null when no row matches. The alarm id is
		// copied from the argument, not from the column.
		if (cursor.moveToNext()) {
			bean = new MeasureAlarmBean();
			bean.setAlarmId(id);
			bean.setType(cursor.getInt(cursor.getColumnIndex("ALARM_TYPE")));
			bean.setAlarmTimeStr(cursor.getString(cursor.getColumnIndex("ALARM_TIME")));
			bean.setAlarmEnable(cursor.getInt(cursor.getColumnIndex("ALARM_ENABLE")));
			bean.setAlarmMeasureId(cursor.getInt(cursor.getColumnIndex("ALARM_MEASURE_ID")));
		}
		cursor.close();
		return bean;
	}
	
	public MeasureRemindBean queryRemindId(int id) {
		Cursor cursor = getCursor("SELECT * FROM "+"REMIND_TABLE"+" where "+"REMIND_ID"+" = "+id);
		MeasureRemindBean bean = null;
		// Returns null when no reminder has this id. Otherwise it fills every column except
		// REMIND_ID, which is taken from the argument.
		if (cursor.moveToNext()) {
			bean = new MeasureRemindBean();
			bean.setRemindIdNo(id);
			bean.setRemindName(cursor.getString(cursor.getColumnIndex("REMIND_NAME")));
			bean.setHour(cursor.getInt(cursor.getColumnIndex("REMIND_HOUR")));
			bean.setMinus(cursor.getInt(cursor.getColumnIndex("REMIND_MINUS")));
			bean.setRemindTime(cursor.getString(cursor.getColumnIndex("REMIND_TIME")));
			bean.setRemindCycle(cursor.getString(cursor.getColumnIndex("REMIND_CYCLE")));
			bean.setRemindText(cursor.getString(cursor.getColumnIndex("REMIND_CONTENT")));
			bean.setRemindState(cursor.getInt(cursor.getColumnIndex("REMIND_STATUS")));
			bean.setPersonId(cursor.getInt(cursor.getColumnIndex("REMIND_PERSONID")));
		}
		cursor.close();
		return bean;
	}
	
	public void updateMeasureAlarmEnable(MeasureAlarmBean bean){
		// Both numbers are written into the SQL text. Only ALARM_ENABLE changes, and the other
		// alarm fields keep their stored values.
		String sql = "UPDATE " + "ALARM_TABLE_NAME" + " SET "
				+ "ALARM_ENABLE" + " = " + bean.getAlarmEnable()
				+ " WHERE " + "ALARM_ID" + " = " + bean.getAlarmId();

		db.execSQL(sql);
	}
	public void updateMeasureRemind(String time,int id) {
		// Only REMIND_TIME changes. The time string is bound through ?, so its text is passed as a
		// value. The id is written into the text, so id 5 gives WHERE REMIND_ID = 5.
		String sql = "UPDATE " + "REMIND_TABLE" + " SET "
				+ "REMIND_TIME" + " = ?"
				+ " WHERE " + "REMIND_ID" + " = " + id;

		db.execSQL(sql, new Object[] { time });
	}

	public ArrayList<MeasureRemindBean> queryAllByPId(int id){
		ArrayList<MeasureRemindBean> list = new ArrayList<MeasureRemindBean>();
		// Selects one person's reminders by REMIND_PERSONID. A person with no rows yields an empty
		// list, never null.
		Cursor cursor = getCursor("SELECT * FROM " + "REMIND_TABLE" 
				+" WHERE " + "REMIND_PERSONID" + " = " + id );
		while (cursor.moveToNext()) {
			MeasureRemindBean bean = new MeasureRemindBean();
			bean.setRemindIdNo(cursor.getInt(cursor.getColumnIndex("REMIND_ID")));
			bean.setRemindText(cursor.getString(cursor.getColumnIndex("REMIND_CONTENT")));
			bean.setHour(cursor.getInt(cursor.getColumnIndex("REMIND_HOUR")));
			bean.setMinus(cursor.getInt(cursor.getColumnIndex("REMIND_MINUS")));
			bean.setRemindTime(cursor.getString(cursor.getColumnIndex("REMIND_TIME")));
			bean.setRemindName(cursor.getString(cursor.getColumnIndex("REMIND_NAME")));
			bean.setRemindCycle(cursor.getString(cursor.getColumnIndex("REMIND_CYCLE")));
			bean.setRemindState(cursor.getInt(cursor.getColumnIndex("REMIND_STATUS")));
			bean.setPersonId(cursor.getInt(cursor.getColumnIndex("REMIND_PERSONID")));
			list.add(bean);
		}
		cursor.close();
		return list;
		
	}

	public ArrayList<MeasureRemindBean> queryAll(){
		ArrayList<MeasureRemindBean> list = new ArrayList<MeasureRemindBean>();
		// Returns every reminder for every person, in whatever order SQLite returns them, since
		// there is no ORDER BY.
		Cursor cursor = getCursor("SELECT * FROM " + "REMIND_TABLE" );
		while (cursor.moveToNext()) {
			MeasureRemindBean bean = new MeasureRemindBean();
			bean.setRemindIdNo(cursor.getInt(cursor.getColumnIndex("REMIND_ID")));
			bean.setRemindText(cursor.getString(cursor.getColumnIndex("REMIND_CONTENT")));
			bean.setHour(cursor.getInt(cursor.getColumnIndex("REMIND_HOUR")));
			bean.setMinus(cursor.getInt(cursor.getColumnIndex("REMIND_MINUS")));
			bean.setRemindTime(cursor.getString(cursor.getColumnIndex("REMIND_TIME")));
			bean.setRemindName(cursor.getString(cursor.getColumnIndex("REMIND_NAME")));
			bean.setRemindCycle(cursor.getString(cursor.getColumnIndex("REMIND_CYCLE")));
			bean.setRemindState(cursor.getInt(cursor.getColumnIndex("REMIND_STATUS")));
			bean.setPersonId(cursor.getInt(cursor.getColumnIndex("REMIND_PERSONID")));
			list.add(bean);
		}
		cursor.close();
		return list;
	}
	
	public ArrayList<MeasureAlarmBean> queryAllAlarmByType(int type){
		ArrayList<MeasureAlarmBean> list = new ArrayList<MeasureAlarmBean>();
		// Uses the same row mapping as queryAllAlarm, limited to one ALARM_TYPE value.
		Cursor cursor = getCursor("SELECT * FROM " + "ALARM_TABLE_NAME"+" WHERE "+"ALARM_TYPE" + " = "+type );
		while (cursor.moveToNext()) {
			MeasureAlarmBean bean = new MeasureAlarmBean();
			bean.setAlarmTimeStr(cursor.getString(cursor.getColumnIndex("ALARM_TIME")));
			bean.setAlarmEnable(cursor.getInt(cursor.getColumnIndex("ALARM_ENABLE")));
			bean.setType(cursor.getInt(cursor.getColumnIndex("ALARM_TYPE")));
			bean.setAlarmId(cursor.getInt(cursor.getColumnIndex("ALARM_ID")));
			bean.setAlarmMeasureId(cursor.getInt(cursor.getColumnIndex("ALARM_MEASURE_ID")));
			list.add(bean);
		}
		cursor.close();
		return list;
	}
	public ArrayList<MeasureAlarmBean> queryAllAlarm(){
		ArrayList<MeasureAlarmBean> list = new ArrayList<MeasureAlarmBean>();
		// Returns all alarms of every type, or an empty list when the table has no rows.
		Cursor cursor = getCursor("SELECT * FROM " + "ALARM_TABLE_NAME" );
		while (cursor.moveToNext()) {
			MeasureAlarmBean bean = new MeasureAlarmBean();
			bean.setAlarmTimeStr(cursor.getString(cursor.getColumnIndex("ALARM_TIME")));
			bean.setAlarmEnable(cursor.getInt(cursor.getColumnIndex("ALARM_ENABLE")));
			bean.setType(cursor.getInt(cursor.getColumnIndex("ALARM_TYPE")));
			bean.setAlarmId(cursor.getInt(cursor.getColumnIndex("ALARM_ID")));
			bean.setAlarmMeasureId(cursor.getInt(cursor.getColumnIndex("ALARM_MEASURE_ID")));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除某张表的数据
	 */
	public void deleteTable(String tbName) {
		// A null where clause deletes every row of the named table but keeps the table. The name
		// goes straight to SQLite, so it must match an existing table.
		db.delete(tbName, null, null);
	}

	// 关闭连接
	public void close() {
		// Also clears the cached instance so that getInstance reopens the database. Calling
		// closeDB alone would leave the cached manager holding a null handle.
		closeDB();
		instance = null;
	}

	public void copyDB(String toPath) {
		// Looks up remind.db in the app's database directory. If the file is missing, nothing is
		// copied and only a log line is written.
		File f = mContext.getDatabasePath("remind.db");
		if (f.exists()) {
			Logger.e("数据库路径 " + f.getAbsolutePath());
			FileUtil.copy(f.getAbsolutePath(), toPath);
		} else {
			Logger.e("数据库不存在 ");
		}
	}
}
