package com.hyphenate.chat;

import android.content.Context;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate chat SDK's EMClient: the in-process chat client. Log-in takes any
 * non-empty user name and password, unless the account has a password set (by the app's server,
 * through setUserPassword) and it differs; it keeps the user as the current one and reports the
 * connection; the managers work for that user. Callbacks run at once on the calling thread.
 */
public class EMClient {

    private static final String TAG = "EMClient";
    /** Error codes handed to a log-in callback. */
    private static final int ERROR_INVALID_USER_NAME = 101;
    private static final int ERROR_INVALID_PASSWORD = 102;

    private static EMClient instance;

    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMCallManager callManager = new EMCallManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private Context context;
    private EMOptions options;
    private boolean debugMode;
    private volatile String currentUser;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty()) {
            callback.onError(ERROR_INVALID_USER_NAME, "invalid user name");
            return;
        }
        String registered = passwords.get(username);
        if (password == null || password.isEmpty() || (registered != null && !registered.equals(password))) {
            callback.onError(ERROR_INVALID_PASSWORD, "invalid password");
            return;
        }
        currentUser = username;
        if (debugMode) {
            Log.d(TAG, "logged in as " + username);
        }
        callback.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        callManager.dropCall();
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * The IM service's account: the password the user logs in with from now on (the app's server
     * sets it when the app registers its IM password; a test may set an old one).
     */
    public void setUserPassword(String username, String password) {
        passwords.put(username, password);
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    /**
     * Test hook: the server drops the connection with this error code (206 or 216: the account
     * logged in on another device; 207: the account was removed).
     */
    public void notifyDisconnected(int error) {
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(error);
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    Context getContext() {
        return context;
    }
}
