package com.norvefen.tools;

/**
 * Raised by the parsers when meter bytes do not have the expected layout.
 */
public class DataFormatException extends Exception {

	public DataFormatException(String message) {
		super(message);
	}
}
