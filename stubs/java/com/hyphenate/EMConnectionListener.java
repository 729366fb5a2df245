package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK's EMConnectionListener: told when the chat connection comes
 * up and when it drops, with the drop's error code.
 */
public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
