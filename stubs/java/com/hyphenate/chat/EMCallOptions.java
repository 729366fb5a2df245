package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK's EMCallOptions: whether an offline callee is sent a push
 * (through the call manager's push provider).
 */
public class EMCallOptions {

    private boolean sendPushIfOffline;

    public void setIsSendPushIfOffline(boolean sendPushIfOffline) {
        this.sendPushIfOffline = sendPushIfOffline;
    }

    boolean isSendPushIfOffline() {
        return sendPushIfOffline;
    }
}
