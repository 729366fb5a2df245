/*
 * Fixed storage paths: an app folder at the external storage root, an ecg folder inside it, and
 * the public Pictures directory, all resolved once when the class loads.
 */
package com.hk1949.gdp.localstorage;

import android.os.Environment;

public final class FileStorageConfig {
	
	private FileStorageConfig(){}
	
	public final static String PATH_HOME = 
			Environment.getExternalStorageDirectory().getAbsolutePath()+"/gdd";

    public static final String PATH_TAKE_PICTURE =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

	public final static String PATH_ECG =
            PATH_HOME + "/ecg";
}
