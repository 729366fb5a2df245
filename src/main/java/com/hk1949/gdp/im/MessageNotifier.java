/*
 * Single operation to clear old messages, given a Context to work with.
 */
package com.hk1949.gdp.im;

import android.content.Context;

public interface MessageNotifier {
    void clearOldMessage(Context context);
}
