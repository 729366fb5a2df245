/*
 * Builds the chat screen in code and binds it to the Hyphenate chat client. onActivityCreated
 * reads the arguments and calls initView and then setUpView, which wires the input menu and
 * creates the list adapter; onResume registers the message listener and reloads the list, and
 * onPause removes the listener. Every send passes through sendMessage(EMMessage), which sets the
 * group chat type, lets the helper add attributes, sends and reloads; the two-argument form also
 * saves the message on the server once it is sent. Each list row comes from the custom row
 * provider first, then is chosen by message kind.
 */
package com.hk1949.gdp.im.easemob;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.im.data.net.MessageUrl;
import com.hk1949.request.JsonRequestProxy;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.ExtWeichat;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowTextInviteEnquiry;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowTextMonitor;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoice;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen's base, built in code: a title, the conversation's messages in a list and the
 * input menu. Arguments: "userId" (the chat id of the other party or group) and "chatType" (1 a
 * single chat, 2 a group chat). Text typed and sent goes out as a message to that id; messages
 * arriving for the conversation while the screen is shown appear at once and count as read.
 */
public class EaseChatFragment extends Fragment {

    /**
     * Value of the "chatType" argument meaning a group chat; any other value leaves a message's
     * chat type as it was created.
     */
    private static final int CHAT_TYPE_GROUP = 2;

    /**
     * What the screen asks of the app: extra message attributes, and what taps do.
     */
    public interface EaseChatFragmentHelper {
        /**
         * Called just before each send, after the group chat type is set, so attributes added here
         * go out with the message.
         */
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        /**
         * Returning true marks the tap as handled; with no helper the adapter reports false.
         */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * Asked once per setChatFragmentListener call; the provider returned is stored and tried
         * first for every row.
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    /**
     * Read from the "chatType" argument, 1 when the argument is absent.
     */
    protected int chatType;
    /**
     * Conversation id: the other party in a single chat, the group in a group chat; also the
     * receiver of every message created here.
     */
    protected String toChatUsername;
    protected EaseChatInputMenu inputMenu;
    /**
     * Placed centred in the same FrameLayout as the list, so whatever it draws covers the
     * messages.
     */
    protected EaseVoiceRecorderView voiceRecorderView;

    private TextView titleBar;
    private ListView listView;
    private MessageAdapter messageAdapter;
    private EaseChatFragmentHelper chatFragmentHelper;
    private EaseCustomChatRowProvider customChatRowProvider;
    /**
     * Used only by saveChatRecord to build the save address, so initToken has to be called before
     * a two-argument send is saved.
     */
    private String token;

    /**
     * Callbacks may arrive off the UI thread, so each one reloads through refreshOnUiThread.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                // A group message belongs to the conversation named by its receiver, a single-chat
                // message to its sender; e.g. a group message from u2 to g1 matches when
                // toChatUsername is g1.
                String conversationId = message.getChatType() == EMMessage.ChatType.GroupChat
                        ? message.getTo() : message.getFrom();
                if (conversationId != null && conversationId.equals(toChatUsername)) {
                    refreshOnUiThread();
                    // One reload shows the whole batch, so the loop stops at the first match.
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            // Reloads for any changed message, whether or not it belongs to this conversation.
            refreshOnUiThread();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Three rows stacked vertically: title, message area and input menu.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        titleBar = new TextView(getActivity());
        titleBar.setGravity(Gravity.CENTER);
        // 12 dp turned into pixels by the screen density, e.g. 24 px at density 2.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleBar.setPadding(padding, padding, padding, padding);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The list and the voice recorder share a FrameLayout so the recorder sits centred on top
        // of the messages.
        FrameLayout messageArea = new FrameLayout(getActivity());
        listView = new ListView(getActivity());
        messageArea.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        voiceRecorderView = new EaseVoiceRecorderView(getActivity());
        messageArea.addView(voiceRecorderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Height 0 with weight 1 makes the message area take whatever height the title and the
        // input menu leave.
        root.addView(messageArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        inputMenu = new EaseChatInputMenu(getActivity());
        root.addView(inputMenu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are required: with none, args is null and the next line throws.
        Bundle args = getArguments();
        chatType = args.getInt("chatType", 1);
        toChatUsername = args.getString("userId");
        // initView must run before setUpView, and both need the views built in onCreateView.
        initView();
        setUpView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the screen is in the foreground, paired with the removal in
        // onPause, so messages arriving in the background are not marked read by this screen.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // Picks up messages that came while paused and marks them read.
        refreshMessageList();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    protected void initView() {
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onEnterToChatDetails();
                }
            }
        });
        // Hook called once per view setup, after the title listener is set.
        registerExtendMenuItem();
    }

    /**
     * The base adds no extra actions of its own; subclasses register theirs here.
     */
    protected void registerExtendMenuItem() {
    }

    protected void setUpView() {
        titleBar.setText(getTitleText());
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // The recorder view handles the press-and-hold gesture and hands back the finished
                // recording, which is then sent as a voice message.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    }
                });
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                // Large expressions go out as text with an id attribute; see
                // sendBigExpressionMessage.
                sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
            }
        });
        // refreshMessageList does nothing until this adapter exists.
        messageAdapter = new MessageAdapter();
        listView.setAdapter(messageAdapter);
        refreshMessageList();
    }

    public void hideTitleBar() {
        // Works only after onCreateView, since titleBar is built there.
        titleBar.setVisibility(View.GONE);
    }

    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
        // The provider is read only here, so a helper that changes its provider later has to be
        // set again.
        customChatRowProvider = chatFragmentHelper == null ? null : chatFragmentHelper.onSetCustomChatRowProvider();
        // Redraws the rows already shown with the new provider; before setUpView there is no
        // adapter yet, and the rows it later builds read the stored provider.
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The token sent messages are recorded on the server with (see sendMessage(EMMessage,
     * String)).
     */
    public void initToken(String token) {
        this.token = token;
    }

    protected void sendTextMessage(String content) {
        // The receiver is toChatUsername; the chat type is set later in sendMessage.
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    /**
     * An expression picture goes out as its name in brackets, with its code as an attribute.
     */
    protected void sendBigExpressionMessage(String name, String identityCode) {
        // E.g. the name smile becomes the text "[smile]", and identityCode travels as the
        // "expression_id" attribute.
        EMMessage message = EMMessage.createTxtSendMessage("[" + name + "]", toChatUsername);
        message.setAttribute("expression_id", identityCode);
        sendMessage(message);
    }

    protected void sendVoiceMessage(String filePath, int length) {
        sendMessage(EMMessage.createVoiceSendMessage(filePath, length, toChatUsername));
    }

    /**
     * Sends to this chat (as a group message in a group chat), after the helper has added its
     * attributes, and shows the message in the list.
     */
    public void sendMessage(EMMessage message) {
        // A null message is ignored, with no send and no reload.
        if (message == null) {
            return;
        }
        // Set before sending because created messages start as single-chat messages.
        if (chatType == CHAT_TYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        // The list is reloaded right after sending, so the new message shows at once, before any
        // delivery result.
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshMessageList();
    }

    /**
     * Sends the message and, once it is out, records it on the server with msgJson (the app's
     * form of the body) as the record's text.
     */
    public void sendMessage(final EMMessage message, final String msgJson) {
        if (message == null) {
            return;
        }
        // The callback is set before sending so it is in place for the result; only success saves
        // a record, and errors and progress are ignored.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                saveChatRecord(message, msgJson);
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The one-argument form adds the group type, the helper's attributes and the reload.
        sendMessage(message);
    }

    private void saveChatRecord(EMMessage message, String msgJson) {
        // One JSON record, e.g.
        // {"timestamp":…,"from":…,"to":…,"msg_id":…,"chat_type":"chat","payload":{"bodies":[{"type":"txt","msg":msgJson}]}}.
        JSONObject record = new JSONObject();
        try {
            record.put("timestamp", message.getMsgTime());
            record.put("from", message.getFrom());
            record.put("to", message.getTo());
            record.put("msg_id", message.getMsgId());
            // Anything but a group message is recorded as "chat".
            record.put("chat_type", message.getChatType() == EMMessage.ChatType.GroupChat ? "groupchat" : "chat");
            JSONObject body = new JSONObject();
            body.put("type", "txt");
            body.put("msg", msgJson);
            JSONArray bodies = new JSONArray();
            bodies.put(body);
            JSONObject payload = new JSONObject();
            payload.put("bodies", bodies);
            record.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No response listener is set, so nothing here reacts to the server's reply.
        new JsonRequestProxy(MessageUrl.saveChatRecord(token)).post(record);
    }

    private String getTitleText() {
        // Prefers the nickname from EaseUI's profile provider; with no provider, no user or no
        // nickname, the raw chat id is shown.
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        EaseUser user = provider == null ? null : provider.getUser(toChatUsername);
        if (user != null && user.getNickname() != null) {
            return user.getNickname();
        }
        return toChatUsername;
    }

    private void refreshOnUiThread() {
        // Once the fragment is detached getActivity is null, so late callbacks are dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMessageList();
            }
        });
    }

    /**
     * Shows the conversation's messages, newest last, and counts them as read.
     */
    private void refreshMessageList() {
        // Calls made before setUpView creates the adapter do nothing.
        if (messageAdapter == null) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        List<EMMessage> messages = new ArrayList<>();
        if (conversation != null) {
            // Every reload marks all of the conversation's messages read, so just showing the
            // screen clears its unread messages.
            conversation.markAllMessagesAsRead();
            messages = conversation.getAllMessages();
        }
        // With no conversation yet, an empty list is shown.
        messageAdapter.setMessages(messages);
        if (!messages.isEmpty()) {
            // Scrolls to the newest message, e.g. to position 14 when there are 15.
            listView.setSelection(messages.size() - 1);
        }
    }

    /**
     * A customer-service rating invitation (the "weichat" attribute with ctrlType
     * "inviteEnquiry").
     */
    private static boolean isInviteEnquiry(EMMessage message) {
        // No attribute means the null default, so the message is not an invitation.
        String weichat = message.getStringAttribute("weichat", null);
        if (weichat == null) {
            return false;
        }
        try {
            // Malformed JSON makes Gson throw a runtime exception, caught below, so a bad
            // attribute only yields an ordinary row.
            ExtWeichat ext = new Gson().fromJson(weichat, ExtWeichat.class);
            return ext != null && "inviteEnquiry".equals(ext.getCtrlType());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Holds the conversation's current messages; refreshMessageList replaces the whole list on
     * each reload.
     */
    private class MessageAdapter extends BaseAdapter {

        /**
         * Starts empty so getCount works before the first setMessages.
         */
        private List<EMMessage> messages = new ArrayList<>();

        private final EaseChatRow.MessageListItemClickListener itemClickListener = new EaseChatRow.MessageListItemClickListener() {
            @Override
            public boolean onBubbleClick(EMMessage message) {
                return chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message);
            }

            @Override
            public void onBubbleLongClick(EMMessage message) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(message);
                }
            }
        };

        void setMessages(List<EMMessage> messages) {
            // Keeps the given list itself, not a copy.
            this.messages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            // Order of choice: the custom provider first; when it gives null, an invite-enquiry
            // text, then a monitor text, then a voice message, and a plain text row for every
            // other kind.
            EaseChatRow row = null;
            if (customChatRowProvider != null) {
                row = customChatRowProvider.getCustomChatRow(message, position, this);
            }
            if (row == null) {
                if (message.getType() == EMMessage.Type.TXT && isInviteEnquiry(message)) {
                    row = new EaseChatRowTextInviteEnquiry(getActivity(), message, position, this);
                } else if (message.getType() == EMMessage.Type.TXT && HKEaseMobUtil.isMonitorMessage(message)) {
                    row = new EaseChatRowTextMonitor(getActivity(), message, position, this);
                } else if (message.getType() == EMMessage.Type.VOICE) {
                    row = new EaseChatRowVoice(getActivity(), message, position, this);
                } else {
                    row = new EaseChatRowText(getActivity(), message, position, this);
                }
            }
            // A new row is built on every call and convertView is never reused, so each row always
            // matches its message's kind.
            row.setUpView(itemClickListener);
            return row;
        }
    }
}
