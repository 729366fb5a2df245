package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate chat SDK's EMCallManager: keeps the current voice or video call and
 * its state, and tells the state listeners of each change. No audio or video flows. This side's
 * calls (make, answer, end) change the state at once; the other party is played by a test
 * through receiveCall, remoteAnswer, remoteHangup and remoteOffline.
 */
public class EMCallManager {

    /**
     * Sends an offline callee something that tells them of the call.
     */
    public interface EMCallPushProvider {
        void onRemoteOffline(String username);
    }

    private static final String INCOMING_CALL_ACTION = ".action.incomingcall";

    private final EMClient client;
    private final EMCallOptions callOptions = new EMCallOptions();
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private EMCallPushProvider pushProvider;
    private EMCallSession currentSession;
    private EMCallSurfaceView localSurface;
    private EMCallSurfaceView oppositeSurface;
    private boolean voicePaused;
    private boolean frontCamera = true;

    EMCallManager(EMClient client) {
        this.client = client;
    }

    public void makeVoiceCall(String username, String ext) throws EMServiceNotReadyException {
        makeCall(username, EMCallSession.Type.VOICE, ext);
    }

    public void makeVideoCall(String username, String ext) throws EMServiceNotReadyException {
        makeCall(username, EMCallSession.Type.VIDEO, ext);
    }

    public void answerCall() throws EMNoActiveCallException {
        EMCallSession session = currentSession;
        if (session == null || !session.isIncoming() || session.isAccepted()) {
            throw new EMNoActiveCallException("no incoming call to answer");
        }
        session.setAccepted(true);
        notifyState(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    public void endCall() throws EMNoActiveCallException {
        if (currentSession == null) {
            throw new EMNoActiveCallException("no call to end");
        }
        disconnect(EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    public void pauseVoiceTransfer() throws HyphenateException {
        voicePaused = true;
    }

    public void resumeVoiceTransfer() throws HyphenateException {
        voicePaused = false;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setSurfaceView(EMCallSurfaceView localSurface, EMCallSurfaceView oppositeSurface) {
        this.localSurface = localSurface;
        this.oppositeSurface = oppositeSurface;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    public EMCallSession getCurrentCallSession() {
        return currentSession;
    }

    public EMCallOptions getCallOptions() {
        return callOptions;
    }

    /**
     * The broadcast sent to this app when a call comes in; its extras are "from" (the caller) and
     * "type" ("voice" or "video").
     */
    public String getIncomingCallBroadcastAction() {
        Context context = client.getContext();
        return (context == null ? "com.hyphenate" : context.getPackageName()) + INCOMING_CALL_ACTION;
    }

    public void setPushProvider(EMCallPushProvider pushProvider) {
        this.pushProvider = pushProvider;
    }

    /**
     * Test hook: {@code from} calls the logged-in user. The call waits to be answered and the
     * incoming-call broadcast goes out.
     */
    public void receiveCall(String from, boolean video, String ext) {
        Context context = client.getContext();
        if (client.getCurrentUser() == null || context == null) {
            throw new IllegalStateException("nobody is logged in to receive the call");
        }
        if (currentSession != null) {
            throw new IllegalStateException("a call is going on already");
        }
        currentSession = new EMCallSession(from, video ? EMCallSession.Type.VIDEO : EMCallSession.Type.VOICE, true, ext);
        Intent intent = new Intent(getIncomingCallBroadcastAction());
        intent.setPackage(context.getPackageName());
        intent.putExtra("from", from);
        intent.putExtra("type", video ? "video" : "voice");
        context.sendBroadcast(intent);
    }

    /**
     * Test hook: the callee answers the call this side made.
     */
    public void remoteAnswer() {
        EMCallSession session = currentSession;
        if (session == null || session.isIncoming() || session.isAccepted()) {
            throw new IllegalStateException("no outgoing call waits for an answer");
        }
        session.setAccepted(true);
        notifyState(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    /**
     * Test hook: the other party ends the call, declines it (REJECTED) or it ends with another
     * error.
     */
    public void remoteHangup(EMCallStateChangeListener.CallError error) {
        if (currentSession == null) {
            throw new IllegalStateException("no call to hang up");
        }
        disconnect(error);
    }

    /**
     * Test hook: the callee of the outgoing call is offline. They are sent a push if the options
     * ask for it, and the call ends as unavailable.
     */
    public void remoteOffline() {
        EMCallSession session = currentSession;
        if (session == null || session.isIncoming()) {
            throw new IllegalStateException("no outgoing call");
        }
        if (callOptions.isSendPushIfOffline() && pushProvider != null) {
            pushProvider.onRemoteOffline(session.getRemoteName());
        }
        disconnect(EMCallStateChangeListener.CallError.ERROR_UNAVAILABLE);
    }

    /**
     * Ends any call without telling the listeners, as on log-out.
     */
    void dropCall() {
        currentSession = null;
    }

    private void makeCall(String username, EMCallSession.Type type, String ext) throws EMServiceNotReadyException {
        if (client.getCurrentUser() == null) {
            throw new EMServiceNotReadyException("not logged in");
        }
        if (currentSession != null) {
            throw new EMServiceNotReadyException("a call is going on already");
        }
        currentSession = new EMCallSession(username, type, false, ext);
        notifyState(EMCallStateChangeListener.CallState.CONNECTING, EMCallStateChangeListener.CallError.ERROR_NONE);
        notifyState(EMCallStateChangeListener.CallState.CONNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    private void disconnect(EMCallStateChangeListener.CallError error) {
        currentSession = null;
        notifyState(EMCallStateChangeListener.CallState.DISCONNECTED, error);
    }

    private void notifyState(EMCallStateChangeListener.CallState state, EMCallStateChangeListener.CallError error) {
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(state, error);
        }
    }
}
