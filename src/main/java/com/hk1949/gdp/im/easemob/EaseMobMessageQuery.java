package com.hk1949.gdp.im.easemob;

import android.content.Context;

import com.hk1949.gdp.im.HKMessage;
import com.hk1949.gdp.im.IDConvertor;
import com.hk1949.gdp.im.MessageQuery;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread counts and last messages from the EaseMob conversations of the logged-in user. A group
 * id is looked up as its chat group. A single-chat id is looked up as a doctor's (the private
 * doctor orders pass doctor ids); with needDoctorToo the id's person conversation is read as
 * well, and counts add up while the newer last message wins.
 */
public class EaseMobMessageQuery implements MessageQuery {

    private final IDConvertor idConvertor = new EaseMobIDConvertor();

    @Override
    public int getAllUnreadMessageNum(Context context) {
        return EMClient.getInstance().chatManager().getUnreadMessageCount();
    }

    @Override
    public int getCustomerServiceUnreadMessageNum(Context context) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(idConvertor.getCustomerServiceId());
        return conversation == null ? 0 : conversation.getUnreadMsgCount();
    }

    @Override
    public HKMessage getCustomerServiceLastMessage(Context context) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(idConvertor.getCustomerServiceId());
        return toHKMessage(context, conversation == null ? null : conversation.getLastMessage());
    }

    @Override
    public int getUnreadMessageNum(Context context, String id, boolean isGroupChat, boolean needDoctorToo) {
        int count = 0;
        for (EMConversation conversation : getConversations(id, isGroupChat, needDoctorToo)) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    @Override
    public HKMessage getLastMessage(Context context, String id, boolean isGroupChat, boolean needDoctorToo) {
        EMMessage last = null;
        for (EMConversation conversation : getConversations(id, isGroupChat, needDoctorToo)) {
            EMMessage message = conversation.getLastMessage();
            if (message != null && (last == null || message.getMsgTime() > last.getMsgTime())) {
                last = message;
            }
        }
        return toHKMessage(context, last);
    }

    private List<EMConversation> getConversations(String id, boolean isGroupChat, boolean needDoctorToo) {
        List<String> imIds = new ArrayList<>();
        if (isGroupChat) {
            imIds.add(idConvertor.hkToIMofGroup(id));
        } else {
            imIds.add(idConvertor.hkToIMofDoctor(id));
            if (needDoctorToo) {
                imIds.add(idConvertor.hkToIMofPerson(id));
            }
        }
        List<EMConversation> conversations = new ArrayList<>();
        for (String imId : imIds) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(imId);
            if (conversation != null) {
                conversations.add(conversation);
            }
        }
        return conversations;
    }

    private HKMessage toHKMessage(Context context, EMMessage message) {
        if (message == null) {
            return null;
        }
        return IMEaseMobImpl.getInstance(context).createMessage(message);
    }
}
