/*
 * Shows a web page named in the launching intent inside a WebView, with a progress bar, a share
 * button and, when a content type is given, a favourite toggle. onCreate reads the URL, title,
 * type and id extras and builds three JSON requests: add favourite, remove favourite and check
 * favourite. Outside guide mode, when a type is given, it first asks the server whether the item
 * is already a favourite. Each request's listener updates dataId and collectedStat, then calls
 * updateCollected, which redraws the top-right icon and binds its click to the opposite request. A
 * failed add or remove falls back to re-checking the server.
 */
package com.hk1949.gdp.yingyangpeican;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedWebViewer extends BaseActivity implements View.OnClickListener {

    public String getURL() {
        return mURL;
    }

    public void setURL(String mURL) {
        this.mURL = mURL;
    }

    UserManager mUserManager;
    public String mURL;
    public String mTitle;
    String mType;
    /**
     * Read from the "id" extra only when a type is given; otherwise it keeps the int default 0,
     * and -1 marks a missing extra.
     */
    int mId;//详情id

    public WebView mWebView;

    public ProgressBar pb_load;

    ImageView iv_top_right, iv_top_right2;

    //是否已收藏。0-不收藏也不提供收藏按钮，1-已收藏，2-未收藏
    int collectedStat = 0;
    //为-1时不需要删除；有值代表收藏中
    int dataId = -1;
    /**
     * Derived from mType; getIdKey turns it into the JSON key under which mId is sent.
     */
    CollectionHelper.CollectEnum mEnum;
    /**
     * Each is created once in initCollectRQs, and every call cancels the proxy's pending request
     * before posting again.
     */
    JsonRequestProxy rq_collect, rq_cancel_collect, rq_is_collected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserManager = UserManager.getInstance(getActivity());
        mURL = getIntent().getStringExtra("URL");
        mTitle = getIntent().getStringExtra("title");
        mType = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_nutrition_shared_webview);

        iv_top_right2 = (ImageView) findViewById(R.id.iv_top_right2);
        View layShare = findViewById(R.id.layShare);

        // Gives the share button a translucent dark background, with 5 dp passed as the first and
        // last size arguments of DrawableFactory.
        layShare.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#44000000"),
                DensityUtil.fromDpToPx(5.0F), 0, 0, DensityUtil.fromDpToPx(5.0F)));
        // With a type, the page is an item that can be a favourite and needs its id; a missing id
        // only shows a toast and setup continues. Without a type, state 0 hides the favourite
        // icon.
        if (!TextUtils.isEmpty(mType)) {
            mId = getIntent().getIntExtra("id", -1);
            if (mId == -1) {
                ToastFactory.showToast(getActivity(), "id错误");
            }
        } else {
            collectedStat = 0;
            updateCollected(collectedStat);
        }
        mEnum = CollectionHelper.getCollectEnum(mType);
        // Must run before rqIsCollected below and before any icon click, because those calls use
        // the proxies created here.
        initCollectRQs();

        TextUtils.isEmpty(mTitle);

        mWebView = (WebView) findViewById(R.id.webview);
        pb_load = (ProgressBar) findViewById(R.id.pb_load);
        layShare.setOnClickListener(this);

        mWebView.getSettings().setJavaScriptEnabled(true);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);//获取网页标题
                if (TextUtils.isEmpty(mTitle)) {
                    Logger.e("标题名称2 " + title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // progress runs from 0 to 100. The bar is hidden on reaching 100, and this class
                // never makes it visible again for later navigations.
                pb_load.setProgress(progress);
                if (progress == 100) {
                    pb_load.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        };
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every followed link itself instead of
                // handing it to another app.
                return false;
            }
        });

        // Guide mode and pages without a type skip the server check. Without a type the icon is
        // already hidden; in guide mode it stays as laid out.
        if (!AppConfig.isGuideMode() && !TextUtils.isEmpty(mType)) {
            rqIsCollected();
        }

        // Goes back through the page history first. onStart runs after onCreate and replaces this
        // listener with one that also goes back through the page history first.
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });

        // Runs last, after the clients are attached, so progress and title callbacks see the first
        // load.
        loadURL();
    }

    /**
     * Adds the item to favourites by posting its id under the type's key, the current time in
     * milliseconds and the user's person id. commonCollectResponse handles the reply and hides the
     * progress dialog.
     */
    private void rqCollect() {
        showProgressDialog();
        rq_collect.cancel();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(getIdKey(mEnum), mId);
            jsonObject.put("modifyDateTime", System.currentTimeMillis());
            jsonObject.put("personIdNo", mUserManager.getPersonId());
            rq_collect.post(jsonObject);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    /**
     * The cancel endpoint carries the type, favourite id and token in its URL, so the URL is reset
     * on each call and the body is an empty object. The caller passes dataId as text, e.g. 57
     * becomes "57".
     */
    private void rqCancelCollect(String collectId) {
        showProgressDialog();
        rq_cancel_collect.setURL(URL.cancelCollect(mType, collectId, mUserManager.getToken()));
        rq_cancel_collect.cancel();
        JSONObject jsonObject = new JSONObject();
        rq_cancel_collect.post(jsonObject);
    }

    /**
     * Asks whether the current user already has this item as a favourite;
     * commonIsCollectedResponse turns the answer into collectedStat.
     */
    private void rqIsCollected() {
        showProgressDialog();
        rq_is_collected.cancel();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(getIdKey(mEnum), mId);
            jsonObject.put("personIdNo", mUserManager.getPersonId());
            rq_is_collected.post(jsonObject);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    /**
     * Maps a state to the icon. State 1 shows the filled icon, whose click removes favourite
     * dataId; state 2 shows the empty icon, whose click adds it; any other value hides the icon.
     * Each call replaces the previous click listener, and nothing here makes the icon visible
     * again once hidden.
     */
    private void updateCollected(int stat) {
        if (stat == 1) {
            iv_top_right2.setImageResource(R.drawable.icon_shoucang_on);
            iv_top_right2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rqCancelCollect("" + dataId);
                }
            });
        } else if (stat == 2) {
            iv_top_right2.setImageResource(R.drawable.icon_shoucang2);
            iv_top_right2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rqCollect();
                }
            });
        } else {
            iv_top_right2.setVisibility(View.GONE);
        }
    }

    /**
     * The add and check URLs are fixed from mType and the token at creation. The cancel proxy
     * starts with an empty URL because its URL needs the favourite id, which rqCancelCollect sets.
     */
    private void initCollectRQs() {
        rq_collect = new JsonRequestProxy(URL.collect(mType, mUserManager.getToken()));
        rq_collect.setJsonResponseListener(commonCollectResponse);
        rq_cancel_collect = new JsonRequestProxy("");
        rq_cancel_collect.setJsonResponseListener(commonCancelCollectResponse);
        rq_is_collected = new JsonRequestProxy(URL.isCollected(mType, mUserManager.getToken()));
        rq_is_collected.setJsonResponseListener(commonIsCollectedResponse);
    }

    /**
     * Posts the load to mHandler with no delay, so it runs after the current message, here after
     * onCreate returns. A null URL loads nothing.
     */
    public void loadURL() {
        if (mURL != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(mURL);
                    Logger.e("loadUrl " + mURL);
                }
            }, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When no page history is left, this version finishes the activity directly instead of
        // going through onBackPressed.
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView and releases the share SDK instance obtained for this activity.
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
        UMShareAPI.get(this).release();
    }

    JsonRequestProxy.JsonResponseListener commonCollectResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseLocal(String json) {
        }

        // After a network failure the state is read again from the server, so the icon matches
        // what was actually stored.
        @Override
        public void onResponseError(String error) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), error, "网络异常");
        }

        @Override
        public void onResponseSuccess(String json) {

        }

        @Override
        public void onResult(String json) {
            hideProgressDialog();
            // When JsonUtil.getSuccess returns null, or the data lacks favroriteIdNo, the state is
            // checked again. Otherwise the returned id becomes dataId, so a later cancel can send
            // it.
            JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), json);
            if (jsonObject != null) {
                try {
                    jsonObject = jsonObject.getJSONObject("data");
                    dataId = jsonObject.getInt("favroriteIdNo");
                    collectedStat = 1;
                    ToastFactory.showToast(getActivity(), "收藏成功");
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    e.printStackTrace();
                    rqIsCollected();
                }
            } else {
                rqIsCollected();
            }
        }
    };
    private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseLocal(String json) {
        }

        @Override
        public void onResponseError(String error) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), error, "网络异常");
        }

        @Override
        public void onResponseSuccess(String json) {

        }

        @Override
        public void onResult(String json) {
            hideProgressDialog();
            JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), json);
            if (jsonObject != null) {
                // After a successful removal, dataId returns to -1 (nothing to delete) and state 2
                // makes the next click add the item again.
                dataId = -1;
                collectedStat = 2;
                updateCollected(collectedStat);
                ToastFactory.showToast(getActivity(), "已取消收藏");
            } else {
                rqIsCollected();
            }
        }
    };
    private JsonRequestProxy.JsonResponseListener commonIsCollectedResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseLocal(String json) {
        }

        @Override
        public void onResponseError(String error) {
            hideProgressDialog();
            // A failed check sets state 0, which hides the icon, and updateCollected never shows
            // it again.
            collectedStat = 0;
            updateCollected(collectedStat);
            ToastFactory.showToast(getActivity(), error, "网络异常");
        }

        @Override
        public void onResponseSuccess(String json) {

        }

        @Override
        public void onResult(String json) {
            hideProgressDialog();
            JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), json);
            if (jsonObject != null) {
                try {
                    // An int under "data" is the favourite id and means the item is a favourite,
                    // e.g. {"data":12} gives dataId 12 and state 1. A missing or non-int value
                    // makes getInt throw, and the item counts as not a favourite (state 2).
                    dataId = jsonObject.getInt("data");
                    collectedStat = 1;
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    collectedStat = 2;
                    updateCollected(collectedStat);
                }
            } else {
                collectedStat = 0;
                updateCollected(collectedStat);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the share layout registers this activity as its click listener.
        if (v.getId() == R.id.layShare) {
            share();
        }
    }

    private void share() {
        Logger.e("share title " + mTitle + " url " + mURL);
        // Appends parameters with "&", so mURL is expected to carry a query already, e.g.
        // page?id=3 becomes page?id=3&type=share&appFrom=hxdf.
        final String shareURL = mURL + "&type=share&appFrom=hxdf";
        // The first ShareAction only shows a board with four platforms. Its callback builds a
        // second ShareAction for the chosen platform, with the title used as both title and
        // description.
        new ShareAction(getActivity()).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb web = new UMWeb(shareURL);
                        web.setTitle(mTitle);
                        web.setDescription(mTitle);
                        new ShareAction(getActivity()).withMedia(web)
                                .setPlatform(share_media)
                                .share();
                    }
                }).open();
    }

    /**
     * Maps the favourite type to the JSON field that names the item id. A value with no case
     * returns null.
     */
    private String getIdKey(CollectionHelper.CollectEnum collectEnum) {
        String str = null;
        switch (collectEnum) {
            case Drug:
                str = "drugIdNo";
                break;
            case Disease:
                str = "diseaseIdNo";
                break;
            case Item:
                str = "itemIdNo";
                break;
            case ClinicCase:
                str = "caseIdNo";
                break;
            case ClinicDoc:
                str = "docIdNo";
                break;
            case Lesson:
                str = "lessonIdNo";
                break;
            case Info:
                str = "infoIdNo";
                break;
            case Food:
                str = "foodIdNo";
                break;
        }
        return str;
    }
}
