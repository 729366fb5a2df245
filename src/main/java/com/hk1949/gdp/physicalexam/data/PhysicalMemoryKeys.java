/*
 * Holds one string constant, key_physical_type, so that callers share the same key text.
 */
package com.hk1949.gdp.physicalexam.data;

public class PhysicalMemoryKeys {
    public static final String KEY_PHYSICAL_TYPE = "key_physical_type";
}
