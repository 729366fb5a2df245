/*
 * Groups booking slots under a single date: the outer object holds a long date and a list of
 * Booking entries. Each Booking has hospital and group ids, a start and end time, a person limit
 * and current count, and a status. The outer object's equality uses only the date. A Booking
 * equals another when its booking, hospital and group ids all match, so collections dedupe days by
 * date and slots by those three ids.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

public class GroupPhysicalBookingTime extends DataModel {

    private long date;
    /**
     * May be null until set; the setter stores the given list itself, not a copy.
     */
    private List<Booking> bookings;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public List<Booking> getBookings() {
        return bookings;
    }

    public void setBookings(List<Booking> bookings) {
        this.bookings = bookings;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GroupPhysicalBookingTime)) {
            return false;
        }
        GroupPhysicalBookingTime target = (GroupPhysicalBookingTime) o;
        // Bookings are ignored here, so two objects with the same date but different slot lists
        // are equal.
        return target.date == this.date;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit date into 32 bits the same way Long.hashCode does. For date 0x100000002
        // the two halves XOR to 0x100000003, and the int cast keeps 3.
        return (int) (date ^ (date >>> 32));
    }

    public static class Booking extends DataModel {
        private int bookingIdNo;
        private int hospitalIdNo;
        private int physicalGroupIdNo;
        private long bookingStartTime;
        private long bookingEndTime;
        private int limitPersonCount;
        private int currentPersonCount;
        private int status;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Booking)) {
                return false;
            }
            Booking target = (Booking) o;
            // Start and end times, counts and status are left out, so updating them does not
            // change identity.
            return target.bookingIdNo == this.bookingIdNo && target.hospitalIdNo == this.hospitalIdNo && target.physicalGroupIdNo == this.physicalGroupIdNo;
        }

        @Override
        public int hashCode() {
            // Example: ids 1, 2 and 3 give 1, then 31*1+2=33, then 31*33+3=1026; any overflow
            // wraps silently.
            int result = bookingIdNo;
            result = 31 * result + hospitalIdNo;
            result = 31 * result + physicalGroupIdNo;
            return result;
        }

        public int getBookingIdNo() {
            return bookingIdNo;
        }

        public void setBookingIdNo(int bookingIdNo) {
            this.bookingIdNo = bookingIdNo;
        }

        public int getHospitalIdNo() {
            return hospitalIdNo;
        }

        public void setHospitalIdNo(int hospitalIdNo) {
            this.hospitalIdNo = hospitalIdNo;
        }

        public int getPhysicalGroupIdNo() {
            return physicalGroupIdNo;
        }

        public void setPhysicalGroupIdNo(int physicalGroupIdNo) {
            this.physicalGroupIdNo = physicalGroupIdNo;
        }

        public long getBookingStartTime() {
            return bookingStartTime;
        }

        public void setBookingStartTime(long bookingStartTime) {
            this.bookingStartTime = bookingStartTime;
        }

        public long getBookingEndTime() {
            return bookingEndTime;
        }

        public void setBookingEndTime(long bookingEndTime) {
            this.bookingEndTime = bookingEndTime;
        }

        public int getLimitPersonCount() {
            return limitPersonCount;
        }

        public void setLimitPersonCount(int limitPersonCount) {
            this.limitPersonCount = limitPersonCount;
        }

        public int getCurrentPersonCount() {
            return currentPersonCount;
        }

        public void setCurrentPersonCount(int currentPersonCount) {
            this.currentPersonCount = currentPersonCount;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
