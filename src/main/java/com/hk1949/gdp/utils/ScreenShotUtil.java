package com.hk1949.gdp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * viewshot
 * 
 * 
 */
public class ScreenShotUtil {
	/**
	 * Read once when the class loads; the trailing slash lets file names be appended directly.
	 */
	public static final String DEFAULT_DERECTORY = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/hk1949/viewshot/";

	/**
	 * The result of mkdirs is ignored, so the returned directory may still not exist.
	 */
	public static File makeTestDirectory() {
		File fileDir = new File(DEFAULT_DERECTORY);

		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		return fileDir;
	}

	public static Bitmap getViewShot(View view) {

		Logger.e("viewshot", "org width " + view.getWidth() + " height "
				+ view.getHeight() + " mWidth " + view.getMeasuredWidth()
				+ " mHeight " + view.getMeasuredHeight());
		// Needs a prior measure pass; an unmeasured view gives null.
		if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
					view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Layout bounds come from the measured size, matching the bitmap size.
			view.layout(0, 0, view.getMeasuredWidth(),
					view.getMeasuredHeight());
			view.draw(canvas);
			return bitmap;
		}else{
			Logger.e("viewshot", "width height can not be < 0");
			return null;
		}
	}

	/**
	 * @param view
	 * @param fileName
	 *            file name without extension
	 */
	public static String getCachedViewShotPath(View view, String fileName) {
		if (view != null && !StringUtil.isNull(fileName)) {
			// Same path as DEFAULT_DERECTORY, rebuilt on each call.
			String dirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/hk1949/viewshot/";
			// This path is returned even when the save does not succeed.
			String filePath = dirPath + fileName + ".jpg";
			Bitmap shotB = getViewShot(view);
			// An unmeasured view gives no shot: failing here reaches the callers' onError.
			if (shotB == null) {
				throw new IllegalStateException("view not measured, no shot");
			}
			CacheUtil.saveBitmap(shotB, dirPath, fileName + ".jpg");
			return filePath;
		}
		return null;
	}

	/**
	 * @param view
	 * @param width
	 *            unused
	 * @param height
	 *            unused
	 */
	public static void testSaveViewShot(View view, int width, int height) {
		File fileDir = makeTestDirectory();
		Bitmap shotB = getViewShot(view);
		// The name is the current time in milliseconds, so two calls in the same millisecond share
		// one file.
		CacheUtil.saveBitmap(shotB, fileDir.getAbsolutePath(),
				System.currentTimeMillis() + ".jpg");
	}

}
