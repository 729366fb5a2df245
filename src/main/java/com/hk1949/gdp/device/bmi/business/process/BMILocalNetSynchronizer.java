/*
 * Keeps one measured person's BMI measurements in step between the local database and the server,
 * by filling the hooks of LocalNetSynchronizer with BmiDBManager and BMIRequester calls. The local
 * hooks read unsynced rows and the latest modify time, and write rows from the server back marked
 * as synced. The remote hooks pass BMIRequester's BMI-specific callbacks on to the generic
 * device-data listeners. The outcome is announced by an in-process broadcast, and finish() is
 * called after it.
 */
package com.hk1949.gdp.device.bmi.business.process;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.hk1949.gdp.device.bmi.business.request.BMIRequester;
import com.hk1949.gdp.device.bmi.business.response.OnBMISaveBatchedListener;
import com.hk1949.gdp.device.bmi.business.response.OnGetBMIListener;
import com.hk1949.gdp.device.bmi.data.db.BmiDBManager;
import com.hk1949.gdp.device.bmi.data.model.BMI;
import com.hk1949.gdp.device.business.process.LocalNetSynchronizer;
import com.hk1949.gdp.device.business.response.OnDeviceDataSaveBatchedListener;
import com.hk1949.gdp.device.business.response.OnGetDeviceDataListener;
import com.hk1949.gdp.device.data.model.LightDeviceData;

import java.util.List;

public class BMILocalNetSynchronizer extends LocalNetSynchronizer<BMI> {

    /**
     * Both actions are sent only through LocalBroadcastManager, so only receivers registered
     * inside this app process get them.
     */
    public static final String ACTION_SYNC_BMI_SUCCESS = "BMILocalNetSynchronizer.ACTION_SYNC_BMI_SUCCESS";// 同步BMI成功
    public static final String ACTION_SYNC_BMI_FAIL    = "BMILocalNetSynchronizer.ACTION_SYNC_BMI_FAIL";// 同步BMI失败

    @Override
    protected void setSyncForAlreadySyncData(Context context, List<BMI> alreadySyncList) {
        for (int i = 0; i < alreadySyncList.size(); i++) {
            // Only rows that carry a server id (bsIdNo) are marked synced. A row the server has
            // not given an id keeps its flag and stays unsynced.
            if (alreadySyncList.get(i).getBsIdNo() != null) {
                alreadySyncList.get(i).setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                long result = BmiDBManager.getInstance(context).updateBean(alreadySyncList.get(i));
                // An updateBean result of 0 is read as no row updated. The failure is only logged,
                // and the loop goes on with the next row.
                if (result == 0) {
                    Log.e("LocalNetSynchronizer", "本地数据同步失败：" + alreadySyncList.get(i).getBsIdNo());
                } else {
                    Log.e("LocalNetSynchronizer", "本地数据同步成功：" + alreadySyncList.get(i).getBsIdNo());
                }
            }
        }
    }

    @Override
    protected void insertNewDataToLocal(Context context, List<BMI> newDataList, int measurePerson) {
        // The local copy (same uuid) of each server-returned row is dropped before the returned
        // copies are inserted, so the same measurement is not stored twice. Local rows the server
        // did not return stay as they are.
        Log.e("LocalNetSynchronizer", "插入服务端返回的新插入的数据，数据量：" + newDataList.size());
        for (int j = 0; j < newDataList.size(); j++) {
            // Android rejects a null bind argument, so a row without a uuid deletes nothing.
            if (newDataList.get(j).getUuid() != null)
                BmiDBManager.getInstance(context).deleteByUuid(newDataList.get(j).getUuid());
            newDataList.get(j).setSync(LightDeviceData.SYNC_FLAG_SYNCED);
        }
        // The rows go in as one batch, each under measurePerson, after every deletion is done. An
        // empty list skips the loop and is still passed to batchInsert.
        BmiDBManager.getInstance(context).batchInsert(newDataList, measurePerson);
    }

    @Override
    protected long getLastModifiedSyncTime(Context context, int measurePerson) {
        // The row BmiDBManager reports as the last modified synced data gives the lower time bound
        // for the next server query.
        BMI bean = BmiDBManager.getInstance(context).getLastModifiedSyncData(measurePerson);

        long lastModifyTime = 0;

        // With no such row the bound is 0. BMIRequester documents startModifyTime as "greater
        // than", so the query then asks for every record after time 0.
        if (bean == null) {
            lastModifyTime = 0;
        } else {
            lastModifyTime = bean.getModifyDatetime();
        }

        return lastModifyTime;
    }

    @Override
    protected void getAllNotSyncDataFromRemote(Context context,
                                               String token,
                                               int currentUserId,
                                               long lastModifyTime,
                                               final OnGetDeviceDataListener listener) {
        BMIRequester requester = new BMIRequester();
        // currentUserId is sent as a string person id. The anonymous listener passes the BMI list
        // or the exception to the generic listener unchanged.
        requester.queryBMI(token, String.valueOf(currentUserId), lastModifyTime, new OnGetBMIListener() {

            @Override
            public void onGetBMISuccess(List<BMI> bmis) {
                listener.onGetDeviceDataSuccess(bmis);
            }

            @Override
            public void onGetBMIFail(Exception e) {
                listener.onGetDeviceDataFail(e);
            }
        });
    }

    @Override
    protected void syncNetToLocal(Context context, int measurePerson, List<BMI> deviceNetDataList) {
        Log.e("LocalNetSynchronizer", "把网络数据同步到本地，数据量：" + deviceNetDataList.size() + " ，测量对象：" + measurePerson);
        for (int j = 0; j < deviceNetDataList.size(); j++) {
            BMI netData = deviceNetDataList.get(j);
            // Server rows and local rows are matched by bsIdNo, the server id.
            BMI localData = BmiDBManager.getInstance(context).queryById(netData.getBsIdNo());
            if (localData == null) {// 不存在
                Log.e("LocalNetSynchronizer", "该条数据本地没有，插入：" + netData.getBsIdNo());
                netData.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                boolean result = BmiDBManager.getInstance(context).insert(netData, measurePerson);
                if (result) {
                    Log.e("LocalNetSynchronizer", "新增血压到本地成功：" + netData.getBsIdNo());
                } else {
                    Log.e("LocalNetSynchronizer", "新增血压到本地失败：" + netData.getBsIdNo());
                }
            } else {
                long netModifyTime = netData.getModifyDatetime();// 服务端返回的修改时间
                long localModifyTime = localData.getModifyDatetime();// 本地数据的修改时间

                // A newer server row wins: with net 2000 and local 1500, the local row is
                // overwritten. When the server row is not newer (net 1000, local 1500), it still
                // overwrites the local row if it is marked deleted. Otherwise the local row is
                // kept as it is.
                if (netModifyTime > localModifyTime) {// 比较修改时间大小
                    netData.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                    long result = BmiDBManager.getInstance(context).updateBean(netData);
                    if (result == 0) {
                        Log.e("LocalNetSynchronizer", "更新血压到本地失败：" + netData.getBsIdNo());
                    } else {
                        Log.e("LocalNetSynchronizer", "更新血压到本地成功：" + netData.getBsIdNo());
                    }
                } else if (netData.getDeleteFlag() == LightDeviceData.DELETE_FLAG_DELETED) {// flag值为1，表示网络中数据已删除
                    netData.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                    long result = BmiDBManager.getInstance(context).updateBean(netData);
                    if (result == 0) {
                        Log.e("LocalNetSynchronizer", "删除本地血压失败：" + netData.getBsIdNo());
                    } else {
                        Log.e("LocalNetSynchronizer", "删除本地血压成功：" + netData.getBsIdNo());
                    }
                }
            }
        }
    }

    @Override
    protected List<BMI> getAllNotSyncDataFromLocal(Context context, int measurePerson) {
        return BmiDBManager.getInstance(context).queryAllNotSyncData(measurePerson);
    }

    @Override
    protected void syncLocalToNet(Context context,
                                  String token,
                                  List<BMI> localDataList,
                                  final OnDeviceDataSaveBatchedListener listener) {
        BMIRequester requester = new BMIRequester();
        requester.saveBatched(token, localDataList, new OnBMISaveBatchedListener() {

            @Override
            public void onBMISaveBatchedSuccess(List<BMI> bmis) {
                // The second argument is always an empty string here. The saved rows the server
                // returns are passed on as they come.
                listener.onDeviceDataSaveBatchedSuccess(bmis, "");
            }

            @Override
            public void onBMISaveBatchedFail(Exception e) {
                listener.onDeviceDataSaveBatchedFail(e);
            }
        });
    }

    @Override
    protected void onSyncSuccess(Context context) {
        // The broadcast goes out before the inherited finish() call. Success and failure end the
        // same way apart from the broadcast action.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ACTION_SYNC_BMI_SUCCESS));
        finish();
    }

    @Override
    protected void onSyncFail(Context context) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ACTION_SYNC_BMI_FAIL));
        finish();
    }
}
