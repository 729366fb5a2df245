/*
 * Wraps the helper in a shared instance that inserts, updates, deletes and queries blood sugar
 * records for a person, mapping each BloodSugar to and from one table row. Most methods fetch a
 * readable or writable database from the helper and keep it in the shared db field.
 * beginTransaction, endTransaction, deleteTable and the public getCursor use that field as it
 * stands, so some other data call must open it first. Most per-person queries skip rows whose
 * delete flag is not 0. A missing server id is written as -1 and read back as null, and close
 * resets the instance so the next getInstance builds a new helper.
 */
package com.hk1949.gdp.device.bloodsugar.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.gdp.utils.FileUtil;
import com.hk1949.gdp.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 血糖数据库管理类
 * 
 */
public class BSDBManager extends BSDBField {

    /**
     * The context the helper is built from; copyDB also uses it to find the database file.
     */
    private Context mContext;
    private BSDBHelper mDBHelper;
    /**
     * Holds the last database handle fetched from the helper. Each data method overwrites it, and
     * closeDB sets it to null.
     */
    private SQLiteDatabase db;
    /**
     * The shared instance, which close sets back to null.
     */
    private static BSDBManager instance;

    /**
     * The argument is not used. Like the no-argument form, it builds the manager from the
     * application instance, so the instance it creates holds the application rather than the
     * caller's context.
     */
    public static BSDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new BSDBManager(BaseApplication.getInstance());
        }
        return instance;
    }

    public static BSDBManager getInstance(){
        if (instance == null) {
            instance = new BSDBManager(BaseApplication.getInstance());
        }
        return instance;
    }

    public BSDBManager(Context context) {
        mContext = context;
        mDBHelper = new BSDBHelper(mContext);
    }

    /**
     * Runs raw SQL on the current db field, so the caller must have set that field just before.
     */
    private Cursor getCursor(String sql) {
        return db.rawQuery(sql, null);
    }

    /**
     * Does not fetch a database, so it needs an earlier call that has opened one.
     */
    public Cursor getCursor(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy){
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void closeDB(){
        // Does nothing when nothing is open. After a close, the next data method reopens the
        // database through the helper.
        if (db == null) {
            return;
        }
        db.close();
        db = null;
    }

    public void beginTransaction(){
        // Uses the current db field, so call it after a method that has opened the database, and
        // pair it with endTransaction.
        db.beginTransaction();
    }

    public void endTransaction(){
        // Marks the transaction successful before ending it, so the changes made since
        // beginTransaction are committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 向数据库中插入一行数据
     *
     * @param bloodSugar 血糖实体
     * @return true 插入成功；false 插入失败
     */
    public boolean insert(BloodSugar bloodSugar, int personId) {
        // The personId passed in is written in place of the person id the model carries.
        ContentValues contentValues = getContentValueFromBloodSugar(bloodSugar, personId);
        db = mDBHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 when the row could not be written, and that becomes
        // false here.
        return db.insert(BS_TABLE, null, contentValues) != -1;
    }

    /**
     * 根据唯一标识修改bloodSugar的数据
     * @param bloodSugar
     * @return 受影响的行数
     */
    public int updateBean(BloodSugar bloodSugar){
        db = mDBHelper.getWritableDatabase();
        ContentValues values = getContentValueFromBloodSugar(bloodSugar);
        // Matches rows on the server id column, not the uuid. Every column is rewritten, including
        // the person id taken from the model itself.
        String where = BS_ID + "=?";
        String[] args = {bloodSugar.getBsIdNo() + ""};
        // Returns how many rows were changed, which is 0 when no row has that id.
        int value = db.update(BS_TABLE, values, where, args);
        Logger.e("更新影响行数 " + value);

        return value;
    }


    /**
     * 向数据库中批量插入数据
     *
     * @param bloodSugarList 血糖实体列表
     * @return true 插入成功；false 插入失败
     */
    public boolean batchInsert(List<BloodSugar> bloodSugarList, int personId) {
        // Starts as true, so an empty list returns true. Each insert runs on its own with no
        // transaction, and a failure turns the result false without stopping the rest. For
        // example, with 3 records where the second fails, two rows are added and the method
        // returns false.
        boolean result = true;
        for (int i = 0; i < bloodSugarList.size(); i++) {
            result &= insert(bloodSugarList.get(i), personId);
        }
        return result;
    }

    /**
     * 根据数据库id，删除血糖值
     *
     * @param bloodSugarId 数据库唯一id
     */
    public void delete(int bloodSugarId) {
        db = mDBHelper.getWritableDatabase();
        // Passing -1 removes every row that was stored without a server id, which is the same
        // effect as deleteAllNoIdData.
        String where = BS_ID + "=?";
        String[] args = {String.valueOf(bloodSugarId)};
        db.delete(BS_TABLE, where, args);
    }

    /**
     * 根据uuid，删除血糖值
     *
     * @param uuid 血糖唯一标识
     * @return true 有数据被删除；false 没有数据被删除
     */
    public boolean deleteByUuid(String uuid) {
        db = mDBHelper.getWritableDatabase();
        String where = BS_UUID + "=?";
        String[] args = {uuid};
        int effectiveNumRow =  db.delete(BS_TABLE, where, args);
        // True when at least one row was removed; if several rows share the uuid, all of them go.
        return effectiveNumRow !=0;
    }

    /**
     * 获得最后一次在服务器同步过来的数据,不包含本地写入的数据
     */
    public BloodSugar getLastModifiedSyncData(int personId){
        db = mDBHelper.getReadableDatabase();
        // Takes this person's rows with sync set to 1, newest edit time first, and reads only the
        // first. The delete flag is not checked here. Returns null when no row matches.
        String sql = "SELECT * FROM " + BS_TABLE + " WHERE "+ BS_SYNC + " = 1 AND "+PERSON_ID + " = " + personId + " ORDER BY "
                + BS_MODIFY_TIME + " DESC ";
        Cursor cursor = db.rawQuery(sql, null);
        BloodSugar bsModel = null;
        if(cursor.moveToNext()){
                bsModel = getBloodSugarFromCursor(cursor);
        }
        cursor.close();
        return bsModel;
    }

    /**
     * 查询所有血糖数据
     *
     * @return 查询到的血糖数据列表
     */
    public ArrayList<BloodSugar> queryAll(int personId) {
        db = mDBHelper.getReadableDatabase();
        ArrayList<BloodSugar> list = new ArrayList<>();
        // Only this person's rows with delete flag 0, newest measurement first; the list is empty
        // when nothing matches.
        String sql = "SELECT * FROM " + BS_TABLE + " WHERE " + PERSON_ID + " = " + personId +  " AND " + BS_DELETE_FLAG + " = 0 ORDER BY "
                + BS_MEASURE_DATETIME + " DESC ";
        Cursor cursor = getCursor(sql);
        while (cursor.moveToNext()) {
            list.add(getBloodSugarFromCursor(cursor));

        }
        cursor.close();
        return list;
    }

    /**
     * 查询最后一条血糖数据
     * @return 查询到的血糖数据
     */
    public BloodSugar queryLast(int personId){
        db = mDBHelper.getReadableDatabase();
        BloodSugar bsModel = null;
        // Uses the same filter and order as queryAll, cut down to the single newest measurement.
        // Returns null when there is none.
        String sql = "SELECT * FROM " + BS_TABLE + " WHERE " + PERSON_ID + " = " + personId + " AND " + BS_DELETE_FLAG + " = 0 ORDER BY "
                + BS_MEASURE_DATETIME + " DESC " + " LIMIT 1";
        Cursor cursor = getCursor(sql);
        if (cursor.moveToNext()) {
            bsModel = getBloodSugarFromCursor(cursor);
        }
        cursor.close();
        return bsModel;
    }

    /**
     * 查询指定时间段内的所有血糖数据
     *
     * @param startTime 时间段开始
     * @param endTime   时间段结束
     * @return 查询到的血糖数据列表
     */
    public ArrayList<BloodSugar> queryByDuration(int personId,long startTime, long endTime) {
        db = mDBHelper.getReadableDatabase();
        // Both bounds are inclusive and are compared with the stored measure time, so they must
        // use the same unit. With no ORDER BY, the rows come back in no set order.
        String sql = "SELECT * FROM " + BS_TABLE + " WHERE " + PERSON_ID + " = " + personId + " AND " + BS_DELETE_FLAG + " = 0 AND "+ BS_MEASURE_DATETIME + " >= " + startTime
                + " AND " + BS_MEASURE_DATETIME + " <= " + endTime;
        ArrayList<BloodSugar> list = new ArrayList<>();
        Cursor cursor = getCursor(sql);
        while (cursor.moveToNext()) {
            list.add(getBloodSugarFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 数据分页查询
     *
     * @param pageNo   第n页
     * @param pageSize 每页显示多少条
     * @return 查询到的血糖数据列表
     */
    public ArrayList<BloodSugar> queryByPage(int personId,int pageNo, int pageSize) {
        db = mDBHelper.getReadableDatabase();
        ArrayList<BloodSugar> list = new ArrayList<>();
        // Pages count from 1. pageNo 3 with pageSize 10 gives LIMIT 10 OFFSET 20, which is rows 21
        // to 30 in newest-first order, and pageNo 1 gives OFFSET 0.
        Cursor cursor = getCursor("SELECT * FROM " + BS_TABLE + " WHERE " + PERSON_ID + " = " + personId +
                " AND " + BS_DELETE_FLAG + " = 0 ORDER BY " + BS_MEASURE_DATETIME + " DESC " + " LIMIT " + pageSize + " OFFSET "
                + (pageNo - 1)
                * pageSize);
        while (cursor.moveToNext()) {
            list.add(getBloodSugarFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 查找本地与血糖id相同的数据并返回，没有则返回null
     * @param bs_id 本地数据库中的血糖id
     * @return BloodSugar 本地id相同的血糖数据，如果找不到，返回null.
     */
    public BloodSugar queryById(int bs_id){
        db = mDBHelper.getReadableDatabase();
        // Matches on the server id alone, with no check of person or delete flag. If several rows
        // match, the first one read is returned.
        String sql = "SELECT * FROM " + BS_TABLE + " WHERE " + BS_ID + " = " + bs_id;
        Cursor cursor = db.rawQuery(sql, null);
        BloodSugar bloodSugar = null;
        if(cursor.moveToNext()){
            bloodSugar = getBloodSugarFromCursor(cursor);

        }
        cursor.close();
        return bloodSugar;
    }

    public List<BloodSugar> queryAllNotSyncData(int personId) {
        // This person's rows with sync 0, including rows whose delete flag is set.
        String sql = "SELECT * FROM " + BS_TABLE + " WHERE " + PERSON_ID + " = " + personId + " AND " + BS_SYNC + " = 0";
        db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<BloodSugar> list = new ArrayList<BloodSugar>();
        while(cursor.moveToNext()){
            list.add(getBloodSugarFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    public int deleteAllNoIdData(){
        db = mDBHelper.getWritableDatabase();
        // Removes the rows whose server id was stored as -1, the value written for a null id, and
        // returns how many were removed.
        String where = BS_ID + "=?";
        String[] args = {"-1"};
        return db.delete(BS_TABLE, where, args);
    }

    public ArrayList<BloodSugar> queryAllByPId(int personId) {
        db = mDBHelper.getReadableDatabase();
        ArrayList<BloodSugar> list = new ArrayList<>();
        // The same filter as queryAll for a person, but with no ORDER BY, so the order is not set.
        String sql = "SELECT * FROM " + BS_TABLE + " where " + PERSON_ID + " = " +personId + " AND " + BS_DELETE_FLAG + " = 0";
        Cursor cursor = getCursor(sql);
        while (cursor.moveToNext()) {
            list.add(getBloodSugarFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 从cursor中获得BloodSugar对象
     */
    private BloodSugar getBloodSugarFromCursor(Cursor cursor){
        BloodSugar bloodSugarModel = new BloodSugar();
        // Columns are looked up by name, so their order in the create statement does not matter.
        // The exception sign column is not read back.
        bloodSugarModel.setPersonIdNo(cursor.getInt(cursor.getColumnIndex(PERSON_ID)));
        // -1 marks a missing server id and comes back as null, which reverses the mapping used on
        // write.
        bloodSugarModel.setBsIdNo(cursor.getInt(cursor.getColumnIndex(BS_ID))==-1?null:(cursor.getInt(cursor.getColumnIndex(BS_ID))));
        bloodSugarModel.setUuid(cursor.getString(cursor.getColumnIndex(BS_UUID)));
        bloodSugarModel.setMeasureCondition(cursor.getInt(cursor.getColumnIndex(BS_MEASURE_CONDITION)));
        bloodSugarModel.setMeasureDatetime(cursor.getLong(cursor.getColumnIndex(BS_MEASURE_DATETIME)));
        bloodSugarModel.setSymptom(cursor.getString(cursor.getColumnIndex(BS_SYMPTOM)));
        bloodSugarModel.setMedicineUsed(cursor.getString(cursor.getColumnIndex(BS_MEDICINE_USED)));
        bloodSugarModel.setCalories(cursor.getFloat(cursor.getColumnIndex(BS_CALORIES)));
        bloodSugarModel.setInsulineUsed(cursor.getString(cursor.getColumnIndex(BS_INSULINE_USED)));
        bloodSugarModel.setBloodGlucose(cursor.getFloat(cursor.getColumnIndex(BS_BLOOD_GLUCOSE)));
        bloodSugarModel.setFoodEat(cursor.getString(cursor.getColumnIndex(BS_FOOD_EAT)));
        bloodSugarModel.setSportAmount(cursor.getString(cursor.getColumnIndex(BS_SPORT_AMOUNT)));
        bloodSugarModel.setModifyDatetime(cursor.getLong(cursor.getColumnIndex(BS_MODIFY_TIME)));
        bloodSugarModel.setSync(cursor.getInt(cursor.getColumnIndex(BS_SYNC)));

        bloodSugarModel.setDeleteFlag(cursor.getInt(cursor.getColumnIndex(BS_DELETE_FLAG)));
        return bloodSugarModel;
    }

    /**
     * 从BloodSugar获得contentValue
     */
    private ContentValues getContentValueFromBloodSugar(BloodSugar bloodSugarModel){
        // Takes the person id from the model itself, whereas insert passes in its own.
        return  getContentValueFromBloodSugar(bloodSugarModel,bloodSugarModel.getPersonIdNo());
    }

    /**
     * 从BloodSugar获得contentValue
     */
    private ContentValues getContentValueFromBloodSugar(BloodSugar bloodSugarModel,int personId) {
        ContentValues values = new ContentValues();
        values.put(PERSON_ID, personId);
        // A null server id is stored as -1, so the column always holds a number that the read
        // mapping turns back into null.
        values.put(BS_ID, bloodSugarModel.getBsIdNo()==null?-1:bloodSugarModel.getBsIdNo());
        values.put(BS_UUID, bloodSugarModel.getUuid());
        values.put(BS_MEASURE_CONDITION, bloodSugarModel.getMeasureCondition());
        values.put(BS_MEDICINE_USED, bloodSugarModel.getMedicineUsed());
        values.put(BS_SYMPTOM, bloodSugarModel.getSymptom());
        // Always written as 0.
        values.put(BS_EXCEPTION_SIGN, 0);
        values.put(BS_MEASURE_DATETIME, bloodSugarModel.getMeasureDatetime());
        values.put(BS_CALORIES, bloodSugarModel.getCalories());
        values.put(BS_FOOD_EAT, bloodSugarModel.getFoodEat());
        values.put(BS_INSULINE_USED, bloodSugarModel.getInsulineUsed());
        values.put(BS_BLOOD_GLUCOSE, bloodSugarModel.getBloodGlucose());
        values.put(BS_SPORT_AMOUNT, bloodSugarModel.getSportAmount());
        values.put(BS_MODIFY_TIME, bloodSugarModel.getModifyDatetime());
        values.put(BS_SYNC, bloodSugarModel.getSync());
        values.put(BS_DELETE_FLAG, bloodSugarModel.getDeleteFlag());
        return values;
    }

    /**
     * 查询所有血糖数据
     *
     * @return 查询到的血糖数据列表
     */
    public ArrayList<BloodSugar> queryAll() {
        // Returns every row for every person, including rows whose delete flag is set, in no set
        // order.
        db = mDBHelper.getReadableDatabase();

        ArrayList<BloodSugar> list = new ArrayList<>();

        Cursor cursor = getCursor("SELECT * FROM " + BS_TABLE);
        while (cursor.moveToNext()) {
            list.add(getBloodSugarFromCursor(cursor));

        }
        cursor.close();
        return list;
    }

    public void deleteTable(String tableName){
        // Uses the current db field without fetching one. It removes all rows of the named table
        // but keeps the table itself.
        db.delete(tableName, null, null);
    }

    public void close() {
        // After this, the next getInstance call builds a new manager with a new helper.
        closeDB();
        instance = null;
    }

    /**
     * 备份数据库
     */
    public void copyDB(String destPath){
        // Finds the file by name in the app's database folder. If the file is missing, only a log
        // line is written and nothing is copied.
        File file = mContext.getDatabasePath(BSDBField.DB_NAME);
        if (file.exists()) {
            Logger.e("数据库路径 " + file.getAbsolutePath());
            FileUtil.copy(file.getAbsolutePath(), destPath);
        }else {
            Logger.e("数据库不存在 ");
        }
    }
}
