/*
 * Supplies the blood sugar parts of the generic LocalNetSynchronizer: reading and writing
 * BloodSugar rows through BSDBManager and reaching the server through BloodSugarRequester. The
 * base class decides when each hook runs. Server rows are matched to local rows by bsIdNo, and
 * local rows are picked up by their sync flag. Each run ends by sending a local broadcast of
 * success or failure and then calling finish().
 */
package com.hk1949.gdp.device.bloodsugar.business.process;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.hk1949.gdp.device.bloodsugar.business.request.BloodSugarRequester;
import com.hk1949.gdp.device.bloodsugar.business.response.OnBloodSugarSaveBatchedListener;
import com.hk1949.gdp.device.bloodsugar.business.response.OnGetBloodSugarMeasureListener;
import com.hk1949.gdp.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.gdp.device.business.process.LocalNetSynchronizer;
import com.hk1949.gdp.device.business.response.OnDeviceDataSaveBatchedListener;
import com.hk1949.gdp.device.business.response.OnGetDeviceDataListener;
import com.hk1949.gdp.device.data.model.LightDeviceData;

import java.util.List;

/**
 * 类描述：血糖数据同步器
 */

public class BSLocalNetSynchronizer extends LocalNetSynchronizer<BloodSugar> {
    /**
     * Action of the Intent sent through LocalBroadcastManager when a sync run succeeds, so only
     * receivers registered in this app's process get it.
     */
    public static final String ACTION_SYNC_BS_SUCCESS = "BSLocalNetSynchronizer.ACTION_SYNC_BS_SUCCESS";
    public static final String ACTION_SYNC_BS_FAIL = "BSLocalNetSynchronizer.ACTION_SYNC_BS_FAIL";

    /**
     * Marks rows the server has accepted as synced. A row whose bsIdNo is still null is skipped
     * and keeps its old sync flag. When updateBean returns 0, no row was changed; that is only
     * logged, with no retry, and the loop moves on.
     */
    @Override
    protected void setSyncForAlreadySyncData(Context context, List<BloodSugar> alreadySyncData) {
        for(int i = 0; i < alreadySyncData.size(); ++i){
            if(alreadySyncData.get(i).getBsIdNo() != null) {
                alreadySyncData.get(i).setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                if(BSDBManager.getInstance().updateBean(alreadySyncData.get(i)) == 0){
                    Log.e("LocalNetSynchronizer", "本地数据同步失败：" + alreadySyncData.get(i).getBsIdNo());
                }else{
                    Log.e("LocalNetSynchronizer", "本地数据同步成功：" + alreadySyncData.get(i).getBsIdNo());
                }
            }
        }
    }

    @Override
    protected void insertNewDataToLocal(Context context, List<BloodSugar> newDataList, int deviceUnit) {
        // The local copy (same uuid) of each server-returned row is deleted before the returned
        // rows are inserted; local rows the server did not return stay as they are. Every
        // incoming row is marked synced before the single batch insert.
        Log.e("LocalNetSynchronizer", "插入服务端返回的新插入的数据，数据量：" + newDataList.size());
        for(int i = 0; i < newDataList.size(); ++i){
            // Android rejects a null bind argument, so a row without a uuid deletes nothing.
            if(newDataList.get(i).getUuid() != null)
                BSDBManager.getInstance().deleteByUuid(newDataList.get(i).getUuid());
            newDataList.get(i).setSync(LightDeviceData.SYNC_FLAG_SYNCED);
        }
        BSDBManager.getInstance().batchInsert(newDataList, deviceUnit);
    }

    /**
     * Gives the server query its starting point: the modify time of the row BSDBManager reports as
     * last modified for this deviceUnit. With no such row the result is 0, so the query asks for
     * every row of that deviceUnit modified since time 0.
     */
    @Override
    protected long getLastModifiedSyncTime(Context context, int deviceUnit) {
        BloodSugar lastModified = BSDBManager.getInstance().getLastModifiedSyncData(deviceUnit);
        return lastModified == null ? 0 : lastModified.getModifyDatetime();
    }

    /**
     * Passes BloodSugarRequester callbacks on to the generic listener unchanged. userId is used as
     * the request's token, and deviceUnit is sent as a string.
     */
    @Override
    protected void getAllNotSyncDataFromRemote(Context context, String userId, int deviceUnit, long lastModifiedSyncTime, final OnGetDeviceDataListener onGetDeviceDataListener) {
        BloodSugarRequester requester = new BloodSugarRequester();
        requester.queryBloodSugarMeasure(userId, String.valueOf(deviceUnit), lastModifiedSyncTime, new OnGetBloodSugarMeasureListener() {
            @Override
            public void onGetBloodSugarMeasureSuccess(List<BloodSugar> bloodSugarList) {
                onGetDeviceDataListener.onGetDeviceDataSuccess(bloodSugarList);
            }

            @Override
            public void onGetBloodSugarMeasureFail(Exception e) {
                onGetDeviceDataListener.onGetDeviceDataFail(e);
            }
        });
    }

    /**
     * Merges server rows into the local table. A row with no local match is inserted as synced. A
     * matched row is overwritten only if the server's modifyDatetime is strictly greater, or if
     * the server copy is flagged deleted. Example: local 1000 and server 1000, not deleted, leaves
     * the local row as it is; the same times with the server copy deleted overwrite it.
     */
    @Override
    protected void syncNetToLocal(Context context, int deviceUnit, List<BloodSugar> bsListFromNet) {
        Log.e("LocalNetSynchronizer", "把网络数据同步到本地，数据量：" + bsListFromNet.size() + " ，测量对象：" + deviceUnit);
        for(int i = 0; i < bsListFromNet.size(); ++i){
            BloodSugar bsFromNet = bsListFromNet.get(i);
            // The lookup uses the server id, so a local row that has no bsIdNo yet cannot be found
            // this way.
            BloodSugar bsFromLocal = BSDBManager.getInstance().queryById(bsFromNet.getBsIdNo());
            if(bsFromLocal == null){
                Log.e("LocalNetSynchronizer", "该条数据本地没有，插入：" + bsFromNet.getBsIdNo());
                bsFromNet.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                if (BSDBManager.getInstance().insert(bsFromNet, deviceUnit)) {
                    Log.e("LocalNetSynchronizer", "新增血糖到本地成功：" + bsFromNet.getBsIdNo());
                } else {
                    Log.e("LocalNetSynchronizer", "新增血糖到本地失败：" + bsFromNet.getBsIdNo());
                }
            }else{
                if(bsFromNet.getModifyDatetime() > bsFromLocal.getModifyDatetime()){
                    bsFromNet.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                    if (BSDBManager.getInstance().updateBean(bsFromNet) == 0) {
                        Log.e("LocalNetSynchronizer", "更新血糖到本地失败：" + bsFromNet.getBsIdNo());
                    } else {
                        Log.e("LocalNetSynchronizer", "更新血糖到本地成功：" + bsFromNet.getBsIdNo());
                    }
                }else if(bsFromNet.getDeleteFlag() == LightDeviceData.DELETE_FLAG_DELETED){
                    bsFromNet.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                    if (BSDBManager.getInstance().updateBean(bsFromNet) == 0) {
                        Log.e("LocalNetSynchronizer", "删除本地血糖失败：" + bsFromNet.getBsIdNo());
                    } else {
                        Log.e("LocalNetSynchronizer", "删除本地血糖成功：" + bsFromNet.getBsIdNo());
                    }
                }
            }
        }
    }

    @Override
    protected List<BloodSugar> getAllNotSyncDataFromLocal(Context context, int deviceUnit) {
        return BSDBManager.getInstance().queryAllNotSyncData(deviceUnit);
    }

    /**
     * On success the list the server returns is forwarded to the generic listener; a failure
     * passes the exception through unchanged.
     */
    @Override
    protected void syncLocalToNet(Context context, String userId, List<BloodSugar> bsListFromLocal, final OnDeviceDataSaveBatchedListener onDeviceDataSaveBatchedListener) {
        BloodSugarRequester bloodSugarRequester = new BloodSugarRequester();
        bloodSugarRequester.saveBatched(userId, bsListFromLocal, new OnBloodSugarSaveBatchedListener() {
            @Override
            public void onBloodSugarSaveBatchedSuccess(List<BloodSugar> idList) {
                onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedSuccess(idList, "");
            }

            @Override
            public void onBloodSugarSaveBatchedFail(Exception e) {
                onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedFail(e);
            }
        });
    }

    /**
     * Broadcasts first and then calls finish(), in the same order as onSyncFail, so receivers hear
     * the outcome before the run ends.
     */
    @Override
    protected void onSyncSuccess(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SYNC_BS_SUCCESS));
        finish();
    }

    @Override
    protected void onSyncFail(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SYNC_BS_FAIL));
        finish();
    }
}
