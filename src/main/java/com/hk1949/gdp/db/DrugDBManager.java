/*
 * Reads drug rows from drug.db with raw SQL: a row count, a map from each pinyin first letter to a
 * row index, and a single-drug lookup by that index. The database is opened directly with
 * openOrCreateDatabase, so DrugDBHelper.onCreate does not run here and the table must already
 * exist in the file. closeDB and close do the same thing, and queries fail after either one.
 */
package com.hk1949.gdp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk1949.gdp.bean.DrugBean;
import com.hk1949.gdp.utils.Logger;

import java.util.HashMap;

public class DrugDBManager {

    private SQLiteDatabase db;

    private Context mContext;

    public DrugDBManager(Context context) {
        mContext = context;
        db = context.openOrCreateDatabase(DrugDBHelper.DB_NAME,
                Context.MODE_PRIVATE, null);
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
    }

    /**
     * 计算药品表中的总数量
     *
     * @return 总数量，查询无结果时为-1
     */
    public int getTotalCount() {
        int totalCount = -1;
        String sql = "SELECT COUNT(*) AS TOTALCOUNT FROM " + DrugDBField.DRUG_TABLE_NAME;
        Cursor cursor = this.getCursor(sql);
        // COUNT(*) yields exactly one row, so the first pass reads it and returns. -1 comes back
        // only if the cursor has no row at all.
        while (cursor.moveToNext()) {
            String result = cursor.getString(cursor
                    .getColumnIndex("TOTALCOUNT"));
            totalCount = Integer.parseInt(result);
            cursor.close();
            return totalCount;
        }
        cursor.close();
        return totalCount;
    }

    public HashMap<String, Integer> queryFirstSectionSet() {
        HashMap<String, Integer> firstSectionList = new HashMap<String, Integer>();
        String sql = "select " + DrugDBField.DRUG_PINYIN + "," + DrugDBField.DRUG_INDEX;
        // Only rows flagged 1 are read, in pinyin order. Each row overwrites the entry for its
        // first letter, so the map keeps the index of the last row for each letter. For example,
        // rows "ba" with index 7 and then "bo" with index 2 leave 'b' mapped to 2. An empty pinyin
        // value makes charAt throw.
        sql += " from " + DrugDBField.DRUG_TABLE_NAME + " where " + DrugDBField.DRUG_FLAG
                + " = " + 1 + " order by " + DrugDBField.DRUG_PINYIN;
        Cursor cursor = this.getCursor(sql);
        while (cursor.moveToNext()) {
            String pinyin = cursor.getString(cursor
                    .getColumnIndex(DrugDBField.DRUG_PINYIN));
            int index = cursor.getInt(cursor.getColumnIndex(DrugDBField.DRUG_INDEX));
            String firstChar = String.valueOf(pinyin.charAt(0));
            firstSectionList.put(firstChar, index);
            Logger.e("char " + firstChar + " , index " + index);
        }
        cursor.close();
        return firstSectionList;
    }

    public DrugBean queryDrugByDefaultIndex(int pos) {
        String sql = "SELECT * FROM " + DrugDBField.DRUG_TABLE_NAME + " where " + DrugDBField.DRUG_INDEX + " = " + pos;
        Cursor cursor = this.getCursor(sql);
        DrugBean drugBean = null;
        // Only the first matching row is used; when nothing matches, the method returns null.
        if (cursor.moveToNext()) {
            drugBean = new DrugBean();
            drugBean.setPinyin(cursor.getString(cursor
                    .getColumnIndex(DrugDBField.DRUG_PINYIN)));
            drugBean.setDrugIdNo(cursor.getInt(cursor
                    .getColumnIndex(DrugDBField.DRUG_ID)));
            drugBean.setDrugName(cursor.getString(cursor
                    .getColumnIndex(DrugDBField.DRUG_NAME)));
            // getColumnIndex returns -1 for a column absent from the result, so these optional
            // fields stay unset instead of failing.
            int produceIndex = cursor.getColumnIndex(DrugDBField.ProduceCorporation);
            if (produceIndex >= 0) {
                drugBean.setProduceCorporation(cursor.getString(produceIndex));
            }
            int picIndex = cursor.getColumnIndex(DrugDBField.DRUG_PIC);
            if (picIndex >= 0) {
                drugBean.setDrugPic(cursor.getString(picIndex));
            }
        }
        cursor.close();
        return drugBean;
    }

    public void close() {
        db.close();
    }
}
