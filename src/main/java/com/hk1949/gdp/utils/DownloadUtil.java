/*
 * Downloads a URL to a file over HttpURLConnection, either on a new thread or on the caller's
 * thread, and reports through a DownloadCallBack. onStart comes first, then onUpdateProgress each
 * time the whole percent changes, then onFinished or onError. Bytes stream into a ".tmp" sibling
 * file, which is renamed over the destination only after the body has been fully read. The temp
 * file is deleted when any exception reaches the catch.
 */
package com.hk1949.gdp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载。
 */
public class DownloadUtil {

    /**
     * 下载进度回调。async 下载时回调在下载线程上，界面操作须自行切回主线程。
     */
    public static abstract class DownloadCallBack {

        public abstract void onStart();

        /**
         * @param progress 已下载的百分比 0-100；服务器未给出长度时不回调
         */
        public abstract void onUpdateProgress(int progress);

        public abstract void onFinished();

        public abstract void onError(Exception e);
    }

    /**
     * 把 url 下载到 destPath。先写入 destPath + ".tmp"，完成后再改名，所以 destPath 存在即表示已下载完整。
     *
     * @param async true 时在新线程中下载，false 时在当前线程中下载
     */
    public static void download(final String url, final String destPath, boolean async, final DownloadCallBack callBack) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                doDownload(url, destPath, callBack);
            }
        };
        if (async) {
            new Thread(task, "download").start();
        } else {
            task.run();
        }
    }

    private static void doDownload(String url, String destPath, DownloadCallBack callBack) {
        // Called before the try, so it fires even when the URL is malformed and onError follows at
        // once.
        callBack.onStart();
        File dest = new File(destPath);
        File temp = new File(destPath + ".tmp");
        HttpURLConnection connection = null;
        try {
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s for any single read. A timeout surfaces as an exception and
            // ends in onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200, for example 206 or 404, becomes an IOException so that
            // onError receives the code.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // This is -1 when the length is not known, and then no progress is reported at all.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // done is a long, so done*100 cannot overflow. For example, 4096 of 10000
                        // bytes gives 40. The callback fires only when the percent differs from
                        // the last one reported.
                        int progress = (int) (done * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            callBack.onUpdateProgress(progress);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // The behaviour of File.renameTo onto an existing target depends on the platform, so
            // an old destination is removed first.
            if (dest.exists()) {
                dest.delete();
            }
            if (!temp.renameTo(dest)) {
                throw new IOException("cannot move " + temp + " to " + dest);
            }
        } catch (Exception e) {
            // Any exception inside the try lands here, including one thrown by onUpdateProgress.
            // Removing the partial temp file means the destination is only ever replaced by a
            // complete download.
            temp.delete();
            callBack.onError(e);
            return;
        } finally {
            if (connection != null) {
                // Runs on both paths. onFinished below is reached only when the catch did not
                // return early.
                connection.disconnect();
            }
        }
        callBack.onFinished();
    }
}
