/*
 * Reads display size from the default display of a WindowManager: one method fills a fresh
 * DisplayMetrics, the other two look up WINDOW_SERVICE from a Context.
 */
package com.hk1949.gdp.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕各种属性工具类
 * 
 * 
 */
public class ScreenUtil {
	public static DisplayMetrics getScreenMetrics(WindowManager wm) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Display.getSize reports pixels adjusted for the current rotation.
	 */
	public static int getScreenWidth(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Point outSize = new Point();
		wm.getDefaultDisplay().getSize(outSize);
		return outSize.x;
	}

	public static int getScreenHeight(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Point outSize = new Point();
		wm.getDefaultDisplay().getSize(outSize);
		return outSize.y;
	}
}
