package com.norvefen.tools.bp;

import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Decodes blood pressure meter memory. A record takes 8 bytes:
 * <pre>
 * byte 0  high nibble: years after the header's base year (+2000), low nibble: month
 * byte 1  day
 * byte 2  bit 7 PM, bits 5-6 multi-read, bit 4 irregular heartbeat, low nibble: hour (12-hour clock)
 * byte 3  minute
 * byte 4  high nibble: systolic hundreds, low nibble: diastolic hundreds
 * byte 5  systolic tens and units (BCD)
 * byte 6  diastolic tens and units (BCD)
 * byte 7  pulse
 * </pre>
 * The memory type (header byte 14) fixes how many users the meter has and how many records each
 * user keeps.
 */
public class BPRawDataParser {
	static final String HEXES = "0123456789ABCDEF";
	private static final int RECORD_LENGTH = 8;

	/** Records per user, indexed by memory type 0 to 8. */
	private static final int[] MAX_RECORDS = {99, 90, 60, 48, 60, 30, 40, 80, 120};
	/** Users, indexed by memory type 0 to 8. */
	private static final int[] TOTAL_USERS = {1, 2, 1, 2, 2, 3, 3, 3, 2};

	private static BPRawDataParser instance = null;

	private BPRawDataParser() {
	}

	public static BPRawDataParser getInstance() {
		if (instance == null) {
			instance = new BPRawDataParser();
		}
		return instance;
	}

	/**
	 * 0 for an unknown memory type.
	 */
	public static int getMaxRecordByMemType(int memType) {
		if (memType < 0 || memType >= MAX_RECORDS.length) {
			return 0;
		}
		return MAX_RECORDS[memType];
	}

	/**
	 * 0 for an unknown memory type.
	 */
	public static int getTotalUsersByMemType(int memType) {
		if (memType < 0 || memType >= TOTAL_USERS.length) {
			return 0;
		}
		return TOTAL_USERS[memType];
	}

	/**
	 * Records of the header's current user, from the start of dataBytes: all the user's slots when
	 * the user's memory is full, else as many as the user's latest index.
	 */
	public BPValues parseValuesHexData(BPHeader header, byte[] dataBytes) throws DataFormatException {
		int user = header.getCurrentUser();
		int maxRecord = getMaxRecordByMemType(header.getMemType());
		if (maxRecord == 0) {
			throw new DataFormatException("memory type error!");
		}
		int count = header.getPersonFull(user) ? maxRecord : Math.min(header.getPersonIndex(user), maxRecord);
		if (dataBytes.length < count * RECORD_LENGTH) {
			throw new DataFormatException("record data length " + dataBytes.length + " less than " + count * RECORD_LENGTH);
		}
		BPValues values = new BPValues();
		for (int i = 0; i < count; i++) {
			byte[] record = Arrays.copyOfRange(dataBytes, i * RECORD_LENGTH, (i + 1) * RECORD_LENGTH);
			values.getRecordList().add(decodeOneRecord(record, header.getBaseYear(), user));
		}
		return values;
	}

	/**
	 * The reply to the latest-record command: the header at bytes 8 to 23, then the record(s) in
	 * the trailing whole multiples of 8 bytes after byte 32.
	 */
	public BPValues convertToDeviceLatestRecord(byte[] dataBytes) throws DataFormatException {
		if (dataBytes.length < 33 + RECORD_LENGTH) {
			throw new DataFormatException("latest record data too short");
		}
		Object header = HeadDataParser.getInstance().parseHeaderHexData(Arrays.copyOfRange(dataBytes, 8, 24));
		if (!(header instanceof BPHeader)) {
			throw new DataFormatException("wrong bp header");
		}
		BPHeader bpHeader = (BPHeader) header;
		int count = (dataBytes.length - 33) / RECORD_LENGTH;
		int start = dataBytes.length - count * RECORD_LENGTH;
		BPValues values = new BPValues();
		for (int i = 0; i < count; i++) {
			byte[] record = Arrays.copyOfRange(dataBytes, start + i * RECORD_LENGTH, start + (i + 1) * RECORD_LENGTH);
			values.getRecordList().add(decodeOneRecord(record, bpHeader.getBaseYear(), bpHeader.getCurrentUser()));
		}
		return values;
	}

	/**
	 * The 10-byte final frame of a remote-started measurement: 0x55, a status byte, then the
	 * pressures as in a record's bytes 4 to 6 and the pulse. The frame has no time, so the record
	 * takes the phone's current time.
	 */
	public BPRecord convertToRemoteStartingFinalRecord(byte[] dataBytes) throws DataFormatException {
		if (dataBytes == null || dataBytes.length < 10 || dataBytes[0] != 0x55) {
			throw new DataFormatException("remote starting final data error!");
		}
		BPRecord record = new BPRecord();
		record.setSystolic(hundreds(dataBytes[2] >> 4) + bcd(dataBytes[3]));
		record.setDiastolic(hundreds(dataBytes[2]) + bcd(dataBytes[4]));
		record.setPulse(dataBytes[5] & 0xFF);
		Calendar now = Calendar.getInstance();
		record.setDate(String.format("%04d%02d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
				now.get(Calendar.DAY_OF_MONTH)));
		record.setTime(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
		record.setIHB(0);
		record.setMultiRead(0);
		record.setMemo("");
		return record;
	}

	/**
	 * baseYear -1 means unknown: the record is then dated in the current year.
	 */
	private BPRecord decodeOneRecord(byte[] b, int baseYear, int user) throws DataFormatException {
		int month = b[0] & 0x0F;
		int day = b[1] & 0xFF;
		int hour = b[2] & 0x0F;
		int minute = b[3] & 0xFF;
		if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 12 || minute > 59) {
			throw new DataFormatException("record time error: " + getHex(b, b.length));
		}
		int year = baseYear >= 0 ? baseYear + 2000 + ((b[0] >> 4) & 0x0F) : Calendar.getInstance().get(Calendar.YEAR);
		boolean pm = (b[2] & 0x80) != 0;
		if (pm && hour != 12) {
			hour += 12;
		} else if (!pm && hour == 12) {
			hour = 0;
		}
		int flag5 = (b[2] >> 5) & 0x01;
		int flag6 = (b[2] >> 6) & 0x01;

		BPRecord record = new BPRecord();
		record.setDate(String.format("%04d%02d%02d", year, month, day));
		record.setTime(String.format("%02d:%02d", hour, minute));
		record.setSystolic(hundreds(b[4] >> 4) + bcd(b[5]));
		record.setDiastolic(hundreds(b[4]) + bcd(b[6]));
		record.setPulse(b[7] & 0xFF);
		record.setIHB((b[2] >> 4) & 0x01);
		record.setMultiRead(flag5 == 0 ? 0 : (flag6 == 1 ? 2 : 1));
		record.setUserID("" + user);
		record.setMemo("");
		return record;
	}

	private static int hundreds(int nibble) throws DataFormatException {
		int digit = nibble & 0x0F;
		if (digit > 9) {
			throw new DataFormatException("not a decimal digit: " + digit);
		}
		return digit * 100;
	}

	private static int bcd(byte value) throws DataFormatException {
		int high = (value >> 4) & 0x0F;
		int low = value & 0x0F;
		if (high > 9 || low > 9) {
			throw new DataFormatException("not a BCD byte: " + getHex(new byte[]{value}, 1));
		}
		return high * 10 + low;
	}

	public static String getHex(byte[] raw, int length) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * length);
		for (int i = 0; i < length; i++) {
			final byte b = raw[i];
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}
}
