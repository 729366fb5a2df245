package com.hk1949.gdp.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log at error level, so the app's traces stand out in logcat.
 */
public class Logger {

    private static final String DEFAULT_TAG = "hk1949";
    private static final String TEST_TAG = "test";

    private Logger() {
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    /**
     * The message may be any object; it is logged as String.valueOf(msg).
     */
    public static void e(String tag, Object msg) {
        Log.e(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
    }

    /**
     * Temporary traces while trying things out, all under one tag.
     */
    public static void test(String msg) {
        Log.e(TEST_TAG, String.valueOf(msg));
    }
}
