package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * Stand-in for EaseUI's EaseUI controller: starts the chat client once and keeps the app's
 * providers of user profiles (name and avatar per chat id) and of notification settings.
 */
public class EaseUI {

    /**
     * Gives the profile shown for a chat user name.
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    /**
     * Says whether a message may notify, with sound or vibration, and whether calls use the
     * speaker.
     */
    public interface EaseSettingsProvider {
        boolean isMsgNotifyAllowed(EMMessage message);

        boolean isMsgSoundAllowed(EMMessage message);

        boolean isMsgVibrateAllowed(EMMessage message);

        boolean isSpeakerOpened();
    }

    private static EaseUI instance;

    private boolean initialized;
    private EaseUserProfileProvider userProfileProvider;
    private EaseSettingsProvider settingsProvider;

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    /**
     * Starts the chat client with the options; later calls keep the first start.
     */
    public synchronized boolean init(Context context, EMOptions options) {
        if (!initialized) {
            EMClient.getInstance().init(context, options);
            initialized = true;
        }
        return true;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProfileProvider) {
        this.userProfileProvider = userProfileProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }

    public void setSettingsProvider(EaseSettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }
}
