/*
 * Fills in the blood-pressure hooks of the generic LocalNetSynchronizer, each scoped by a measure
 * object. Local reads and writes go through the BloodPressureDBManager singleton. Server calls go
 * through a fresh BloodPressureRequester whose callbacks are forwarded unchanged to the generic
 * listeners. The final outcome is announced with a local broadcast. Sync state lives in each row's
 * sync flag, modify time and delete flag, which the merge in syncNetToLocal compares.
 */
package com.hk1949.gdp.device.bloodpressure.business.process;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.hk1949.gdp.device.bloodpressure.business.request.BloodPressureRequester;
import com.hk1949.gdp.device.bloodpressure.business.response.OnBloodPressureSaveBatchedListener;
import com.hk1949.gdp.device.bloodpressure.business.response.OnGetBloodPressureMeasureListener;
import com.hk1949.gdp.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.business.process.LocalNetSynchronizer;
import com.hk1949.gdp.device.business.response.OnDeviceDataSaveBatchedListener;
import com.hk1949.gdp.device.business.response.OnGetDeviceDataListener;
import com.hk1949.gdp.device.data.model.LightDeviceData;

import java.util.List;

public class BPLocalNetSynchronizer extends LocalNetSynchronizer<BloodPressure> {

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered with it in this process see
	 * them; the intents carry no extras.
	 */
	public static final String ACTION_SYNC_BP_SUCCESS = "BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS";
	public static final String ACTION_SYNC_BP_FAIL = "BPLocalNetSynchronizer.ACTION_SYNC_BP_FAIL";

	@Override
	protected void setSyncForAlreadySyncData(Context context, List<BloodPressure> alreadySyncDatas) {
		// Rows without a server id (bpIdNo) are skipped and keep their unsynced flag. A zero from
		// updateBean means no row changed; it is only logged and the loop goes on.
		for (int i = 0; i < alreadySyncDatas.size(); i++) {
			if (alreadySyncDatas.get(i).getBpIdNo() != null) {
				alreadySyncDatas.get(i).setSync(LightDeviceData.SYNC_FLAG_SYNCED);
				if (BloodPressureDBManager.getInstance().updateBean(alreadySyncDatas.get(i)) == 0) {
					Log.e("LocalNetSynchronizer", "本地数据同步失败：" + alreadySyncDatas.get(i).getBpIdNo());
				} else {
					Log.e("LocalNetSynchronizer", "本地数据同步成功：" + alreadySyncDatas.get(i).getBpIdNo());
				}
			}
		}
	}

	@Override
	protected void insertNewDataToLocal(Context context, List<BloodPressure> newInsertDatas, int measureObject) {
		// The local copy (same uuid) of each server-returned row is deleted before the returned
		// rows are inserted as synced, so the two copies never sit side by side. Local rows the
		// server did not return stay as they are.
		Log.e("LocalNetSynchronizer", "插入服务端返回的新插入的数据，数据量：" + newInsertDatas.size());
		for (int i = 0; i < newInsertDatas.size(); i++) {
			// Android rejects a null bind argument, so a row without a uuid deletes nothing.
			if (newInsertDatas.get(i).getUuid() != null)
				BloodPressureDBManager.getInstance().deleteByUuid(newInsertDatas.get(i).getUuid());
			newInsertDatas.get(i).setSync(LightDeviceData.SYNC_FLAG_SYNCED);
		}
		// Writes the returned rows, now flagged synced, under the given measure object.
		BloodPressureDBManager.getInstance().batchInsert(newInsertDatas, measureObject);
	}

	@Override
	protected long getLastModifiedSyncTime(Context context, int measureObject) {
		BloodPressure lastModifiedSyncData = BloodPressureDBManager.getInstance().getLastModifiedSyncData(measureObject);
		long time;
		// Returns 0 when no synced row exists yet for this measure object, otherwise the modify
		// time of the row the manager picks as last modified.
		if (lastModifiedSyncData == null) {
			time = 0;
		} else {
			time = lastModifiedSyncData.getModifyDatetime();
		}
		return time;
	}

	@Override
	protected void getAllNotSyncDataFromRemote(final Context context, String userId, int measureObject, long modifyDatetime, final OnGetDeviceDataListener onGetDeviceDataListener) {
		BloodPressureRequester bpRequester = new BloodPressureRequester();
		// The measure object is sent as a string; results and failures go straight to the generic
		// listener.
		bpRequester.queryBloodPressureMeasure(userId, String.valueOf(measureObject),
				modifyDatetime, new OnGetBloodPressureMeasureListener() {
					@Override
					public void onGetBloodPressureMeasureSuccess(List<BloodPressure> bloodPressureMeasureList) {
						onGetDeviceDataListener.onGetDeviceDataSuccess(bloodPressureMeasureList);
					}

					@Override
					public void onGetBloodPressureMeasureFail(Exception e) {
						onGetDeviceDataListener.onGetDeviceDataFail(e);
					}
				});
	}

	@Override
	protected void syncNetToLocal(Context context, int measureObject, List<BloodPressure> remoteData) {
		Log.e("LocalNetSynchronizer", "把网络数据同步到本地，数据量：" + remoteData.size() + " ，测量对象：" + measureObject);
		for (int i = 0; i < remoteData.size(); i++) {
			BloodPressure remoteBP = remoteData.get(i);
			// Remote and local rows are matched by the server id bpIdNo, not by uuid.
			BloodPressure localBP = BloodPressureDBManager.getInstance().queryById(remoteBP.getBpIdNo());

			// A row the device lacks is stored as synced; a failed insert is only logged.
			if (localBP == null) {
				Log.e("LocalNetSynchronizer", "该条数据本地没有，插入：" + remoteBP.getBpIdNo());
				remoteBP.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
				if (BloodPressureDBManager.getInstance().insert(remoteBP, measureObject)) {
					Log.e("LocalNetSynchronizer", "新增血压到本地成功：" + remoteBP.getBpIdNo());
				} else {
					Log.e("LocalNetSynchronizer", "新增血压到本地失败：" + remoteBP.getBpIdNo());
				}
			} else {
				// Strictly newer remote rows overwrite the local one, e.g. remote time 2000
				// against local 1500. On equal or older times the remote row is applied only when
				// it is flagged deleted, so a server-side delete still reaches the device while
				// other local edits are kept.
				if (remoteBP.getModifyDatetime() > localBP.getModifyDatetime()) {
					remoteBP.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
					if (BloodPressureDBManager.getInstance().updateBean(remoteBP) == 0) {
						Log.e("LocalNetSynchronizer", "更新血压到本地失败：" + remoteBP.getBpIdNo());
					} else {
						Log.e("LocalNetSynchronizer", "更新血压到本地成功：" + remoteBP.getBpIdNo());
					}
				} else {
					if (remoteBP.getDeleteFlag() == LightDeviceData.DELETE_FLAG_DELETED) {
						remoteBP.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
						if (BloodPressureDBManager.getInstance().updateBean(remoteBP) == 0) {
							Log.e("LocalNetSynchronizer", "删除本地血压失败：" + remoteBP.getBpIdNo());
						} else {
							Log.e("LocalNetSynchronizer", "删除本地血压成功：" + remoteBP.getBpIdNo());
						}
					}
				}
			}
		}
	}

	@Override
	protected List<BloodPressure> getAllNotSyncDataFromLocal(Context context, int measureObject) {
		// Returns rows of this measure object still flagged unsynced.
		return BloodPressureDBManager.getInstance().queryAllNotSyncData(measureObject);
	}

	@Override
	protected void syncLocalToNet(final Context context, String userId, List<BloodPressure> localData,
			final OnDeviceDataSaveBatchedListener onDeviceDataSaveBatchedListener) {
		BloodPressureRequester bpRequester = new BloodPressureRequester();
		// Any fileAddr returned with the saved rows is passed on untouched.
		bpRequester.saveBatched(userId, localData, new OnBloodPressureSaveBatchedListener() {
			@Override
			public void onBloodPressureSaveBatchedSuccess(List<BloodPressure> newInsertData, String fileAddr) {
				onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedSuccess(newInsertData, fileAddr);
			}

			@Override
			public void onBloodPressureSaveBatchedFail(Exception e) {
				onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedFail(e);
			}
		});
	}

	@Override
	protected void onSyncSuccess(Context context) {
		// finish() follows the broadcast in both the success and fail paths.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SYNC_BP_SUCCESS));
		finish();
	}

	@Override
	protected void onSyncFail(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SYNC_BP_FAIL));
		finish();
	}
}
