package com.hyphenate.easeui.domain;

/**
 * Stand-in for EaseUI's ExtWeichat: the customer-service "weichat" message attribute as Gson
 * reads it, e.g. {"ctrlType":"inviteEnquiry","ctrlArgs":{"inviteId":3,"serviceSessionId":"s1"}}.
 */
public class ExtWeichat {

    private String ctrlType;
    private CtrlArgs ctrlArgs;

    public String getCtrlType() {
        return ctrlType;
    }

    public CtrlArgs getCtrlArgs() {
        return ctrlArgs;
    }

    public static class CtrlArgs {

        private int inviteId;
        private String serviceSessionId;

        public int getInviteId() {
            return inviteId;
        }

        public String getServiceSessionId() {
            return serviceSessionId;
        }
    }
}
