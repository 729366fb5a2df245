package com.hk1949.gdp.im.data;

/**
 * EventBus event: the list of the person's doctors changed, so screens showing it refresh.
 */
public class RefreshDoctorList {
}
