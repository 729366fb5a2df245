/*
 * Bridges the app's IM interface to the Hyphenate (EaseMob) SDK. The constructor, reached through
 * getInstance, initialises the SDK and registers the profile and settings providers, a connection
 * listener and a global message listener. start() then registers the incoming-call receiver and
 * logs in with the main person's converted ID and token. The start* methods fill the shared avatar
 * and nickname maps before launching chat or call screens, and the profile provider reads those
 * maps whenever the UI renders a user. Login and logout share one HKEMCallBack whose status field
 * tells its callbacks which operation finished, so setStatus must come before each login or logout
 * call.
 */
package com.hk1949.gdp.im.easemob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.event.IMOnProgress;
import com.hk1949.gdp.event.IMOnSuccess;
import com.hk1949.gdp.global.business.request.UserRequester;
import com.hk1949.gdp.global.business.response.OnSetEaseMobTokenListener;
import com.hk1949.gdp.im.HKMessage;
import com.hk1949.gdp.im.IDConvertor;
import com.hk1949.gdp.im.IM;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.OnChatEventListener;
import com.hk1949.gdp.im.OnIMListener;
import com.hk1949.gdp.im.data.model.ChatPerson;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.StringUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallSession;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.ExtWeichat;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.util.NetUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IMEaseMobImpl implements IM {

    private final static String HW_APP_ID = "YOUR_HUAWEI_PUSH_APP_ID";//HuaWei push App ID
    /**
     * Set once by getInstance. Later calls return it unchanged and ignore their context argument.
     */
    private static IMEaseMobImpl instance;
    private OnIMListener mOnIMListener;
    /**
     * True between start() and stop(). stop() unregisters callReceiver only when this is set, and
     * the login retries in HKEMCallBack check it, so no login starts after stop().
     */
    private boolean started;
    private UserRequester userRequester = new UserRequester();
    private UserManager mUserManager;
    private DataParser dataParser = DataParserFactory.getDataParser();

    /**
     * Both maps are keyed by IM account ID. They are filled by the start* methods,
     * putAvatar/putNickname and a successful login, and read by the profile provider. This class
     * never removes entries, so the latest put for an ID wins.
     */
    public Map<String, String> chatWithAvatars;//保存聊天对象的头像路径
    public Map<String, String> chatWithNicknames;//保存聊天对象的昵称

    /**
     * Runs kick-off notices and delayed login retries on the main looper, whatever thread the SDK
     * callback arrived on.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Values for HKEMCallBack.status; they choose which branch onSuccess and onError take.
     */
    private static final int EMCALLBACK_STATUS_LOGIN = 1;
    private static final int EMCALLBACK_STATUS_LOGOUT = 2;
    private HKEMCallBack emCallBack = new HKEMCallBack();

    private IDConvertor idConvertor;
    private CallReceiver callReceiver;
    private Context applicationContext;
    private HKEaseMobMessageListener messageListener;
    /**
     * Holds the "vibrate" and "sound" switches that the settings provider reads on each incoming
     * message. A key never written counts as true.
     */
    private SharedPreferences sharedPreferences;

    /**
     * applicationContext, mUserManager and both maps are assigned before any provider is
     * registered, because the providers read them on every callback.
     */
    public IMEaseMobImpl(Context context) {
        applicationContext = context.getApplicationContext();
        mUserManager = UserManager.getInstance(applicationContext);
        EventBus.getDefault().register(this);
        sharedPreferences = context.getSharedPreferences("msgSet", Context.MODE_PRIVATE);
        idConvertor = new EaseMobIDConvertor();
        chatWithAvatars = new HashMap<>();
        chatWithNicknames = new HashMap<>();
        //环信初始化
        EMOptions options = new EMOptions();
        //初始化华为PushID
        options.setHuaweiPushAppId(HW_APP_ID);
        options.setMipushConfig("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        //不同意好友关系
        options.setAcceptInvitationAlways(false);
        //初始化
        if (EaseUI.getInstance().init(applicationContext, options)) {
            EMClient.getInstance().callManager().getCallOptions().setIsSendPushIfOffline(true);
            EMClient.getInstance().setDebugMode(true);
            //设置头像和昵称
            EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

                @Override
                public EaseUser getUser(String username) {
                    // Example: if the logged-in person's name is "A" and chatWithNicknames maps
                    // username to "A", the avatar is the user manager's own picture path.
                    // Otherwise it comes from chatWithAvatars, which gives null for an ID never
                    // stored.
                    EaseUser easeUser = new EaseUser(username);
                    String avatar = "";
                    if (!StringUtil.isEmpty(mUserManager.getPersonName()) && mUserManager.getPersonName().equals(chatWithNicknames.get(username))) {
                        avatar = mUserManager.getPicPath();
                    } else {
                        avatar = chatWithAvatars.get(username);
                    }
                    easeUser.setAvatar(avatar);
                    easeUser.setNickname(chatWithNicknames.get(username));
                    return easeUser;
                }
            });
            //设置通知的开关，声音，震动
            EaseUI.getInstance().setSettingsProvider(new EaseUI.EaseSettingsProvider() {

                @Override
                public boolean isMsgVibrateAllowed(EMMessage arg0) {
                    if (sharedPreferences != null) {
                        return sharedPreferences.getBoolean("vibrate", true);
                    } else {
                        return true;
                    }
                }

                @Override
                public boolean isMsgSoundAllowed(EMMessage arg0) {
                    boolean b = true;
                    if (sharedPreferences != null) {
                        b = sharedPreferences.getBoolean("sound", true);
                    }
                    Log.e("WR", "RRR:" + b);
                    return b;
                }

                // Notifications are always allowed and the speaker is always on; only vibration
                // and sound follow the stored settings.
                @Override
                public boolean isMsgNotifyAllowed(EMMessage arg0) {
                    return true;
                }

                @Override
                public boolean isSpeakerOpened() {

                    return true;
                }
            });
            //--注册连接状态监听
            EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
                @Override
                public void onDisconnected(final int error) {
                    Log.e("WR error", "error:" + error);
                    // Only 206 and 216 reach onKickOff, and 207 is ignored. Any other code posts
                    // IMOnProgress only when the device reports no network, so a disconnect while
                    // the network is up posts nothing.
                    if (error == 207) {
                        // 帐号已经被移除，不做处理
                    } else if (error == 206
                            || error == 216) {
                        // 帐号在其他设备登录
                        Log.e("O_O", "在其他设备登录");
                        // Posted to the main looper so onKickOff runs on the UI thread. If no
                        // listener has been set yet, the notice is dropped.
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnIMListener != null) {
                                    Log.e("O_O", "onKickOff");
                                    mOnIMListener.onKickOff();
                                }
                            }
                        });
                    } else {
                        if (!NetUtils.hasNetwork(context)) {
                            EventBus.getDefault().post(new IMOnProgress());
                        }
                    }
                }

                @Override
                public void onConnected() {
                    Log.e("WR IMOnSuccess", "IMOnSuccess:" + "onConnected");
                    // Each connect or reconnect posts IMOnSuccess to the default EventBus for its
                    // subscribers.
                    EventBus.getDefault().post(new IMOnSuccess());
                }
            });
        }
        EMClient.getInstance().callManager().setPushProvider(new HKCallPushProvider());
        // mOnIMListener is still null here, since no setter can run before the constructor
        // returns. setOnIMListener passes the real listener to messageListener afterwards.
        messageListener = new HKEaseMobMessageListener(applicationContext, mOnIMListener);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public static IMEaseMobImpl getInstance(Context context) {
        // Checked again inside the lock so that two threads passing the first check together
        // create only one instance.
        if (instance == null) {
            synchronized (IMEaseMobImpl.class) {
                if (instance == null) {
                    instance = new IMEaseMobImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * Registers the call receiver before logging in, and sets started, which stop() and the login
     * retry callbacks depend on.
     */
    @Override
    public void start() {
        //初始化通话广播监听
        initCall();
        started = true;
        loginToEaseMob();
    }

    /**
     * The partner's avatar and nickname are stored under personToIM before the activity starts, so
     * the profile provider can resolve them as soon as the chat screen renders.
     */
    @Override
    public void startTextSingleChat(String personToIM, ChatPerson chatWith, boolean canChat) {
        //保存对方头像路径和昵称
        chatWithAvatars.put(personToIM, chatWith.getAvatar());
        chatWithNicknames.put(personToIM, chatWith.getNickname());
        Intent intent = new Intent(applicationContext, HKEaseMobChatActivity.class);
        intent.putExtra("key_chat_with_person", chatWith);//聊天对象信息
        intent.putExtra("key_chat_with", personToIM);//聊天对象信息
        intent.putExtra("key_can_chat", canChat);//是否能聊天
        // NEW_TASK is needed because these activities are started from the application context
        // rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    @Override
    public void startVideoSingleChat(String imPersonID, ChatPerson chatWith) {
        //语音视频通话的单独页面
        Intent intent = new Intent(applicationContext, HKEaseMobVideoCallActivity.class);
        intent.putExtra("key_chat_with", imPersonID);
        intent.putExtra("key_chat_with_person", chatWith);
        // TYPE_OUTGOING tells the call screen that this side places the call; CallReceiver
        // launches the same screens with TYPE_INCOMING.
        intent.putExtra("key_video_type", HKEaseMobVideoCallActivity.TYPE_OUTGOING);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    @Override
    public void startAudioSingleChat(String imPersonID, ChatPerson chatWith) {
        Intent intent = new Intent(applicationContext, HKEaseMobAudioCallActivity.class);
        intent.putExtra("key_chat_with", imPersonID);
        intent.putExtra("key_chat_with_person", chatWith);
        intent.putExtra("key_video_type", HKEaseMobAudioCallActivity.TYPE_OUTGOING);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    @Override
    public void startTextGroupChat(ChatPerson chatPerson, String groupID, boolean canChat, List<ChatPerson> participants, String groupTitle) {
        for (ChatPerson member : participants) {
            // Members are keyed by their person ID converted with the doctor variant of the
            // converter held by IMFactoryProxy, not by this instance's idConvertor.
            chatWithAvatars.put(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(member.getPersonId()), member.getAvatar());
            chatWithNicknames.put(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(member.getPersonId()), member.getNickname());
        }
        Intent intent = new Intent(applicationContext, HKEaseMobChatActivity.class);
        intent.putExtra("key_chat_with", groupID);//聊天对象信息
        intent.putExtra("key_can_chat", canChat);//是否能聊天
        intent.putExtra("key_chat_with_person", chatPerson);
        // The cast needs participants to really be Serializable (for example an ArrayList); any
        // other List type throws ClassCastException here.
        intent.putExtra("key_group_member", (Serializable) participants);
        intent.putExtra("key_group_title", groupTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    @Override
    public void startVideoGroupChat(String groupID) {
        //打开群的聊天界面
        Intent intent = new Intent(applicationContext, HKEaseMobChatActivity.class);
        intent.putExtra("key_chat_with", groupID);//聊天对象信息
        intent.putExtra("key_video_type", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    @Override
    public void setOnChatEventListener(OnChatEventListener onChatEventListener) {
    }

    @Override
    public void stop() {
        //退出环信
        emCallBack.setStatus(EMCALLBACK_STATUS_LOGOUT);
        EMClient.getInstance().logout(true, emCallBack);
        //注销Eventbus
        EventBus.getDefault().unregister(this);

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, hence the started guard.
        if (started) {
            applicationContext.unregisterReceiver(callReceiver);
        }
        // Clearing started also makes any pending login retry skip its login.
        started = false;
        //移除全局消息监听
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    public void setOnIMListener(OnIMListener onIMListener) {
        // messageListener exists from the constructor on, so this can be called at any time after
        // getInstance.
        mOnIMListener = onIMListener;
        //将mOnIMListener传入MessageListener
        messageListener.setOnIMListener(mOnIMListener);
    }

    @Override
    public void startCustomerServiceTextSingleChat(String personToIM, ChatPerson chatWith) {
        chatWithAvatars.put(personToIM, chatWith.getAvatar());
        chatWithNicknames.put(personToIM, chatWith.getNickname());
        Intent intent = new Intent(applicationContext, HKEaseMobChatActivity.class);
        intent.putExtra("key_chat_with_person", chatWith);//聊天对象信息
        intent.putExtra("key_chat_with", personToIM);//聊天对象信息
        intent.putExtra("key_can_chat", true);//是否能聊天
        // Same launch as startTextSingleChat, except that chatting is always allowed and the
        // screen is flagged as customer service.
        intent.putExtra("key_is_customer_service", true);//是客服
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    /**
     * Returns null for a null message. Message types other than the four handled keep sender and
     * time but get no type. Image, voice and video messages get only their type, with no payload.
     */
    public HKMessage createMessage(EMMessage message) {
        HKMessage result = null;
        if (message != null) {
            result = new HKMessage();
            result.setSender(message.getFrom());
            result.setTime(message.getMsgTime());

            switch (message.getType()) {
                case TXT: {
                    // 邀请评价网页跳转的消息
                    Map map = message.ext();
                    // A missing "weichat" key gives a null json string, which Gson turns into a
                    // null ExtWeichat. ctrlType then stays empty and the message becomes TEXT.
                    String json = (String) map.get("weichat");
                    String ctrlType = "";
                    Gson gson = new Gson();
                    ExtWeichat extWeichat = gson.fromJson(json, ExtWeichat.class);
                    if (extWeichat != null) {
                        ctrlType = extWeichat.getCtrlType();
                    }
                    if (ctrlType != null && ctrlType.equals("inviteEnquiry")) {
                        result.setType(HKMessage.Type.KEFU_PINGJIA);
                    } else {
                        result.setType(HKMessage.Type.TEXT);
                        if (message.getBody() != null) {
                            // The cast assumes every TXT message carries an EMTextMessageBody. Its
                            // text is stored as bytes in the platform default charset.
                            EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                            result.setMessage(body.getMessage().getBytes());
                        }
                    }
                    break;
                }
                case IMAGE:
                    result.setType(HKMessage.Type.IMAGE);
                    break;
                case VOICE:
                    result.setType(HKMessage.Type.AUDIO_SM);
                    break;
                case VIDEO:
                    result.setType(HKMessage.Type.VIDEO);
                    break;
            }
        }
        return result;
    }

    /**
     * Logs in with the main person's converted ID and token, setting the login status first so
     * that the shared callback's result takes the login branch.
     */
    private void loginToEaseMob() {
        emCallBack.setStatus(EMCALLBACK_STATUS_LOGIN);
        // 用MainPersonId做环信账号登录
        EMClient.getInstance().login(idConvertor.hkToIMofPerson(String.valueOf(mUserManager.getMainPersonId())), mUserManager.getToken(), emCallBack);
    }

    /**
     * The current SDK user gets the avatar and nickname held by mUserManager. Any other name gets
     * only an initial letter, set by EaseCommonUtils.
     */
    private EaseUser getUserInfo(String username) {
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            EaseUser newFriends = new EaseUser(username);
            newFriends.setAvatar(mUserManager.getPicPath());
            newFriends.setNickname(mUserManager.getPersonName());
            return newFriends;
        }
        EaseUser user = new EaseUser(username);
        EaseCommonUtils.setUserInitialLetter(user);
        Log.i("zcb", "头像：" + user.getAvatar());
        return user;
    }

    /**
     * One instance serves both login and logout. The status it reports on is whichever value was
     * set last, so each SDK call must be preceded by its own setStatus.
     */
    private class HKEMCallBack implements EMCallBack {

        private int status;

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public void onSuccess() {
            switch (status) {
                case EMCALLBACK_STATUS_LOGIN:
                    // On login, loads all groups and conversations and adds messageListener. It
                    // then stores the current person's avatar and nickname so the profile provider
                    // can show the user's own messages; these are keyed by getPersonId, not the
                    // main person ID used to log in.
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    Log.e("O_O", "登录聊天服务器成功！: " + idConvertor.hkToIMofPerson(String.valueOf(mUserManager.getPersonId())));
                    //全局消息监听
                    EMClient.getInstance().chatManager().addMessageListener(messageListener);
                    //保存登录用户的nickname avatar信息
                    chatWithAvatars.put(idConvertor.hkToIMofPerson(String.valueOf(mUserManager.getPersonId())), mUserManager.getPicPath());
                    chatWithNicknames.put(idConvertor.hkToIMofPerson(String.valueOf(mUserManager.getPersonId())), mUserManager.getPersonName());
                    break;
                case EMCALLBACK_STATUS_LOGOUT:
                    break;
            }

        }

        @Override
        public void onError(int code, String error) {
            switch (status) {
                case EMCALLBACK_STATUS_LOGIN:
                    Log.e("O_O", "登录聊天服务器失败！: " + idConvertor.hkToIMofPerson(String.valueOf(mUserManager.getPersonId())));
                    EventBus.getDefault().post(new IMOnProgress());
                    // After a failed login, the token is registered again as the password of the
                    // account log-in uses (the main person's, also while a family member is the
                    // current user) and login is retried on success. If that request fails, login is retried after 10000 ms
                    // (10 s) on the main thread. Every failed attempt starts another round with no
                    // retry count; a retry due after stop() is skipped.
                    userRequester.setEaseMobToken(idConvertor.hkToIMofPerson(String.valueOf(mUserManager.getMainPersonId())), mUserManager.getToken(), new OnSetEaseMobTokenListener() {
                        @Override
                        public void onSetEaseMobTokenSuccess() {
                            if (started) loginToEaseMob();
                        }

                        @Override
                        public void onSetEaseMobTokenFail(Exception e) {
                            Log.e("O_O", "刷新环信密码失败！ " + e.getMessage());
                            mainThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (started) loginToEaseMob();
                                }
                            }, 10000);
                        }
                    });
                    break;
                case EMCALLBACK_STATUS_LOGOUT:
                    break;
            }

        }

        @Override
        public void onProgress(int i, String s) {
            // Posts IMOnProgress for every progress report, whether the pending operation is a
            // login or a logout.
            EventBus.getDefault().post(new IMOnProgress());
        }
    }

    /**
     * Package-private accessors that let other classes in this package reach the shared listener
     * and fill the profile maps.
     */
    EMMessageListener getGlobalMessageListener() {
        return messageListener;
    }

    void putNickname(String imId, String nickname) {
        chatWithNicknames.put(imId, nickname);
    }

    void putAvatar(String imId, String avatar) {
        chatWithAvatars.put(imId, avatar);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMOnSuccess(IMOnSuccess imOnSuccess) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMOnProgress(IMOnProgress imOnProgress) {
    }

    @Override
    public void initCall() {
        // 视频通话广播监听
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        callReceiver = new CallReceiver();
        applicationContext.registerReceiver(callReceiver, callFilter);
    }

    private class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives with no active call session is ignored. Otherwise a
            // non-empty session ext string is parsed into the caller's ChatPerson with dataParser.
            EMCallSession session = null;
            if (EMClient.getInstance() != null) {
                EMCallManager callManager = EMClient.getInstance().callManager();
                if (callManager != null) {
                    session = callManager.getCurrentCallSession();
                }
            }
            if (session == null) {
                Log.e("O_O", "session == null");
                return;
            }
            // The "from" extra becomes the chat partner ID. A "type" other than "video" or "voice"
            // opens no screen.
            String username = intent.getStringExtra("from");
            String type = intent.getStringExtra("type");

            String ext = session != null ? session.getExt() : null;
            Log.e("O_O", "ext : " + ext);
            ChatPerson chatWith = null;
            if (ext != null && !"".equals(ext)) {
                Log.e("O_O", "ext : " + ext);
                chatWith = dataParser.parseObject(ext, ChatPerson.class);
            }

            if ("video".equals(type)) {
                //语音视频通话的单独页面
                Intent intent1 = new Intent(applicationContext, HKEaseMobVideoCallActivity.class);
                intent1.putExtra("key_chat_with", username);
                if (chatWith != null) {
                    intent1.putExtra("key_chat_with_person", chatWith);
                }
                intent1.putExtra("key_video_type", HKEaseMobVideoCallActivity.TYPE_INCOMING);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                applicationContext.startActivity(intent1);
            } else if ("voice".equals(type)) {
                //音频通话
                Intent intent1 = new Intent(applicationContext, HKEaseMobAudioCallActivity.class);
                intent1.putExtra("key_chat_with", username);
                if (chatWith != null) {
                    intent1.putExtra("key_chat_with_person", chatWith);
                }
                intent1.putExtra("key_video_type", HKEaseMobAudioCallActivity.TYPE_INCOMING);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                applicationContext.startActivity(intent1);
            }
        }
    }


}
