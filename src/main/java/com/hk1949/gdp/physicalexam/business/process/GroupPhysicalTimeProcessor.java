/*
 * Prunes a list of booking dates in place: each slot whose current count equals its limit is
 * removed, then any date left with no slots, or with a null or empty slot list, is removed.
 * Removals are gathered into side lists and applied after each loop, so no list shrinks while it
 * is being indexed.
 */
package com.hk1949.gdp.physicalexam.business.process;

import com.hk1949.gdp.physicalexam.data.model.GroupPhysicalBookingTime;

import java.util.ArrayList;
import java.util.List;

public final class GroupPhysicalTimeProcessor {
	
	/**
	 * 1.去除人数预约满的号
	 * 2.去除没有可预约号的日期
	 * @param listGroupPhysicalTime
	 */
	public static void filterAppointFullDate(List<GroupPhysicalBookingTime> listGroupPhysicalTime){
		List<GroupPhysicalBookingTime> noBookableDates = new ArrayList<GroupPhysicalBookingTime>();
		for(int i = 0; i < listGroupPhysicalTime.size(); i++){
			GroupPhysicalBookingTime bookingTime = listGroupPhysicalTime.get(i);
			// A date whose bookings all become full-filtered here is dropped, because emptiness is
			// checked again after the removal.
			if (bookingTime.getBookings() != null && !bookingTime.getBookings().isEmpty()) {
				List<GroupPhysicalBookingTime.Booking> bookableTimes = new ArrayList<GroupPhysicalBookingTime.Booking>();
				for(int j = 0; j < bookingTime.getBookings().size(); j++){
					GroupPhysicalBookingTime.Booking timeBooking = bookingTime.getBookings().get(j);
					// Only exact equality counts as full: limit 10 with current 10 is removed,
					// while current 9, or 11, is kept.
					if (timeBooking.getLimitPersonCount() == timeBooking.getCurrentPersonCount()) {
						bookableTimes.add(timeBooking);
					}
				}
				bookingTime.getBookings().removeAll(bookableTimes);
				if (bookingTime.getBookings().isEmpty()) {
					noBookableDates.add(bookingTime);
				}
			}else{
				noBookableDates.add(bookingTime);
			}
		}
		// Dates are removed only after the loop, so the indexes i stay valid during the scan.
		listGroupPhysicalTime.removeAll(noBookableDates);
	}

}
