/*
 * Kinds of scanned content; the prefix parser yields PATIENT, DOCTOR or null.
 */
package com.hk1949.gdp.scancode.data.model;

public enum BusinessType {
    PATIENT,
    DOCTOR,
    RECHARGE_CARD;
}
