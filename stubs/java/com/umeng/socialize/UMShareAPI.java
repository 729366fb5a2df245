package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's UMShareAPI. Log-in with WeChat answers one fixed test
 * identity (TEST_OPENID, TEST_NAME, TEST_GENDER, no picture) on the main thread; other platforms
 * are not installed, so their log-in is cancelled. No platform screen is ever started, so there
 * are no activity results to take.
 */
public class UMShareAPI {

    public static final String TEST_OPENID = "wx-test-openid-0001";
    public static final String TEST_NAME = "微信测试用户";
    public static final String TEST_GENDER = "男";

    /** The action code of a profile request, handed to the callback. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (platform == SHARE_MEDIA.WEIXIN) {
                    Map<String, String> data = new HashMap<>();
                    data.put("openid", TEST_OPENID);
                    data.put("uid", TEST_OPENID);
                    data.put("name", TEST_NAME);
                    data.put("gender", TEST_GENDER);
                    data.put("profile_image_url", "");
                    listener.onComplete(platform, ACTION_GET_PROFILE, data);
                } else {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Drops the callbacks not yet delivered, as the screen that asked is going away.
     */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
