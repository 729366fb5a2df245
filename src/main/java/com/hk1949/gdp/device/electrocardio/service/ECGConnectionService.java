/*
 * Owns an ECGBluetoothConnection for the lifetime of the service. onCreate builds the connection
 * and registers its callback, and onStartCommand connects it to the BluetoothDevice passed in the
 * "device" extra. Connection success, connection failure and a broken socket are posted as
 * EventBus events. Live data, analysis results and start/stop notices go to the single listener
 * set for each. Bound clients get the service instance through the binder, attach listeners, and
 * drive startMeasure, stopMeasure and startRecord. onDestroy closes the connection, and a broken
 * socket triggers that through stopSelf.
 */
package com.hk1949.gdp.device.electrocardio.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.gdp.device.electrocardio.bl.ECGBluetoothConnection;
import com.hk1949.gdp.event.EventECGConnctionSuccess;
import com.hk1949.gdp.event.EventECGConnectionFailed;
import com.hk1949.gdp.event.EventECGSocketBroken;
import com.hk1949.gdp.utils.Logger;

import org.greenrobot.eventbus.EventBus;

public class ECGConnectionService extends Service {

    private static final String TAG = ECGConnectionService.class.getSimpleName();

    /**
     * The same binder is returned to every client that binds.
     */
    ECGConnectionBinder mECGConnectionBinder = new ECGConnectionBinder();
    ECGBluetoothConnection mECGBluetoothConnection;
    /**
     * Replaced on every start command, so each startService call reconnects to whatever device it
     * carries.
     */
    BluetoothDevice mDevice;

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.e(TAG, "onDestroy , close connection");
        // Also reached after onSocketBroken calls stopSelf, so a broken socket always ends with
        // the connection closed.
        mECGBluetoothConnection.close();
    }

    // Socket连接状态
    private int connectionState;

    public void startRecord() {
        mECGBluetoothConnection.startRecord();
    }

    /**
     * getService hands out the outer service instance, so bound clients call its public methods
     * directly.
     */
    public class ECGConnectionBinder extends Binder {
        public ECGConnectionService getService() {
            return ECGConnectionService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mECGBluetoothConnection = new ECGBluetoothConnection(this);
        // The callback is installed here, before any connect call, because connect only happens in
        // onStartCommand, which runs after onCreate.
        mECGBluetoothConnection.setECGBlueToothCallBack(new ECGBluetoothConnection.ECGBlueToothCallBack() {

            @Override
            public void onStartOrStop() {
                // A single start-or-stop notice is forwarded as onStart followed immediately by
                // onStop. Nothing is sent when no listener is set.
                if (null != mOnMeaureStartOrStopListener) {
                    mOnMeaureStartOrStopListener.onStart();
                    mOnMeaureStartOrStopListener.onStop();
                }
            }

            @Override
            public void onReceiveData(byte[] data) {
                // When no data listener is attached, incoming frames are dropped here.
                if (null != mOnRecordECGDataListener) {
                    mOnRecordECGDataListener.onReceiveData(data);
                }
            }

            @Override
            public void onSocketBroken() {
                EventBus.getDefault().post(new EventECGSocketBroken());
                // Posting the event before stopSelf lets subscribers react while the service still
                // exists.
                stopSelf();
            }

            @Override
            public void onConnectionSuccess() {
                EventBus.getDefault().post(new EventECGConnctionSuccess());
            }

            @Override
            public void onConnectionFailed() {
                EventBus.getDefault().post(new EventECGConnectionFailed());
            }

            @Override
            public void onAnylysisData(ECGJNIData ecgjniData) {
                if (null != mOnRecordECGDataListener) {
                    mOnRecordECGDataListener.onAnylysisData(ecgjniData);
                }
            }

        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_NOT_STICKY below means the system does not restart this service with a null
        // intent, so the extra is read directly.
        mDevice = intent.getParcelableExtra("device");
        // 连接中
        connectionState = 0;

        mECGBluetoothConnection.connect(mDevice);

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mECGConnectionBinder;
    }

    public byte[] getCachedData() {
        return mECGBluetoothConnection.getCachedData();
    }

    /**
     * The mode is stored on the connection and then the matching command frame is sent. For a mode
     * outside 0 to 3, getCommand yields null, and that null is passed on to sendMessage.
     */
    public void startMeasure(int measureMode) {

        mECGBluetoothConnection.setMeasureMode(measureMode);

        byte[] out = getCommand(measureMode);
        mECGBluetoothConnection.sendMessage(out);

        Logger.e("测量开始");
    }

    public void stopMeasure() {
        // Local recording stops before the six-byte stop frame goes to the device.
        mECGBluetoothConnection.stopRecord();
        mECGBluetoothConnection.sendMessage(new byte[]{(byte) 0xF0,
                (byte) 0x81, (byte) 0x82, (byte) 0x70, (byte) 0x00,
                (byte) 0x8F});

        Logger.e("已发出停止测量指令");
    }

    /**
     * Modes 0, 1, 2 and 3 map to seven-byte frames that share their first five bytes and differ in
     * their last two. Any other mode falls through the switch and leaves out as null.
     */
    private byte[] getCommand(int measureMode) {
        byte[] out = null;
        switch (measureMode) {
            case 0:
                // 动态监测
                out = new byte[]{(byte) 0xF0, (byte) 0x81, (byte) 0x82, (byte) 0x71, (byte) 0x01,
                        (byte) 0x03, (byte) 0x8A};
                break;
            case 1:
                // 2小时
                out = new byte[]{(byte) 0xF0, (byte) 0x81, (byte) 0x82, (byte) 0x71, (byte) 0x01,
                        (byte) 0x02, (byte) 0x8B};
                break;
            case 2:
                // 静态 静息时间
                out = new byte[]{(byte) 0xF0, (byte) 0x81, (byte) 0x82, (byte) 0x71, (byte) 0x01,
                        (byte) 0x01, (byte) 0x8C};
                break;
            case 3:
                // 静态
                out = new byte[]{(byte) 0xF0, (byte) 0x81, (byte) 0x82, (byte) 0x71, (byte) 0x01,
                        (byte) 0x00, (byte) 0x8D};
                break;
        }
        return out;
    }

    // 测量开始或停止接口
    public interface OnMeaureStartOrStopListener {
        void onStart();

        void onStop();
    }

    /**
     * There is one slot per listener type: each setter replaces the previous listener, and null
     * detaches it.
     */
    OnMeaureStartOrStopListener mOnMeaureStartOrStopListener;

    public void setOnMeaureStartOrStopListener(OnMeaureStartOrStopListener onMeaureStartOrStopListener) {
        this.mOnMeaureStartOrStopListener = onMeaureStartOrStopListener;
    }

    //接收实时数据接口
    public interface OnRecordECGDataListener {
        void onReceiveData(byte[] data);

        void onAnylysisData(ECGJNIData ecgjniData);
    }

    OnRecordECGDataListener mOnRecordECGDataListener;

    public void setOnRecordECGDataListener(OnRecordECGDataListener onRecordECGDataListener) {
        this.mOnRecordECGDataListener = onRecordECGDataListener;
    }
}
