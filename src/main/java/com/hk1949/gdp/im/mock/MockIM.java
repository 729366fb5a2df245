/*
 * Implements IM with methods whose bodies are all empty: start, stop, call setup, listener
 * registration and every chat-start request accept their arguments and do nothing, so no chat
 * screen ever opens.
 */
package com.hk1949.gdp.im.mock;

import com.hk1949.gdp.im.IM;
import com.hk1949.gdp.im.OnChatEventListener;
import com.hk1949.gdp.im.OnIMListener;
import com.hk1949.gdp.im.data.model.ChatPerson;

import java.util.List;

public class MockIM implements IM {
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void initCall() {

    }

    /**
     * The listener is discarded, so anything registered here never receives message or kick-off
     * callbacks.
     */
    @Override
    public void setOnIMListener(OnIMListener onIMListener) {

    }

    @Override
    public void setOnChatEventListener(OnChatEventListener onChatEventListener) {

    }

    @Override
    public void startTextSingleChat(String from, ChatPerson chatPerson, boolean autoOpen) {

    }

    @Override
    public void startTextGroupChat(ChatPerson chatFrom, String chatWithId, boolean autoOpen, List<ChatPerson> members, String name) {

    }

    @Override
    public void startAudioSingleChat(String from, ChatPerson chatPerson) {

    }

    @Override
    public void startVideoSingleChat(String from, ChatPerson chatPerson) {

    }

    @Override
    public void startVideoGroupChat(String from) {

    }

    @Override
    public void startCustomerServiceTextSingleChat(String from, ChatPerson chatPerson) {

    }
}
