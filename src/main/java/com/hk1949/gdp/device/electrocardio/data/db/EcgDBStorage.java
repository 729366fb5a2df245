/*
 * Static entry points for storing and querying ECG measurement records, each delegating to
 * EcgRecordStorage with a fixed set of query arguments. Single-record lookups take the first
 * element of the returned list and return null when it is empty, so they need queryRecord to
 * return a non-null list. Deletion is a soft delete carried out through an update.
 */
package com.hk1949.gdp.device.electrocardio.data.db;

import android.content.Context;

import com.hk1949.gdp.device.data.model.LightDeviceData;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;

import java.util.List;

public class EcgDBStorage {

    private static final String TAG = "EcgDBStorage";

    public EcgDBStorage() {
    }
    /***************************
     * Record
     ********************************/

    public static boolean saveMeasureRecord(Context context, EcgMeasureRecord measureRecord) {
        return EcgRecordStorage.insertRecord(context, measureRecord);
    }

    public static boolean updateMeasureRecord(Context context, EcgMeasureRecord measureRecord) {
        return EcgRecordStorage.updateRecord(context, measureRecord);
    }

    /**
     * 根据personIdNo查询数据库中所有心电测量记录 （只获取记录信息，不获取分项）
     */
    public static List<EcgMeasureRecord> queryAllMeasureRecord(Context context, int personIdNo) {
        return EcgRecordStorage.queryRecord(context, personIdNo, null, null, 0,
                false, 1, "DESC", null);
    }

    /**
     * 获取最新记录
     * @param withParts     是否需要完整数据。true为需要完整数据，false为不需要完整数据。
     */
    public static EcgMeasureRecord queryLastMeasureRecord(Context context, int personIdNo, boolean withParts) {
        // This call differs from queryAllMeasureRecord only in forwarding withParts and passing 1
        // instead of null as the last argument.
        List<EcgMeasureRecord> list = EcgRecordStorage.queryRecord(context, personIdNo, null,
                null, 0, withParts, 1,
                "DESC", 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public static EcgMeasureRecord queryRecordById(Context context, String ecgId, boolean withParts) {
        List<EcgMeasureRecord> list = EcgRecordStorage.queryRecord(context, null, ecgId,
                null, 0, withParts, 1,
                "DESC", 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 查询最后修改的已同步的record
     *
     * @return 不存在时为null
     */
    public static EcgMeasureRecord getLastModifiedSyncData(Context context, int personIdNo) {
        // This call differs from queryAllNotSyncData only in passing 1 rather than 0 as the fourth
        // argument, not loading parts, and taking a single result.
        List<EcgMeasureRecord> list = EcgRecordStorage.queryRecord(context, personIdNo, null,
                1, null, false, 2,
                "DESC", 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 获取所有的没有同步的记录（含分项）
     */
    public static List<EcgMeasureRecord> queryAllNotSyncData(Context context, int personIdNo) {
        return EcgRecordStorage.queryRecord(context, personIdNo, null,
                0, null, true, 2,
                "DESC", null);
    }

    /**
     * Mutates the caller's record before saving, so its delete flag, sync flag and modify time
     * change even if the update fails; the row stays in the table, marked deleted and unsynced.
     */
    public static boolean deleteMeasureRecord(Context context, EcgMeasureRecord ecgMeasureRecord) {
        ecgMeasureRecord.setDeleteFlag(LightDeviceData.DELETE_FLAG_DELETED);
        ecgMeasureRecord.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);
        //更改修改时间，然后存储
        ecgMeasureRecord.setModifyDatetime(System.currentTimeMillis());
        return EcgRecordStorage.updateRecord(context, ecgMeasureRecord);
    }


}
