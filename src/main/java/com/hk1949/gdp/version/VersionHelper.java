/*
 * Asks the server whether a newer app version exists and can download the new APK through the
 * system DownloadManager. doVersionCheck posts a request built once by initRQs. Its response
 * handler compares the remote version with the installed version name and hands a VersionUpdate,
 * or null, to onVersionUpdateListener. downloadNewVersion enqueues the file and registers a
 * content observer for that download id, which pushes progress to mOnProgressListener until the
 * download succeeds, fails or disappears. Both listeners are read when a callback fires, so set
 * them before starting a check or a download.
 */
package com.hk1949.gdp.version;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.event.VersionUpdate;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.AppVersionUtil;
import com.hk1949.gdp.utils.FileUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionHelper {
    /**
     * Returned by downloadNewVersion when enqueueing fails; callers must check for it before using
     * the id with stopDownload.
     */
    public static final int INVALID_DOWNLOAD_ID = -1;
    /**
     * Application context, used for version parsing and the installed version name; the download
     * methods use the Context passed to them instead.
     */
    Context mContext = BaseApplication.getInstance();

    private OnProgressListener mOnProgressListener;
    /**
     * 从服务器端查询
     */
    JsonRequestProxy rqVersion;
    /**
     * Observer for the most recent download; each downloadNewVersion call replaces this reference,
     * and an observer unregisters itself once its download ends.
     */
    private DownloadContentObserver mDownloadContentObserver;
    private OnVersionUpdateListener onVersionUpdateListener;

    public void setOnVersionUpdateListener(
            OnVersionUpdateListener onVersionUpdateListener) {
        this.onVersionUpdateListener = onVersionUpdateListener;
    }


    public VersionHelper() {
        initRQs();
    }

    /**
     * Builds the single reusable request to the version endpoint. Apart from an empty installed
     * version name, every onResult path and every error ends in exactly one onVersionUpdate call:
     * a VersionUpdate when a newer version exists, otherwise null.
     */
    private void initRQs() {
        rqVersion = new JsonRequestProxy(URL.queryVersion());
        rqVersion.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                // A null result skips parsing and falls through to the null notification below.
                JSONObject success = JsonUtil.getSuccess(mContext, response);
                if (success != null) {
                    try {
                        JSONObject data = success.getJSONObject("data");
                        // getString and getBoolean throw JSONException when a key is missing; the
                        // catch below turns that into a null notification.
                        String deviceType = data.getString("deviceType");
                        boolean latestVersionFlag = data.getBoolean("latestVersionFlag");
                        String appVersion = data.getString("appVersion");
                        String updateDesc = data.getString("updateDesc");
                        String url = data.getString("url");
                        // A missing shouldAlert key defaults to true, so only an explicit false
                        // suppresses the alert.
                        boolean shouldAlert = data.has("shouldAlert") ? data.getBoolean("shouldAlert") : true;
                        // Any other device type, or a false latestVersionFlag, is reported as no
                        // update.
                        if (latestVersionFlag && deviceType.equals("IHAND")) {
                            String currentVersion = AppVersionUtil.getAppVersionName(mContext);
                            // Returns without calling the listener at all, so a caller waiting for
                            // onVersionUpdate gets no answer in this case.
                            if (TextUtils.isEmpty(currentVersion)) {
                                return;
                            }
                            // Arguments go in the order (installed, remote); the update is
                            // reported only when AppVersionUtil.isNewVersion accepts that pair.
                            if (AppVersionUtil.isNewVersion( currentVersion,appVersion)) {
                                Logger.e("version", "当前版本:" + currentVersion + ",远程版本:" + appVersion + "，更新提示:" + updateDesc);
                                VersionUpdate versionUpdate = new VersionUpdate(updateDesc, appVersion, url, shouldAlert);
                                if (onVersionUpdateListener != null) {
                                    onVersionUpdateListener.onVersionUpdate(versionUpdate);
                                }
                                // Returning here keeps the trailing null notification from
                                // overwriting the update just delivered.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached on a failed response, a parse error, a false flag, a device mismatch or
                // a remote version that is not newer.
                if (onVersionUpdateListener != null) {
                    onVersionUpdateListener.onVersionUpdate(null);
                }
            }

            // Left empty; this class acts only on onResult and onResponseError.
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String response) {
                // A request error is reported the same way as "no update": as null.
                if (onVersionUpdateListener != null) {
                    onVersionUpdateListener.onVersionUpdate(null);
                }
            }
        });
    }

    /**
     * Cancels the previous request before posting again, or rebuilds it if absent. The body is
     * {"deviceType":"IHAND"}, matching the deviceType check in the response handler.
     */
    public void doVersionCheck() {
        Logger.e("version", "doVersionCheck");
        if (rqVersion == null) {
            initRQs();
        } else {
            rqVersion.cancel();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("deviceType", "IHAND");
            rqVersion.post(object);
        } catch (JSONException e) {
            // If put throws, nothing is posted and no listener is notified.
            e.printStackTrace();
        }
    }

    /**
     * 停止下载，实际等同于结束下载任务，重新下载需要重新创建下载任务
     *
     * @return true 停止成功
     */
    public boolean stopDownload(Context context, long downloadId) {
        // remove returns how many downloads were removed, so success means exactly one matched the
        // id; any exception reports false.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            return (downloadManager.remove(downloadId) == 1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * sdcard可用
     *
     * @return true 可用，false 不可用
     */
    public boolean sdcardAvaliable() {
        // Only MEDIA_MOUNTED counts; a read-only mount or an absent card returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    /**
     * 下载新版本
     *
     * @return 下载任务的ID
     */
    public long downloadNewVersion(Context context, VersionUpdate versionUpdate) throws IOException {
        long downloadId;
        // Empties the goodpatient/apk folder under public Downloads before each download, so the
        // new file written there as GoodPatient.apk does not sit next to older files.
        FileUtil.clearDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/goodpatient/apk");
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // DownloadManager.Request rejects URLs that are not http or https with
        // IllegalArgumentException, which is not caught here and leaves this method.
        Uri uri = Uri.parse(versionUpdate.url);
        DownloadManager.Request reqeust = new DownloadManager.Request(uri);
        try {
            // The destination call can throw when the public directory is unusable; that is
            // rethrown as IOException so callers see a checked failure.
            reqeust.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "goodpatient/apk/GoodPatient.apk");
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
        try {
            // On failure the method returns INVALID_DOWNLOAD_ID without registering any observer.
            downloadId = downloadManager.enqueue(reqeust);
        } catch (Exception e) {
            e.printStackTrace();
            return INVALID_DOWNLOAD_ID;
        }

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread; onChange then runs on that thread.
        mDownloadContentObserver = new DownloadContentObserver(new Handler(), context,
                downloadId);
        // notifyForDescendants is true, so a change to any row under the download provider fires
        // onChange; the observer filters by its own id through queries.
        context.getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/my_downloads"), true,
                mDownloadContentObserver);
        return downloadId;
    }

    /**
     * Tracks one download id. Each change notification re-queries that download's status and byte
     * counts.
     */
    private class DownloadContentObserver extends ContentObserver {
        private Context context;
        private long id;

        public DownloadContentObserver(Handler h, Context context, long id) {
            super(h);
            this.context = context;
            this.id = id;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Stops observing once the download succeeded, failed or its row vanished, for example
            // after stopDownload; progress is still reported for that final change.
            if (success(context, id) || failedOrRemoved(context, id)) {
                context.getContentResolver().unregisterContentObserver(this);
            }
            if (mOnProgressListener != null) {
                // Fires on every notification, including changes to other downloads, so the
                // listener can receive the same value repeatedly.
                mOnProgressListener.onProgressUpdate(getProgress(context, id));
            }
        }
    }

    /**
     * 获取下载的进度，用于UI进度显示
     *
     * @param id 下载任务的ID
     * @return 返回下载的进度，0.0到1.0之间。1.0标识完成
     */
    private float getProgress(Context context, long id) {
        // Reads bytes-so-far and total size for one download. Progress is 0.0 when no row exists
        // or the total is not yet known (zero or negative). Example: 3,000,000 of 12,000,000 bytes
        // gives 0.25.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor downloadCursor = null;
        float progress = 0.0F;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            downloadCursor = downloadManager.query(query);

            long currentBytes = 0;
            long totalBytes = 0;
            if (downloadCursor != null && downloadCursor.moveToFirst()) {

                currentBytes = downloadCursor
                        .getLong(downloadCursor
                                .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                totalBytes = downloadCursor
                        .getLong(downloadCursor
                                .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            }

            // The multiplication by 1.0F forces floating-point division; an integer division would
            // yield 0 until the download completes.
            progress = totalBytes > 0 ? currentBytes * 1.0F / totalBytes : 0.0F;
        } finally {
            if (downloadCursor != null) {
                downloadCursor.close();
            }
        }


        return progress;
    }

    /**
     * 判断下载是否完成
     *
     * @param id 下载任务的ID
     * @return true 完成，false 未完成
     */
    private boolean success(Context context, long id) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor downloadCursor = null;
        // Stays 0 when the query finds no row, so a removed download counts as not successful.
        long status = 0;

        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            downloadCursor = downloadManager.query(query);
            if (downloadCursor != null && downloadCursor.moveToFirst()) {
                status = downloadCursor.getLong(downloadCursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (downloadCursor != null) {
                downloadCursor.close();
            }
        }
        // True only when the status equals STATUS_SUCCESSFUL.
        return status != DownloadManager.STATUS_SUCCESSFUL ? false : true;
    }

    /**
     * A null cursor returns false so observing continues; an empty cursor means the row is gone
     * and returns true; otherwise true only for STATUS_FAILED.
     */
    private boolean failedOrRemoved(Context context, long id) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor downloadCursor = null;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            downloadCursor = downloadManager.query(query);
            if (downloadCursor == null) {
                return false;
            }
            if (!downloadCursor.moveToFirst()) {
                return true;
            }
            return downloadCursor.getInt(downloadCursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED;
        } finally {
            if (downloadCursor != null) {
                downloadCursor.close();
            }
        }
    }

    /**
     * May be set at any time; the observer reads the current listener on each change.
     */
    public void setProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }


    public boolean isHttpUrl(String url) {
        return url.toUpperCase().indexOf("HTTP") == 0;
    }

    public interface OnProgressListener {
        /**
         * percent ranges from 0.0 to 1.0, as computed by getProgress, not from 0 to 100.
         */
        void onProgressUpdate(float percent);
    }

    public interface OnVersionUpdateListener {
        /**
         * null means no newer version, a failed check or an unparseable response.
         */
        void onVersionUpdate(VersionUpdate versionUpdate);
    }
}
