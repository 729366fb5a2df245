/*
 * Holds app-wide constants and one mutable guide-mode flag kept in an AtomicBoolean that starts as
 * true. It also builds storage paths under the device's external storage root.
 */
package com.hk1949.gdp.base;

import android.content.Context;
import android.os.Environment;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppConfig{
	/**
	 * Guide mode starts on. BaseActivity.refuseGuide reads it to decide whether to block a feature
	 * and offer login.
	 */
	private static AtomicBoolean GUIDE_MODE = new AtomicBoolean(true);
	public static final boolean DEBUG = false;
	public static final boolean initDrugLocalDB = false;
	public static final String ROOT_FOLDER_NAME = "hkanycare";
	public static final String CACHE_FOLDER_ROOT = "/"+ROOT_FOLDER_NAME;
	public static final String IM_FOLDER_NAME = "im";
	public static final String IM_DOWNLOADED_VOICE_FOLDER_NAME ="downloadedvoice";
	public static boolean doneVersionCheck = false;
	
	public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
	public static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

	public static boolean isGuideMode(){
		return GUIDE_MODE.get();
	}

	public static void setGuideMode(boolean isGuideMode){
		GUIDE_MODE.set(isGuideMode);
	}
	
	public static String getErrorLogFolderName(Context context){
		String cacheFolderName = getRootPath() + "/ERROR_LOG/";
		return cacheFolderName;
	}
	public static String getRootPath(){
		// Joins the external storage directory with "/hkanycare", so a root of /storage/emulated/0
		// gives /storage/emulated/0/hkanycare. getErrorLogFolderName then appends "/ERROR_LOG/" to
		// that path.
		String cacheRootName = Environment.getExternalStorageDirectory() + CACHE_FOLDER_ROOT;
		return cacheRootName;
	}
}
