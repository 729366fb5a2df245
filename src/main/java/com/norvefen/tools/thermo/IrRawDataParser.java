package com.norvefen.tools.thermo;

import com.norvefen.tools.DataFormatException;

/**
 * Decodes IR thermometer memory: a 32-byte header (byte 0 = 2, byte 1 = base year), then 10
 * records of 2 bytes each, the temperature in tenths of a degree Celsius, big-endian; 0xFFFF marks
 * an empty slot.
 */
public class IrRawDataParser {
	private static final int HEADER_LENGTH = 32;
	private static final int RECORDS = 10;

	private static IrRawDataParser instance = null;

	private IrRawDataParser() {
	}

	public static IrRawDataParser getInstance() {
		if (instance == null) {
			instance = new IrRawDataParser();
		}
		return instance;
	}

	public IrHeader parseHeaderHexData(byte[] dataBytes) throws DataFormatException {
		if (dataBytes.length < HEADER_LENGTH || dataBytes[0] != 2) {
			throw new DataFormatException("not an IR thermometer header");
		}
		IrHeader header = new IrHeader();
		header.setBaseYear(dataBytes[1] & 0xFF);
		header.setRecords(RECORDS);
		return header;
	}

	/**
	 * dataBytes starts with the header, as the tag holds it.
	 */
	public IrValues parseValuesHexData(IrHeader header, byte[] dataBytes) throws DataFormatException {
		int records = header == null ? RECORDS : header.getRecords();
		if (dataBytes.length < HEADER_LENGTH + records * 2) {
			throw new DataFormatException("IR data too short");
		}
		IrValues values = new IrValues();
		for (int i = 0; i < records; i++) {
			int offset = HEADER_LENGTH + i * 2;
			int raw = ((dataBytes[offset] & 0xFF) << 8) | (dataBytes[offset + 1] & 0xFF);
			if (raw != 0xFFFF) {
				values.addTemperature(raw / 10f);
			}
		}
		return values;
	}
}
