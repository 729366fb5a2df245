/*
 * Shows the given message as a new long-duration Toast on each call.
 */
package com.hk1949.gdp.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * toast util
 *
 * 
 * 
 */
public class ToastUtil {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
