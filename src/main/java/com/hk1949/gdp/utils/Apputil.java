package com.hk1949.gdp.utils;

import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseApplication;

/**
 * App-wide helpers.
 */
public class Apputil {

    private Apputil() {
    }

    /**
     * Cancels the queued requests that were tagged with this screen (JsonRequestProxy.post or get
     * with the activity as requestTag), so their answers do not reach a destroyed screen.
     * Untagged requests are left alone.
     */
    public static void cancelAllRequestProxy(BaseActivity activity) {
        if (activity == null) {
            return;
        }
        BaseApplication.getInstance().getRequestQueue().cancelAll(activity);
    }
}
