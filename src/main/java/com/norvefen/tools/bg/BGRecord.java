package com.norvefen.tools.bg;

/**
 * One glucose reading: date "yyyyMMdd", time "HH:mm", the value in mg/dL and mmol/L, the meal
 * marker (ACPC) and the meter's display unit.
 */
public class BGRecord {
	private String sDate;
	private String sTime;
	private int iMGDL;
	private float fMMOL;
	private int iACPC;
	private int iDefaultUnit;

	public void setDate(String date) {
		this.sDate = date;
	}

	public void setTime(String time) {
		this.sTime = time;
	}

	public void setMGDL(int mgdl) {
		this.iMGDL = mgdl;
	}

	public void setMMOL(float mmol) {
		this.fMMOL = mmol;
	}

	public float getMMOL() {
		return fMMOL;
	}

	public void setACPC(int acpc) {
		this.iACPC = acpc;
	}

	public void setDefaultUnit(int unit) {
		this.iDefaultUnit = unit;
	}
}
