package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Stand-in for the Umeng share SDK's ShareAction: collects what to share, where, and whom to tell.
 * No platform app (WeChat, QQ...) is installed here, so sharing always ends cancelled: open()
 * closes the board at once and share() gives up on its platform; either way the callback hears
 * onCancel, on the main thread.
 */
public class ShareAction {

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener shareBoardListener;
    private UMShareListener callback;
    private SHARE_MEDIA platform;
    private Object media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener shareBoardListener) {
        this.shareBoardListener = shareBoardListener;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    /**
     * Shows the share board; with no platform app to share to it is closed unpicked.
     */
    public void open() {
        reportCancel(displayList.length > 0 ? displayList[0] : null, false);
    }

    /**
     * Shares to the platform set; its app is absent, so the share is cancelled.
     */
    public void share() {
        reportCancel(platform, true);
    }

    private void reportCancel(final SHARE_MEDIA reportedPlatform, final boolean started) {
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    listener.onStart(reportedPlatform);
                }
                listener.onCancel(reportedPlatform);
            }
        });
    }
}
