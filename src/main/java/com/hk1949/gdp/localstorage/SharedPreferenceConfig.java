/*
 * Names one shared preference file and two keys as constants; the private constructor means the
 * class is never instantiated.
 */
package com.hk1949.gdp.localstorage;

public final class SharedPreferenceConfig {
	
	private SharedPreferenceConfig(){}
	
	public static final class Key {
		public static final String IS_GLOBAL_DEBUG = "key_is_global_debug";
		public static final String IS_TODAY_CHECK = "key_is_today_check";
		
	}
	
	public static final String FILE_NAME = "sp_doctor";
}
