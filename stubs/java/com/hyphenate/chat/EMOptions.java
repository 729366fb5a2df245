package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK's EMOptions: the settings handed to the client at start.
 * They are kept; there is no push service or friend server here for them to steer.
 */
public class EMOptions {

    private boolean acceptInvitationAlways = true;
    private String huaweiPushAppId;
    private String mipushAppId;
    private String mipushAppKey;

    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
        this.acceptInvitationAlways = acceptInvitationAlways;
    }

    public void setHuaweiPushAppId(String appId) {
        this.huaweiPushAppId = appId;
    }

    public void setMipushConfig(String appId, String appKey) {
        this.mipushAppId = appId;
        this.mipushAppKey = appKey;
    }
}
