package com.hk1949.gdp.im.easemob;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.im.data.model.ChatMessage;
import com.hk1949.gdp.im.data.model.ChatPerson;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells an offline callee of the call: a text message in the app's format that carries the
 * caller's name and avatar and a push title ("em_apns_ext" {"em_push_title": ...}) for the push
 * service to show.
 */
public class HKCallPushProvider implements EMCallManager.EMCallPushProvider {

    @Override
    public void onRemoteOffline(String username) {
        DataParser dataParser = DataParserFactory.getDataParser();
        ChatPerson caller = IMUtil.getLocalPersonInfo();
        ChatMessage<String> chatMessage = new ChatMessage<>();
        chatMessage.setType(0);
        chatMessage.setData("[未接来电]");
        EMMessage message = EMMessage.createTxtSendMessage(dataParser.toDataStr(chatMessage), username);
        message.setAttribute("nickname", caller.getNickname());
        message.setAttribute("avatar", caller.getAvatar());
        JSONObject apnsExt = new JSONObject();
        try {
            apnsExt.put("em_push_title", caller.getNickname() + "邀请您通话");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute("em_apns_ext", apnsExt);
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
