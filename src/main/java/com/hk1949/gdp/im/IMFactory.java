/*
 * Abstract factory supplying the IM proxy, message query, ID converter and message notifier.
 */
package com.hk1949.gdp.im;

import android.content.Context;

public interface IMFactory {

    IM getIMProxy(Context applicationContext);

    MessageQuery getMessageQuery();

    IDConvertor getIDConvertor();

    MessageNotifier getMessageNotifier();
}
