/*
 * Restores a measurement's detail and raw data file from the server. tryInflate stores the
 * listener and queries the remote record by ecg id with the token. A non-null result leads to
 * downloading its ECG file to the local raw data path; the detail is then marked synced and saved
 * to the database. Each outcome reaches the listener through a main-thread post delayed by 100 ms,
 * and finished() reports whether the download completed.
 */
package com.hk1949.gdp.device.electrocardio.business.process;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hk1949.gdp.device.data.model.LightDeviceData;
import com.hk1949.gdp.device.electrocardio.business.request.EcgDataRequester;
import com.hk1949.gdp.device.electrocardio.business.response.OnQueryRecordFromRomoteListener;
import com.hk1949.gdp.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.gdp.device.electrocardio.data.file.EcgFileHelper;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.utils.DownloadUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class EcgLocalInflater {

    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private final EcgMeasureRecord measureRecord;
    private InflateListener inflateListener;
    /**
     * Set only after a successful download and database update. It is atomic so that finished()
     * sees the value from any thread.
     */
    private AtomicBoolean downloaded = new AtomicBoolean(false);
    private String token;

    public interface InflateListener {
        void onSuccess();
        void onFail();
    }

    private EcgDataRequester ecgDataRequester;

    public EcgLocalInflater(Context context, String token, EcgMeasureRecord record) {
        this.measureRecord = record;
        this.context = context;
        this.token = token;
        ecgDataRequester = new EcgDataRequester();
    }

    public void tryInflate(InflateListener listener) {
        inflateListener = listener;
        //先从网络获取
        retriveFromNet();
    }

    /**
     * True when the record has no sections or its raw data array is empty.
     */
    public static boolean needInflate(EcgMeasureRecord record) {
        return emptyData(record);
    }

    public boolean finished() {
        return downloaded.get();
    }

    private static boolean emptyData(EcgMeasureRecord record) {
        return record.getEcgParts().isEmpty() || record.getRawData().length == 0;
    }

    private void retriveFromNet() {
        ecgDataRequester.queryRecordDetailFromRemote(token, measureRecord.getEcgId(), new OnQueryRecordFromRomoteListener() {
            @Override
            public void onQueryRecordFromRomoteSuccess(EcgMeasureRecord recordDetail) {
                // A null detail goes to the failure path, so the listener still gets onFail.
                if (recordDetail != null) {
                    //下载远程文件
                    downloadEcgFile(recordDetail);
                } else {
                    onQueryRecordFromRomoteFail(null);
                }
            }

            @Override
            public void onQueryRecordFromRomoteFail(Exception e) {
                // The listener field is read when the post runs, not when it is scheduled. A
                // listener set through setInflateListener within the 100 ms delay therefore
                // receives the callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inflateListener != null) {
                            inflateListener.onFail();
                        }
                    }
                }, 100);
            }
        });
    }

    private void downloadEcgFile(final EcgMeasureRecord recordDetail) {
        DownloadUtil.download(recordDetail.getEcgFileUrl(), EcgFileHelper.getEcgRawDataFilePath(recordDetail.getEcgId()), true, new DownloadUtil.DownloadCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onUpdateProgress(int progress) {

            }

            @Override
            public void onFinished() {
                // The database is updated with the remote detail; measureRecord itself is not
                // changed here.
                recordDetail.setRawDataFilePath(EcgFileHelper.getEcgRawDataFilePath(recordDetail.getEcgId()));
                recordDetail.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                EcgDBStorage.updateMeasureRecord(context, recordDetail);
                // The flag is set before the success post, so finished() is already true during
                // the delay.
                downloaded.set(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inflateListener != null) {
                            inflateListener.onSuccess();
                        }
                    }
                }, 100);

            }

            @Override
            public void onError(Exception e) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inflateListener != null) {
                            inflateListener.onFail();
                        }
                    }
                }, 100);
            }
        });
    }

    public void setInflateListener(InflateListener listener) {
        this.inflateListener = listener;
    }


}
