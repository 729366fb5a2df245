/*
 * Keeps each message only in memory; its id and time are fixed when the object is built, and its
 * status, sender, acknowledgement and unread flags can be changed only by code in this package,
 * namely EMChatManager and EMConversation.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Hyphenate chat SDK's EMMessage: one chat message with its body, parties,
 * time, send status and extension attributes. A JSON attribute is kept as its JSON text, so
 * ext() hands it out as a String.
 */
public class EMMessage {

    /**
     * Only four of the SDK's message types exist here, so location, file and command messages
     * cannot be made.
     */
    public enum Type {
        TXT, IMAGE, VIDEO, VOICE
    }

    /**
     * There is no chat-room type, unlike the SDK.
     */
    public enum ChatType {
        Chat, GroupChat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, INPROGRESS, SUCCESS, FAIL
    }

    private final Type type;
    private final Direct direct;
    private final String msgId = UUID.randomUUID().toString();
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, Object> attributes = new HashMap<>();
    private ChatType chatType = ChatType.Chat;
    private Status status = Status.CREATE;
    private String from;
    private String to;
    private EMMessageBody body;
    private EMCallBack messageStatusCallback;
    private boolean acked;
    private boolean unread;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = createSendMessage(Type.TXT, username);
        message.body = new EMTextMessageBody(content);
        return message;
    }

    /**
     * Builds the message even when the file does not exist, whereas the SDK returns null for a
     * missing voice file.
     */
    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        EMMessage message = createSendMessage(Type.VOICE, username);
        message.body = new EMVoiceMessageBody(new File(filePath), timeLength);
        return message;
    }

    /**
     * A text message as the server hands it in from {@code from}; addressed to whoever is logged
     * in when it is delivered (EMChatManager.deliverIncomingMessage), unless setTo names a group.
     */
    public static EMMessage createTxtReceiveMessage(String content, String from) {
        EMMessage message = new EMMessage(Type.TXT, Direct.RECEIVE);
        message.from = from;
        message.body = new EMTextMessageBody(content);
        message.unread = true;
        return message;
    }

    private static EMMessage createSendMessage(Type type, String username) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMClient.getInstance().getCurrentUser();
        message.to = username;
        return message;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value.toString());
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public Map<String, Object> ext() {
        return new HashMap<>(attributes);
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.messageStatusCallback = callback;
    }

    EMCallBack getMessageStatusCallback() {
        return messageStatusCallback;
    }

    void setStatus(Status status) {
        this.status = status;
    }

    void setFrom(String from) {
        this.from = from;
    }

    void setAcked(boolean acked) {
        this.acked = acked;
    }

    boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * The conversation a message belongs to: the group for group messages, otherwise the other
     * party.
     */
    String conversationId() {
        if (chatType == ChatType.GroupChat || direct == Direct.SEND) {
            return to;
        }
        return from;
    }
}
