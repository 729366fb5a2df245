package com.hk1949.gdp.im.easemob;

import com.hk1949.gdp.im.IDConvertor;

/**
 * Chat ids on the EaseMob side: a person is "person_" + person id, a doctor "doctor_" + doctor id,
 * a doctor team keeps its chat group id, and customer service is the account "client01".
 */
public class EaseMobIDConvertor implements IDConvertor {

    private static final String PERSON_PREFIX = "person_";
    private static final String DOCTOR_PREFIX = "doctor_";
    private static final String CUSTOMER_SERVICE_ID = "client01";

    @Override
    public String hkToIMofPerson(String id) {
        return PERSON_PREFIX + id;
    }

    @Override
    public String imToHKofPerson(String id) {
        return stripPrefix(id, PERSON_PREFIX);
    }

    @Override
    public String hkToIMofDoctor(String id) {
        return DOCTOR_PREFIX + id;
    }

    @Override
    public String imToHKofDoctor(String id) {
        return stripPrefix(id, DOCTOR_PREFIX);
    }

    @Override
    public String hkToIMofGroup(String id) {
        return id;
    }

    @Override
    public String getCustomerServiceId() {
        return CUSTOMER_SERVICE_ID;
    }

    /**
     * An id without the prefix is returned as it is.
     */
    private static String stripPrefix(String id, String prefix) {
        if (id != null && id.startsWith(prefix)) {
            return id.substring(prefix.length());
        }
        return id;
    }
}
