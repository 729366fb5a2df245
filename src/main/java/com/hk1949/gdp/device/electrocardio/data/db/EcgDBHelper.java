/*
 * Creates and upgrades the SQLite schema for ECG data: three tables built from the EcgDB names,
 * each with its own column types. Storage classes construct a helper for each operation and open a
 * readable or writable database from it. On first open that triggers onCreate, and when the stored
 * version is below DB_VERSION it triggers onUpgrade.
 */
package com.hk1949.gdp.device.electrocardio.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EcgDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade run on existing installs, which drops every table along with
     * all stored records, sections and persons.
     */
    private static final int DB_VERSION = 2;

    /**
     * There are no primary key, UNIQUE or NOT NULL constraints, so the schema itself accepts
     * duplicate ecg_id rows and null values.
     */
    private static final String SQL_CREATE_RECORD = "CREATE TABLE IF NOT EXISTS "
            + EcgDB.TABLE_RECORD + " ( "
            + EcgDB.TableRecord.ECG_ID + " VARCHAR, "
            + EcgDB.TableRecord.PERSON_ID_NO + " NUMERIC, "
            + EcgDB.TableRecord.HEART_RATE + " NUMERIC, "
            + EcgDB.TableRecord.PR_INTERVAL + " NUMERIC, "
            + EcgDB.TableRecord.QRS_WIDTH + " NUMERIC, "
            + EcgDB.TableRecord.QT_INTERVAL + " NUMERIC, "
            + EcgDB.TableRecord.ST_HEIGHT + " NUMERIC, "
            + EcgDB.TableRecord.INFO + " NUMERIC, "
            + EcgDB.TableRecord.MEASURE_DURATION + " NUMERIC, "
            + EcgDB.TableRecord.MEASURE_MODE + " NUMERIC, "
            + EcgDB.TableRecord.ECG_FILE_URL + " VARCHAR, "
            + EcgDB.TableRecord.MEASURE_DATE_TIME + " NUMERIC, "
            + EcgDB.TableRecord.RAW_DATA_PATH + " VARCHAR, "
            + EcgDB.TableRecord.MODIFY_DATE_TIME + " NUMERIC, "
            + EcgDB.TableRecord.SYNC + " INTEGER, "
            + EcgDB.TableRecord.DELETE_FLAG + " INTEGER, "
            + EcgDB.TableRecord.FS + " NUMERIC, "
            + EcgDB.TableRecord.GD + " NUMERIC, "
            + EcgDB.TableRecord.VBASE + " NUMERIC "
            + " ) ";

    private static final String SQL_DROP_RECORD = "DROP TABLE IF EXISTS "
            + EcgDB.TABLE_RECORD;

    /**
     * Section rows carry no foreign key to the record table, so deleting a record row leaves its
     * sections in place.
     */
    private static final String SQL_CREATE_SECTION = "CREATE TABLE IF NOT EXISTS "
            + EcgDB.TABLE_SECTION + " ( "
            + EcgDB.TableSection.ECG_ID + " VARCHAR, "
            + EcgDB.TableSection.PART_ID + " VARCHAR, "
            + EcgDB.TableSection.SERIAL_NO + " NUMERIC, "
            + EcgDB.TableSection.PERSON_ID_NO + " NUMERIC, "
            + EcgDB.TableSection.HEART_RATE + " NUMERIC, "
            + EcgDB.TableSection.PR_INTERVAL + " NUMERIC, "
            + EcgDB.TableSection.QRS_WIDTH + " NUMERIC, "
            + EcgDB.TableSection.QT_INTERVAL + " NUMERIC, "
            + EcgDB.TableSection.ST_HEIGHT + " NUMERIC, "
            + EcgDB.TableSection.INFO + " NUMERIC, "
            + EcgDB.TableSection.RR_DATA + " VARCHAR, "
            + EcgDB.TableSection.ST_DATA + " VARCHAR, "
            + EcgDB.TableSection.HEART_DATA + " VARCHAR, "
            + EcgDB.TableSection.MEASURE_DATE_TIME + " NUMERIC, "
            + EcgDB.TableSection.MODIFY_DATE_TIME + " NUMERIC "
            + " ) ";

    private static final String SQL_DROP_SECTION = "DROP TABLE IF EXISTS "
            + EcgDB.TABLE_SECTION;

    private static final String SQL_CREATE_PERSON = "CREATE TABLE IF NOT EXISTS "
            + EcgDB.TABLE_PERSON + " ( "
            + EcgDB.TablePerson.PERSON_ID_NO + " NUMERIC, "
            + EcgDB.TablePerson.FAMILY_ID_NO + " NUMERIC, "
            + EcgDB.TablePerson.PERSON_NAME + " VARCHAR, "
            + EcgDB.TablePerson.SEX + " VARCHAR, "
            + EcgDB.TablePerson.DATE_OF_BIRTH + " NUMERIC, "
            + EcgDB.TablePerson.MOBILEPHONE + " VARCHAR, "
            + EcgDB.TablePerson.PIC_PATH + " VARCHAR "
            + " ) ";

    private static final String SQL_DROP_PERSON = "DROP TABLE IF EXISTS "
            + EcgDB.TABLE_PERSON;

    /**
     * Accepts a different file name or version; the single-argument form passes EcgDB.DB and
     * version 2.
     */
    public EcgDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory,
                       int version) {
        super(context, name, cursorFactory, version);
    }

    public EcgDBHelper(Context context) {
        this(context, EcgDB.DB, null, DB_VERSION);
    }

    /**
     * Runs when the file is first created and again from onUpgrade after the drops; IF NOT EXISTS
     * keeps a repeated run from failing on tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_PERSON);
        db.execSQL(SQL_CREATE_SECTION);
        db.execSQL(SQL_CREATE_RECORD);
    }

    /**
     * Every version jump is destructive, for example 1 to 2: all three tables and their rows are
     * dropped, then recreated empty. There is no onDowngrade override, so SQLiteOpenHelper's
     * default, which throws, applies when the file's version is newer.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DROP_PERSON);
        db.execSQL(SQL_DROP_SECTION);
        db.execSQL(SQL_DROP_RECORD);
        onCreate(db);
    }

}
