package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Stand-in for FastBLE's BleWriteCallback (com.clj.fastble 2.3.x): one call per packet written.
 */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
