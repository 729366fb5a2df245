/*
 * Receives IM events: single incoming messages, offline message batches, and being kicked off.
 */
package com.hk1949.gdp.im;

import java.util.List;

public interface OnIMListener {

    void onReceiveMessage(HKMessage message);

    void onReceiveOfflineMessage(List<HKMessage> messages);

    void onKickOff();
}
