package com.hk1949.gdp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version and comparison of dotted version names.
 */
public class AppVersionUtil {

    private AppVersionUtil() {
    }

    /**
     * versionName from the manifest, e.g. "2.1.0"; null when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when remoteVersion is newer than currentVersion. Both are compared part by part as
     * numbers ("1.10" is newer than "1.9"); a missing part counts as 0 and a non-numeric part
     * counts as 0.
     */
    public static boolean isNewVersion(String currentVersion, String remoteVersion) {
        if (remoteVersion == null) {
            return false;
        }
        if (currentVersion == null) {
            return true;
        }
        String[] current = currentVersion.trim().split("\\.");
        String[] remote = remoteVersion.trim().split("\\.");
        int length = Math.max(current.length, remote.length);
        for (int i = 0; i < length; i++) {
            int c = i < current.length ? toNumber(current[i]) : 0;
            int r = i < remote.length ? toNumber(remote[i]) : 0;
            if (r != c) {
                return r > c;
            }
        }
        return false;
    }

    private static int toNumber(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
