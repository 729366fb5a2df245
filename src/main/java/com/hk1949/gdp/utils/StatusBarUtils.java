/*
 * Colors the system status bar of an activity's window and does nothing below API 21, where
 * setStatusBarColor is not available.
 */
package com.hk1949.gdp.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色。
 */
public class StatusBarUtils {

    /**
     * 把状态栏设为颜色资源 colorResId 的颜色（Android 5.0 起）。
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag must be cleared and the bar-background flag set, or the window does
        // not paint the status bar color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorResId));
    }
}
