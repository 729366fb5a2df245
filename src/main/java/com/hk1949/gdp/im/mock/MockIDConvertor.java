/*
 * Implements IDConvertor by ignoring every argument and returning an empty string from each
 * conversion and from getCustomerServiceId, except hkToIMofGroup, which returns null.
 */
package com.hk1949.gdp.im.mock;

import com.hk1949.gdp.im.IDConvertor;

public class MockIDConvertor implements IDConvertor {
    @Override
    public String hkToIMofPerson(String hkID) {
        return "";
    }

    @Override
    public String hkToIMofDoctor(String doctorID) {
        return "";
    }

    @Override
    public String hkToIMofGroup(String groupID) {
        return null;
    }

    @Override
    public String imToHKofDoctor(String doctorID) {
        return "";
    }

    @Override
    public String imToHKofPerson(String personID) {
        return "";
    }

    @Override
    public String getCustomerServiceId() {
        return "";
    }
}
