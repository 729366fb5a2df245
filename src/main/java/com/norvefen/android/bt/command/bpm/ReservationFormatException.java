package com.norvefen.android.bt.command.bpm;

/**
 * A reservation slot outside 1 to 3, or the time "0000".
 */
public class ReservationFormatException extends Exception {

	public ReservationFormatException() {
		super("reservation slot must be 1 to 3 and the time must not be 0000");
	}
}
