/*
 * Saves and reads the last logged-in Person as a file at the path built by LoginProcessor,
 * directly through FileStorage with no memory copy.
 */
package com.hk1949.gdp.global.business.request;

import com.hk1949.baselib.file.FileStorage;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.business.process.LoginProcessor;

/**
 * 用户相关需求，包括登录
 */
public class UserManageRequester {

    /**
     * 保存最后一次登录的用户信息
     */
    public void saveLastLoginUser(Person person) {
        FileStorage.save(LoginProcessor.getLastLoginUserCacheName(), person);
    }

    /**
     * 获取最后一次登录的用户
     */
    public Person getLastLoginUser() {
        return (Person) FileStorage.readObject(LoginProcessor.getLastLoginUserCacheName());
    }

}
