package com.norvefen.tools.bp;

/**
 * One blood pressure reading: date "yyyyMMdd", time "HH:mm", systolic/diastolic in mmHg, pulse per
 * minute, irregular-heartbeat flag, multi-read mode (0 single, 1 and 2 averaged), user zone and a
 * memo.
 */
public class BPRecord {
	private String sDate;
	private String sTime;
	private int iSystolic;
	private int iDiastolic;
	private int iPulse;
	private int iIHB;
	private int iMultiRead;
	private String sUserID;
	private String sMemo;

	public void setDate(String date) {
		this.sDate = date;
	}

	public void setTime(String time) {
		this.sTime = time;
	}

	public void setSystolic(int systolic) {
		this.iSystolic = systolic;
	}

	public void setDiastolic(int diastolic) {
		this.iDiastolic = diastolic;
	}

	public void setPulse(int pulse) {
		this.iPulse = pulse;
	}

	public void setIHB(int ihb) {
		this.iIHB = ihb;
	}

	public void setMultiRead(int multiRead) {
		this.iMultiRead = multiRead;
	}

	public void setUserID(String userID) {
		this.sUserID = userID;
	}

	public void setMemo(String memo) {
		this.sMemo = memo;
	}
}
