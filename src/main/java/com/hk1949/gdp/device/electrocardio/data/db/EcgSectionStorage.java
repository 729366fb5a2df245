/*
 * Reads and writes ECG section rows in the "section" table. Each row belongs to a record through
 * ecg_id and is identified by part_id. Record storage inserts whole lists in one transaction,
 * upserts single sections by first looking up part_id, and deletes or loads all sections of an ecg
 * id. Every method opens its own handle from a new EcgDBHelper and closes it before returning.
 */
package com.hk1949.gdp.device.electrocardio.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.gdp.device.electrocardio.data.model.EcgSectionData;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量记录分段相关操作
 */
class EcgSectionStorage {
    private static final String TAG = "EcgSectionStorage";

    /**
     * A null section returns false. When a row with the same part id exists, it is updated and
     * true is returned whatever the update changed; otherwise the result of insertSection is
     * returned. The lookup and the write use separate connections.
     */
    static boolean updateOrInsertSection(Context context, EcgSectionData section) {
        if (section == null)
            return false;
        EcgSectionData temp = querySectionByPartId(context, section.getPartId());
        if (temp == null) {
            return insertSection(context, section);
        } else {
            updateSection(context, section);
            return true;
        }
    }

    /**
     * Returns true when SQLite reports a row id; a failed insert returns -1.
     */
    static boolean insertSection(Context context, EcgSectionData obj) {
        EcgDBHelper dbHelper = new EcgDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowId = db.insert(
                "section",
                null,
                getContentValuesFromEcgSectionData(obj));

        db.close();

        return rowId != -1;
    }

    /**
     * Inserts every section in one transaction and commits only if each insert returned a row id;
     * otherwise ending the transaction rolls all of them back. Example: with three sections and a
     * failure on the second, the result is false and none are stored. An empty list skips the loop
     * and returns true.
     */
    static boolean insertSectionList(Context context, List<EcgSectionData> list) {
        EcgDBHelper dbHelper = new EcgDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        boolean result = false;

        // Starts an immediate, non-exclusive transaction so the whole batch commits or rolls back
        // together.
        db.beginTransactionNonExclusive();
        try {
            result = true;
            for (int i = 0; i < list.size(); i++) {
                long rowId = db.insert(
                        "section",
                        null,
                        getContentValuesFromEcgSectionData(list.get(i)));
                result &= rowId != -1;
            }
            if (result) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Ending in finally closes the transaction on every path before the database is
            // closed.
            db.endTransaction();
        }

        db.close();

        return result;
    }

    /**
     * Returns true only when at least one row was deleted, so an ecg id with no sections yields
     * false.
     */
    static boolean deleteSectionListByEcgId(Context context, String ecgId) {
        EcgDBHelper dbHelper = new EcgDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(
                "section",
                "ecg_id = ? ",
                new String[]{ecgId});

        db.close();

        return count != 0;
    }

    /**
     * The number of updated rows is discarded; callers cannot tell whether any row matched.
     */
    static void updateSection(Context context, EcgSectionData section) {
        EcgDBHelper dbHelper = new EcgDBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.update(
                "section",
                getContentValuesFromEcgSectionData(section),
                "part_id = ? ",
                new String[]{String.valueOf(section.getPartId())});

        db.close();
    }

    /**
     * No ORDER BY is given, so rows come back in SQLite's own order; an empty list means no
     * sections for this ecg id.
     */
    static List<EcgSectionData> querySectionListByEcgId(Context context, String ecgId) {
        EcgDBHelper dbHelper = new EcgDBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                "section",
                null,
                "ecg_id = ? ",
                new String[]{ecgId},
                null,
                null,
                null);

        List<EcgSectionData> list = new ArrayList<>();

        while (cursor.moveToNext()) {
            EcgSectionData section = getEcgSectionDataFromCursor(cursor);
            list.add(section);
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * LIMIT "1" reads at most one row for the part id, and null is returned when none matches.
     */
    static EcgSectionData querySectionByPartId(Context context, String partId) {
        EcgDBHelper dbHelper = new EcgDBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        EcgSectionData result = null;
        Cursor cursor = db.query(
                "section",
                null,
                "part_id = ? ",
                new String[]{partId},
                null,
                null,
                null,
                "1");
        if (cursor.moveToNext()) {
            result = getEcgSectionDataFromCursor(cursor);
        }

        cursor.close();
        db.close();

        return result;
    }

    /**
     * Column names must match those read in getEcgSectionDataFromCursor, or values are lost on a
     * round trip.
     */
    private static ContentValues getContentValuesFromEcgSectionData(EcgSectionData obj) {
        ContentValues values = new ContentValues();

        values.put("ecg_id", obj.getEcgId());                    // EcgId
        values.put("part_id", obj.getPartId());                  // Part Id
        values.put("serial_no", obj.getSerialNo());              // Serial No
        values.put("person_id_no", obj.getPersonIdNo());         // Person Id No.
        values.put("heart_rate", obj.getHeartRate());
        values.put("pr_interval", obj.getPrInterval());
        values.put("qrs_width", obj.getQrsWidth());
        values.put("qt_interval", obj.getQtInterval());
        values.put("st_height", obj.getStHeight());
        values.put("info", obj.getInfo());
        values.put("rr_data", obj.getRrData());
        values.put("st_data", obj.getStData());
        values.put("heart_data", obj.getHeartData());
        values.put("measure_date_time", obj.getMeasureDatetime());
        values.put("modify_date_time", obj.getModifyDatetime());

        return values;
    }

    /**
     * Builds a section from the cursor's current row, reading each column by name.
     */
    private static EcgSectionData getEcgSectionDataFromCursor(Cursor cursor) {
        EcgSectionData obj = new EcgSectionData();

        obj.setEcgId(cursor.getString(cursor.getColumnIndex("ecg_id")));
        obj.setPartId(cursor.getString(cursor.getColumnIndex("part_id")));
        obj.setSerialNo(cursor.getInt(cursor.getColumnIndex("serial_no")));
        obj.setPersonIdNo(cursor.getInt(cursor.getColumnIndex("person_id_no")));
        obj.setHeartRate(cursor.getInt(cursor.getColumnIndex("heart_rate")));
        obj.setPrInterval(cursor.getInt(cursor.getColumnIndex("pr_interval")));
        obj.setQrsWidth(cursor.getInt(cursor.getColumnIndex("qrs_width")));
        obj.setQtInterval(cursor.getInt(cursor.getColumnIndex("qt_interval")));
        obj.setStHeight(cursor.getDouble(cursor.getColumnIndex("st_height")));
        obj.setInfo(cursor.getInt(cursor.getColumnIndex("info")));
        obj.setRrData(cursor.getString(cursor.getColumnIndex("rr_data")));
        obj.setStData(cursor.getString(cursor.getColumnIndex("st_data")));
        obj.setHeartData(cursor.getString(cursor.getColumnIndex("heart_data")));
        obj.setMeasureDatetime(cursor.getLong(cursor.getColumnIndex("measure_date_time")));
        obj.setModifyDatetime(cursor.getLong(cursor.getColumnIndex("modify_date_time")));

        return obj;
    }
}
