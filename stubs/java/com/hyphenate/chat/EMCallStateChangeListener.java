package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK's EMCallStateChangeListener: told each time the current
 * call changes state, with the error that ended it (ERROR_NONE otherwise).
 */
public interface EMCallStateChangeListener {

    enum CallState {
        CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED, NETWORK_UNSTABLE
    }

    enum CallError {
        ERROR_NONE, ERROR_NO_DATA, REJECTED, ERROR_UNAVAILABLE
    }

    void onCallStateChanged(CallState callState, CallError error);
}
