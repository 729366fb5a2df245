/*
 * Request body for a password change: the phone number plus the old and new passwords, held as
 * plain strings with getters and setters. Nothing here checks or compares them.
 */
package com.hk1949.gdp.mine.setting.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 修改密码请求体
 */
public class UpdatePassword extends DataModel {

    private String mobilephone;
    private String oldPwd;
    private String newPwd;

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
}
