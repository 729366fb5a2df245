/*
 * Creates the DecodeHandler on its own thread with its own Looper, so every message posted to that
 * handler runs on this thread. A latch makes getHandler wait until run has created the handler.
 */
package com.hk1949.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.hk1949.zxing.activity.CaptureActivity;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：在自己的 Looper 上运行 DecodeHandler，使解码不占用主线程。
 */
public final class DecodeThread extends Thread {

    private final CaptureActivity activity;
    private final Hashtable<DecodeHintType, Object> hints;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
        super("decode");
        this.activity = activity;
        this.hints = hints;
    }

    /**
     * 等线程准备好后返回它的 DecodeHandler。
     */
    public Handler getHandler() {
        try {
            // Blocks until run counts down; if interrupted, it restores the flag and may return
            // null.
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        // Must come before the handler is built, because the Handler binds to the current thread's
        // Looper.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        // Processes messages and does not return until the Looper is quit.
        Looper.loop();
    }
}
