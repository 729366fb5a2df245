/*
 * Two static helpers with no state: one rewrites coordinates on LocationUtils objects, the other
 * asks the package manager whether an app is installed.
 */
package com.hk1949.gdp.home.medicine.map;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 地图相关的小工具：坐标系转换、检查手机上是否装有某个地图应用。
 */
public class MapHelper {

    /**
     * Scale factor applied to x and y inside the small sine and cosine corrections of the
     * conversion.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 把各地点的坐标从百度坐标系（BD-09）原地转换为国测局坐标系（GCJ-02，腾讯、高德地图使用）。
     */
    public static void BD09ToGCJ02(LocationUtils... locations) {
        // Each location is overwritten, so converting the same object twice shifts it twice; a
        // caller that needs the original values must copy them first.
        for (LocationUtils location : locations) {
            double x = location.getLongitude() - 0.0065;
            double y = location.getLatitude() - 0.006;
            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
            double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
            location.setLongitude(z * Math.cos(theta));
            location.setLatitude(z * Math.sin(theta));
        }
    }

    /**
     * @return 装有包名为 packageName 的应用时为 true
     */
    public static boolean checkMapAppsIsExist(Context context, String packageName) {
        try {
            // Only the lookup by package name matters; the thrown NameNotFoundException is the
            // sole sign the app is absent and becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
