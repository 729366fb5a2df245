/*
 * Maps identifiers between hk and IM forms for persons, doctors and groups, and supplies the
 * customer-service id.
 */
package com.hk1949.gdp.im;

public interface IDConvertor {

    String hkToIMofPerson(String id);

    String imToHKofPerson(String id);

    String hkToIMofDoctor(String id);

    String imToHKofDoctor(String id);

    String hkToIMofGroup(String id);

    String getCustomerServiceId();
}
