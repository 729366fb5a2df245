package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Stand-in for EaseUI's voice row: the text row's plain layout, showing the voice message's
 * length ("[语音] N\"").
 */
public class EaseChatRowVoice extends EaseChatRowText {

    public EaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }
}
