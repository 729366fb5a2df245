package com.hk1949.gdp.account.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 验证码请求体: the phone number, the code typed in and the code type. Posted as is by
 * VerifyCodeRequester.getCode, so the JSON keys are the field names.
 */
public class VerifyCode extends DataModel {

    private String mobilephone;
    private String verifyCode;
    /**
     * 验证码类型, e.g. "3" forget password, "6" fetch report.
     */
    private String type;

    public VerifyCode() {
    }

    public VerifyCode(String mobilephone, String verifyCode, String type) {
        this.mobilephone = mobilephone;
        this.verifyCode = verifyCode;
        this.type = type;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
