package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Stand-in for EaseUI's EaseCustomChatRowProvider: lets an app supply its own row for a message;
 * null means the built-in row is used.
 */
public interface EaseCustomChatRowProvider {

    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
