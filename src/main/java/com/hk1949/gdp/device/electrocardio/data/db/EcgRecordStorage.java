/*
 * Stores ECG measurement records in the "record" table of the EcgDBHelper database and passes
 * their person and section data on to EcgPersonStorage and EcgSectionStorage. Insert and update
 * first write the attached Person, then the section list, and only then the record row. Delete
 * removes the record's sections before its row. queryRecord builds its filter from whichever
 * arguments are given, and with detail set it also loads each record's person and sections. Every
 * method opens its own handle from a new helper and closes it before returning, so calls share no
 * connection.
 */
package com.hk1949.gdp.device.electrocardio.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.data.model.EcgSectionData;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量记录相关操作
 */
public class EcgRecordStorage {
    private static final String TAG = "EcgRecordStorage";

    /**
     * Values for queryRecord's timeMode: TIME_MODE_MEASURE sorts by measure_date_time, and any
     * other value sorts by modify_date_time.
     */
    static final int TIME_MODE_MEASURE = 1;
    static final int TIME_MODE_MODIFY = 2;
    /**
     * Sort directions for queryRecord's order argument, which is appended as-is into the ORDER BY
     * text.
     */
    static final String ORDER_ASC = "ASC";
    static final String ORDER_DESC = "DESC";

    /**
     * The returned flag reflects only the record row insert, so a failed person or section write
     * still yields true if the record row goes in. Sections are inserted in their own transaction,
     * and the record row is a separate insert outside it.
     */
    static boolean insertRecord(Context context, EcgMeasureRecord record) {
        Log.e(TAG, "saveMeasureRecord ecgId : " + record.getEcgId());

        String jsonFile = record.getRawDataFilePath();
        record.setRawDataFilePath(jsonFile);

        EcgDBHelper dbHelper = new EcgDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean saved = true;
        boolean result = true;

        // The person is looked up by the record's getPersonIdNo: it is inserted when no row is
        // found and updated otherwise.
        Person ecgPerson = record.getPersonInfo();
        if (ecgPerson != null) {
            Person person = EcgPersonStorage.queryPersonById(context, record.getPersonIdNo());
            if (person == null)
                result &= EcgPersonStorage.insertPerson(context, record.getPersonInfo());
            else
                EcgPersonStorage.updatePerson(context, record.getPersonInfo());
        }

        // A null section list skips section writes. An empty list is passed on, and
        // insertSectionList reports success for it.
        if (record.getEcgParts() != null) {
            long start = System.currentTimeMillis();
            result &= EcgSectionStorage.insertSectionList(context, record.getEcgParts());
            Log.e(TAG, "insert section data , result : " + result);
            long end = System.currentTimeMillis();
            Log.e("O_O", "save section : " + record.getEcgParts().size() + " -> " + (end - start) + " ms");
        }

        // Only the record row decides the returned result
        if (db.insert(
                "record",
                null,
                getContentValuesFromEcgMeasureRecord(record)) == -1)
            saved = false;

        Log.e(TAG, "insert record info : " + saved);

        db.close();

        return saved;
    }

    /**
     * Returns true if any step reports success: a newly inserted person, any section updated or
     * inserted, or at least one record row matched by ecg_id. It returns false when every step
     * that ran failed or nothing matched, e.g. an existing person, no sections and no record row
     * with that ecg_id. Updating an existing person never sets the flag, because updatePerson's
     * result is not read.
     */
    static boolean updateRecord(Context context, EcgMeasureRecord record) {
        Log.e(TAG, "updateMeasureRecord ecgId : " + record.getEcgId());

        EcgDBHelper dbHelper = new EcgDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean result = false;

        Person ecgPerson = record.getPersonInfo();
        if (ecgPerson != null) {
            Person person = EcgPersonStorage.queryPersonById(context, record.getPersonIdNo());
            if (person == null)
                result |= EcgPersonStorage.insertPerson(context, record.getPersonInfo());
            else
                EcgPersonStorage.updatePerson(context, record.getPersonInfo());
        }

        if (record.getEcgParts() != null) {
            // Each section is upserted by part id through its own lookup and write, so the
            // sections are not written in one transaction as they are in insertRecord.
            for (int i = 0; i < record.getEcgParts().size(); i++) {
                result |= EcgSectionStorage.updateOrInsertSection(context, record.getEcgParts().get(i));
            }
        }

        // update returns the number of rows changed, so any row with this ecg_id counts as
        // success.
        if (db.update(
                "record",
                getContentValuesFromEcgMeasureRecord(record),
                "ecg_id = ? ",
                new String[]{String.valueOf(record.getEcgId())}) != 0)
            result = true;

        db.close();

        return result;
    }

    /**
     * Sections are deleted first and the record row second; both deletes always run. The result is
     * true only if both removed at least one row, so a record with no sections reports false even
     * when its row was deleted.
     */
    static boolean deleteMeasureRecord(Context context, EcgMeasureRecord record) {
        Log.e(TAG, "deleteMeasureRecord ecgId : " + record.getEcgId());

        String jsonFile = record.getRawDataFilePath();
        record.setRawDataFilePath(jsonFile);

        EcgDBHelper dbHelper = new EcgDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean result = true;

        result &= EcgSectionStorage.deleteSectionListByEcgId(context, record.getEcgId());

        result &= db.delete(
                "record",
                "ecg_id = ? ",
                new String[]{record.getEcgId()}) != 0;

        db.close();

        return result;
    }

    /**
     * Null filter arguments, and an empty or null ecgId, are left out of the WHERE clause. A null
     * count means no LIMIT.
     */
    static List<EcgMeasureRecord> queryRecord(Context context,
                                              Integer personIdNo,
                                              String ecgId,
                                              Integer sync,
                                              Integer deleteFlag,
                                              boolean detail,
                                              int timeMode,
                                              String order,
                                              Integer count) {
        List<EcgMeasureRecord> result = new ArrayList<>();

        EcgDBHelper dbHelper = new EcgDBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Each present filter appends "col = ? AND ", and the trailing "1 = 1" closes the last
        // AND, so with no filters the clause is just "1 = 1". Example: personIdNo=5 and sync=0
        // give "person_id_no = ? AND sync = ? AND 1 = 1".
        StringBuilder selection = new StringBuilder();
        if (personIdNo != null) {
            selection.append("person_id_no").append(" = ? AND ");
        }
        if (!TextUtils.isEmpty(ecgId)) {
            selection.append("ecg_id").append(" = ? AND ");
        }
        if (sync != null) {
            selection.append("sync").append(" = ? AND ");
        }
        if (deleteFlag != null) {
            selection.append("delete_flag").append(" = ? AND ");
        }
        selection.append("1 = 1");

        // Arguments must be added in the same order as the placeholders above; the earlier example
        // binds ["5","0"].
        List<String> args = new ArrayList<>();
        if (personIdNo != null) {
            args.add(String.valueOf(personIdNo));
        }
        if (!TextUtils.isEmpty(ecgId)) {
            args.add(ecgId);
        }
        if (sync != null) {
            args.add(String.valueOf(sync));
        }
        if (deleteFlag != null) {
            args.add(String.valueOf(deleteFlag));
        }

        StringBuilder orderBy = new StringBuilder();
        if (timeMode == TIME_MODE_MEASURE)
            orderBy.append("measure_date_time");
        else
            orderBy.append("modify_date_time");
        // Example: TIME_MODE_MEASURE with ORDER_DESC gives "measure_date_time DESC ".
        orderBy.append(" ").append(order).append(" ");

        Cursor cursor = db.query(
                "record",
                null,
                selection.toString(),
                args.toArray(new String[0]),
                null,
                null,
                orderBy.toString(),
                count == null ? null : String.valueOf(count));
        while (cursor.moveToNext()) {
            EcgMeasureRecord obj = getEcgMeasureRecordFromCursor(cursor);
            // With detail set, each row triggers two more queries, each on its own connection,
            // while this cursor is still open.
            if (detail) {
                obj.setPersonInfo(EcgPersonStorage.queryPersonById(context, obj.getPersonIdNo()));
                obj.setEcgParts(EcgSectionStorage.querySectionListByEcgId(context, obj.getEcgId()));
            }
            result.add(obj);
        }
        cursor.close();
        db.close();

        Log.e(TAG, "queryInternal : " +
                "[personIdNo:" + personIdNo + ", ecgId:" + ecgId + ", sync:" + sync + ", detail:" + detail + ", limit:" + count + ", ] " +
                "list:" + result);

        return result;
    }

    /**
     * Maps the record's fields to record-table columns. The column names must match those read in
     * getEcgMeasureRecordFromCursor. ecg_id is included, so an update writes back the same id it
     * matched on.
     */
    private static ContentValues getContentValuesFromEcgMeasureRecord(EcgMeasureRecord record) {
        ContentValues values = new ContentValues();

        values.put("ecg_id", record.getEcgId());                                 // EcgId
        values.put("person_id_no", record.getPersonIdNo());                      // PersonId No.
        values.put("heart_rate", record.getHeartRate());
        values.put("pr_interval", record.getPrInterval());
        values.put("qrs_width", record.getQrsWidth());
        values.put("qt_interval", record.getQtInterval());
        values.put("st_height", record.getStHeight());
        values.put("info", record.getInfo());
        values.put("measure_duration", record.getMeasureDuration());
        values.put("measure_mode", record.getMeasureMode());
        values.put("ecg_file_url", record.getEcgFileUrl());
        values.put("measure_date_time", record.getMeasureDatetime());
        values.put("raw_data_path", record.getRawDataFilePath());
        values.put("modify_date_time", record.getModifyDatetime());              // Modify datetime
        values.put("sync", record.getSync());
        values.put("delete_flag", record.getDeleteFlag());
        values.put("fs", record.getFs());
        values.put("gd", record.getGd());
        values.put("vbase", record.getvBase());

        return values;
    }

    /**
     * Builds a record from the cursor's current row, reading each column by name. Person and
     * section data are not set here; queryRecord fills them when detail is requested.
     */
    private static EcgMeasureRecord getEcgMeasureRecordFromCursor(Cursor cursor) {
        EcgMeasureRecord obj = new EcgMeasureRecord();

        obj.setEcgId(cursor.getString(cursor.getColumnIndex("ecg_id")));
        obj.setPersonIdNo(cursor.getInt(cursor.getColumnIndex("person_id_no")));
        obj.setHeartRate(cursor.getInt(cursor.getColumnIndex("heart_rate")));
        obj.setPrInterval(cursor.getInt(cursor.getColumnIndex("pr_interval")));
        obj.setQrsWidth(cursor.getInt(cursor.getColumnIndex("qrs_width")));
        obj.setQtInterval(cursor.getInt(cursor.getColumnIndex("qt_interval")));
        obj.setStHeight(cursor.getDouble(cursor.getColumnIndex("st_height")));
        obj.setInfo(cursor.getInt(cursor.getColumnIndex("info")));
        obj.setMeasureDuration(cursor.getLong(cursor.getColumnIndex("measure_duration")));
        obj.setMeasureMode(cursor.getInt(cursor.getColumnIndex("measure_mode")));
        obj.setEcgFileUrl(cursor.getString(cursor.getColumnIndex("ecg_file_url")));
        obj.setMeasureDatetime(cursor.getLong(cursor.getColumnIndex("measure_date_time")));
        obj.setRawDataFilePath(cursor.getString(cursor.getColumnIndex("raw_data_path")));
        obj.setModifyDatetime(cursor.getLong(cursor.getColumnIndex("modify_date_time")));
        obj.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
        obj.setDeleteFlag(cursor.getInt(cursor.getColumnIndex("delete_flag")));
        obj.setFs(cursor.getInt(cursor.getColumnIndex("fs")));
        obj.setGd(cursor.getDouble(cursor.getColumnIndex("gd")));
        obj.setvBase(cursor.getDouble(cursor.getColumnIndex("vbase")));

        return obj;
    }
}
