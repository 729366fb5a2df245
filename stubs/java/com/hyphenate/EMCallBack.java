package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK's EMCallBack: the result of an asynchronous call (log-in,
 * log-out, sending a message).
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
