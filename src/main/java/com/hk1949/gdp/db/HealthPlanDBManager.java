/*
 * Stores plan reminders in plan.db and maps rows to PlanRemindBean objects. insert and update
 * write all six columns from a bean, the two queries rebuild beans from cursor rows, and delete
 * removes one row by plan id. getInstance hands out one shared instance, which holds a writable
 * database opened through HealthPlanDBHelper. close shuts that database and clears the shared
 * instance, so the next getInstance opens a fresh one. insert and update return -1 instead of
 * throwing when the database call fails.
 */
package com.hk1949.gdp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.gdp.bean.PlanRemindBean;
import com.hk1949.gdp.utils.FileUtil;
import com.hk1949.gdp.utils.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * 计划提醒数据库Manager
 */
public class HealthPlanDBManager {

    private static HealthPlanDBManager instance;

    /**
     * Creates the shared instance lazily from the first context passed in; later calls ignore
     * their context.
     */
    public static HealthPlanDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new HealthPlanDBManager(context);
        }
        return instance;
    }

    private SQLiteDatabase db;

    private Context mContext;

    public HealthPlanDBManager(Context context) {
        mContext = context;
        // getWritableDatabase runs the helper's onCreate or onUpgrade when needed, so the schema
        // is current before any query.
        db = new HealthPlanDBHelper(mContext).getWritableDatabase();
    }

    private Cursor getCursor(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor getCursor(String table, String[] columns,
                            String selection, String[] selectionArgs, String groupBy,
                            String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy);
    }

    public void closeDB() {
        db.close();
        // After closeDB alone, the shared instance remains but its db is null, so any later call
        // on it throws. close also resets the instance.
        db = null;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void endTransaction() {
        // endTransaction always marks the transaction successful before ending it, so every write
        // since beginTransaction is committed. The two calls must be paired on the same thread.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 插入数据
     *
     * @param planRemind
     */
    public long insert(PlanRemindBean planRemind) {
        ContentValues values = new ContentValues();
        // 插入时手动指定id主键
        values.put(HealthPlanDBField.PLAN_ID, planRemind.getPlanIdNo());
        values.put(HealthPlanDBField.PLAN_HOUR, planRemind.getHour());
        values.put(HealthPlanDBField.PLAN_MINUS, planRemind.getMinus());
        values.put(HealthPlanDBField.PERSON_ID, planRemind.personId);
        values.put(HealthPlanDBField.PLAN_REMIND_CONTENT, planRemind.getRemindText());
        values.put(HealthPlanDBField.PLAN_REMIND_STATUS, planRemind.getRemindState());

        // db.insert returns the new row id, or -1 when the insert fails, for example when the
        // PLAN_ID is already present. If the call throws, the catch also leaves -1.
        long id = -1;
        try {
            id = db.insert(HealthPlanDBField.PLAN_TABLE_NAME, null, values);
        } catch (Exception ex) {

        }
        return id;
    }

    /**
     * 更新数据
     *
     * @param planRemind
     */
    public long update(PlanRemindBean planRemind) {
        ContentValues values = new ContentValues();
        values.put(HealthPlanDBField.PLAN_ID, planRemind.getPlanIdNo());
        values.put(HealthPlanDBField.PLAN_HOUR, planRemind.getHour());
        values.put(HealthPlanDBField.PLAN_MINUS, planRemind.getMinus());
        values.put(HealthPlanDBField.PERSON_ID, planRemind.personId);
        values.put(HealthPlanDBField.PLAN_REMIND_CONTENT, planRemind
                .getRemindText());
        values.put(HealthPlanDBField.PLAN_REMIND_STATUS, planRemind
                .getRemindState());
        // The result is the number of rows changed, not an id: 1 for an existing plan, 0 when no
        // row has that PLAN_ID, and -1 if the update throws.
        long id = -1;
        try {
            String whereClause = HealthPlanDBField.PLAN_ID + "=?";
            String[] whereArgs = {String.valueOf(planRemind.getPlanIdNo())};
            id = db.update(HealthPlanDBField.PLAN_TABLE_NAME, values, whereClause,
                    whereArgs);
        } catch (Exception ex) {

        }
        return id;
    }

    /**
     * 根据id删除一条数据
     *
     * @param planRemindId
     */
    public void delete(int planRemindId) {
        String whereClause = HealthPlanDBField.PLAN_ID + "=?";
        String[] whereArgs = {String.valueOf(planRemindId)};
        db.delete(HealthPlanDBField.PLAN_TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * 根据计划ID查询
     *
     * @param id
     * @return
     */
    public PlanRemindBean queryPlanId(int id) {
        String sql = "SELECT * FROM " + HealthPlanDBField.PLAN_TABLE_NAME + " where "
                + HealthPlanDBField.PLAN_ID + " = " + id;
        Cursor cursor = this.getCursor(sql);
        PlanRemindBean model = null;
        // Returns null when no row has this id. The id is set from the argument rather than read
        // from the row.
        if (cursor.moveToNext()) {
            model = new PlanRemindBean();
            model.setPlanIdNo(id);
            int personId = cursor.getInt(cursor.getColumnIndex(HealthPlanDBField.PERSON_ID));

            String planContent = cursor.getString(cursor
                    .getColumnIndex(HealthPlanDBField.PLAN_REMIND_CONTENT));
            int hour = cursor.getInt(cursor.getColumnIndex(HealthPlanDBField.PLAN_HOUR));
            int minus = cursor.getInt(cursor.getColumnIndex(HealthPlanDBField.PLAN_MINUS));
            int planStatus = cursor.getInt(cursor
                    .getColumnIndex(HealthPlanDBField.PLAN_REMIND_STATUS));


            model.setPersonId(personId);
            model.setRemindText(planContent);
            model.setHour(hour);
            model.setMinus(minus);
            model.setRemindState(planStatus);
        }
        cursor.close();
        return model;
    }

    /**
     * 查询全部计划提醒
     *
     * @return
     */
    public ArrayList<PlanRemindBean> queryAll() {
        ArrayList<PlanRemindBean> traineeList = new ArrayList<PlanRemindBean>();
        String sql = "SELECT * FROM " + HealthPlanDBField.PLAN_TABLE_NAME;
        Cursor cursor = this.getCursor(sql);
        // Rows come back in the table's own order, since the query has no ORDER BY. An empty table
        // gives an empty list.
        while (cursor.moveToNext()) {
            PlanRemindBean model = new PlanRemindBean();

            int personId = cursor.getInt(cursor.getColumnIndex(HealthPlanDBField.PERSON_ID));

            int id = cursor.getInt(cursor.getColumnIndex(HealthPlanDBField.PLAN_ID));

            String planContent = cursor.getString(cursor
                    .getColumnIndex(HealthPlanDBField.PLAN_REMIND_CONTENT));
            int hour = cursor.getInt(cursor.getColumnIndex(HealthPlanDBField.PLAN_HOUR));
            int minus = cursor.getInt(cursor.getColumnIndex(HealthPlanDBField.PLAN_MINUS));
            int planStatus = cursor.getInt(cursor
                    .getColumnIndex(HealthPlanDBField.PLAN_REMIND_STATUS));

            model.setPersonId(personId);
            model.setPlanIdNo(id);
            model.setRemindText(planContent);
            model.setHour(hour);
            model.setMinus(minus);
            model.setRemindState(planStatus);

            traineeList.add(model);
        }
        cursor.close();
        return traineeList;
    }

    public void deleteTable(String tableName) {
        // Deletes every row of the named table but keeps the table itself.
        db.delete(tableName, null, null);
    }

    public void close() {
        closeDB();
        instance = null;
    }

    public void copyDB(String backupPath) {
        // Copies the database file at its standard path to backupPath. If the file is missing,
        // only a log line is written and nothing is copied.
        File file = mContext.getDatabasePath(HealthPlanDBField.DB_NAME);
        if (file.exists()) {
            Logger.e("数据库路径 " + file.getAbsolutePath());
            FileUtil.copy(file.getAbsolutePath(), backupPath);
        } else {
            Logger.e("数据库不存在 ");
        }
    }
}
