/*
 * Manages an RFCOMM link to an ECG device, turns the incoming byte stream into fixed-size frames,
 * and hands them to a callback and to native analysis. connect opens the socket on a HandlerThread
 * and starts one ReadThread, which scans the stream for frame headers and a start/stop marker.
 * While recording, each frame's payload is posted to the callback and appended to cachedBytes;
 * every 40000 cached bytes become a chunk for AnalyseThread, whose results return through
 * captureThreadHandler and then mHandler. close clears the static read flags, stops analysis and
 * releases the streams, socket and connect thread.
 */
package com.hk1949.gdp.device.electrocardio.bl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.anycare.device.electrocardio.jni.EcgJniNew;
import com.hk1949.gdp.device.electrocardio.MeasuringActivity;
import com.hk1949.gdp.device.electrocardio.data.EcgDataBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class ECGBluetoothConnection {

    /**
     * Callbacks are always posted through mHandler, so they run on the looper of the thread that
     * built this connection.
     */
    public interface ECGBlueToothCallBack {
        void onStartOrStop();

        void onReceiveData(byte[] data);

        void onAnylysisData(ECGJNIData ecgjniData);

        void onConnectionFailed();

        void onSocketBroken();

        void onConnectionSuccess();
    }

    private static final String BEGIN_OR_END_TAG="f08182ef18ed";

    /**
     * Standard Serial Port Profile UUID, used to open an RFCOMM socket to the device's serial
     * service.
     */
    private static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    public static final int CONNECITON_STATE_CONNECTED = 1;

    public static final int CONNECITON_STATE_CONNECTING = 0;

    public static final int CONNECITON_STATE_DESTROYED = 1;

    BluetoothSocket _socket = null;

    private InputStream is;

    OutputStream os;

    ECGBlueToothCallBack mECGBlueToothCallBack;

    /**
     * Static, so it is shared by every instance: once true, no other instance starts a second
     * ReadThread until close resets it.
     */
    public static boolean bThread = false;

    /**
     * Also static; ReadThread loops while this is true, and close or a read IOException sets it
     * false to end the loop.
     */
    public static boolean readThreadControl = true;

    private Context mContext;

    private Handler mHandler;

    private HandlerThread ecgBlConnectThread;


    /**
     * Holds the 256-byte payloads kept while recording; extandCachedBytes cuts 40000-byte chunks
     * from it for analysis.
     */
    EcgDataBuffer cachedBytes = new EcgDataBuffer(245760);

    boolean validateLocalData = false;

    /**
     * Built in the ReadThread constructor, which runs on the connect HandlerThread, so analysis
     * results are handled on that thread's looper.
     */
    private Handler captureThreadHandler;

    /**
     * One native analyser shared by every AnalyseThread this connection creates; each thread's
     * start calls its start again.
     */
    EcgJniNew ecgJniNew = new EcgJniNew();

    private AnalyseThread analyseThread;

    long startTime;
    long totalTime;
    /**
     * new Handler() binds to the calling thread's Looper, so the constructor must run on a thread
     * that has one, normally the UI thread.
     */
    public ECGBluetoothConnection(Context context) {
        mContext = context;
        mHandler = new Handler();
    }

    /**
     * Gates delivery only: frames are parsed whether or not this is set, but payloads reach the
     * callback and cache only while it is true.
     */
    private AtomicBoolean record = new AtomicBoolean(false);

    public void startRecord(){
        record.set(true);
    }

    /**
     * Dropping the thread means the next 40000-byte boundary after recording resumes creates and
     * starts a fresh AnalyseThread.
     */
    public void stopRecord(){
        record.set(false);
        if(analyseThread!=null){
            analyseThread.stopAnalyse();
            analyseThread = null;
        }
    }

    /**
     * Returns at once; the blocking connect happens in onLooperPrepared on the new thread, so the
     * logged time covers only starting that thread, not the connection.
     */
    public void connect(final BluetoothDevice device) {
        long tac = System.currentTimeMillis();

        ecgBlConnectThread = new HandlerThread("ecg bl connect thread") {
            @Override
            protected void onLooperPrepared() {
                internalConnect(device);
            }
        };
        ecgBlConnectThread.start();
        long tae = System.currentTimeMillis();
        Log.e("O_O", "ecg connect time : " + (tae - tac) + " ms");
    }

    /**
     * Every failure path posts onConnectionFailed and returns, so onConnectionSuccess is posted
     * only after socket, connect and both streams all succeed.
     */
    private void internalConnect(final BluetoothDevice device) {
        if (device == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mECGBlueToothCallBack != null) {
                        mECGBlueToothCallBack.onConnectionFailed();
                    }
                }
            });
            return;
        }
        try {
            _socket = device.createRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mECGBlueToothCallBack != null) {
                        mECGBlueToothCallBack.onConnectionFailed();
                    }
                }
            });
            return;
        }

        try {
            // 这个方法将会阻塞线程，直至连接成功或失败
            _socket.connect();
        } catch (IOException e) {// 如果throw异常说明连接不成功
            // A socket whose connect failed is closed here; if close itself throws, _socket is
            // left non-null.
            try {
                _socket.close();
                _socket = null;
            } catch (IOException ee) {
                ee.printStackTrace();
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mECGBlueToothCallBack != null) {
                        mECGBlueToothCallBack.onConnectionFailed();
                    }
                }
            });
            return;
        }
        try {

            is = _socket.getInputStream(); // 得到蓝牙数据输入流
            os = _socket.getOutputStream();
            readThreadControl = true;

        } catch (IOException e) {
            e.printStackTrace();
            try {
                _socket.close();
                _socket = null;
            } catch (IOException ee) {
                ee.printStackTrace();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mECGBlueToothCallBack != null) {
                        mECGBlueToothCallBack.onConnectionFailed();
                    }
                }
            });
            return;
        }
        // bThread is static, so an earlier connection whose ReadThread is still running suppresses
        // a new one; the running thread picks up the new stream because it reads the is field on
        // each pass.
        if (!bThread) {// 读数据线程只启动一次
            readThreadControl = true;
            new ReadThread().start();
            bThread = true;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mECGBlueToothCallBack != null) {
                    mECGBlueToothCallBack.onConnectionSuccess();
                }
            }
        });
    }

    public void sendMessage(byte[] sendstr) {
        // Copying the field lets close null this.os concurrently without the null check and the
        // write seeing different values.
        OutputStream os = this.os;
        if (os == null) {
            return;
        }

        try {
            os.write(sendstr);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write tears down the whole link, which also stops ReadThread via
            // readThreadControl.
            close();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mECGBlueToothCallBack != null) {
                        mECGBlueToothCallBack.onSocketBroken();
                    }
                }
            });
        }
    }

    private Toast leadDropToast;
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * The first call posts creation of the Toast on the main thread; the main looper runs posts in
     * order, so the Toast is set before leadDropRunnable runs right after it.
     */
    private void checkLeadDrop(byte[] frameData) {

        if(leadDropToast==null){
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    leadDropToast = Toast.makeText(mContext,"",Toast.LENGTH_SHORT);
                    leadDropRunnable.setToast(leadDropToast);
                }
            });
        }
        // Byte 3 of the current frame carries the lead status code that LeadDropRunnable checks.
        leadDropRunnable.setCode(frameData[3]);
        mainThreadHandler.post(leadDropRunnable);

    }

    private LeadDropRunnable  leadDropRunnable = new LeadDropRunnable();
    private class LeadDropRunnable implements Runnable{

        Toast toast;

        byte code;

        @Override
        public void run() {
            // 0xf3 means channel one, 0xf4 (-12) channel two and 0xf5 (-11) both; the channel-one
            // message is suppressed while measureMode is 3, its default, and any other code hides
            // the Toast.
            if (code == (byte)0xf3&& measureMode != 3) {
                toast.setText("通道一导联脱落");
                toast.show();
            }else if (code== -12) {
                toast.setText("通道二导联脱落");
                toast.show();
            }else if (code== -11) {
                toast.setText("通道一、通道二导联脱落");
                toast.show();
            }else {
                toast.cancel();
            }
        }

        public void setToast(Toast toast){
            this.toast = toast;
        }

        public void setCode(byte code) {
            this.code = code;
        }
    }

    /**
     * Uses the platform default charset for getBytes and does not zero-pad, so a byte of 10 yields
     * "A" rather than "0A".
     */
    private String parseAscii(String str) {
        StringBuilder builder = new StringBuilder();
        byte[] bytes = str.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            builder.append(toHex(bytes[i]));
        }
        return builder.toString();
    }

    /**
     * Builds hex digits by recursion on n / 16 for non-negative n; for example 65 gives toHex(4) =
     * "4" followed by toHexUtil(1) = "1", so "41".
     */
    private String toHex(int n) {
        StringBuilder sb = new StringBuilder();
        if (n / 16 == 0) {
            return toHexUtil(n);
        } else {
            String t = toHex(n / 16);

            int nn = n % 16;
            sb.append(t).append(toHexUtil(nn));
        }

        return sb.toString();
    }

    /**
     * Digits 0 to 9 are appended as their decimal text, 10 to 15 as the letters A to F.
     */
    private String toHexUtil(int n) {
        String rt = "";
        switch (n) {
            case 10:
                rt += "A";
                break;
            case 11:
                rt += "B";
                break;
            case 12:
                rt += "C";
                break;
            case 13:
                rt += "D";
                break;
            case 14:
                rt += "E";
                break;
            case 15:
                rt += "F";
                break;
            default:
                rt += n;

        }
        return rt;
    }

    public void close() {
        // Clearing both static flags ends ReadThread's loop and the monitor loop, and lets a later
        // connect start a new ReadThread.
        readThreadControl = false;
        bThread = false;
        if (analyseThread != null) {
            analyseThread.stopAnalyse();
            analyseThread = null;
        }
        if (_socket != null) {
            // 关闭连接socket
            try {
                if (is != null) {
                    is.close();
                }

                if(os!=null){
                    os.close();
                }

                if (_socket != null) {
                    _socket.close();
                }
                is = null;
                os = null;
                _socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (ecgBlConnectThread != null) {
            // quitSafely lets already queued analysis-result messages on this looper finish, then
            // stops it; later results are no longer handled.
            ecgBlConnectThread.quitSafely();
        }
    }

    boolean isFirst = true;

    // 连接期间每2秒向设备发送一次 {0, -1}
    Thread monitorThread = new Thread() {
        @Override
        public void run() {
            // The loop ends when close clears bThread or nulls the socket; a failed write inside
            // sendMessage calls close and so also ends it.
            while (bThread && _socket != null && _socket.isConnected()) {
                try {
                    Thread.sleep(2000);
                    sendMessage(new byte[]{0, -1});
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    class ReadThread extends Thread {

        /**
         * Ring buffer for the frame being assembled; index2 wraps to 0 once it reaches the end.
         */
        byte[] frameData = new byte[MeasuringActivity.FRAMES * 5];
        /**
         * Payload of one frame: the FRAMES - 6 bytes that follow the 5 header and status bytes.
         */
        byte[] returnBytes = new byte[MeasuringActivity.FRAMES - 6];

        int index = 0;
        int index2 = 0;

        public ReadThread() {
            super();
            captureThreadHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == AnalyseThread.MSG_ANALYSE_COMPLETE) {
                        Bundle data = msg.getData();
                        int[] res = data.getIntArray(AnalyseThread.KEY_RESULT);
                        final ECGJNIData ecgdata = (ECGJNIData) data.getSerializable(AnalyseThread.KEY_ECGJNIDATA);
                        // notifyAnalyseResult always sends an empty, non-null array, so this check
                        // passes for every result that arrives.
                        if (res != null) {
                            if (mECGBlueToothCallBack != null) {

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mECGBlueToothCallBack.onAnylysisData(ecgdata);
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
        public void run() {

            // isFirst is a field of the outer connection, so only the first ReadThread for this
            // instance waits one second before reading.
            if(isFirst){
                try {
                    sleep(1000);
                    isFirst = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            byte[] buffer = new byte[20*262];

            while (readThreadControl) {
                try {
                    InputStream in = is;
                    if (in == null) {
                        continue;
                    }
                    int len = in.available();
                    if (len != 0) {
                        if (len> buffer.length){
                            // Grows to double the current size, or to len if that is larger; for
                            // example 5240 bytes with 12000 available becomes 12000.
                            buffer = new byte[len> buffer.length*2?len: buffer.length*2];
                        }
                        int readedLen = 0;
                        // Reads until exactly the number of bytes reported by available() has been
                        // copied into the buffer.
                        while (readedLen < len) {
                            readedLen += in.read(buffer, readedLen, len - readedLen);
                        }
                        for (int i = 0; i < readedLen; i++) {
                            if (index2 >= frameData.length) {
                                index2 = 0;
                            }
                            frameData[index2] = buffer[i];

                            // The first six bytes of a frame are checked as a whole; this six-byte
                            // marker signals start or stop, posts onStartOrStop after one second
                            // and restarts assembly at 0.
                            if(index2 == 5){
                                if(frameData[0]==(byte)0xf0&&frameData[1]==(byte)0x81&&frameData[2]==(byte)0x82&&frameData[3]==(byte)0xef&&frameData[4]==0x18&&frameData[5]==(byte)0xed){
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mECGBlueToothCallBack != null) {
                                                mECGBlueToothCallBack.onStartOrStop();
                                            }
                                        }
                                    },1000);
                                    index2=0;
                                    continue;
                                }else{
                                    index2++;
                                    continue;
                                }
                            }
                            // A frame is complete when the next frame's three header bytes f0 81
                            // 82 have just arrived at index2 - 2 to index2.
                            if (index2 > 10) {
                                if (frameData[index2 - 2] == (byte) 0xf0 &&
                                        frameData[index2 - 1] == (byte) 0x81 &&
                                        frameData[index2] == (byte) 0x82) {
                                    // Copies bytes 5 onward, so the payload excludes the header
                                    // and status bytes but may include the next header already
                                    // received.
                                    for (int j = 0; j < returnBytes.length; j++) {
                                        returnBytes[j] = frameData[j + 5];
                                    }

                                    if (record.get()) {
                                        final byte[] returnNewBytes = new byte[256];

                                        byte[] frameBytes = new byte[MeasuringActivity.FRAMES - 6];

                                        System.arraycopy(returnBytes, 0, frameBytes, 0, returnBytes.length);

                                        // With 198-byte frames the payload is 192 bytes, which
                                        // unpacks to 64 groups of 4, exactly 256 bytes.
                                        if (MeasuringActivity.FRAMES == 198) {
                                            // 每3字节解包为4字节
                                            byte[] data = new byte[256];
                                            for (int k = 0; k < frameBytes.length; k += 3) {
                                                byte b = frameBytes[k];
                                                byte b1 = frameBytes[k + 1];
                                                byte b2 = frameBytes[k + 2];

                                                int idx = k / 3;
                                                int idx_new = idx * 4;

                                                // For b = 0x5A the four outputs are 0x05, b1, 0x0A,
                                                // b2: each nibble of b becomes its own byte and sits
                                                // in front of one of the other two bytes.
                                                data[idx_new] = ((byte) (((b & 240) >> 4) & 15));
                                                data[idx_new + 1] = b1;
                                                data[idx_new + 2] = ((byte) (0 | b & 15));
                                                data[idx_new + 3] = b2;
                                            }
                                            System.arraycopy(data, 0, returnNewBytes, 0, data.length);
                                        } else {
                                            // Other frame sizes are copied as is into the 256-byte
                                            // array, with any unused tail left as zeros.
                                            System.arraycopy(frameBytes, 0, returnNewBytes, 0, frameBytes.length);
                                        }

                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mECGBlueToothCallBack != null) {
                                                    mECGBlueToothCallBack.onReceiveData(returnNewBytes);
                                                }
                                            }
                                        });

                                        // Runs on ReadThread, so chunk cutting and analyseThread
                                        // creation happen off the UI thread.
                                        extandCachedBytes(returnNewBytes);
                                    }

                                    if (readThreadControl) {

                                        try {
                                            // Paces reading to the sampling rate using integer
                                            // division; if SAMPLING were 500, each frame would be
                                            // followed by a 128 - 7 = 121 ms sleep.
                                            sleep(64000 / MeasuringActivity.SAMPLING - 7);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The header f0 81 82 just matched already stands in positions
                                    // 0 to 2 from earlier frames, so assembly of the new frame
                                    // continues at position 3.
                                    index2 = 3;
                                } else {
                                    index2++;
                                }
                            } else {
                                index2++;
                            }

                        }
                    }

                } catch (IOException e) {
                    // A read error ends the loop for good; bThread stays true until close, so no
                    // new ReadThread starts before then.
                    readThreadControl = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mECGBlueToothCallBack != null) {
                                mECGBlueToothCallBack.onSocketBroken();
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        }
    }


    public void setECGBlueToothCallBack(ECGBlueToothCallBack ecgBlueToothCallBack) {
        mECGBlueToothCallBack = ecgBlueToothCallBack;
    }

    public byte[] getCachedData() {

        return cachedBytes.get();

    }

    /**
     * Records the size before the put, then checks each newly added position for a multiple of
     * 40000; for example going from 39936 to 40192 hits 40000 and asks for positions 0 to 39999.
     */
    private void extandCachedBytes(byte[] returnNewBytes) {

        int size = cachedBytes.size();
        cachedBytes.put(returnNewBytes);

        for(int i= size+1;i<=cachedBytes.size();i++){
            if ((i) % 40000 == 0) {
                int start = i-40000;
                int end = start+40000-1;


                byte[] bytes = cachedBytes.get(start, end);
                if (analyseThread == null) {

                    analyseThread = new AnalyseThread(captureThreadHandler, ecgJniNew);
                    analyseThread.start();
                }
                // Replaces any chunk the thread has not yet taken, so only the newest pending
                // chunk is analysed.
                analyseThread.analyse(bytes);
            }
        }

    }

    public void finishMeasuring() {
        close();
    }

    /**
     * Static so it holds no reference to the connection; it talks back only through the handler it
     * is given.
     */
    private static class AnalyseThread extends Thread {
        public AnalyseThread(Handler captureThreadHandler, EcgJniNew ecgJniNew) {
            super();
            this.captureThreadHandler = captureThreadHandler;
            this.ecgJniNew = ecgJniNew;
            setName("Ecg Analyse Thread");
            run = true;
        }

        private volatile boolean run;

        private Handler captureThreadHandler;

        private EcgJniNew ecgJniNew;

        @Override
        public synchronized void start() {
            ecgJniNew.start(MeasuringActivity.SAMPLING);
            super.start();
        }

        @Override
        public void run() {
            // Polls continuously with no wait, picking up whatever chunk analyse(byte[]) last
            // stored.
            while (run) {
                if (analyseData != null) {
                    analyse();
                }
            }
        }

        public void stopAnalyse() {
            // run is volatile, so the loop sees the change on its next check; a chunk already
            // being analysed still finishes.
            run = false;
            ecgJniNew.stop();
        }

        public static final int MSG_ANALYSE_COMPLETE = 1001;

        public static final String KEY_RESULT = "res";

        public static final String KEY_ECGJNIDATA = "ecgJNIData";

        private volatile byte[] analyseData;

        public synchronized void analyse(byte[] data) {
            analyseData = data;
        }

        private void analyse() {
            byte[] data;
            // Taking and clearing the chunk under the same lock as analyse(byte[]) means a chunk
            // stored during this step is kept for the next pass, not lost.
            synchronized (this) {
                data = analyseData;
                analyseData = null;
            }
            ECGJNIData ecgJNIData = ecgJniNew.analyse(data);
            notifyAnalyseResult(new int[]{}, ecgJNIData);
        }

        private void notifyAnalyseResult(int[] res, ECGJNIData ecgJNIData) {
            // obtainMessage binds the message to captureThreadHandler, so handling runs on that
            // handler's looper.
            Message message = captureThreadHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putIntArray(KEY_RESULT, res);
            data.putSerializable(KEY_ECGJNIDATA, ecgJNIData);
            message.setData(data);
            message.what = MSG_ANALYSE_COMPLETE;
            captureThreadHandler.sendMessage(message);
        }
    }


    /**
     * Read only by LeadDropRunnable, where 3 hides the channel-one lead-drop message.
     */
    public void setMeasureMode(int measureMode) {
        this.measureMode = measureMode;
    }

    private int measureMode = 3;
}
