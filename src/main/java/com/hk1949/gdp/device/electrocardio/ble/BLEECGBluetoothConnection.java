/*
 * Receives ECG data as notifications from a BLE device and rebuilds fixed-length frames from it.
 * While recording is on, each frame's payload goes to a registered callback. The constructor looks
 * up the notify and write characteristics and subscribes. onCharacteristicChanged then appends
 * each packet to currentData, cuts out complete frames, and passes their payloads both to the
 * callback and to cachedBytes. Each time cachedBytes crosses a multiple of 40000 bytes, a chunk
 * goes to AnalyseThread, which runs the native EcgJniNew analysis and reports back through
 * captureThreadHandler; the result is reposted to mHandler for onAnylysisData. startRecord and
 * stopRecord gate this flow, and stopMeasure writes the stop command and then disconnects.
 */
package com.hk1949.gdp.device.electrocardio.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.anycare.device.electrocardio.jni.EcgJniNew;
import com.hk1949.gdp.device.electrocardio.MeasuringActivity;
import com.hk1949.gdp.device.electrocardio.data.EcgDataBuffer;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BLEECGBluetoothConnection {
    public static final int CONNECITON_STATE_CONNECTING = 0;
    public static final int CONNECITON_STATE_CONNECTED = 1;

    public static final int CONNECITON_STATE_DESTROYED = 1;
    private static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    private static final String BEGIN_OR_END_TAG = "f08182ef18ed";

    /**
     * Holds every recorded payload in arrival order; getCachedData returns it, and
     * extandCachedBytes slices it into 40000-byte analysis chunks.
     */
    EcgDataBuffer cachedBytes = new EcgDataBuffer(245760);

    private Handler captureThreadHandler;
    boolean validateLocalData = false;

    EcgJniNew ecgJniNew = new EcgJniNew();
    private AnalyseThread analyseThread;

    /**
     * Gates forwarding: frames are still parsed and consumed when false, but their payload is
     * neither delivered nor cached. It is atomic because the notify callback reads it while
     * startRecord and stopRecord may be called from another thread.
     */
    private AtomicBoolean record = new AtomicBoolean(false);

    private boolean isManage = true;

    private Handler mHandler;
    private Context mContext;

    /**
     * Bytes received but not yet cut into a frame; every step replaces the array with a new one
     * instead of resizing it.
     */
    byte[] currentData = new byte[0];

    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private Toast leadDropToast;

    /**
     * One reusable runnable; checkLeadDrop sets its code before each post.
     */
    private LeadDropRunnable leadDropRunnable = new LeadDropRunnable();

    private int measureMode = 3;

    BleDevice bleDevice;
    private BluetoothGatt gatt;
    private BluetoothGattService bluetoothGattService;

    private BluetoothGattCharacteristic notifyCharacteristic;

    private BluetoothGattCharacteristic writeCharacteristic;

    public BLEECGBluetoothConnection(Context context, BleDevice bleDevice) {
        mContext = context;
        this.bleDevice = bleDevice;
        // Bound to the looper of the thread that builds this object, so data and analysis
        // callbacks are both delivered on that thread.
        mHandler = new Handler();
        // Looks up the service and both characteristics using the UUIDs EcgCommand picks for this
        // device; notify below reads notifyCharacteristic, so this lookup must come first.
        gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        if (gatt != null) {
            bluetoothGattService = gatt.getService(UUID.fromString(EcgCommand.getServiceUuid(bleDevice)));
            notifyCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(EcgCommand.getServiceNotifyUuid(bleDevice)));
            writeCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(EcgCommand.getServiceWriteUuid(bleDevice)));
        }

        BleManager.getInstance().notify(
                bleDevice,
                notifyCharacteristic.getService().getUuid().toString(),
                notifyCharacteristic.getUuid().toString(),
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        // The analysis result handler is created only once notification succeeds;
                        // extandCachedBytes hands it to AnalyseThread, so every analysis result
                        // comes back through here.
                        captureThreadHandler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.what == AnalyseThread.MSG_ANALYSE_COMPLETE) {
                                    Bundle reply = msg.getData();
                                    int[] res = reply.getIntArray(AnalyseThread.KEY_RESULT);
                                    final ECGJNIData ecgJNIData = (ECGJNIData) reply.getSerializable(AnalyseThread.KEY_ECGJNIDATA);
                                    // notifyAnalyseResult always sends an empty array, which is
                                    // non-null, so every completed analysis reaches the callback.
                                    if (res != null) {
                                        if (mECGBlueToothCallBack != null) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mECGBlueToothCallBack.onAnylysisData(ecgJNIData);
                                                }
                                            });

                                        }
                                    }
                                }
                                return true;
                            }
                        });
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] sectionData) {
                        // Packets whose first six bytes match this fixed pattern are dropped whole
                        // and never join currentData.
                        if (sectionData.length >= 6
                                && sectionData[0] == -16
                                && sectionData[1] == -127
                                && sectionData[2] == -126
                                && sectionData[3] == -17
                                && sectionData[4] == 24
                                && sectionData[5] == -19
                                ) {
                            // 状态帧，不作处理
                        } else {
                            synchronized (currentData) {
                                // Appends the new packet to the pending bytes; for example, 150
                                // pending bytes plus a 20-byte packet give a 170-byte buffer.
                                final byte[] tempArray = new byte[currentData.length + sectionData.length];
                                System.arraycopy(currentData, 0, tempArray, 0, currentData.length);
                                System.arraycopy(sectionData, 0, tempArray, currentData.length, sectionData.length);
                                currentData = new byte[tempArray.length];
                                System.arraycopy(tempArray, 0, currentData, 0, tempArray.length);
                                // A frame counts as complete only when the next frame's three-byte
                                // start marker sits exactly at offset FRAMES. This means the
                                // current frame is FRAMES bytes long and begins at index 0.
                                if (currentData.length >= MeasuringActivity.FRAMES + 3 && currentData[MeasuringActivity.FRAMES] == -16 && currentData[MeasuringActivity.FRAMES + 1] == -127 && currentData[MeasuringActivity.FRAMES + 2] == -126) {//缓冲区中已有完整一帧
                                    // The payload skips a 5-byte head and 1 trailing byte; with
                                    // FRAMES at 198 it is bytes 5 to 196, which is 192 bytes.
                                    final byte[] returnBytes = new byte[MeasuringActivity.FRAMES - 6];
                                    System.arraycopy(currentData, 5, returnBytes, 0, returnBytes.length);
                                    Log.e("WR","returnBytes长度："+returnBytes.length+"  "+Arrays.toString(returnBytes));
                                    if (record.get()) {
                                        final byte[] returnNewBytes = new byte[256];
                                        final byte[] temp = new byte[MeasuringActivity.FRAMES - 6];
                                        System.arraycopy(returnBytes,0, temp,0, returnBytes.length);
                                        // With FRAMES at 198, each 3-byte group expands to 4
                                        // bytes: the high nibble of the first byte, the middle
                                        // byte, the low nibble of the first byte, then the last
                                        // byte. The 192 payload bytes form 64 groups and fill all
                                        // 256 output bytes.
                                        if (MeasuringActivity.FRAMES==198){
                                            byte[] temp1=new byte[256];
                                            for (int i =0; i < temp.length; i+=3) {
                                                byte firstByte = temp[i];
                                                byte midByte = temp[i+1];
                                                byte lastByte = temp[i+2];;

                                                temp1[i/3*4] = (byte) ((firstByte>>4)&0x0F);   // 第一个字节（byteA）
                                                temp1[i/3*4+1] = midByte;                  // byteB
                                                temp1[i/3*4+2] = (byte) (firstByte&0x0F);                 // byteC
                                                temp1[i/3*4+3] = lastByte;                // byteD
                                            }
                                            System.arraycopy(temp1,0,returnNewBytes,0,temp1.length);
                                        }else{
                                            // Other frame sizes copy the payload unchanged; output
                                            // bytes after it stay zero.
                                            System.arraycopy(temp,0,returnNewBytes,0,temp.length);
                                        }


                                        // Delivered on mHandler's thread; a new array is built for
                                        // each frame, so later frames never overwrite one already
                                        // posted.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mECGBlueToothCallBack != null) {
                                                    mECGBlueToothCallBack.onReceiveData(returnNewBytes);
                                                }
                                            }
                                        });
                                        extandCachedBytes(returnNewBytes);
                                    }
                                    // Drops exactly the consumed frame, which leaves the next
                                    // frame's marker at index 0 for the next packet.
                                    byte[] newBytes = new byte[currentData.length - MeasuringActivity.FRAMES];
                                    System.arraycopy(currentData, MeasuringActivity.FRAMES, newBytes, 0, newBytes.length);
                                    currentData = new byte[newBytes.length];
                                    System.arraycopy(newBytes, 0, currentData, 0, newBytes.length);
                                } else {
                                    // Resynchronises by discarding everything before the next
                                    // start marker; the search starts at index 1 so the current
                                    // start is skipped. If no marker is found, the buffer is kept
                                    // whole and keeps growing until a later packet completes one.
                                    for (int i = 1; i < currentData.length - 2; i++) {
                                        if (currentData[i] == -16 && currentData[i + 1] == -127 && currentData[i + 2] == -126) {
                                            byte[] newBytes = new byte[currentData.length - i];
                                            System.arraycopy(currentData, i, newBytes, 0, newBytes.length);
                                            currentData = new byte[newBytes.length];
                                            System.arraycopy(newBytes, 0, currentData, 0, newBytes.length);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Stops recording and analysis first so no further frames are cached, then sends the stop
     * command. The link is closed only if the write succeeds and the device is still connected; a
     * failed write leaves it connected.
     */
    public void stopMeasure() {
        isManage = false;
        stopRecord();
        BleManager.getInstance().write(
                bleDevice,
                writeCharacteristic.getService().getUuid().toString(),
                writeCharacteristic.getUuid().toString(),
                EcgCommand.getStopCommand(),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        if (bleDevice != null && BleManager.getInstance().isConnected(bleDevice)) {
                            BleManager.getInstance().disconnect(bleDevice);
                        }

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                    }
                });
    }

    public void startRecord() {
        record.set(true);
    }

    /**
     * Also stops the analysis thread and the native engine; because run is then false, the next
     * 40000-byte chunk after recording resumes starts a new thread.
     */
    public void stopRecord() {
        record.set(false);
        if (analyseThread != null) {
            analyseThread.stopAnalyse();
        }
    }

    /**
     * The toast is created on the main thread, and it is posted before leadDropRunnable on the
     * same handler, so it exists when the runnable runs. The lead code is byte 3 of the packet.
     */
    private void checkLeadDrop(byte[] sectionData) {
        if (leadDropToast == null) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    leadDropToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
                    leadDropRunnable.setToast(leadDropToast);
                }
            });
        }
        leadDropRunnable.setCode(sectionData[3]);
        mainThreadHandler.post(leadDropRunnable);
    }

    private class LeadDropRunnable implements Runnable {
        Toast toast;
        byte code;

        @Override
        public void run() {
            // A loss on channel one alone is shown only when measureMode is not 3; any unlisted
            // code, including 0xf3 in mode 3, hides the toast.
            if (code == (byte) 0xf3 && measureMode != 3) {
                toast.setText("通道一导联脱落");
                toast.show();
            } else if (code == (byte) 0xf4) {
                toast.setText("通道二导联脱落");
                toast.show();
            } else if (code == (byte) 0xf5) {
                toast.setText("通道一、通道二导联脱落");
                toast.show();
            } else {
                toast.cancel();
            }
        }

        public void setToast(Toast toast) {
            this.toast = toast;
        }

        public void setCode(byte code) {
            this.code = code;
        }
    }

    /**
     * Background worker that holds at most one pending chunk: analyse(byte[]) stores it, and the
     * loop takes and clears it, runs EcgJniNew.analyse, and sends the result to
     * captureThreadHandler.
     */
    private static class AnalyseThread extends Thread {
        public static final String KEY_RESULT = "res";
        public static final String KEY_ECGJNIDATA = "ecgJNIData";
        public static final int MSG_ANALYSE_COMPLETE = 1001;

        private Handler captureThreadHandler;
        private volatile byte[] analyseData;
        private volatile boolean run;

        private EcgJniNew ecgJniNew;

        public AnalyseThread(Handler captureThreadHandler, EcgJniNew ecgJniNew) {
            this.captureThreadHandler = captureThreadHandler;
            this.ecgJniNew = ecgJniNew;
            super.setName("Ecg Analyse Thread");
            run = true;
        }

        @Override
        public synchronized void start() {
            // The native engine is started with the sampling rate before the loop can call analyse
            // on it.
            ecgJniNew.start(MeasuringActivity.SAMPLING);
            super.start();
        }

        @Override
        public void run() {
            while (run) {
                // Spins until a chunk arrives; run is volatile, so stopAnalyse from another thread
                // ends the loop.
                if (analyseData == null) {
                    continue;
                }
                analyse();
            }
        }

        public void stopAnalyse() {
            run = false;
            ecgJniNew.stop();
        }

        /**
         * Replaces any chunk the loop has not yet taken.
         */
        public synchronized void analyse(byte[] analyseData) {
            this.analyseData = analyseData;
        }


        private void analyse() {

            byte[] data;
            // Taking and clearing the chunk under the same lock as the setter stops it from being
            // taken twice, and a chunk set just after the read is not cleared.
            synchronized (this) {
                data = analyseData;
                analyseData = null;
            }
            ECGJNIData filterData = ecgJniNew.analyse(data);
            notifyAnalyseResult(new int[0], filterData);
        }

        private void notifyAnalyseResult(int[] result, ECGJNIData ecgJNIData) {
            Message msg = captureThreadHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putIntArray(KEY_RESULT, result);
            bundle.putSerializable(KEY_ECGJNIDATA, ecgJNIData);
            msg.setData(bundle);
            msg.what = MSG_ANALYSE_COMPLETE;
            captureThreadHandler.sendMessage(msg);
        }

    }

    public void setECGBlueToothCallBack(ECGBlueToothCallBack ecgBlueToothCallBack) {
        mECGBlueToothCallBack = ecgBlueToothCallBack;
    }

    ECGBlueToothCallBack mECGBlueToothCallBack;

    public interface ECGBlueToothCallBack {
        void onReceiveData(byte[] bytes);

        void onAnylysisData(ECGJNIData ecgJniResult);
    }

    public byte[] getCachedData() {
        return cachedBytes.get();
    }

    /**
     * Appends data, then checks each new total from start+1 up to the new size for a multiple of
     * 40000. Each match sends the latest 40000 bytes, from index i-40000 to i-1, to the analysis
     * thread. For example, a size of 39900 plus 256 bytes gives 40156; i hits 40000 and sends
     * indices 0 to 39999. A thread is created and started when none exists or the last one was
     * stopped.
     */
    private void extandCachedBytes(byte[] data) {
        int start = cachedBytes.size();
        cachedBytes.put(data);
        byte[] newData;
        // 每累计 40000 字节交给分析线程处理一次
        for (int i = start + 1; i < cachedBytes.size() + 1; i++) {
            if ((i) % 40000 == 0) {
                int currentSize = i;
                int startIndex = (currentSize - 40000);
                int endIndex = startIndex + 40000 - 1;
                newData = cachedBytes.get(startIndex, endIndex);
                if (analyseThread == null || !analyseThread.run) {
                    analyseThread = new AnalyseThread(captureThreadHandler, ecgJniNew);
                    analyseThread.start();
                }
                analyseThread.analyse(newData);
            }
        }

    }
}
