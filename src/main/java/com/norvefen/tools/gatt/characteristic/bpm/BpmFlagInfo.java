package com.norvefen.tools.gatt.characteristic.bpm;

/**
 * The flags byte of the Bluetooth SIG Blood Pressure Measurement characteristic (0x2A35, also used
 * by Intermediate Cuff Pressure 0x2A36): bit 0 unit kPa, bit 1 time stamp present, bit 2 pulse
 * rate present, bit 3 user id present, bit 4 measurement status present.
 */
public class BpmFlagInfo {
	boolean bUnitKpa;
	boolean bTimeStamp;
	boolean bPulseRate;
	boolean bUserId;
	boolean bMeasurementStatus;

	public static BpmFlagInfo decodeBpmFlagInfo(byte flags) {
		BpmFlagInfo info = new BpmFlagInfo();
		info.bUnitKpa = (flags & 0x01) != 0;
		info.bTimeStamp = (flags & 0x02) != 0;
		info.bPulseRate = (flags & 0x04) != 0;
		info.bUserId = (flags & 0x08) != 0;
		info.bMeasurementStatus = (flags & 0x10) != 0;
		return info;
	}

	/**
	 * Bytes of one record: flags and three SFLOAT pressures (7), plus 7 for the time stamp, 2 for
	 * the pulse rate, 1 for the user id and 2 for the status when present.
	 */
	public int getBpmRecordLength() {
		int length = 7;
		if (bTimeStamp) length += 7;
		if (bPulseRate) length += 2;
		if (bUserId) length += 1;
		if (bMeasurementStatus) length += 2;
		return length;
	}
}
