/*
 * Turns raw ECG bytes into filtered waveform samples. The input, a hex string or a byte array,
 * becomes unsigned values from 0 to 255 and then goes through a second-order recursive filter with
 * fixed coefficients. AFibFileHelper also uses hexString2Bytes when it stores raw data.
 */
package com.hk1949.gdp.device.bloodpressure.data.model;

import com.clj.fastble.utils.HexUtil;

public class AFibDataFilter {

	/**
	 * 滤波器的系数
	 */
	private static double[] coeff_a = {0, -1.7987999977290992, 0.8524577745431009};
	private static double[] coeff_b = {0.07377111272844955, 0, -0.07377111272844955};

	/**
	 * 获取ekg波形数据
	 * 
	 * @param rawData 设备返回的原始ekg数据
	 * @return 滤波后的数据
	 */
	public static double[] getWaveData(String rawData) {
		byte[] binaryData = hexString2Bytes(rawData);
		short[] data = new short[binaryData.length];
		for (int i = 0; i < binaryData.length; i++) {
			// Masking with 0xFF keeps bytes above 0x7F positive, so 0xC8 becomes 200 rather than
			// -56.
			data[i] = (short) (binaryData[i] & 0xFF);
		}
        return biquadFilter(data);
    }

	/**
	 * 获取ekg波形数据
	 *
	 * @param binaryData 设备返回的原始数据
	 * @return 滤波后的数据
	 */
	public static double[] getWaveData(byte[] binaryData) {
		short[] data = new short[binaryData.length];
		for (int i = 0; i < binaryData.length; i++) {
			data[i] = (short) (binaryData[i] & 0xFF);
		}
		return biquadFilter(data);
	}

	/**
	 * 十六进制字符串转byte数组
	 * 
	 * @param hexString 十六进制字符串
	 * @return byte数组
	 */
    public static byte[] hexString2Bytes(String hexString) {
    	if (hexString == null || hexString.equals("")) {
			return null;
		}
		// Empty or odd-length input returns null, so getWaveData(String) then throws on
		// binaryData.length.
		if (hexString.length() % 2 != 0) {
			return null;
		}
		hexString = hexString.toUpperCase();
		byte[] bytes = new byte[hexString.length() / 2];
		char[] hexChars = hexString.toCharArray();
    	for (int i = 0; i < bytes.length; i++) {
    		// Each pair of characters becomes one byte, and the first character gives the high
    		// four bits.
    		int hbits = HexUtil.charToByte(hexChars[i * 2]) << 4;
    		int lbits = HexUtil.charToByte(hexChars[i * 2 + 1]);
    		bytes[i] = (byte) (hbits | lbits);
		}
    	return bytes;
    }

	/**
	 * 使用双二阶滤波器对ekg的原始信号进行滤波
	 * 
	 * @param data 原始数据信号
	 */
    private static double[] biquadFilter(short[] data) {
    	int iData_len = data.length;
    	double[] fData = new double[iData_len];
    	for (int k = 0; k < iData_len; k++) {
    		fData[k] = 0;
    		for (int n = 0; n < 3; n++) {
    			if (n <= k) {
	    			// Computes y[k] = b0*x[k] + b2*x[k-2] - a1*y[k-1] - a2*y[k-2] (b1 is 0). The n
	    			// <= k guard drops terms that would fall before the first sample, and
	    			// coeff_a[0] is 0, so the n = 0 term adds no feedback. For a constant input of
	    			// 100, y[0] is about 7.38 and y[1] about 7.38 + 1.80*7.38 = 20.65.
	    			fData[k] = fData[k] + (coeff_b[n] * (double)data[k - n] - coeff_a[n] * fData[k - n]);
    			}
    		}
    	}
    	return fData;
    }
}
