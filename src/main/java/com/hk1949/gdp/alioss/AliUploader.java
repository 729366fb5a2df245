/*
 * Uploads a batch of local files to an OSS bucket using temporary credentials fetched from the app
 * server. uploadFiles checks the input, stores the paths, destination prefix and single-file flag,
 * then calls request() to post for a key. The listener set up in the constructor reads
 * accessKeyId, accessKeySecret and securityToken from that response, builds the client in
 * configOss and starts uploadFilesByMultiThread. That method runs on a background thread and
 * queues one put per file on a pool. A latch is counted down once per file, whether the put
 * succeeds or fails. After the wait, the upload listener is called on that same background thread
 * with the object keys that were stored.
 */
package com.hk1949.gdp.alioss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AliUploader {


    public static final String BUCKET_NAME_ECG = "hkfs";

    /**
     * Default bucket for mBucket; BUCKET_NAME_ECG is only used if a caller passes it to the
     * three-argument uploadFiles.
     */
    public static final String BUCKET_NAME_IMAGE = "hafiles";
    private OSS oss;
    private static final String uploadObject = "sampleObject";
    private static final String downloadObject = "sampleObject";
    private static final String uploadFilePath = "<upload_file_path>";
    /**
     * Object keys of successful puts in the current batch. It is replaced by a new Vector at the
     * start of each batch, and worker threads add to it concurrently.
     */
    Vector<String> returnObjKeys;
    Context mActivity;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread rather than the
     * upload thread.
     */
    Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * oss访问地址
     */
    private String endpoint = "http://oss-cn-shanghai.aliyuncs.com";

    /**
     * 鉴权参数
     */
    private String accessKeyId = "**************";

    /**
     * Both key fields are overwritten with the temporary values from the key response before
     * configOss reads them.
     */
    private String accessKeySecret = "*******************";

    /**
     * Bucket used by every put. The three-argument uploadFiles replaces it; the two-argument form
     * keeps whatever value was last set.
     */
    private String mBucket = BUCKET_NAME_IMAGE;

    /**
     * Written on the caller's thread in uploadFiles and read on the upload thread after the latch;
     * volatile makes the latest write visible there.
     */
    private volatile boolean single = true;

    /**
     * Both callbacks are invoked on the background upload thread, not the main thread, so UI work
     * must be posted by the implementer.
     */
    public interface OnUploadListener {
        void onSuccess(Vector<String> returnObjKeys);

        void onFailed();

    }

    /**
     * Needs oss, which only exists after a credential response has reached configOss; before that
     * the call fails on the null client.
     */
    public String getPublicSignUrl(String bucket, String key) {
        String objectUrl = oss.presignPublicObjectURL(bucket, key);
        return objectUrl;
    }

    private OnUploadListener onUploadListener;

    /**
     * The key request proxy is created once here, with the user's token in its URL, and reused by
     * every later request() call on this instance.
     */
    public AliUploader(Context activity) {
        super();
        this.mActivity = activity;
        rqKey = new JsonRequestProxy(URL.getOSSKey(UserManager.getInstance().getToken()));
        rqKey.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String message) {
                ToastFactory.showToast(mActivity, message, "请求失败，请重试.");
            }

            @Override
            public void onResponseLocal(String localResultJsonStr) {

            }

            @Override
            public void onResult(String result) {
                // A null result from getSuccess shows the parse toast. Otherwise data.credentials
                // must hold all three strings; if any is missing, the exception is printed and no
                // upload starts.
                JSONObject json = JsonUtil.getSuccess(mActivity, result);
                if (json != null) {
                    try {
                        JSONObject data = json.getJSONObject("data");
                        JSONObject credentials = data.getJSONObject("credentials");
                        accessKeyId = credentials.getString("accessKeyId");
                        accessKeySecret = credentials.getString("accessKeySecret");
                        securityToken = credentials.getString("securityToken");
                        // The client must be rebuilt with the fresh credentials before the workers
                        // start, because each worker calls oss.putObject.
                        configOss();
                        uploadFilesByMultiThread();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastFactory.showToast(mActivity, "解析异常");
                }
            }
        });

    }

    private void uploadFilesByMultiThread() {

        new Thread() {

            @Override
            public void run() {
                // Sized to the file count. Every path through a worker (success, client, service
                // or runtime exception) counts down once, so await returns only after every file
                // has finished.
                final CountDownLatch mLatch = new CountDownLatch(localPaths.length);
                // Nine workers per batch, the same as the client's maximum concurrent requests in
                // configOss; shut down once the batch is queued.
                final ExecutorService pool = Executors.newFixedThreadPool(9);
                returnObjKeys = new Vector<>();
                Logger.e("共有上传任务 " + localPaths.length + "个");
                // A shared base for generated names: with time = 1000, files 0 and 1 become
                // android_1000 and android_1001, so names within a batch differ.
                long time = System.currentTimeMillis();
                for (int i = 0; i < localPaths.length; i++) {
                    final String localPath = localPaths[i];
                    final String finalFileName;
                    String fileName = "android_" + String.valueOf(i + time);
                    // Afib zip files keep their own base name; "/x/afib_01.zip" becomes "afib_01",
                    // and the extension is added back later, giving "afib_01.zip".
                    if (localPath.contains("afib") && localPath.contains(".zip")) {
                        String[] split = localPath.split("/");
                        fileName = split[split.length - 1].replace(".zip", "").trim();
                    }
                    finalFileName = fileName;
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {

                            String destPath2 = destPath;

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                            // The extension keeps its dot, e.g. ".jpg"; a path without a dot gets
                            // no extension.
                            int index = localPath.lastIndexOf(".");
                            String substring = index >= 0 ? localPath.substring(index, localPath.length()) : "";
                            // No separator is inserted between destPath and the date, so destPath
                            // is expected to end with one. For example, "img/" and "/a/b.jpg" give
                            // "img/<yyyyMMdd>/android_1000.jpg".
                            String remoteFilePath = destPath2 + simpleDateFormat.format(new Date()) + "/" + finalFileName + substring;
                            Logger.e("本地文件路径:" + localPath);
                            Logger.e("上传文件路径:" + remoteFilePath);
                            PutObjectRequest put = new PutObjectRequest(mBucket, remoteFilePath,
                                    localPath);
                            try {
                                PutObjectResult result = oss.putObject(put);
                                // Only successful puts are recorded, so the key count tells the
                                // completion code how many files made it.
                                returnObjKeys.add(put.getObjectKey());
                                mLatch.countDown();
                                Logger.e("PutObject", "UploadSuccess");
                                Logger.e("ETag", result.getETag());
                                Logger.e("RequestId", result.getRequestId());
                            } catch (ClientException e) {
                                // 客户端异常，例如网络异常等
                                mLatch.countDown();
                                e.printStackTrace();
                            } catch (ServiceException e) {
                                mLatch.countDown();
                                // 服务端异常
                                Logger.e("RequestId", e.getRequestId());
                                Logger.e("ErrorCode", e.getErrorCode());
                                Logger.e("HostId", e.getHostId());
                                Logger.e("RawMessage", e.getRawMessage());
                            } catch (RuntimeException e) {
                                mLatch.countDown();
                                e.printStackTrace();
                            }
                        }
                    };
                    pool.execute(runnable);
                }
                // Lets the already-queued puts run to completion while refusing new tasks, so the
                // pool threads end after this batch.
                pool.shutdown();

                try {
                    Logger.e("等待完成任务");
                    long start = System.currentTimeMillis();
                    mLatch.await();
                    Logger.e("已完成所有上传图片任务 耗时" + (System.currentTimeMillis() - start) / 1000 + "s");
                    for (String key : returnObjKeys) {
                        Logger.e("上传图片的objKey " + key);
                    }
                    if (onUploadListener != null) {
                        // 只上传一个图 ，必须完全上传成功
                        if (single && returnObjKeys.size() != localPaths.length) {
                            onUploadListener.onFailed();
                        } else {
                            onUploadListener.onSuccess(returnObjKeys);
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption of the wait reports onFailed even though some puts may still
                    // finish afterwards.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    Logger.e("任务失败");
                    e.printStackTrace();
                    if (onUploadListener != null) {
                        onUploadListener.onFailed();
                    }
                }
            }
        }.start();

    }

    /**
     * Builds a new client on each credential response, using the STS token provider, 10 s
     * timeouts, up to 9 concurrent requests and 2 retries per failure.
     */
    private void configOss() {
        OSSCredentialProvider credentialProvider;
        credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(10 * 1000); // 连接超时
        conf.setSocketTimeout(10 * 1000); // socket超时
        conf.setMaxConcurrentRequest(9); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSLog.enableLog();
        oss = new OSSClient(BaseApplication.getInstance(), endpoint, credentialProvider, conf);
    }

    JsonRequestProxy rqKey;

    /**
     * The body is {"roleSessionName": "<personId>"}. The reply is handled by the listener set up
     * in the constructor, which continues the upload.
     */
    private void request() {
        JSONObject params = new JSONObject();
        try {
            params.put("roleSessionName", "" + UserManager.getInstance().getPersonId());
            rqKey.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Batch state is set by uploadFiles and read later on the upload thread, so a second
     * uploadFiles before the first batch starts replaces it.
     */
    String[] localPaths;

    String destPath;
    String securityToken;

    /**
     * A null or empty list, or an empty destPath, only shows a toast and returns, so no request is
     * sent and no listener callback fires.
     */
    public void uploadFiles(List<String> localPaths, String destPath) {

        if (localPaths == null || localPaths.size() == 0 || StringUtil.isNull(destPath)) {
            ToastFactory.showToast(mActivity, "上传文件或地址为空!");
            return;
        }
        if (localPaths.size() == 1) {
            single = true;
        } else {
            single = false;
        }
        // Copies into an array so the batch is fixed at this moment; later changes to the caller's
        // list do not affect it.
        String[] stringArray = new String[localPaths.size()];
        for (int i = 0; i < localPaths.size(); i++) {
            stringArray[i] = localPaths.get(i);
        }
        this.localPaths = stringArray;
        this.destPath = destPath;

        request();
    }

    public void uploadFiles(List<String> localPaths, String destPath, String bucket) {
        // The bucket is set before validation, so even a rejected call changes the bucket used by
        // later two-argument calls.
        mBucket = bucket;
        if (localPaths == null || localPaths.size() == 0 || StringUtil.isNull(destPath)) {
            ToastFactory.showToast(mActivity, "上传文件或地址为空!");
            return;
        }
        if (localPaths.size() == 1) {
            single = true;
        } else {
            single = false;
        }
        String[] stringArray = new String[localPaths.size()];
        for (int i = 0; i < localPaths.size(); i++) {
            stringArray[i] = localPaths.get(i);
        }
        this.localPaths = stringArray;
        this.destPath = destPath;


        request();
    }


    public OnUploadListener getOnUploadListener() {
        return onUploadListener;
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }
}
