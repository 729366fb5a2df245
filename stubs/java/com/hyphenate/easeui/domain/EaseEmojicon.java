package com.hyphenate.easeui.domain;

/**
 * Stand-in for EaseUI's EaseEmojicon: one expression picture, by its name and identity code.
 */
public class EaseEmojicon {

    private final String identityCode;
    private final String name;

    public EaseEmojicon(String identityCode, String name) {
        this.identityCode = identityCode;
        this.name = name;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public String getName() {
        return name;
    }
}
