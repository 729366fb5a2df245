package com.norvefen.tools.thermo;

/**
 * Header of an IR thermometer's memory (first byte 2): its base year and the number of records,
 * which for these thermometers is always 10.
 */
public class IrHeader {
	private int iBaseYear;
	private int iRecords;

	int getBaseYear() {
		return iBaseYear;
	}

	void setBaseYear(int baseYear) {
		this.iBaseYear = baseYear;
	}

	int getRecords() {
		return iRecords;
	}

	void setRecords(int records) {
		this.iRecords = records;
	}
}
