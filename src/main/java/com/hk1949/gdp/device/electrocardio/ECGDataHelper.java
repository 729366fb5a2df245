/*
 * Turns a raw byte block of interleaved two-channel samples into three downsampled traces for
 * drawing. The constructor sizes one shared short buffer and four filter objects, one baseline and
 * one 50 Hz filter per channel. getDrawData decodes into that buffer and splits even and odd
 * samples into two channels. It runs each channel through its Frequency50HzFilter and then its
 * BaselineFilter, and keeps the peak of each segment. The same filter objects are reused on every
 * call.
 */
package com.hk1949.gdp.device.electrocardio;

import com.hk1949.gdp.device.electrocardio.filter.BaselineFilter;
import com.hk1949.gdp.device.electrocardio.filter.Frequency50HzFilter;
import com.hk1949.gdp.device.electrocardio.filter.WaveFilter;
import com.hk1949.gdp.device.electrocardio.widget.ECGConst;
import com.hk1949.gdp.utils.DecimalUtil;

public class ECGDataHelper {
    private short[] shortDataArray;

    /**
     * bufferLength counts shorts, so each channel gets half of it. The data passed to getDrawData
     * must hold at least 2 * bufferLength bytes.
     */
    public ECGDataHelper(int bufferLength) {
        shortDataArray = new short[bufferLength];
        baselineFilter1 = new BaselineFilter(shortDataArray.length / 2);
        baselineFilter2 = new BaselineFilter(shortDataArray.length / 2);
        f50HzFilter1 = new Frequency50HzFilter(shortDataArray.length / 2);
        f50HzFilter2 = new Frequency50HzFilter(shortDataArray.length / 2);
    }

    WaveFilter baselineFilter1;
    WaveFilter baselineFilter2;
    WaveFilter f50HzFilter1;
    WaveFilter f50HzFilter2;

    public short[][] getDrawData(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        int bufferLength = shortDataArray.length / 2;
        short[] data0 = new short[bufferLength];
        short[] data1 = new short[bufferLength];
        short[] data2 = new short[bufferLength];

        DataConvertUtil.bytesToShorts(data, shortDataArray);
        // Odd-indexed samples go to data1 and even-indexed ones to data2. data0 is left all zeros
        // and so draws as a flat first trace.
        for (int i = 0; i < bufferLength; i++) {
            data1[i] = shortDataArray[2 * i + 1];
            data2[i] = shortDataArray[2 * i];
        }
        int divideNum = (int) DecimalUtil.multiply(5f, ECGConst.GRID_HEIGHT);
        // Segment length is the sampling rate divided by five grid heights; e.g. a SAMPLING of 500
        // and a divideNum of 25 give 20 samples per segment. A result of 0 would make
        // getDividedData divide by zero.
        int baseDivide = DecimalUtil.divide(MeasuringActivity.SAMPLING, divideNum);


        return new short[][]{getDividedData(data0, baseDivide),
                getDividedData(baselineFilter1.filter(f50HzFilter1.filter(data1)), baseDivide),
                getDividedData(baselineFilter2.filter(f50HzFilter2.filter(data2)), baseDivide)};
    }

    /**
     * 按devideNum分段，每段取最大值
     */
    public short[] getDividedData(short[] originDataArray, int devideNum) {
        short[] result = new short[(originDataArray.length % devideNum == 0)
                ? (originDataArray.length / devideNum) : (originDataArray.length / devideNum + 1)];
        for (int i = 0; i < result.length; i++) {
            int start = i * devideNum;
            int end = (i + 1) * devideNum;
            if (end > originDataArray.length) {
                end = originDataArray.length;
            }
            short cur = originDataArray[start];
            while (start < end) {
                cur = (cur < originDataArray[start]) ? originDataArray[start] : cur;
                start++;
            }
            result[i] = cur;
        }
        return result;
    }
}
