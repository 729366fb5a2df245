/*
 * Absolute paths for saved person, location, ecg and afib data, all under the app's internal files
 * directory. They are built once, when this class is first loaded, so BaseApplication.getInstance
 * must already return the application by then.
 */
package com.hk1949.gdp.global.data.file;

import com.hk1949.gdp.base.BaseApplication;

/**
 * 文件存储路径常量
 */
public class FileStoragePath {

    public static final String PATH_CURRENT_PERSON = BaseApplication.getInstance().getFilesDir().getAbsolutePath() + "/person/current_person";
    public static final String PATH_MAIN_PERSON = BaseApplication.getInstance().getFilesDir().getAbsolutePath() + "/person/main_person";

    public static final String PATH_CURRENT_LOCATION = BaseApplication.getInstance().getFilesDir().getAbsolutePath() + "/location/current_location";

    public static final String PATH_ECG_DIR = BaseApplication.getInstance().getFilesDir().getAbsolutePath() + "/ecg";

    public static final String PATH_AFIB_DIR = BaseApplication.getInstance().getFilesDir().getAbsolutePath() + "/afib";
}
