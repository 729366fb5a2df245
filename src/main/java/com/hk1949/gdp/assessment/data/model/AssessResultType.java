/*
 * Presents a title followed by result strings as a single indexed sequence.
 */
package com.hk1949.gdp.assessment.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

public class AssessResultType extends DataModel {
	private String title;
	
	private List<String> mResults;

	public AssessResultType(String title, List<String> mResults){
		this.title = title;
		this.mResults = mResults;
	}
	
	/**
	 * Position 0 is the title and position k is mResults.get(k - 1). With three results, size() is
	 * 4 and getItem(3) returns the third result.
	 */
	public Object getItem(int position) {
		if(position == 0){
			return title;
		}else {
			return mResults.get(position - 1);
		}
	}

	public int size() {
		return mResults.size() + 1;
	}
}
