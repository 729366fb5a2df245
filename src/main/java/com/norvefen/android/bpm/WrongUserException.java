/*
 * Checked exception that NfcBpmValue throws when the requested user has no start page.
 */
package com.norvefen.android.bpm;

public class WrongUserException extends Exception {
	public WrongUserException(String error) {
		super(error);
	}

	
}
