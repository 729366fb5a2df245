/*
 * Wraps a native ECG analysis library. start allocates the sample buffers and starts the native
 * side, so it must run before analyse. analyse takes one 2-byte sample from each 4-byte frame,
 * converts the samples to shorts and hands them to the native analyser. stop forwards to the
 * native stop call.
 */
package com.hk1949.anycare.device.electrocardio.jni;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.gdp.device.electrocardio.DataConvertUtil;

import java.util.ArrayList;

public class EcgJniNew {
    static {
        System.loadLibrary("EcgJniNew");
    }

    private native boolean nativeStart(int type, int language);

    private native ECGJNIData nativeAnalyse(short[] srcdata, int charStyle);

    private native boolean nativeStop();


    private byte[] channelOrigin;
    private static final int pecieCount = 10000;
    private static final int onePeice = 4;
    private short[] shorts;
    public boolean start(int language){
        channelOrigin = new byte[pecieCount * 2];
        shorts = new short[channelOrigin.length / 2];
        return nativeStart(2, language);
    }

    public ECGJNIData analyse(byte[] srcdata){
        // The input must be exactly 10000 frames of 4 bytes each, which is 40000 bytes.
        if (srcdata.length != pecieCount * onePeice) {
            throw new IllegalArgumentException("analyse data length must be " + pecieCount * onePeice);
        }

        for (int i = 0; i < pecieCount; i++) {
            // Copies bytes 2 and 3 of frame i to offset i*2; for example, bytes 14 and 15 of frame
            // 3 land at offsets 6 and 7.
            System.arraycopy(srcdata, i * onePeice + 2, channelOrigin, i * onePeice / 2, 2);
        }

        DataConvertUtil.bytesToShorts(channelOrigin, shorts);

        ECGJNIData result = new ECGJNIData();
        result.setRes(new int[101]);
        result.setNodes(new ArrayList<ECGJNIData.ECGNode>());
        // If the native call returns null, the caller gets the empty default: 101 zeroed ints and
        // an empty node list.
        ECGJNIData ret = nativeAnalyse(shorts,1);
        if (ret != null) {
            result = ret;
        }
        return result;
    }

    public boolean stop(){
        return nativeStop();
    }
}
