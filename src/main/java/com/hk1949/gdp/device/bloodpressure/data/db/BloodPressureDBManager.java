/*
 * Stores blood pressure records locally in SQLite and reads them back as BloodPressure objects. A
 * lazily created singleton wraps one BloodPressureDBHelper. Every method fetches a database from
 * that helper, keeps it in the shared db field, and converts rows through the private mapping
 * helpers, so writes and reads use the same encoding. Reads that page or pick the latest
 * measurement filter out rows whose delete flag is nonzero and put the newest measure time first.
 * The sync queries use the sync and modify-time columns instead. A missing server id is stored as
 * -1 and restored as null.
 */
package com.hk1949.gdp.device.bloodpressure.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureDBManager {
    
    private BloodPressureDBHelper mDBHelper;
    /**
     * Reassigned by each method before use. batchInsert relies on it still holding the same
     * database in its finally block.
     */
    private SQLiteDatabase db;

    private Context mContext;

    private static BloodPressureDBManager instance;

    /**
     * Created on first call, with BaseApplication's instance as the context.
     */
    public static BloodPressureDBManager getInstance() {
        if (instance == null) {
            instance = new BloodPressureDBManager(BaseApplication.getInstance());
        }
        return instance;
    }

    private BloodPressureDBManager(Context context) {
        mContext = context;
        mDBHelper = new BloodPressureDBHelper(mContext);
    }

    /**
     * Stores the personId argument instead of the bean's own person id. Returns false when SQLite
     * reports -1 for a failed insert.
     */
    public boolean insert(BloodPressure bean, int personId) {
        db = mDBHelper.getWritableDatabase();
        ContentValues values = getContentValueFromBloodPressure(bean, personId);
        long id = db.insert(BloodPressureDBField.TABLE_NAME, null, values);
        return id != -1;
    }

    /**
     * Inserts every item in one transaction under the given personId. The first failed insert
     * stops the loop and skips setTransactionSuccessful, so endTransaction rolls back the rows
     * already added and the method returns false. An empty list commits nothing and returns true.
     */
    public boolean batchInsert(List<BloodPressure> dataList, int personId) {
        try {
            db = mDBHelper.getWritableDatabase();
            // Begins in immediate rather than exclusive mode, so other connections can still read
            // during the batch.
            db.beginTransactionNonExclusive();
            boolean success = true;
            for (int i = 0; i < dataList.size(); i++) {
                BloodPressure bean = dataList.get(i);
                ContentValues values = getContentValueFromBloodPressure(bean, personId);
                long id = db.insert(BloodPressureDBField.TABLE_NAME, null, values);
                if (id == -1) {
                    success = false;
                    break;
                }
            }
            if (success) {
                db.setTransactionSuccessful();
            }
            return success;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every column of the matching rows, taking the person id from the bean. Rows are
     * matched by server id when the bean has one, otherwise by UUID. Returns the number of rows
     * changed, or 0 when nothing matches.
     */
    public int updateBean(BloodPressure bean) {
        db = mDBHelper.getWritableDatabase();
        ContentValues values = getContentValueFromBloodPressure(bean);
        String where;
        String[] whereArgs;
        if (bean.getBpIdNo() != null) {
            where = BloodPressureDBField.BP_ID + " = ? ";
            whereArgs = new String[]{String.valueOf(bean.getBpIdNo())};
        } else {
            where = BloodPressureDBField.BP_UUID + " = ? ";
            whereArgs = new String[]{bean.getUuid()};
        }
        return db.update(BloodPressureDBField.TABLE_NAME, values, where, whereArgs);
    }

    /**
     * Removes all rows with this server id and returns true when at least one row was removed.
     */
    public boolean deleteById(int id) {
        db = mDBHelper.getWritableDatabase();
        String where = BloodPressureDBField.BP_ID + " = ? ";
        String[] whereArgs = {String.valueOf(id)};
        int result = db.delete(BloodPressureDBField.TABLE_NAME, where, whereArgs);
        return result != 0;
    }

    public boolean deleteByUuid(String uuid) {
        db = mDBHelper.getWritableDatabase();
        String where = BloodPressureDBField.BP_UUID + " = ? ";
        String[] whereArgs = {uuid};
        int result = db.delete(BloodPressureDBField.TABLE_NAME, where, whereArgs);
        return result != 0;
    }

    /**
     * Deletes rows stored without a server id, which the write path encodes as -1, and returns how
     * many were removed.
     */
    public int deleteAllNoIdData() {
        db = mDBHelper.getWritableDatabase();
        String where = BloodPressureDBField.BP_ID + " = ? ";
        String[] whereArgs = {String.valueOf(-1)};
        return db.delete(BloodPressureDBField.TABLE_NAME, where, whereArgs);
    }

    /**
     * Returns the person's latest measurement not flagged deleted, or null when none exists.
     */
    public BloodPressure queryLast(int personId) {
        db = mDBHelper.getReadableDatabase();
        String selection = BloodPressureDBField.BP_PERSON_ID + " = ? AND " + BloodPressureDBField.BP_DELETE_FLAG + " = ? ";
        String[] selectionArgs = new String[]{String.valueOf(personId), String.valueOf(0)};
        String orderBy = BloodPressureDBField.BP_MEASURE_TIME + " DESC ";
        String limit = "1";
        Cursor cursor = db.query(BloodPressureDBField.TABLE_NAME, null, selection, selectionArgs, null, null, orderBy, limit);
        BloodPressure bloodPressure = null;
        if (cursor.moveToNext()) {
            bloodPressure = getBloodPressureFromCursor(cursor);
        }
        cursor.close();
        return bloodPressure;
    }

    /**
     * Unlike the paged and latest queries, this one includes rows flagged deleted; the newest
     * measurement comes first.
     */
    public ArrayList<BloodPressure> queryAll(int personId) {
        ArrayList<BloodPressure> list = new ArrayList<>();
        db = mDBHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + BloodPressureDBField.TABLE_NAME + " WHERE " + BloodPressureDBField
                .BP_PERSON_ID + " = " + personId + " ORDER BY " + BloodPressureDBField.BP_MEASURE_TIME + " " +
                "DESC " ;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            list.add(getBloodPressureFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * pageNo counts from 1: pageNo 3 with pageCount 10 gives LIMIT 10 OFFSET 20, which is rows 21
     * to 30 in newest-first order. pageNo 1 gives OFFSET 0. A page beyond the last row gives an
     * empty list.
     */
    public ArrayList<BloodPressure> queryByPage(int personId, int pageNo, int pageCount) {
        ArrayList<BloodPressure> list = new ArrayList<>();
        db = mDBHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + BloodPressureDBField.TABLE_NAME +
                " WHERE " + BloodPressureDBField.BP_PERSON_ID + " = " + personId +
                " AND " + BloodPressureDBField.BP_DELETE_FLAG + " = 0" +
                " ORDER BY " + BloodPressureDBField.BP_MEASURE_TIME + " DESC " +
                " LIMIT " + pageCount + " OFFSET " + (pageNo - 1) * pageCount;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            list.add(getBloodPressureFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Both time bounds are inclusive and deleted rows are skipped. With no ORDER BY, the row order
     * is whatever SQLite returns.
     */
    public ArrayList<BloodPressure> queryByDuration(int personId, long startTime, long endTime) {
        ArrayList<BloodPressure> list = new ArrayList<>();
        db = mDBHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + BloodPressureDBField.TABLE_NAME +
                " WHERE " + BloodPressureDBField.BP_PERSON_ID + " = " + personId +
                " AND " + BloodPressureDBField.BP_MEASURE_TIME + " >= " + startTime +
                " AND " + BloodPressureDBField.BP_MEASURE_TIME + " <= " + endTime +
                " AND " + BloodPressureDBField.BP_DELETE_FLAG + " = 0";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            list.add(getBloodPressureFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Applies the same inclusive time filter as queryByDuration, then the same newest-first paging
     * as queryByPage. For example, pageNo 2 with pageCount 5 skips the five newest rows in range
     * and returns at most the next five.
     */
    public ArrayList<BloodPressure> queryByDurationAndByPage(int personId, long startTime, long endTime, int
            pageNo, int pageCount) {
        ArrayList<BloodPressure> list = new ArrayList<>();
        db = mDBHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + BloodPressureDBField.TABLE_NAME +
                " WHERE " + BloodPressureDBField.BP_PERSON_ID + " = " + personId +
                " AND " + BloodPressureDBField.BP_MEASURE_TIME + " >= " + startTime +
                " AND " + BloodPressureDBField.BP_MEASURE_TIME + " <= " + endTime +
                " AND " + BloodPressureDBField.BP_DELETE_FLAG + " = 0" +
                " ORDER BY " + BloodPressureDBField.BP_MEASURE_TIME + " DESC " +
                " LIMIT " + pageCount + " OFFSET " + (pageNo - 1) * pageCount;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            list.add(getBloodPressureFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the person's synced row with the greatest modify time, whether flagged deleted or
     * not, or null when the person has nothing synced. Only the first row of the sorted result is
     * read.
     */
    public BloodPressure getLastModifiedSyncData(int personId) {
        db = mDBHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + BloodPressureDBField.TABLE_NAME +
                " WHERE " + BloodPressureDBField.BP_SYNC + " = 1" +
                " AND " + BloodPressureDBField.BP_PERSON_ID + " = " + personId +
                " ORDER BY " + BloodPressureDBField.BP_MODIFY_TIME + " DESC ";
        Cursor cursor = db.rawQuery(sql, null);
        BloodPressure bloodPressure = null;
        if (cursor.getCount() != 0 && cursor.moveToNext()) {
            bloodPressure = getBloodPressureFromCursor(cursor);
        }
        cursor.close();
        return bloodPressure;
    }

    /**
     * Looks up by server id alone, with no person or delete-flag filter. When several rows share
     * the id, the first one SQLite returns is used.
     */
    public BloodPressure queryById(int bpIdNo) {
        db = mDBHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + BloodPressureDBField.TABLE_NAME + " WHERE " + BloodPressureDBField.BP_ID +
                " = " + bpIdNo;
        Cursor cursor = db.rawQuery(sql, null);
        BloodPressure data = null;
        if (cursor.moveToNext()) {
            data = getBloodPressureFromCursor(cursor);
        }
        cursor.close();
        return data;
    }

    /**
     * Collects the person's rows with sync 0, including ones flagged deleted, in no defined order.
     */
    public List<BloodPressure> queryAllNotSyncData(int personId) {
        db = mDBHelper.getReadableDatabase();
        String selection = BloodPressureDBField.BP_PERSON_ID + " = ? AND " + BloodPressureDBField.BP_SYNC + " = ? ";
        String[] selectionArgs = new String[]{String.valueOf(personId), String.valueOf(0)};
        Cursor cursor = db.query(BloodPressureDBField.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        List<BloodPressure> notSyncDataList = new ArrayList<>();
        while (cursor.moveToNext()) {
            BloodPressure bloodPressure = getBloodPressureFromCursor(cursor);
            notSyncDataList.add(bloodPressure);
        }
        cursor.close();
        return notSyncDataList;
    }

    /**
     * Reads each column by name, so the table's column order does not matter. BP_EXCEPTION_SIGN is
     * never read back.
     */
    private BloodPressure getBloodPressureFromCursor(Cursor cursor) {
        BloodPressure bloodPressure = new BloodPressure();

        // 数据ID，-1 表示没有 ID
        bloodPressure.setBpIdNo(cursor.getInt(cursor.getColumnIndex(BloodPressureDBField.BP_ID)) == -1 ? null : cursor.getInt(cursor.getColumnIndex(BloodPressureDBField.BP_ID)));
        // 客户端用于区分一次测量(UUID)
        bloodPressure.setUuid(cursor.getString(cursor.getColumnIndex(BloodPressureDBField.BP_UUID)));
        // 数据来源
        bloodPressure.setDataSource(cursor.getInt(cursor.getColumnIndex(BloodPressureDBField.BP_DATA_SOURCE)));
        // 用户编号
        bloodPressure.setPersonIdNo(cursor.getInt(cursor.getColumnIndex(BloodPressureDBField.BP_PERSON_ID)));
        // 测量时间段
        bloodPressure.setMeasureDayRange(cursor.getInt(cursor.getColumnIndex(BloodPressureDBField.BP_DAY_RANGE)));
        // 测量时间
        bloodPressure.setMeasureDatetime(cursor.getLong(cursor.getColumnIndex(BloodPressureDBField.BP_MEASURE_TIME)));
        // 舒张压
        bloodPressure.setDbp(cursor.getInt(cursor.getColumnIndex(BloodPressureDBField.BP_DBP)));
        // 收缩压
        bloodPressure.setSbp(cursor.getInt(cursor.getColumnIndex(BloodPressureDBField.BP_SBP)));

        bloodPressure.setAfib(cursor.getInt(cursor.getColumnIndex(BloodPressureDBField.BP_AFIB)));
        // 心电图路径
        bloodPressure.setEcgPath(cursor.getString(cursor.getColumnIndex(BloodPressureDBField.BP_ECG_PATH)));
        // 脉率
        bloodPressure.setPulseRate(cursor.getInt(cursor.getColumnIndex(BloodPressureDBField.BP_BPM)));
        // 测量条件
        bloodPressure.setMeasureCondition(cursor.getString(cursor.getColumnIndex(BloodPressureDBField.BP_CONDITION)));
        // 症状
        bloodPressure.setSymptom(cursor.getString(cursor.getColumnIndex(BloodPressureDBField.BP_SYMPTOM)));
        // 药物使用情况
        bloodPressure.setMedicineUsed(cursor.getString(cursor.getColumnIndex(BloodPressureDBField.BP_MEDICINE_USED)));
        // 修改时间
        bloodPressure.setModifyDatetime(cursor.getLong(cursor.getColumnIndex(BloodPressureDBField.BP_MODIFY_TIME)));
        // 同步标记（0：未同步，1：已同步）
        bloodPressure.setSync(cursor.getInt(cursor.getColumnIndex(BloodPressureDBField.BP_SYNC)));

        // The filtered queries return only rows where this value is 0.
        bloodPressure.setDeleteFlag(cursor.getInt(cursor.getColumnIndex(BloodPressureDBField.BP_DELETE_FLAG)));
        return bloodPressure;
    }

    /**
     * Uses the bean's own person id, so an update keeps whichever person the bean names.
     */
    private ContentValues getContentValueFromBloodPressure(BloodPressure bloodPressure) {
        return getContentValueFromBloodPressure(bloodPressure, bloodPressure.getPersonIdNo());
    }

    /**
     * Mirrors getBloodPressureFromCursor column for column. A null server id is written as -1,
     * which the reader turns back into null, and personId overrides the bean's own value.
     */
    private ContentValues getContentValueFromBloodPressure(BloodPressure bloodPressure, int personId) {
        ContentValues values = new ContentValues();
        values.put(BloodPressureDBField.BP_ID, bloodPressure.getBpIdNo() == null ? -1 : bloodPressure.getBpIdNo());
        values.put(BloodPressureDBField.BP_UUID, bloodPressure.getUuid());
        values.put(BloodPressureDBField.BP_DATA_SOURCE, bloodPressure.getDataSource());
        values.put(BloodPressureDBField.BP_PERSON_ID, personId);
        values.put(BloodPressureDBField.BP_DAY_RANGE, bloodPressure.getMeasureDayRange());
        values.put(BloodPressureDBField.BP_MEASURE_TIME, bloodPressure.getMeasureDatetime());
        values.put(BloodPressureDBField.BP_SBP, bloodPressure.getSbp());
        values.put(BloodPressureDBField.BP_DBP, bloodPressure.getDbp());
        values.put(BloodPressureDBField.BP_AFIB, bloodPressure.getAfib());
        values.put(BloodPressureDBField.BP_ECG_PATH, bloodPressure.getEcgPath());
        values.put(BloodPressureDBField.BP_BPM, bloodPressure.getPulseRate());
        values.put(BloodPressureDBField.BP_CONDITION, bloodPressure.getMeasureCondition());
        values.put(BloodPressureDBField.BP_MEDICINE_USED, bloodPressure.getMedicineUsed());
        values.put(BloodPressureDBField.BP_SYMPTOM, bloodPressure.getSymptom());
        // Always written as false; no method here reads it back.
        values.put(BloodPressureDBField.BP_EXCEPTION_SIGN, false);
        values.put(BloodPressureDBField.BP_MODIFY_TIME, bloodPressure.getModifyDatetime());
        values.put(BloodPressureDBField.BP_SYNC, bloodPressure.getSync());
        values.put(BloodPressureDBField.BP_DELETE_FLAG, bloodPressure.getDeleteFlag());
        return values;
    }

}
