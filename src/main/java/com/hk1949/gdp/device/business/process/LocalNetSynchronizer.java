/*
 * Runs a two-way sync for one person's records: it fetches remote records changed since the last
 * sync time, applies them locally, then uploads the local records not yet synced. Each step calls
 * an abstract hook that a subclass supplies for its record type. The network hooks report back
 * through listener callbacks, and each later step runs inside the earlier step's success callback.
 * Both listener callbacks end in onSyncSuccess or onSyncFail. The per-type busy flag is not reset
 * here; a subclass must call finish(), or later syncs of that type are skipped.
 */
package com.hk1949.gdp.device.business.process;

import android.content.Context;
import android.util.Log;

import com.hk1949.gdp.device.business.response.OnDeviceDataSaveBatchedListener;
import com.hk1949.gdp.device.business.response.OnGetDeviceDataListener;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/*************************************************************************
 * 网络和本地同步器
 *************************************************************************/

public abstract class LocalNetSynchronizer<T> {
    protected static final String TAG = "LocalNetSynchronizer";

    /**
     * One flag per kind of record (subclass), shared by its instances, so only one sync of each
     * kind runs at a time. It is cleared only by finish(), which subclasses must call; until then
     * every later call for that kind returns at once.
     */
    private static final Map<Class<?>, AtomicBoolean> IN_SYNC = new ConcurrentHashMap<Class<?>, AtomicBoolean>();
    /**
     * Found once per instance from its runtime class, so every instance of the same subclass
     * shares one flag and different subclasses never block each other.
     */
    private final AtomicBoolean inSync = flagOf(getClass());

    /**
     * putIfAbsent followed by get makes callers that race to register the same class all receive
     * the single flag that won, not separate flags.
     */
    private static AtomicBoolean flagOf(Class<?> type) {
        IN_SYNC.putIfAbsent(type, new AtomicBoolean(false));
        return IN_SYNC.get(type);
    }

    /**
     * 远程同步到本地，本地同步到远程都会用到这个方法
     */
    public final void localNetSynchronize(final Context context, final String token, final int personIdNo) {
        Log.e(TAG, "------------启动同步功能------------");
        // A second call made while a sync of this type is still open only logs and returns; it
        // never queues a later run.
        if (inSync.get()) {
            Log.e(TAG, "正在同步中...");
            return;
        }
        inSync.set(true);

        Log.e(TAG, "getLastModifiedSyncTime");
        // Read before the remote query so that only records changed after this time are requested.
        final long lastSyncTime = getLastModifiedSyncTime(context, personIdNo);

        final List<T> remotes = new ArrayList<T>();

        Log.e(TAG, "getAllNotSyncDataFromRemote");
        // The +1 makes the lower bound exclusive; with a last sync time of 1000 the remote query
        // starts at 1001, so the record stamped 1000 is not fetched again.
        getAllNotSyncDataFromRemote(context, token, personIdNo, lastSyncTime + 1, new OnGetDeviceDataListener<T>() {
            @Override
            public void onGetDeviceDataSuccess(List<T> list) {
                Log.e(TAG, "onGetDeviceDataSuccess");
                remotes.addAll(list);

                // Remote records are applied before local unsynced records are read, so whatever
                // syncNetToLocal writes is already in place when that read runs.
                syncNetToLocal(context, personIdNo, remotes);

                // Captured as final so the upload callback can later mark exactly these records as
                // synced.
                final List<T> locals = getAllNotSyncDataFromLocal(context, personIdNo);

                Log.e(TAG, "本地未同步数据量：" + locals.size());

                Log.e(TAG, "syncLocalToNet");
                syncLocalToNet(context, token, locals, new OnDeviceDataSaveBatchedListener<T>() {
                    @Override
                    public void onDeviceDataSaveBatchedSuccess(List<T> list, final String responseText) {
                        Log.e(TAG, "onDeviceDataSaveBatchedSuccess");

                        Log.e(TAG, "insertNewDataToLocal");
                        // The list given to this callback by syncLocalToNet is stored locally for
                        // this person; which records it holds depends on the subclass.
                        insertNewDataToLocal(context, list, personIdNo);
                        Log.e(TAG, "setSyncForAlreadySyncData");
                        // Marks the records that were read before the upload, not the list the
                        // callback received.
                        setSyncForAlreadySyncData(context, locals);

                        // A toast appears only when the callback's list is non-empty; a null or
                        // empty server text falls back to the default success message.
                        if (list.size() > 0) {
                            ToastFactory.showToast(context, StringUtil.isNull(responseText) ? "同步数据成功" : responseText);
                        }

                        Log.e(TAG, "onSyncSuccess");
                        onSyncSuccess(context);
                    }

                    @Override
                    public void onDeviceDataSaveBatchedFail(Exception ex) {
                        Log.e(TAG, "onDeviceDataSaveBatchedFail");
                        Log.e(TAG, "onSyncFail");
                        // The upload failed, so the local records keep their unsynced state and
                        // are picked up again by the next sync.
                        onSyncFail(context);
                        Log.e(TAG, "device data save batched fail : " + ex.getMessage());
                    }
                });

            }

            @Override
            public void onGetDeviceDataFail(Exception ex) {
                Log.e(TAG, "onGetDeviceDataFail");
                Log.e(TAG, "onSyncFail");
                // On a fetch failure neither local writes nor the upload happen, and only
                // onSyncFail runs.
                onSyncFail(context);
                Log.e(TAG, "device data sychronize fail : " + ex.getMessage());
            }
        });
    }

    //----------------------------------------------功能方法----------------------------------------------

    /**
     * 取得上次同步时间
     */
    protected abstract long getLastModifiedSyncTime(Context context, int personIdNo);

    /**
     * 取得本地所有未同步的数据
     */
    protected abstract List<T> getAllNotSyncDataFromLocal(Context context, int personIdNo);

    /**
     * 设置已经同步数据的同步标志
     */
    protected abstract void setSyncForAlreadySyncData(Context context, List<T> syncList);

    /**
     * 保存服务器取得的数据到本地
     */
    protected abstract void insertNewDataToLocal(Context context, List<T> serverNewList, int personIdNo);

    //----------------------------------------------网络实现----------------------------------------------

    protected abstract void syncNetToLocal(final Context context, int personIdNo, final List<T> remotes);

    /**
     * 获取上次同步以后远程的所有未同步数据
     */
    protected abstract void getAllNotSyncDataFromRemote(Context context, String token, final int personIdNo, final long lastSyncTime, final OnGetDeviceDataListener onGetDeviceDataListener);

    /**
     * Implementations must call exactly one of the listener's two methods, or neither outcome hook
     * runs and the sync never ends.
     */
    protected abstract void syncLocalToNet(Context context, String token, List<T> allNotSyncDataFromLocal, OnDeviceDataSaveBatchedListener onDeviceDataSaveBatchedListener);

    /**
     * 所有的步骤已经完成，通知上层可以继续操作
     */
    protected abstract void onSyncSuccess(Context context);

    /**
     * Called on a failure in either the fetch step or the upload step; the flag stays set unless
     * this hook or other subclass code calls finish().
     */
    protected abstract void onSyncFail(Context context);

    /*
    * 结束同步，重置同步标志
    * */
    protected void finish() {
        // Clears the shared per-type flag, so the next localNetSynchronize call for this subclass
        // runs again; calling it while no sync is open does nothing harmful.
        Log.e(TAG, "finish sync");
        inSync.set(false);
    }
}
