/*
 * Opens the dialer with the number filled in through ACTION_DIAL, which places no call by itself.
 */
package com.hk1949.gdp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打电话：打开拨号界面并填好号码，由用户确认拨出。
 */
public class PhoneCallUtil {

    public static void dial(Activity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }
}
