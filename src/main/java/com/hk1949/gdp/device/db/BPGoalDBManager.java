/*
 * Reads and writes blood-pressure goal rows, one per person and period, in a SQLite database
 * opened through GoalDBHelper. A shared instance is built lazily on the application context, and
 * close() drops it so the next getInstance() opens the database again. Callers look a goal up with
 * queryByPeriod; when that returns null they call insert, otherwise updateBean, which rewrites
 * only the three target values.
 */
package com.hk1949.gdp.device.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.utils.Logger;

public class BPGoalDBManager {

    private Context mContext;
    private SQLiteDatabase db;
    private static BPGoalDBManager instance;

    /**
     * Built on first use; after close() the field is null again, so the next call builds a new
     * instance with a fresh connection.
     */
    public static BPGoalDBManager getInstance(){
        if (instance == null){
            instance = new BPGoalDBManager(BaseApplication.getInstance());
        }
        return instance;
    }

    /**
     * The database is opened for writing right away, which also creates the table through
     * GoalDBHelper.onCreate on first use.
     */
    public BPGoalDBManager(Context context) {
        mContext = context;
        GoalDBHelper helper = new GoalDBHelper(mContext);
        db = helper.getWritableDatabase();

    }

    private Cursor getCursor(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor getCursor(String table, String[] columns, String selection,
                            String[] selectionArgs, String groupBy, String having,
                            String orderBy) {
        Cursor cursor = db.query(table, columns, selection, selectionArgs,
                groupBy, having, orderBy);
        return cursor;
    }

    /**
     * After this call db is null, so every later method on this instance throws
     * NullPointerException.
     */
    public void closeDB() {
        db.close();
        db = null;
    }


    public void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Always marks the transaction successful before ending it, so work between beginTransaction
     * and endTransaction is committed, never rolled back.
     */
    public void endTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 插入一条血压目标
     */
    public long insert(BPGoalBean bean) {

        ContentValues cv = new ContentValues();
        cv.put(GoalDBField.PERSON_ID, bean.personId);
        cv.put(GoalDBField.BP_GOAL_PEROID, bean.period);
        cv.put(GoalDBField.BP_GOAL_DBP, bean.desDBP);
        cv.put(GoalDBField.BP_GOAL_SBP, bean.desSBP);
        cv.put(GoalDBField.BP_GOAL_BPM, bean.desBPM);


        // Stays at -1 when the insert throws, and SQLiteDatabase.insert also returns -1 on
        // failure, so callers test for -1 instead of catching an exception.
        long row = -1;
        try {
            row = db.insert(GoalDBField.BP_GOAL_TABLE, null, cv);
        } catch (Exception e) {}

        return row;
    }


    // 查询某个具体查询结果
    public BPGoalBean queryByPeriod(int period,int personId) {

        // Both values are ints, so putting them straight into the SQL text keeps it a valid
        // numeric comparison.
        String sql = "SELECT * FROM " + GoalDBField.BP_GOAL_TABLE + " WHERE "
                + GoalDBField.BP_GOAL_PEROID + " = " + period + " AND " +  GoalDBField.PERSON_ID + " = " + personId;

        Cursor cursor = getCursor(sql);

        BPGoalBean bean = null;

        // Only the first matching row is read; if more rows share the same person and period, the
        // rest are ignored.
        if (cursor.moveToNext()) {
            bean = new BPGoalBean();
            // Person and period come from the arguments rather than the cursor, since the WHERE
            // clause already fixes them.
            bean.personId = personId;
            bean.period = period;
            bean.goalId = cursor.getInt(cursor.getColumnIndex(GoalDBField.BP_GOAL_ID));
            bean.desBPM = cursor.getInt(cursor.getColumnIndex(GoalDBField.BP_GOAL_BPM));
            bean.desDBP = cursor.getInt(cursor.getColumnIndex(GoalDBField.BP_GOAL_DBP));
            bean.desSBP = cursor.getInt(cursor.getColumnIndex(GoalDBField.BP_GOAL_SBP));
        }
        cursor.close();

        return bean;
    }


    public void close(){
        closeDB();
        instance = null;
    }

    // 更新血压目标
    public void updateBean(BPGoalBean bean) {
        Logger.e("updateBean beanId " + bean.goalId + " person " + bean.personId + " period " + bean.period + " sbp " + bean.desSBP + " dbp " + bean.desDBP + " bpm " + bean.desBPM);
        ContentValues cv = new ContentValues();
        cv.put(GoalDBField.BP_GOAL_DBP, bean.desDBP);
        cv.put(GoalDBField.BP_GOAL_SBP, bean.desSBP);
        cv.put(GoalDBField.BP_GOAL_BPM, bean.desBPM);
        // Rows are matched by person and period, not by goalId, so every row with that pair is
        // updated; if none exists, zero rows change and nothing is inserted.
        String where = GoalDBField.PERSON_ID + "=? AND " + GoalDBField.BP_GOAL_PEROID + "=?";
        String []whereValue = {bean.personId+"",bean.period+""};
        Logger.e("更新影响行数 " + db.update(GoalDBField.BP_GOAL_TABLE, cv, where, whereValue));
    }

}
