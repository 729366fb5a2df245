package com.hk1949.gdp.account.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 第三方登录信息: the profile a third-party login returns, passed on as the "thridInfo" extra and
 * sent to the server under the same name.
 */
public class ThridInfo extends DataModel {

    /**
     * 第三方平台类型, e.g. "1" for WeChat.
     */
    private String appType;
    private String openId;
    private String headImgUrl;
    private String nickName;
    private String sex;

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
