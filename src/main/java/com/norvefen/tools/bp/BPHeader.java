package com.norvefen.tools.bp;

/**
 * Header of a blood pressure meter's memory (16 bytes): the base year the record years count from,
 * the user zone the meter is set to, each user's latest record index and memory-full flag, the
 * memory type (which fixes the number of users and the records per user) and the multi-read flag.
 */
public class BPHeader {
	private static final int MAX_USERS = 3;

	private int iBaseYear;
	private int iCurrentUser;
	private int iMemType;
	private boolean bMultiReadFunction;
	private int[] aPersonIndex = new int[MAX_USERS];
	private boolean[] aPersonFull = new boolean[MAX_USERS];
	private byte[] rawData;

	public int getBaseYear() {
		return iBaseYear;
	}

	public void setBaseYear(int baseYear) {
		this.iBaseYear = baseYear;
	}

	public int getCurrentUser() {
		return iCurrentUser;
	}

	public void setCurrentUser(int currentUser) {
		this.iCurrentUser = currentUser;
	}

	public int getMemType() {
		return iMemType;
	}

	public void setMemType(int memType) {
		this.iMemType = memType;
	}

	public void setMultiReadFunction(boolean multiRead) {
		this.bMultiReadFunction = multiRead;
	}

	/**
	 * Latest record index of a user (0-based user), i.e. how many records the user has while the
	 * memory is not full.
	 */
	public int getPersonIndex(int user) {
		return aPersonIndex[user];
	}

	public void setPersonIndex(int user, int index) {
		aPersonIndex[user] = index;
	}

	public boolean getPersonFull(int user) {
		return aPersonFull[user];
	}

	public void setPersonFull(int user, boolean full) {
		aPersonFull[user] = full;
	}

	public int getMaxRecordsPerUser() {
		return BPRawDataParser.getMaxRecordByMemType(iMemType);
	}

	public int getTotalUsers() {
		return BPRawDataParser.getTotalUsersByMemType(iMemType);
	}

	public void setRawData(byte[] data) {
		this.rawData = data;
	}
}
