/*
 * Drops the first two characters, so "p_7" gives "7", and shorter strings throw.
 */
package com.hk1949.gdp.scancode.business.valuegetter;

public class PatientInfoValueGetter {
    public static String getPatientId(String value){
        return value.substring(2);
    }
}
