/*
 * Encodes commands and decodes replies for a blood pressure meter that also reports AFib. Outgoing
 * frames start with header 0x6c, then a command byte, a length byte and any payload, and end with
 * an XOR checksum from xorChecksum. Incoming hex strings are sorted by prefix with the isX
 * methods. Stored records arrive as byte values in a short array and are decoded into
 * BloodPressure objects: pressures are packed as nibbles, pulse and AFib are plain bytes, and the
 * date is packed. getHighValue, getLowValue, getHeartRate and getAFib read the same record layout
 * as getBloodPressureForAllDataFormat.
 */
package com.hk1949.gdp.device.bloodpressure.device;

import android.util.Log;

import com.clj.fastble.utils.HexUtil;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;

import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 血压数据解析器
 *
 */
class BloodPressureAFibDataParser {

	private static final String COMMAND_PREPARE = "BT:9";
	private static final String COMMAND_GET_ALL_DATA = "BT:0";

	/**
	 * 数据格式相关参数
	 */
	private static final String HEX_PREFIX_STOP_BY_USER = "3c5502";
	/**
	 * The prefixes are lowercase hex, and startsWith is case-sensitive, so incoming strings must
	 * use lowercase digits to match.
	 */
	private static final String HEX_PREFIX_STOP_BY_APP = "3c5501";
	private static final String HEX_PREFIX_LOW_POWER = "3c5503";		//电量不足
	private static final String HEX_PREFIX_AFIB_START = "9359";
	private static final String HEX_PREFIX_AFIB_DATA = "9f5a";
	private static final String HEX_PREFIX_AFIB_FINISH = "9f5b";
	private static final String HEX_PREFIX_FINISH = "33330a";
	private static final String HEX_PREFIX_ERROR = "56";
	private static final String HEX_PREFIX_START = "3354";
	private static final String HEX_PREFIX_STOP = "3355";
	private static final String HEX_PREFIX_MEASURE_DATA = "3335";
	public static final String[] HEX_PREFIX_SESSION_FINISH = {"f5", "a5"};
	public static final String[] HEX_PREFIX_IGNORE = {"fa", "5a"};

	private static Pattern numberPattern = Pattern.compile("[0-9]+");

	/**
	 * 错误发生时返回错误代码
	 */
	private static final byte ERROR_LOW_PRESSURE_OR_LOW_HEART_RATE = 0x00;
	private static final byte ERROR_LONG_TIME_INFLATE = 0x01;
	private static final byte ERROR_HIGH_PRESSURE = 0x02;
	private static final byte ERROR_CANNOT_CHECK_DP_OR_SP_RATE = 0x03;

	private static final byte COMMAND_STOP = (byte) 0xA3;
	private static final byte COMMAND_START = (byte) 0xA0;

	private BloodPressureAFibDataParser() {
	}

	/**
	 * 获取同步时间命令
	 */
	public static byte[] getSyncTimeCommand() {
		Calendar now = Calendar.getInstance();

		int y = now.get(Calendar.YEAR);
		int m = now.get(Calendar.MONTH) + 1;
		int d = now.get(Calendar.DAY_OF_MONTH);
		int h = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		int s = now.get(Calendar.SECOND);

		Log.e("WR", "Time:" + y + "/" + m + "/" + d + " " + h + ":" + min + ":" + s);

		// The frame is header 0x6c, command 0x53 and length 0x06, then six one-byte time fields
		// (year minus 2000, month 1 to 12, 24-hour clock), then a checksum slot. xorChecksum skips
		// that last slot, so the checksum covers the nine bytes before it.
		byte[] temp = new byte[]{(byte)0x6c, (byte)0x53, (byte)0x06,(byte)(y - 2000), (byte)m, (byte)d, (byte)h, (byte)min, (byte)s, (byte)0x00};
		temp[temp.length-1] = xorChecksum(temp);
		Log.e("WR", " syncTime:" + HexUtil.formatHexString(temp) + "  " + Arrays.toString(temp));

		return temp;
	}

	public static byte[] getStartCommand(){
		// The inner three-byte array exists only for the checksum. xorChecksum skips its last byte
		// 0x00, which would not change the result anyway, giving 0x6c ^ 0x54 = 0x38, so the frame
		// is 6c 54 00 38.
		byte[] temp = new byte[]{(byte)0x6c, (byte)0x54, (byte)0x00,xorChecksum(temp = new byte[]{(byte)0x6c, (byte)0x54, (byte)0x00})};
		return temp;
	}

	public static byte[] getStopCommand(){
		// Same layout as the start frame with command 0x55, so the checksum is 0x6c ^ 0x55 = 0x39.
		byte[] temp = new byte[]{(byte)0x6c, (byte)0x55, (byte)0x00,xorChecksum(temp = new byte[]{(byte)0x6c, (byte)0x55, (byte)0x00})};
		return temp;
	}

	public static byte[] getQueryAllDataCommand(){
		// The checksum covers 6c 37 01, since the trailing 00 is skipped, and comes to 0x5a; the
		// frame is 6c 37 01 00 5a.
		byte[] temp = new byte[]{(byte)0x6c, (byte)0x37, (byte)0x01,(byte) 0x00,xorChecksum(temp = new byte[]{(byte)0x6c, (byte)0x37, (byte)0x01, (byte)0x00})};
		return temp;
	}

	public static byte[] getAFibWaveformDataCommand(){
		// Checksum 0x6c ^ 0x59 = 0x35, giving the frame 6c 59 00 35.
		byte[] temp = new byte[]{(byte)0x6c, (byte)0x59, (byte)0x00,xorChecksum(temp = new byte[]{(byte)0x6c, (byte)0x59, (byte)0x00})};
		return temp;
	}

	public static byte[] getAllDataCommand(int get_record_Number){
		byte[] temp;
		// xorChecksum skips the last byte, so a trailing placeholder keeps the record number in the checksum
		switch (get_record_Number){
			case 1:
				temp = new byte[]{(byte)0x6c, (byte)0x37, (byte)0x01,(byte)0x01,xorChecksum(new byte[]{(byte)0x6c, (byte)0x37, (byte)0x01,(byte)0x01,(byte)0x00})};
				break;
			case 2:
				temp = new byte[]{(byte)0x6c, (byte)0x37, (byte)0x01,(byte)0x02,xorChecksum(new byte[]{(byte)0x6c, (byte)0x37, (byte)0x01,(byte)0x02,(byte)0x00})};
				break;
			case 3:
				temp = new byte[]{(byte)0x6c, (byte)0x37, (byte)0x01,(byte)0x03,xorChecksum(new byte[]{(byte)0x6c, (byte)0x37, (byte)0x01,(byte)0x03,(byte)0x00})};
				break;
			default:
				temp = new byte[]{(byte)0x6c, (byte)0x37, (byte)0x01,(byte)0x01,xorChecksum(new byte[]{(byte)0x6c, (byte)0x37, (byte)0x01,(byte)0x01,(byte)0x00})};
				break;
		}

		return temp;
	}

	/**
	 * 异或校验（不含最后一个字节）
	 * @return 异或结果
	 */
	public static byte xorChecksum(byte[] data) {
		byte checksum = 0;

		// Starts from data[0] and XORs in bytes 1 to length-2. A one-byte array returns that byte,
		// and an empty array throws ArrayIndexOutOfBoundsException.
		checksum = data[0];

		for (int i = 1; i < data.length - 1; i++) {
			checksum ^= data[i];
		}
		return checksum;
	}

	public static boolean isError(String hexValue) {
		return hexValue.startsWith(HEX_PREFIX_ERROR);
	}

	/**
	 * 是否是房颤数据
	 */
	public static boolean isAFibData(String hexValue) {
		return hexValue.startsWith(HEX_PREFIX_AFIB_DATA);
	}

	/**
	 * 是否是房颤数据开始
	 */
	public static boolean isAFibStart(String hexValue) {
		return hexValue.startsWith(HEX_PREFIX_AFIB_START);
	}

	/**
	 * 是否是房颤数据结束
	 */
	public static boolean isAFibFinish(String hexValue) {
		return hexValue.startsWith(HEX_PREFIX_AFIB_FINISH);
	}

	public static boolean isFinish(String hexValue) {
		return hexValue.startsWith(HEX_PREFIX_FINISH);
	}

	/**
	 * 是否是电量不足
	 */
	public static boolean isLowPower(String hexValue) {
		return hexValue.startsWith(HEX_PREFIX_LOW_POWER);
	}

	public static boolean isStart(String hexValue) {
		return hexValue.startsWith(HEX_PREFIX_START);
	}

	public static boolean isStop(String hexValue) {
		// A stop is recognised by any of three prefixes: 3355, or the 3c5501 and 3c5502 variants.
		// 3355 differs from the start prefix 3354 only in its last digit.
		return hexValue.startsWith(HEX_PREFIX_STOP) || hexValue.startsWith(HEX_PREFIX_STOP_BY_APP)
				|| hexValue.startsWith(HEX_PREFIX_STOP_BY_USER);
	}

	public static boolean isNormalMeasureResult(String hexValue) {
		return hexValue.startsWith(HEX_PREFIX_MEASURE_DATA);
	}

	public static int getBloodPressure(short[] data){
		// Combines two values as data[3] * 255 + data[4], so 1 and 20 give 275.
		return data[3] * 255 + data[4];
	}

	public static int getHighValue(short[] data) {
		return getSbpForAllDataFormat(data);
	}

	public static int getLowValue(short[] data) {
		return getDbpForAllDataFormat(data);
	}

	public static int getHeartRate(short[] data){
		return getPulseRateForAllDataFormat(data);
	}

	public static int getAFib(short[] data){
		return getAFibForAllDataFormat(data);
	}

	/**
	 * The array needs at least 13 values (indexes up to 12), each a byte widened to 0 to 255, as
	 * the nibble arithmetic in the helpers assumes.
	 */
	public static BloodPressure getBloodPressureForAllDataFormat(short[] data){
		BloodPressure bloodPressure = new BloodPressure();
		bloodPressure.setDbp(getDbpForAllDataFormat(data));
		bloodPressure.setSbp(getSbpForAllDataFormat(data));
		bloodPressure.setAfib(getAFibForAllDataFormat(data));
		bloodPressure.setMeasureDatetime(getMeasureDateTimeForAllDataFormat(data));
		bloodPressure.setPulseRate(getPulseRateForAllDataFormat(data));
		return bloodPressure;
	}

	private static int getAFibForAllDataFormat(short[] data){
		return data[12];
	}

	private static int getSbpForAllDataFormat(short[] data){
		// Digits are packed as nibbles: hundreds from the high nibble of data[8], tens and units
		// from data[9]. With data[8] = 0x10 and data[9] = 0x25, the result is 1*100 + 2*10 + 5 =
		// 125.
		return (data[8] / 16) * 100 + (data[9] / 16) * 10 + data[9] % 16;
	}

	private static int getDbpForAllDataFormat(short[] data){
		// The hundreds digit comes from the low nibble of data[8], the same byte that gives the
		// systolic hundreds. With data[8] = 0x10 and data[10] = 0x80, the result is 0 + 80 = 80.
		return (data[8] % 16) * 100 + (data[10] / 16) * 10 + data[10] % 16;
	}

	private static int getPulseRateForAllDataFormat(short[] data){
		// Pulse is a plain binary byte, not packed as nibbles like the pressures; the AFib value
		// is likewise the raw data[12].
		return (int) data[11];
	}

	private static long getMeasureDateTimeForAllDataFormat(short[] data){
		// The high nibble of data[4] is an offset from BloodPressureBLEDevice.INITIAL_YEAR + 2000,
		// so a byte value can express only 16 consecutive years.
		int year = BloodPressureBLEDevice.INITIAL_YEAR + 2000 + (data[4] >>> 4);

		int month = data[4] & 0x0F;

		int day = data[5];

		// The top bit of data[6] selects PM, and its low nibble is the 12-hour clock hour passed
		// to Calendar.HOUR; bits 4 to 6 are not read.
		int amOrPm = data[6] >>> 7;

		int hour = data[6] & 0x0F;

		int minute = data[7];

		// Only date, AM/PM, hour and minute are set, so seconds and milliseconds keep the values
		// of the moment this runs.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.AM_PM, amOrPm <= 0 ? 0 : 1);
		calendar.set(Calendar.HOUR, hour);
		calendar.set(Calendar.MINUTE, minute);

		return calendar.getTimeInMillis();
	}


	public static String getPrepareCommand() {
		return COMMAND_PREPARE;
	}

	/**
	 * Each of the four error-code checks compares with one constant, 0x00 to 0x03, and each pairs
	 * with one OnMeasureErrorListener callback.
	 */
	public static boolean isCannotCheckDpOrSpRate(byte code) {
		return code == ERROR_CANNOT_CHECK_DP_OR_SP_RATE;
	}

	public static boolean isHighPressure(byte code) {
		return code == ERROR_HIGH_PRESSURE;
	}

	public static boolean isLongTimeInflate(byte code) {
		return code == ERROR_LONG_TIME_INFLATE;
	}

	public static boolean isLowPressureOrLowHeartRate(byte code) {
		return code == ERROR_LOW_PRESSURE_OR_LOW_HEART_RATE;
	}
}
