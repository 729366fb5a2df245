package com.fromtw.android.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the vendor tools' ScanRecord (com.fromtw.android.tools), written from its caller
 * BlueToothLeCommunication: one AD structure of a BLE advertisement (length, type, data).
 */
public class ScanRecord {
	private final int iLength;
	private final byte bType;
	private final byte[] data;

	public ScanRecord(int length, byte type, byte[] data) {
		this.iLength = length;
		this.bType = type;
		this.data = data;
	}

	public int getLength() {
		return iLength;
	}

	public byte getType() {
		return bType;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Splits an advertisement into its AD structures: a length byte (type plus data), a type byte,
	 * then the data. Stops at a zero length (the padding) or where a structure would run past the
	 * end.
	 */
	public static List<ScanRecord> parseScanRecord(byte[] scanRecord) {
		List<ScanRecord> records = new ArrayList<ScanRecord>();
		if (scanRecord == null) {
			return records;
		}
		int index = 0;
		while (index < scanRecord.length) {
			int length = scanRecord[index] & 0xFF;
			if (length == 0 || index + 1 + length > scanRecord.length) {
				break;
			}
			byte type = scanRecord[index + 1];
			byte[] data = Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length);
			records.add(new ScanRecord(length, type, data));
			index += length + 1;
		}
		return records;
	}
}
