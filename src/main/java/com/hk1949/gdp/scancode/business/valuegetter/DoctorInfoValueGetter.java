/*
 * Drops the first two characters without checking them, so "d_42" gives "42".
 */
package com.hk1949.gdp.scancode.business.valuegetter;

public class DoctorInfoValueGetter {
    public static String getDoctorId(String value){
        return value.substring(2);
    }
}
