/*
 * Builds outgoing Hyphenate text messages and reads the app's own message types back out of
 * incoming ones. The send methods wrap content in a ChatMessage envelope serialized to JSON with a
 * numeric type and data, attach the local user's nickname and avatar, and either hand the message
 * and its JSON to a chat fragment or send it directly. Sending directly posts a copy of the
 * message to the chat-record endpoint once the SDK reports success. On the reading side
 * getHKMessageType pulls the "type" field from a text body, the is-methods compare it to fixed
 * codes, and getUrlMessage parses the data back into a UrlMessage.
 */
package com.hk1949.gdp.im.easemob;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.im.data.model.ChatMessage;
import com.hk1949.gdp.im.data.model.ChatPerson;
import com.hk1949.gdp.im.data.model.UrlMessage;
import com.hk1949.gdp.im.data.net.MessageUrl;
import com.hk1949.request.JsonRequestProxy;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送聊天消息的工具类
 */
public class HKEaseMobUtil {

    public static void sendHKCloudMessage(HKEaseMobChatFragment fragment,
                                          String id, UrlMessage urlMessage, String token) {
        // 完全封装（data是key，String/obj是value）
        DataParser dataParser = DataParserFactory.getDataParser();
        ChatMessage<UrlMessage> chatMessage = new ChatMessage<>();
        // Type 5 is the code isCloudMessage checks for.
        chatMessage.setType(5);
        chatMessage.setData(urlMessage);
        EMMessage message = EMMessage.createTxtSendMessage(dataParser.toDataStr(chatMessage), id);
        ChatPerson userInfo = IMUtil.getLocalPersonInfo();
        message.setAttribute("nickname", userInfo.getNickname());
        message.setAttribute("avatar", userInfo.getAvatar());

        // The envelope JSON is passed along so the record copy stores the same content as the
        // message body.
        String msgJson = dataParser.toDataStr(chatMessage);
        // Without a fragment the message goes out directly with the token used for the record
        // upload; with one, the fragment does the sending and the token is not used.
        if (fragment == null) {
            sendMessage(message, token, msgJson);
        } else {
            fragment.sendMessage(message, msgJson);
        }
    }

    public static void sendHKUrlMessage(HKEaseMobChatFragment fragment, int messageType,
                                        String id, UrlMessage urlMessage, boolean isGroupChat, String token) {
        // 完全封装（data是key，String/obj是value）
        DataParser dataParser = DataParserFactory.getDataParser();
        ChatMessage<UrlMessage> chatMessage = new ChatMessage<>();
        // The type decides which is-method recognizes the message on the receiving side, for
        // example 4 for isUrlMessage or 6 for isQuestonMessage.
        chatMessage.setType(messageType);
        chatMessage.setData(urlMessage);
        EMMessage message = EMMessage.createTxtSendMessage(dataParser.toDataStr(chatMessage), id);

        // Only a true flag changes the chat type; otherwise the message keeps the SDK's default.
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }

        ChatPerson userInfo = IMUtil.getLocalPersonInfo();
        message.setAttribute("nickname", userInfo.getNickname());
        message.setAttribute("avatar", userInfo.getAvatar());

        String msgJson = dataParser.toDataStr(chatMessage);
        if (fragment == null) {
            sendMessage(message, token, msgJson);
        } else {
            fragment.sendMessage(message, msgJson);
        }

    }

    public static void sendHKTextMessage(HKEaseMobChatFragment fragment, String id,
                                         int chatType, String content, boolean isAddComment, String token) {
        DataParser dataParser = DataParserFactory.getDataParser();
        // In this branch the body is the raw content, so a plain-text content makes
        // getHKMessageType return -1 for it, and chatType is not applied.
        if (isAddComment) {
            // 消息体直接使用文本内容，不做封装
            EMMessage emMessage0 = EMMessage.createTxtSendMessage(content, id);
            ChatPerson userInfo = IMUtil.getLocalPersonInfo();
            emMessage0.setAttribute("nickname", userInfo.getNickname());
            emMessage0.setAttribute("avatar", userInfo.getAvatar());

            // Adds a "weichat" attribute whose "visitor" object carries the local user's nickname
            // and phone.
            JSONObject visitorObject = new JSONObject();
            try {
                visitorObject.put("userNickname", userInfo.getNickname());
                visitorObject.put("phone", userInfo.getPhone());
                JSONObject weichatObject = new JSONObject();
                weichatObject.put("visitor", visitorObject);
                emMessage0.setAttribute("weichat", weichatObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The record copy has the same shape as an envelope of type 0, for example
            // {"type":0,"data":"hi"}, even though the message body itself is not wrapped.
            JSONObject textObject = new JSONObject();
            try {
                textObject.put("type", 0);
                textObject.put("data", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (fragment == null) {
                sendMessage(emMessage0, token, textObject.toString());
            } else {
                fragment.sendMessage(emMessage0, textObject.toString());
            }
        } else {
            // 完全封装（data是key，String/obj是value）
            ChatMessage<String> chatMessage = new ChatMessage<>();
            chatMessage.setType(0);
            chatMessage.setData(content);
            EMMessage emMessage = EMMessage.createTxtSendMessage(dataParser.toDataStr(chatMessage), id);
            // Only a chatType of 2 makes this a group message; any other value leaves the default.
            if (chatType == 2) {// 群聊
                emMessage.setChatType(EMMessage.ChatType.GroupChat);
            }
            ChatPerson userInfo = IMUtil.getLocalPersonInfo();
            emMessage.setAttribute("nickname", userInfo.getNickname());
            emMessage.setAttribute("avatar", userInfo.getAvatar());
            if (fragment == null) {
                sendMessage(emMessage, token, dataParser.toDataStr(chatMessage));
            } else {
                fragment.sendMessage(emMessage, dataParser.toDataStr(chatMessage));
            }
        }
    }


    public static boolean isUrlMessage(EMMessage message) {
        return getHKMessageType(message) == 4;
    }

    public static boolean isQuestonMessage(EMMessage message) {
        return getHKMessageType(message) == 6;
    }

    public static boolean isHealthMessage(EMMessage message) {
        return getHKMessageType(message) == 7;
    }

    public static boolean isFavoriteMessage(EMMessage message) {
        return getHKMessageType(message) == 8;
    }

    public static boolean isCloudMessage(EMMessage message) {
        return getHKMessageType(message) == 5;
    }

    public static boolean isPlanMessage(EMMessage message) {
        return getHKMessageType(message) == 9;
    }

    public static boolean isInfoMessage(EMMessage message) {
        return getHKMessageType(message) == 10;
    }

    public static boolean isReportMessage(EMMessage message) {
        return getHKMessageType(message) == 11;
    }

    public static boolean isMonitorMessage(EMMessage message) {
        return getHKMessageType(message) == 12;
    }

    public static boolean isDrugMessage(EMMessage message) {
        return getHKMessageType(message) == 13;
    }

    public static UrlMessage getUrlMessage(EMMessage emMessage) {
        // The body must be a text body holding a ChatMessage envelope; the parsed data is returned
        // as is.
        EMTextMessageBody emTextMessageBody = (EMTextMessageBody) emMessage.getBody();
        String message = emTextMessageBody.getMessage();
        DataParser dataParser = DataParserFactory.getDataParser();
        ChatMessage<UrlMessage> chatMessage = dataParser.parseObject(message, new GenericTypeWrapper<ChatMessage<UrlMessage>>() {
        }.getType());
        return chatMessage.getData();
    }

    public static int getHKMessageType(EMMessage message) {
        // Stays -1 for non-text messages, text that is not a JSON object, or JSON without an
        // integer "type", since the JSONException is caught.
        int type = -1;
        if (message.getType() == EMMessage.Type.TXT) {
            EMTextMessageBody body = (EMTextMessageBody) message.getBody();
            String txtMessage = body.getMessage();
            JSONObject object;
            try {
                object = new JSONObject(txtMessage);
                type = object.getInt("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    private static void sendMessage(final EMMessage message, final String token, final String msgJson) {
        if (message == null) {
            return;
        }
        // The callback is attached before the send so that success triggers the record upload;
        // onError and onProgress do nothing, so a failed send posts no record.
        message.setMessageStatusCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                JsonRequestProxy proxy = new JsonRequestProxy(MessageUrl.saveChatRecord(token));

                JSONObject object = new JSONObject();
                try {
                    object.put("timestamp", message.getMsgTime());
                    object.put("from", message.getFrom());
                    object.put("to", message.getTo());

                    object.put("msg_id", message.getMsgId());
                    // Any chat type other than single or group chat is recorded as an empty
                    // string.
                    String chattype = "";
                    if (message.getChatType() == EMMessage.ChatType.Chat) {
                        chattype = "chat";
                    } else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                        chattype = "groupchat";
                    }
                    object.put("chat_type", chattype);

                    // Builds a payload of the form {"bodies":[{"type":"txt","msg":msgJson}]}
                    // around the envelope JSON.
                    JSONObject payload = new JSONObject();
                    JSONObject bodies = new JSONObject();
                    JSONArray bodie = new JSONArray();
                    bodies.put("type", "txt");
                    bodies.put("msg", msgJson);
                    bodie.put(bodies);
                    payload.put("bodies", bodie);
                    object.put("payload", payload);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                proxy.post(object);
            }

            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

}
