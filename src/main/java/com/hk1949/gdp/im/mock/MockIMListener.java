/*
 * Implements OnIMListener with empty handlers, so received messages, offline message batches and
 * kick-off events are all dropped.
 */
package com.hk1949.gdp.im.mock;

import com.hk1949.gdp.im.HKMessage;
import com.hk1949.gdp.im.OnIMListener;

import java.util.List;

public class MockIMListener implements OnIMListener {
    @Override
    public void onReceiveMessage(HKMessage message) {

    }

    @Override
    public void onReceiveOfflineMessage(List<HKMessage> messages) {

    }

    @Override
    public void onKickOff() {

    }
}
