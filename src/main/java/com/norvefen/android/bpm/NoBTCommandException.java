/*
 * Checked exception whose single constructor takes just a message string.
 */
package com.norvefen.android.bpm;

public class NoBTCommandException extends Exception {
	public NoBTCommandException(String error) {
		super(error);
	}

	
}
