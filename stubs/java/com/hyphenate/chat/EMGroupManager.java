package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK's EMGroupManager. Groups here are only ids that group
 * messages are addressed to; there is no group list to load.
 */
public class EMGroupManager {

    public void loadAllGroups() {
    }
}
