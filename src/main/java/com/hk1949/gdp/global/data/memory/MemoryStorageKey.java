/*
 * Holds the string keys under which the main person, current person, token and current location
 * are stored.
 */
package com.hk1949.gdp.global.data.memory;

public class MemoryStorageKey {
    public static final String KEY_MAIN_PERSON = "key_main_person";
    public static final String KEY_CURRENT_PERSON = "key_current_person";
    public static final String KEY_TOKEN = "key_token";
    public static final String KEY_CURRENT_LOCATION = "key_current_location";
}
