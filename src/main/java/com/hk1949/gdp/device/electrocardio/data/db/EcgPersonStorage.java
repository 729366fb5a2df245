/*
 * Package-private persistence for Person rows in the person table: insert, update keyed on
 * person_id_no, and lookup by person_id_no. Each call builds a new EcgDBHelper, opens the
 * database, runs one statement and closes it, so no connection is held between calls. Person
 * fields go into columns through getContentValuesFromPerson and come back out through
 * getPersonFromCursor, and the two mappings must stay symmetric.
 */
package com.hk1949.gdp.device.electrocardio.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.gdp.bean.Person;

class EcgPersonStorage {

    private static final String TAG = "EcgPersonStorage";

    static boolean insertPerson(Context context, Person person) {
        boolean isSuccess = false;
        SQLiteDatabase database = new EcgDBHelper(context).getWritableDatabase();
        long result = database.insert(EcgDB.TABLE_PERSON, null,
                getContentValuesFromPerson(person));
        // SQLiteDatabase.insert reports failure as -1 rather than throwing, so any other row id
        // counts as success.
        isSuccess = (result != -1);
        database.close();
        return isSuccess;
    }

    static boolean updatePerson(Context context, Person person) {
        boolean isSuccess = false;
        SQLiteDatabase database = new EcgDBHelper(context).getWritableDatabase();
        // Updates every row whose person_id_no matches, since the table has no uniqueness
        // constraint. Success means at least one row changed, so an unknown person returns false
        // instead of being inserted.
        int result = database.update(EcgDB.TABLE_PERSON,
                getContentValuesFromPerson(person),
                EcgDB.TablePerson.PERSON_ID_NO + " = ? ",
                new String[] {
                        String.valueOf(person.getPersonIdNo())
                });
        isSuccess = (result != 0);
        database.close();
        return isSuccess;
    }

    static Person queryPersonById(Context context, int personIdNo) {
        SQLiteDatabase database = new EcgDBHelper(context).getReadableDatabase();
        Cursor cursor = database.query(EcgDB.TABLE_PERSON, null,
                EcgDB.TablePerson.PERSON_ID_NO + " = ? ",
                new String[] {
                        String.valueOf(personIdNo)
                }, null, null, null);
        Person person = null;
        // Only the first matching row is read; with no match the method returns null.
        if (cursor.moveToNext()) {
            person = getPersonFromCursor(cursor);
        }
        cursor.close();
        database.close();
        return person;
    }

    /**
     * Every column is written on both insert and update, so an update overwrites all stored fields
     * with the Person's current values.
     */
    private static ContentValues getContentValuesFromPerson(Person person) {
        ContentValues values = new ContentValues();
        values.put(EcgDB.TablePerson.PERSON_ID_NO, person.getPersonIdNo());
        values.put(EcgDB.TablePerson.FAMILY_ID_NO, person.getFamilyIdNo());
        values.put(EcgDB.TablePerson.PERSON_NAME, person.getPersonName());
        values.put(EcgDB.TablePerson.SEX, person.getSex());
        values.put(EcgDB.TablePerson.DATE_OF_BIRTH, person.getDateOfBirth());
        values.put(EcgDB.TablePerson.MOBILEPHONE, person.getMobilephone());
        values.put(EcgDB.TablePerson.PIC_PATH, person.getPicPath());
        return values;
    }

    /**
     * Each column index is looked up by name, so the column order in the table does not matter.
     */
    private static Person getPersonFromCursor(Cursor cursor) {
        Person person = new Person();
        person.setPersonIdNo(cursor.getInt(cursor
                .getColumnIndex(EcgDB.TablePerson.PERSON_ID_NO)));
        person.setFamilyIdNo(cursor.getInt(cursor
                .getColumnIndex(EcgDB.TablePerson.FAMILY_ID_NO)));
        person.setPersonName(cursor.getString(cursor
                .getColumnIndex(EcgDB.TablePerson.PERSON_NAME)));
        person.setSex(cursor.getString(cursor
                .getColumnIndex(EcgDB.TablePerson.SEX)));
        person.setDateOfBirth(cursor.getLong(cursor
                .getColumnIndex(EcgDB.TablePerson.DATE_OF_BIRTH)));
        person.setMobilephone(cursor.getString(cursor
                .getColumnIndex(EcgDB.TablePerson.MOBILEPHONE)));
        person.setPicPath(cursor.getString(cursor
                .getColumnIndex(EcgDB.TablePerson.PIC_PATH)));
        return person;
    }

}
