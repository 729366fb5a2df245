package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate chat SDK's EMChatManager, an in-process chat service: it keeps the
 * conversations of each user who logs in (for the life of the process), stores what is sent and
 * reports the send result at once, and hands incoming messages to the registered listeners.
 * There is no chat server: a test plays the other side through deliverIncomingMessage.
 */
public class EMChatManager {

    /** Error code given to a message's callback when it is sent with nobody logged in. */
    private static final int ERROR_NOT_LOGGED_IN = 201;

    private final EMClient client;
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * Stores the message in its conversation and tells its callback and the listeners that it
     * went out. With nobody logged in it fails instead.
     */
    public void sendMessage(EMMessage message) {
        EMCallBack callback = message.getMessageStatusCallback();
        String user = client.getCurrentUser();
        if (user == null) {
            message.setStatus(EMMessage.Status.FAIL);
            if (callback != null) {
                callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
            }
            return;
        }
        if (message.getFrom() == null) {
            message.setFrom(user);
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        conversation(message.conversationId()).addMessage(message);
        message.setStatus(EMMessage.Status.SUCCESS);
        if (callback != null) {
            callback.onSuccess();
        }
        for (EMMessageListener listener : messageListeners) {
            listener.onMessageChanged(message, message.status());
        }
    }

    /**
     * Test hook: the server hands in a message for the logged-in user. It is stored unread in its
     * conversation and given to every registered listener.
     */
    public void deliverIncomingMessage(EMMessage message) {
        String user = client.getCurrentUser();
        if (user == null) {
            throw new IllegalStateException("nobody is logged in to receive the message");
        }
        if (message.getTo() == null) {
            message.setTo(user);
        }
        conversation(message.conversationId()).addMessage(message);
        List<EMMessage> messages = Collections.singletonList(message);
        for (EMMessageListener listener : messageListeners) {
            listener.onMessageReceived(messages);
        }
    }

    /**
     * The conversation with this party or group, or null when nothing has been sent or received
     * in it yet.
     */
    public EMConversation getConversation(String id) {
        Map<String, EMConversation> conversations = userConversations();
        return conversations == null ? null : conversations.get(id);
    }

    public Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> conversations = userConversations();
        return conversations == null ? new HashMap<String, EMConversation>() : new HashMap<>(conversations);
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * The conversations are kept in memory for each user, so they are loaded already.
     */
    public void loadAllConversations() {
    }

    /**
     * Puts a changed copy of a stored message in place of the stored one; the same object is
     * stored already.
     */
    public boolean updateMessage(EMMessage message) {
        EMConversation conversation = getConversation(message.conversationId());
        return conversation != null && conversation.replaceMessage(message);
    }

    /**
     * Marks a received message as acknowledged as read.
     */
    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        if (client.getCurrentUser() == null) {
            throw new HyphenateException(ERROR_NOT_LOGGED_IN, "not logged in");
        }
        EMConversation conversation = getConversation(to);
        EMMessage message = conversation == null ? null : conversation.getMessage(msgId);
        if (message != null) {
            message.setAcked(true);
        }
    }

    private synchronized Map<String, EMConversation> userConversations() {
        String user = client.getCurrentUser();
        return user == null ? null : conversationsByUser.get(user);
    }

    private synchronized EMConversation conversation(String id) {
        String user = client.getCurrentUser();
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new HashMap<>();
            conversationsByUser.put(user, conversations);
        }
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }
}
