package com.norvefen.tools.bp;

import java.util.ArrayList;

/**
 * The blood pressure records read from a meter, oldest first.
 */
public class BPValues {
	private ArrayList<BPRecord> aRecordList = new ArrayList<BPRecord>();

	public ArrayList<BPRecord> getRecordList() {
		return aRecordList;
	}
}
