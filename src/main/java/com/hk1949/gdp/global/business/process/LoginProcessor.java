/*
 * Builds the last-login-user cache path by appending a fixed name to the cache directory.
 */
package com.hk1949.gdp.global.business.process;

import com.hk1949.config.file.FileConfig;

public class LoginProcessor {

    public static String getLastLoginUserCacheName() {
        return FileConfig.PATH_CACHE + "LastLoginUser";
    }

}
