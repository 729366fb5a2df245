package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng share SDK's log helper: writes to the Android log.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
