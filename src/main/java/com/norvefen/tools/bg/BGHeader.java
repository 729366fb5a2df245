package com.norvefen.tools.bg;

/**
 * Header of a glucose meter's memory: how many records it holds, where its ring of 6-byte records
 * starts (offsets) and the display unit (0 mg/dL, 1 mmol/L).
 */
public class BGHeader {
	private int iRecords;
	private int iOffsets;
	private int iUnit;

	public int getRecords() {
		return iRecords;
	}

	public void setRecords(int records) {
		this.iRecords = records;
	}

	public int getOffsets() {
		return iOffsets;
	}

	public void setOffsets(int offsets) {
		this.iOffsets = offsets;
	}

	public int getUnit() {
		return iUnit;
	}

	public void setUnit(int unit) {
		this.iUnit = unit;
	}
}
