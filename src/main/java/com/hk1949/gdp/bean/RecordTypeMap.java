/*
 * One static, shared HashMap; all callers see the same unsynchronized entries.
 */
package com.hk1949.gdp.bean;

import java.util.HashMap;

public class RecordTypeMap {
	public static HashMap<String, String> recordTypeMap = new HashMap<String, String>();
}
