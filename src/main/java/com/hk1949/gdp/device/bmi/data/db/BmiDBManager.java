/*
 * Stores body-composition measurements per person in a local SQLite table and reads them back as
 * BMI beans. Each data method fetches a database from the shared helper into the db field, builds
 * a selection over the inherited column constants, and converts between beans and rows through
 * getContentValueFromBMI and getBMIFromCursor, which map a null server id to -1 and back. The list
 * and latest-record queries skip rows whose delete flag is 1, while the unsynced, by-id and
 * last-synced lookups do not.
 */
package com.hk1949.gdp.device.bmi.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.gdp.device.bmi.data.model.BMI;

import java.util.ArrayList;
import java.util.List;

public class BmiDBManager extends BmiDBField {

    private Context mContext;
    /**
     * Reassigned at the start of every data method and shared across calls, so it only reflects
     * the database fetched by the most recent one.
     */
    private SQLiteDatabase db;
    private BmiDBHelper mDBHelper;
    private static BmiDBManager instance = null;

    public static BmiDBManager getInstance(Context context) {
        if (null == instance) {
            synchronized (BmiDBManager.class) {
                if (null == instance) {
                    // The application context is kept rather than the caller's, so this long-lived
                    // singleton does not hold an Activity or other short-lived context.
                    instance = new BmiDBManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private BmiDBManager(Context mContext) {
        this.mContext = mContext;
        mDBHelper = new BmiDBHelper(mContext);
    }

    //插入一条数据
    public boolean insert(BMI bfMeasureBean, int personId) {
        ContentValues contentValues = getContentValueFromBMI(bfMeasureBean, personId);
        db = mDBHelper.getWritableDatabase();
        long insert = db.insert(TABLE_NAME, null, contentValues);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so any other row id
        // counts as success.
        return insert != -1;
    }

    //插入多条数据
    public boolean batchInsert(List<BMI> list, int personId) {
        boolean insertSucess = false;
        db = mDBHelper.getWritableDatabase();
        // All rows go into one transaction so a failed batch leaves no partial data behind.
        db.beginTransactionNonExclusive();
        int i = 0;
        try {
            for (; i < list.size(); i++) {
                BMI item = list.get(i);
                // 向表插入数据
                ContentValues contentValues = getContentValueFromBMI(item, personId);
                long insert = db.insert(TABLE_NAME, null, contentValues);
                if (insert == -1) {
                    // Stopping here leaves i below list.size(), so the transaction is never marked
                    // successful and endTransaction rolls back every row inserted so far.
                    break;
                }
            }
            // An empty list also gives i == 0 == size, so it reports true without writing
            // anything.
            if (i == list.size()) {
                insertSucess = true;
            }
            if (insertSucess) {
                db.setTransactionSuccessful();
            }
        } finally {
            // Runs even if building or inserting a row throws, ending the transaction without a
            // commit.
            db.endTransaction();
        }
        return insertSucess;
    }

    //修改一条数据
    public int updateBean(BMI bean) {
        db = mDBHelper.getWritableDatabase();
        // Uses the bean's own person id and rewrites every column, including ID, which becomes -1
        // when bsIdNo is null.
        ContentValues contentValues = getContentValueFromBMI(bean);
        String whereClause;
        String[] whereArgs;
        // Rows are matched by server id when the bean has one and by UUID otherwise, so a record
        // without a server id is found only through its UUID.
        if (bean.getBsIdNo() != null) {
            whereArgs = new String[]{String.valueOf(bean.getBsIdNo())};
            whereClause = BmiDBField.ID + " = ? ";
        } else {
            whereArgs = new String[]{bean.getUuid()};
            whereClause = BmiDBField.UUID + " = ? ";
        }
        // Returns the number of rows changed, 0 when nothing matched; more than one is possible
        // since neither ID nor UUID is unique.
        return db.update(TABLE_NAME, contentValues, whereClause, whereArgs);
    }

    //删除一条纪录
    public boolean deleteById(int id) {
        db = mDBHelper.getWritableDatabase();
        String whereClause = ID + " = ? ";
        String[] whereArgs = {String.valueOf(id)};
        // Removes the row outright rather than setting the delete flag; true means at least one
        // row with this id was removed.
        int delete = db.delete(TABLE_NAME, whereClause, whereArgs);
        return delete != 0;
    }

    //删除一条纪录
    public boolean deleteByUuid(String uuid) {
        db = mDBHelper.getWritableDatabase();
        String whereClause = UUID + " = ? ";
        String[] whereArgs = {uuid};
        int delete = db.delete(TABLE_NAME, whereClause, whereArgs);
        return delete != 0;
    }

    //查询最近一条数据
    public BMI queryLast(int personId) {
        db = mDBHelper.getWritableDatabase();
        // Newest measurement by DATE among the person's rows not marked deleted, limited to one
        // row, so the loop below runs at most once and null means none.
        Cursor cursor = db.query(TABLE_NAME, null,
                PERSON_ID + " = ? AND "
                        + BP_DELETE_FLAG + " = ? ",
                new String[]{String.valueOf(personId), String.valueOf(0)},
                null, null, DATE + " DESC ", "1");

        BMI bean = null;
        while (cursor.moveToNext()) {
            bean = getBMIFromCursor(cursor);
        }
        cursor.close();
        return bean;
    }

    //根据时间查询
    public ArrayList<BMI> queryByDuration(int person, long start, long end) {
        ArrayList<BMI> list = new ArrayList<>();
        db = mDBHelper.getWritableDatabase();
        // Both bounds are inclusive and results come newest first; the bounds are bound as
        // strings, but DATE's declared type gives the column numeric affinity, so SQLite compares
        // them as numbers.
        Cursor cursor = db.query(TABLE_NAME, null,
                PERSON_ID + " = ? AND "
                        + BP_DELETE_FLAG + " = ? AND "
                        + DATE + " >= ? AND "
                        + DATE + " <= ? ",
                new String[]{String.valueOf(person), String.valueOf(0), String.valueOf(start), String.valueOf(end)},
                null, null, DATE + " DESC ");

        while (cursor.moveToNext()) {
            BMI bean = getBMIFromCursor(cursor);
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    //分页查询
    public ArrayList<BMI> queryByPage(int personId, int page, int pageSize) {
        ArrayList<BMI> list = new ArrayList<>();
        db = mDBHelper.getWritableDatabase();
        // page is 1-based: page 3 with pageSize 10 gives the limit "20 , 10", which skips 20 rows
        // and returns rows 21 to 30 of the newest-first order.
        Cursor cursor = db.query(TABLE_NAME, null,
                PERSON_ID + " = ? AND "
                        + BP_DELETE_FLAG + " = ? ",
                new String[]{String.valueOf(personId), String.valueOf(0)},
                null, null, DATE + " DESC ",
                (page - 1) * pageSize + " , " + pageSize);

        while (cursor.moveToNext()) {
            BMI bean = getBMIFromCursor(cursor);
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    //查询所有，没有分页
    public ArrayList<BMI> queryAll(int personId) {
        ArrayList<BMI> list = new ArrayList<>();
        db = mDBHelper.getWritableDatabase();
        // No ORDER BY is given, so callers cannot rely on the order of the returned rows.
        Cursor cursor = db.query(TABLE_NAME, null,
                PERSON_ID + " = ? AND "
                        + BP_DELETE_FLAG + " = ? ",
                new String[]{String.valueOf(personId), String.valueOf(0)},
                null, null, null);

        while (cursor.moveToNext()) {
            BMI bean = getBMIFromCursor(cursor);
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    //查询所有未同步的数据
    public List<BMI> queryAllNotSyncData(int personId) {
        db = mDBHelper.getReadableDatabase();
        // Only the sync flag is tested, so rows already marked deleted but not yet synced are
        // returned as well.
        Cursor cursor = db.query(TABLE_NAME, null,
                PERSON_ID + " = ? AND "
                        + BP_SYNC + " = ? ",
                new String[]{String.valueOf(personId), String.valueOf(0)},
                null, null, null);
        List<BMI> bmiList = new ArrayList<>();

        while (cursor.moveToNext()) {
            BMI bean = getBMIFromCursor(cursor);
            bmiList.add(bean);
        }
        cursor.close();
        return bmiList;
    }

    //根据id查询，取第一条
    public BMI queryById(int id) {
        db = mDBHelper.getReadableDatabase();
        // Matches on ID alone, across all persons and including deleted rows; if several rows
        // share the id, only the first one read is returned.
        Cursor cursor = db.query(TABLE_NAME, null, ID + " = ? ",
                new String[]{String.valueOf(id)}, null, null, null);
        BMI bean = null;
        if (cursor.moveToNext()) {
            bean = getBMIFromCursor(cursor);
        }
        cursor.close();
        return bean;
    }

    //删除所有没有id的数据
    public int deleteAllNoIdData() {
        db = mDBHelper.getWritableDatabase();
        String whereClause = ID + "=?";
        // -1 is the value written for beans with no bsIdNo, so this removes every record, for all
        // persons, that has no server id.
        String[] whereArgs = {String.valueOf(-1)};
        return db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    //获取最近一条已同步的数据
    public BMI getLastModifiedSyncData(int person) {
        db = mDBHelper.getReadableDatabase();
        // Picks the synced row with the greatest modify time, deleted or not, or null when the
        // person has none.
        Cursor cursor = db.query(TABLE_NAME, null,
                PERSON_ID + " = ? AND "
                        + BP_SYNC + " = ? ",
                new String[]{String.valueOf(person), String.valueOf(1)},
                null, null, BP_MODIFY_TIME + " DESC ", "1");
        BMI bean = null;
        while (cursor.moveToNext()) {
            bean = getBMIFromCursor(cursor);
        }
        cursor.close();
        return bean;
    }

    private ContentValues getContentValueFromBMI(BMI item) {
        // Takes the person id from the bean itself, unlike the two-argument form, whose caller
        // supplies it.
        return getContentValueFromBMI(item, item.getPersonIdNo());
    }

    private ContentValues getContentValueFromBMI(BMI item, int personId) {
        ContentValues contentValues = new ContentValues();
        // A null server id is stored as -1 because rows are matched and purged by that value;
        // getBMIFromCursor turns it back into null.
        contentValues.put(ID, item.getBsIdNo() == null ? -1 : item.getBsIdNo());
        contentValues.put(UUID, item.getUuid());
        contentValues.put(PERSON_ID, personId);
        contentValues.put(WEIGHT, item.getWeight());
        contentValues.put(HEIGHT, item.getHeight());
        contentValues.put(FATPRECENT, item.getFatPrecentage());
        contentValues.put(MOISTUREPRECENTAGE, item.getMoisturePrecentage());
        contentValues.put(MUSCLEWEIGHT, item.getMuscleWeight());
        contentValues.put(BASICMETABOLISM, item.getBasicMetabolism());
        contentValues.put(SKELETONWEIGHT, item.getSkeletonWeight());
        contentValues.put(BMI, item.getBmi());
        contentValues.put(BODYAGE, item.getBodyAge());
        contentValues.put(BF_SYMPTOM, item.getSymptom());
        contentValues.put(DATE, item.getMeasureDatetime());
        contentValues.put(BP_MODIFY_TIME, item.getModifyDatetime());
        contentValues.put(BP_SYNC, item.getSync());
        contentValues.put(BP_DELETE_FLAG, item.getDeleteFlag());
        return contentValues;
    }

    private BMI getBMIFromCursor(Cursor cursor) {
        BMI bean = new BMI();
        // Columns are looked up by name, so their order in the table does not matter; an ID of -1
        // becomes null, reversing the write above.
        bean.setBsIdNo(cursor.getInt(cursor.getColumnIndex(ID)) == -1 ? null : cursor.getInt(cursor.getColumnIndex(ID)));
        bean.setPersonIdNo(cursor.getInt(cursor.getColumnIndex(PERSON_ID)));
        bean.setUuid(cursor.getString(cursor.getColumnIndex(UUID)));
        bean.setWeight(cursor.getDouble(cursor.getColumnIndex(WEIGHT)));
        bean.setHeight(cursor.getDouble(cursor.getColumnIndex(HEIGHT)));
        bean.setFatPrecentage(cursor.getDouble(cursor.getColumnIndex(FATPRECENT)));
        bean.setMoisturePrecentage(cursor.getDouble(cursor.getColumnIndex(MOISTUREPRECENTAGE)));
        bean.setMuscleWeight(cursor.getDouble(cursor.getColumnIndex(MUSCLEWEIGHT)));
        bean.setBasicMetabolism(cursor.getDouble(cursor.getColumnIndex(BASICMETABOLISM)));
        bean.setSkeletonWeight(cursor.getDouble(cursor.getColumnIndex(SKELETONWEIGHT)));
        // The BMI column is declared VARCHAR but read with getDouble, so SQLite converts the
        // stored text value to a number.
        bean.setBmi(cursor.getDouble(cursor.getColumnIndex(BMI)));
        bean.setBodyAge(cursor.getInt(cursor.getColumnIndex(BODYAGE)));
        bean.setMeasureDatetime(cursor.getLong(cursor.getColumnIndex(DATE)));
        bean.setSymptom(cursor.getString(cursor.getColumnIndex(BF_SYMPTOM)));
        bean.setModifyDatetime(cursor.getLong(cursor.getColumnIndex(BP_MODIFY_TIME)));
        bean.setSync(cursor.getInt(cursor.getColumnIndex(BP_SYNC)));
        bean.setDeleteFlag(cursor.getInt(cursor.getColumnIndex(BP_DELETE_FLAG)));
        return bean;
    }

}
