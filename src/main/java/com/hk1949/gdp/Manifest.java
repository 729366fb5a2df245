/*
 * Holds the app's custom permission name as a string constant.
 */
package com.hk1949.gdp;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String MIPUSH_RECEIVE = "com.hk1949.gdp.permission.MIPUSH_RECEIVE";
	}
}
