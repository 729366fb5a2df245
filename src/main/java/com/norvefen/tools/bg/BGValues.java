package com.norvefen.tools.bg;

import java.util.ArrayList;

/**
 * The glucose records read from a meter, oldest first.
 */
public class BGValues {
	private ArrayList<BGRecord> aRecordList = new ArrayList<BGRecord>();

	public void addRecord(BGRecord record) {
		aRecordList.add(record);
	}

	public ArrayList<BGRecord> getRecordList() {
		return aRecordList;
	}
}
