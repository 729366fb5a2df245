package com.norvefen.tools.wt.hl620;

import com.norvefen.tools.DataFormatException;

/**
 * A weight reading of the HL620 scale. The scale sends 17 bytes: a 5-byte 0x33 frame (byte 1 the
 * unit code 0 to 9, bytes 2-3 the weight in tenths, big-endian) followed by a 0x55 frame whose
 * bytes 6 to 10 carry the measurement time (years since 2000, month, day, hour, minute).
 */
public class WTRecord {
	private int iUnit;
	private float fWeight;
	private String sDateTime;

	public static WTRecord calculateWTRecord(byte[] dataBytes) throws DataFormatException {
		if (dataBytes == null || dataBytes.length < 17) {
			throw new DataFormatException("Wrong weight scale Data Length");
		}
		if (dataBytes[0] != 0x33 || dataBytes[5] != 0x55) {
			throw new DataFormatException("Wrong weight scale Data Format");
		}
		int unit = dataBytes[1] & 0xFF;
		if (unit > 9) {
			throw new DataFormatException("Wrong weight scale unit");
		}
		WTRecord record = new WTRecord();
		record.iUnit = unit;
		record.fWeight = (((dataBytes[2] & 0xFF) << 8) | (dataBytes[3] & 0xFF)) / 10f;
		record.sDateTime = String.format("%04d-%02d-%02d %02d:%02d", 2000 + (dataBytes[6] & 0xFF),
				dataBytes[7] & 0xFF, dataBytes[8] & 0xFF, dataBytes[9] & 0xFF, dataBytes[10] & 0xFF);
		return record;
	}
}
