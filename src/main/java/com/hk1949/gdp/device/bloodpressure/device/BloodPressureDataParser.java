/*
 * Parses readings and builds commands for a meter with a simpler protocol than
 * BloodPressureAFibDataParser. Commands are single bytes, short text strings, or a time frame with
 * no checksum. Replies are recognised by two-hex-digit prefixes, and live values are cut from
 * fixed character positions of the hex reply. Stored records arrive as shorts and are decoded into
 * a BloodPressure with no AFib value.
 */
package com.hk1949.gdp.device.bloodpressure.device;

import android.util.Log;

import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 血压数据解析器
 * 
 *
 */
class BloodPressureDataParser {

	private static final String COMMAND_PREPARE = "BT:9";
	private static final String COMMAND_GET_ALL_DATA = "BT:0";

	/**
	 * 数据格式相关参数
	 */
	private static final String HEX_PREFIX_LOW_POWER = "67";		//电量不足
	private static final String HEX_PREFIX_FINISH = "55";
	private static final String HEX_PREFIX_ERROR = "56";
	private static final String HEX_PREFIX_START = "50";
	private static final String HEX_PREFIX_STOP = "53";
	private static final String HEX_PREFIX_MEASURE_DATA = "54";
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

	private BloodPressureDataParser() {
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

		// Command byte 0xa1, then year minus 2000, month 1 to 12, day, 24-hour hour, minute and
		// second, with no length byte or checksum.
		return new byte[]{(byte)0xa1,(byte)(y - 2000), (byte)m, (byte)d, (byte)h, (byte)min, (byte)s};
	}

	public static boolean isError(String hexValue) {
		return hexValue.startsWith(HEX_PREFIX_ERROR);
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
		return hexValue.startsWith(HEX_PREFIX_STOP);
	}

	public static boolean isNormalMeasureResult(String hexValue) {
		return hexValue.startsWith(HEX_PREFIX_MEASURE_DATA);
	}

	public static int getBloodPressure(String hexValue) {
		int bloodPressure = 0;
		// The first two characters are the prefix. The rest is parsed as decimal only if it is all
		// digits, so "50123" gives 123, while "50" or "50a1" gives 0. More than ten digits
		// overflow int and throw NumberFormatException.
		String dataStr = hexValue.substring(2);
		if (numberPattern.matcher(dataStr).matches()) {
			bloodPressure = Integer.valueOf(dataStr);
		}
		return bloodPressure;
	}

	/**
	 * 得到收缩压<br>
	 * 数据格式15681E33621AFFFF...
	 */
	public static int getHighValue(String hexValue) {
		// Characters 4, 6 and 7 are read as decimal digits. For the sample 15681E33621AFFFF they
		// are '1', '3' and '3', giving 133; a non-digit logs and returns 0.
		int highValue = 0;
		StringBuilder sb = new StringBuilder();
		sb.append(hexValue.charAt(4));
		sb.append(hexValue.charAt(6));
		sb.append(hexValue.charAt(7));
		try {
			highValue = Integer.valueOf(sb.toString());
		} catch (NumberFormatException e) {
			Log.e("NumberFormatException", e.getMessage());
		}
		return highValue;
	}

	public static int getLowValue(String hexValue) {
		int lowValue = 0;
		StringBuilder sb = new StringBuilder();
		// Characters 5, 8 and 9 form the diastolic value in the same way, so '0', '8' and '5' give
		// 85.
		sb.append(hexValue.charAt(5));
		sb.append(hexValue.charAt(8));
		sb.append(hexValue.charAt(9));
		try {
			lowValue = Integer.valueOf(sb.toString());
		} catch (NumberFormatException e) {
			Log.e("NumberFormatException", e.getMessage());
		}
		return lowValue;
	}

	public static int getHeartRate(String hexValue) {
		StringBuilder sb = new StringBuilder();
		sb.append(hexValue.charAt(10));
		sb.append(hexValue.charAt(11));
		// Characters 10 and 11 are read as hex, so "1A" gives 26. Unlike the two methods above, a
		// non-hex pair throws NumberFormatException to the caller.
		return Integer.valueOf(sb.toString(), 16);
	}
	
	/**
	 * Needs at least eight values, each a byte widened to 0 to 255.
	 */
	public static BloodPressure getBloodPressureForAllDataFormat(short[] data){
		BloodPressure bloodPressure = new BloodPressure();
		bloodPressure.setDbp(getDbpForAllDataFormat(data));
		bloodPressure.setSbp(getSbpForAllDataFormat(data));
		bloodPressure.setMeasureDatetime(getMeasureDateTimeForAllDataFormat(data));
		bloodPressure.setPulseRate(getPulseRateForAllDataFormat(data));
		return bloodPressure;
	}
	
	private static int getSbpForAllDataFormat(short[] data){
		// The high nibble of data[4] gives the hundreds digit, and data[5] gives tens and units.
		// With data[4] = 0x10 and data[5] = 0x18, the result is 118.
		return (data[4] / 16) * 100 + (data[5] / 16) * 10 + data[5] % 16;
	}
	
	private static int getDbpForAllDataFormat(short[] data){
		// The low nibble of data[4] gives the hundreds digit, and data[6] gives the rest, so
		// data[4] = 0x10 and data[6] = 0x75 give 75.
		return (data[4] % 16) * 100 + (data[6] / 16) * 10 + data[6] % 16;
	}
	
	private static int getPulseRateForAllDataFormat(short[] data){
		return data[7];
	}
	
	private static long getMeasureDateTimeForAllDataFormat(short[] data){
		// The year is 2015 plus the high nibble of data[0], which covers 16 years; the low nibble
		// is the month.
		int year = 2015 + (data[0] >>> 4);
		
		int month = data[0] & 0x0F;
		
		int day = data[1];
		
		// The top bit of data[2] is AM/PM and the low nibble is the hour. Seconds and milliseconds
		// keep the current time's values.
		int amOrPm = data[2] >>> 7;
		
		int hour = data[2] & 0x0F;
		
		int minute = data[3];
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.AM_PM, amOrPm);
		// Calendar.HOUR runs 0 to 11, so 12 maps to 0. With data[2] = 0x8C that gives PM and hour
		// 0, which is noon, while 0x0C gives midnight.
		calendar.set(Calendar.HOUR, hour != 12 ? hour : 0);
		calendar.set(Calendar.MINUTE, minute);
		
		return calendar.getTimeInMillis();
	}


	public static String getPrepareCommand() {
		return COMMAND_PREPARE;
	}

	/**
	 * The prepare and query commands are plain text, unlike the one-byte start and stop commands.
	 */
	public static String getQueryAllDataCommand() {
		return COMMAND_GET_ALL_DATA;
	}

	public static byte[] getStartCommand() {
		return new byte[] { COMMAND_START };
	}

	public static byte[] getStopCommand() {
		return new byte[] { COMMAND_STOP };
	}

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
