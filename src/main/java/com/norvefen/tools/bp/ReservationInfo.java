package com.norvefen.tools.bp;

/**
 * The meter's three reservation (timed measurement) slots, each "HHMM" or "FFFF" when unused.
 */
public class ReservationInfo {
	private String[] aReservationTime = {"FFFF", "FFFF", "FFFF"};

	/**
	 * slot is 1 to 3.
	 */
	public void setReservationTime(int slot, String time) {
		aReservationTime[slot - 1] = time;
	}
}
