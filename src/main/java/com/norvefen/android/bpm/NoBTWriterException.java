/*
 * Checked exception that also keeps its message in sError so printStacktrace can print it before
 * the stack trace.
 */
package com.norvefen.android.bpm;

public class NoBTWriterException extends Exception {
	protected static final String TAG = "H&L data parser";
	private String sError = "";
	
	public NoBTWriterException() {
		super();
	}
	
	
	public NoBTWriterException(String error) {
		super(error);
		sError = error;
	}

	public NoBTWriterException(String error, Throwable throwable) {
		super(error, throwable);
		sError = error;
	}

	public NoBTWriterException(Throwable throwable) {
		super(throwable);
	}
	/**
	 * This is a separate method from printStackTrace; sError stays empty when the exception is
	 * built without a message.
	 */
	public void printStacktrace() {
		System.err.println(sError);
		super.printStackTrace();
	}

}
