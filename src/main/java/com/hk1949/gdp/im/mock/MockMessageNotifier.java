/*
 * Implements MessageNotifier; clearOldMessage ignores its context and does nothing.
 */
package com.hk1949.gdp.im.mock;

import android.content.Context;

import com.hk1949.gdp.im.MessageNotifier;

public class MockMessageNotifier implements MessageNotifier {
    @Override
    public void clearOldMessage(Context context) {

    }
}
