package com.hk1949.config.file;

import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.localstorage.FileStorageConfig;

/**
 * File-system locations on external storage.
 */
public final class FileConfig {

    private FileConfig() {
    }

    /**
     * Cache folder under the app root folder, ending with a slash so file names can be appended
     * directly.
     */
    public static final String PATH_CACHE = AppConfig.getRootPath() + "/cache/";

    /**
     * Where photos taken by the camera are put: the shared Pictures folder, without a trailing
     * slash.
     */
    public static final String PATH_TAKE_PICTURE = FileStorageConfig.PATH_TAKE_PICTURE;
}
