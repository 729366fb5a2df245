/*
 * Contract for the IM layer: lifecycle, event listeners, and launching single, group, audio, video
 * and customer-service chats.
 */
package com.hk1949.gdp.im;

import com.hk1949.gdp.im.data.model.ChatPerson;

import java.util.List;

public interface IM {

    /**
     * Extra key and broadcast action that OnIMListenerImpl uses to publish received messages
     * locally. Receivers must use these same strings.
     */
    public static final String KEY_MESSAGES = "im_key_messages";
    public static final String ACTION_RECEIVE_MESSAGE = "im_action_receive_message";

    void initCall();

    void start();

    void stop();

    void setOnIMListener(OnIMListener listener);

    void startTextSingleChat(String peerHkId, ChatPerson person, boolean canChat);

    void startAudioSingleChat(String peerHkId, ChatPerson person);

    void startVideoSingleChat(String peerHkId, ChatPerson person);

    void startTextGroupChat(ChatPerson picture, String groupId, boolean showPhoneColumn, List<ChatPerson> groupMember,
                            String selfIntroduction);

    void startVideoGroupChat(String groupId);

    void setOnChatEventListener(OnChatEventListener listener);

    void startCustomerServiceTextSingleChat(String peerHkId, ChatPerson map);
}
