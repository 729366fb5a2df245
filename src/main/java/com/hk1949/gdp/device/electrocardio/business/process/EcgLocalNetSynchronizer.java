/*
 * Keeps ECG measurement records in step between the local database and the remote service, as the
 * ECG variant of a generic local/network synchronizer. It supplies the hooks the base class
 * drives: reading the last sync time, pulling remote changes into local storage, collecting
 * unsynced local records, and pushing them up. Records that are not deleted have their raw data
 * file uploaded to cloud storage before the record itself is saved remotely. Each finished push is
 * counted against jobNum, and only when the count reaches zero are a local broadcast and finish()
 * issued.
 */
package com.hk1949.gdp.device.electrocardio.business.process;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.hk1949.baselib.file.FileStorage;
import com.hk1949.gdp.alioss.AliUploader;
import com.hk1949.gdp.device.business.process.LocalNetSynchronizer;
import com.hk1949.gdp.device.business.response.OnDeviceDataSaveBatchedListener;
import com.hk1949.gdp.device.business.response.OnGetDeviceDataListener;
import com.hk1949.gdp.device.data.model.LightDeviceData;
import com.hk1949.gdp.device.electrocardio.business.request.EcgDataRequester;
import com.hk1949.gdp.device.electrocardio.business.response.OnEcgSaveBatchedListener;
import com.hk1949.gdp.device.electrocardio.business.response.OnQueryEcgMeasureRecordListener;
import com.hk1949.gdp.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.gdp.device.electrocardio.data.file.EcgFileHelper;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ecg local data net data synchronizer
 *
 */

public class EcgLocalNetSynchronizer extends LocalNetSynchronizer<EcgMeasureRecord> {

    /**
     * Broadcast actions sent once every pending job has reported; the success one follows the last
     * onSyncSuccess, the fail one the last onSyncFail.
     */
    public static final String ACTION_SYNC_BP_SUCCESS = "EcgLocalNetSynchronizer.ACTION_SYNC_ECG_SUCCESS";
    public static final String ACTION_SYNC_BP_FAIL = "EcgLocalNetSynchronizer.ACTION_SYNC_ECG_FAIL";

    private static final String TAG = "EcgSync";

    /**
     * Counts push jobs still outstanding; syncLocalToNet replaces it with one per record (at least
     * one), and checkFinish counts it down.
     */
    private AtomicInteger jobNum = new AtomicInteger(1);

    @Override
    protected void setSyncForAlreadySyncData(Context context, List<EcgMeasureRecord> deviceDataList) {
        // Marks each given record as synced and writes it back one by one; a failed update is only
        // logged, so the loop goes on with the rest.
        for (int i = 0; i < deviceDataList.size(); i++) {
            deviceDataList.get(i).setSync(LightDeviceData.SYNC_FLAG_SYNCED);
            boolean result = EcgDBStorage.updateMeasureRecord(context, deviceDataList.get(i));
            if (result) {
                Log.e(TAG, "本地数据同步成功：" + deviceDataList.get(i).getEcgId());
            } else {
                Log.e(TAG, "本地数据同步失败：" + deviceDataList.get(i).getEcgId());
            }
        }
    }

    @Override
    protected long getLastModifiedSyncTime(Context context, int measureTarget) {
        // The newest-modified synced local record sets the lower bound for the remote query; with
        // no such record the time is 0.
        EcgMeasureRecord record = EcgDBStorage.getLastModifiedSyncData(context, measureTarget);
        long time;
        if (record == null) {
            time = 0;
        } else {
            time = record.getModifyDatetime();
        }
        // The ternary tests time first, so record is never dereferenced when it was null and time
        // was set to 0.
        Log.e(TAG, "getLastModifiedSyncTime , time : "
                + (time == 0 ? "null" : (record.getEcgId() + " -> " + DateUtil.getFormatDate(time, "yyyy-MM-dd HH:mm:ss"))));
        return time;
    }


    @Override
    protected void getAllNotSyncDataFromRemote(Context context, String token, int measureTarget,
                                               long lastSyncTime,
                                               final OnGetDeviceDataListener onGetDeviceDataListener) {
        EcgDataRequester ecgDataRequester = new EcgDataRequester();
        // measureTarget is sent as a string; both outcomes are passed unchanged to the caller's
        // listener.
        ecgDataRequester.queryMeasureRecordFromRemote(token, String.valueOf(measureTarget), lastSyncTime, new OnQueryEcgMeasureRecordListener() {
            @Override
            public void onQueryEcgMeasureRecordSuccess(List<EcgMeasureRecord> recordList) {
                Log.e(TAG, "getAllNotSyncDataFromRemote , recordList : " + recordList.toString());
                onGetDeviceDataListener.onGetDeviceDataSuccess(recordList);
            }

            @Override
            public void onQueryEcgMeasureRecordFail(Exception e) {
                onGetDeviceDataListener.onGetDeviceDataFail(e);
            }
        });
    }

    @Override
    protected void syncNetToLocal(Context context, int measureTarget, List<EcgMeasureRecord> ecgMeasureRecordList) {
        Log.e(TAG, "把网络数据同步到本地，数据量：" + ecgMeasureRecordList.size() + " ，测量对象：" + measureTarget);
        // Each remote record is matched to a local one by ECG id; the branches below handle a
        // missing local copy, a newer remote copy, and a remote deletion.
        for (int j = 0; j < ecgMeasureRecordList.size(); j++) {
            EcgMeasureRecord netRecord = ecgMeasureRecordList.get(j);
            EcgMeasureRecord localRecord = EcgDBStorage.queryRecordById(context, netRecord.getEcgId(), true);
            // A missing local copy is inserted whatever its delete flag, with its raw file path
            // derived from its id.
            if (localRecord == null) {
                // 本地没有
                Log.e(TAG, "该条数据本地没有，插入：" + netRecord.getEcgId());
                netRecord.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                netRecord.setRawDataFilePath(EcgFileHelper.getEcgRawDataFilePath(netRecord.getEcgId()));
                boolean saveResult = EcgDBStorage.saveMeasureRecord(context, netRecord);
                if (saveResult) {
                    Log.e(TAG, "新增心电到本地成功：" + netRecord.getEcgId());
                } else {
                    Log.e(TAG, "新增心电到本地失败：" + netRecord.getEcgId());
                }

            } else if (netRecord.getDeleteFlag() != LightDeviceData.DELETE_FLAG_DELETED && netRecord.getModifyDatetime() > localRecord.getModifyDatetime()) {
                netRecord.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                netRecord.setRawDataFilePath(EcgFileHelper.getEcgRawDataFilePath(netRecord.getEcgId()));
                boolean saveResult = EcgDBStorage.updateMeasureRecord(context, netRecord);
                if (saveResult) {
                    Log.e(TAG, "更新心电到本地成功：" + netRecord.getEcgId());
                } else {
                    Log.e(TAG, "更新心电到本地失败：" + netRecord.getEcgId());
                }
            } else if (netRecord.getDeleteFlag() == LightDeviceData.DELETE_FLAG_DELETED) {
                netRecord.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                netRecord.setRawDataFilePath(EcgFileHelper.getEcgRawDataFilePath(netRecord.getEcgId()));
                boolean saveResult = EcgDBStorage.deleteMeasureRecord(context, netRecord);
                if (saveResult) {
                    Log.e(TAG, "删除心电血压成功：" + netRecord.getEcgId());
                } else {
                    Log.e(TAG, "删除心电血压失败：" + netRecord.getEcgId());
                }
                FileStorage.delete(netRecord.getRawDataFilePath());
            }
        }
    }

    @Override
    protected List<EcgMeasureRecord> getAllNotSyncDataFromLocal(Context context, int measureTarget) {
        // Records not yet synced for this measure target, as returned by the storage query, become
        // the input of syncLocalToNet.
        List<EcgMeasureRecord> unSyncDataList = EcgDBStorage.queryAllNotSyncData(context, measureTarget);
        Log.e(TAG, "getAllNotSyncDataFromLocal , list : " + unSyncDataList.toString());
        return unSyncDataList;
    }

    @Override
    protected void syncLocalToNet(final Context context, final String token,
                                  List<EcgMeasureRecord> unSyncDataList,
                                  final OnDeviceDataSaveBatchedListener onDeviceDataSaveBatchedListener) {
        Log.e(TAG, "把本地数据同步到网络，数据：" + unSyncDataList.toString());
        // The counter is reset before anything is sent, so every record gives one job; for an
        // empty list it is 1, matching the single success callback sent below.
        int count = unSyncDataList == null ? 0 : unSyncDataList.size();
        jobNum = new AtomicInteger(Math.max(1, count));
        if (unSyncDataList == null || unSyncDataList.isEmpty()) {
            onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedSuccess(new ArrayList<EcgMeasureRecord>(), "");
            return;
        }

        for (int i = 0; i < unSyncDataList.size(); i++) {
            final EcgMeasureRecord record = unSyncDataList.get(i);
            // Deleted records need no file upload and go straight to the remote save; others are
            // saved only after their upload succeeds.
            if (record.getDeleteFlag() == LightDeviceData.DELETE_FLAG_DELETED) {
                dummyBatchSave(token, record, onDeviceDataSaveBatchedListener);
            } else {
                // upload data file to hkfs
                final AliUploader mAliUploader = new AliUploader(context);
                mAliUploader.setOnUploadListener(new AliUploader.OnUploadListener() {
                    @Override
                    public void onSuccess(Vector<String> result) {
                        // The first upload result is turned into a signed public URL for the
                        // "hkfs" bucket and stored on the record before it is saved.
                        record.setEcgFileUrl(mAliUploader.getPublicSignUrl("hkfs", result.get(0)));
                        Log.e(TAG, "    上传数据文件到云存储成功：" + record.getEcgFileUrl());
                        dummyBatchSave(token, record, onDeviceDataSaveBatchedListener);
                    }

                    @Override
                    public void onFailed() {
                        Log.e(TAG, "    上传数据文件到云存储失败");
                        // An upload failure reports a fail for this record without a remote save
                        // being attempted.
                        onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedFail(new Exception("上传数据文件到云存储失败"));
                    }
                });

                // Object key has the form ECGData/<personIdNo>/<today as yyyyMMdd>/<raw file
                // name>, so the date is the upload day, not the measure day.
                String ossPath = "ECGData/"
                        + record.getPersonIdNo()
                        + "/"
                        + DateUtil.getFormatDate(Calendar.getInstance().getTimeInMillis(), "yyyyMMdd")
                        + "/"
                        + new File(record.getRawDataFilePath()).getName();

                List<String> urlList = new ArrayList<>();
                urlList.add(record.getRawDataFilePath());
                Log.e(TAG, "    上传数据文件到云存储：" + ossPath);
                // A single file is uploaded; the upload result arrives later through the listener
                // above.
                mAliUploader.uploadFiles(urlList, ossPath, "hkfs");
            }
        }
    }

    /**
     * Sends one record through the batched save call by wrapping it in a one-element list, so each
     * record produces its own success or fail callback.
     */
    private void dummyBatchSave(final String token, final EcgMeasureRecord record, final OnDeviceDataSaveBatchedListener onDeviceDataSaveBatchedListener) {
        List<EcgMeasureRecord> measureRecordList = new ArrayList<>();
        measureRecordList.add(record);
        Log.e(TAG, "    批量保存：" + record.getEcgId());
        EcgDataRequester ecgDataRequester = new EcgDataRequester();
        ecgDataRequester.saveBatched(token, measureRecordList, new OnEcgSaveBatchedListener() {
            @Override
            public void onEcgSaveBatchedSuccess(List<EcgMeasureRecord> recordList) {
                Log.e(TAG, "    批量保存成功：" + recordList.toString());
                onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedSuccess(recordList, "");
            }

            @Override
            public void onEcgSaveBatchedFail(Exception e) {
                Log.e(TAG, "    批量保存失败：" + record.toString());
                onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedFail(e);
            }
        });
    }

    @Override
    protected void insertNewDataToLocal(Context context, List<EcgMeasureRecord> ecgMeasureRecordList, int measureTarget) {

    }

    @Override
    protected void onSyncSuccess(Context context) {
        checkFinish(context, ACTION_SYNC_BP_SUCCESS);
    }

    @Override
    protected void onSyncFail(Context context) {
        checkFinish(context, ACTION_SYNC_BP_FAIL);
    }

    private void checkFinish(Context context, String action) {
        Log.e(TAG, "    checkFinish, jobNum: " + jobNum);
        // Each success or fail report takes one job off the count; the broadcast and finish()
        // happen only for the report that brings it to zero, and that report's action decides
        // which broadcast is sent.
        if (jobNum.decrementAndGet() == 0) {
            Intent data = new Intent(action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(data);

            finish();
        }
    }

}
