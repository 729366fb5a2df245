/*
 * Shows a web page passed in the launching intent inside a WebView, with a top-right button to
 * share it through the Umeng share board and a second one to add or remove the shown item from the
 * user's collection. onCreate reads the intent extras, picks a layout, sets up the WebView and,
 * outside guide mode, builds three JSON requests and asks the server whether the item is already
 * collected. The three response listeners write collectedStat and dataId, and updateCollected
 * turns that state into the collect icon and its click handler. In guide mode both buttons only
 * prompt for login.
 */
package com.hk1949.gdp.global.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.CommonTipDialog;
import com.hk1949.request.JsonRequestProxy;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedWebViewer extends BaseActivity implements View.OnClickListener {

    /**
     * Page address from the "URL" extra; loadURL loads it and share appends share parameters to
     * it.
     */
    public String mURL;
    public String mTitle;
    /**
     * Image address from the "image" extra, used only as the share thumbnail.
     */
    public String mPicth;
    /**
     * Text from the "func" extra, used only as the share description.
     */
    public String mFunc;
    public WebView mWebView;
    public ProgressBar pb_load;


    CollectionHelper.CollectEnum mEnum;
    View iv_top_right;
    ImageView iv_top_right2;
    JsonRequestProxy rq_collect;
    JsonRequestProxy rq_cancel_collect;
    JsonRequestProxy rq_is_collected;

    private CommonTipDialog loginDialog;

    /**
     * Collect button state: 1 means collected (click cancels), 2 means not collected (click
     * collects), anything else hides the button.
     */
    int collectedStat = 0;
    /**
     * Server id of the collection record, needed to build the cancel URL; -1 while no record is
     * known.
     */
    int dataId = -1;
    /**
     * Item id from the "id" extra, sent under the key chosen by getIdKey; stays 0 when no type is
     * given, since the extra is then not read.
     */
    int mId;
    String mType;

    UserManager mUserManager;

    public String getURL() {
        return mURL;
    }

    public void setURL(String URL) {
        this.mURL = URL;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserManager = UserManager.getInstance(getActivity());
        mURL = getIntent().getStringExtra("URL");
        mTitle = getIntent().getStringExtra("title");
        mType = getIntent().getStringExtra("type");
        mPicth = getIntent().getStringExtra("image");
        mFunc = getIntent().getStringExtra("func");
        // The "style" extra defaults to 1; any other value selects the food layout, which must
        // also hold every view id looked up below.
        int style = getIntent().getIntExtra("style", 1);
        if (style == 1) {
            setContentView(R.layout.activity_discovery_shared_web);
        } else {
            setContentView(R.layout.activity_food_webview);
        }
        iv_top_right2 = (ImageView) findViewById(R.id.iv_top_right2);
        // The activity handles this click only until updateCollected installs a state-specific
        // listener.
        iv_top_right2.setOnClickListener(this);
        if (!TextUtils.isEmpty(mType)) {
            mId = getIntent().getIntExtra("id", -1);
            if (mId == -1) {
                ToastFactory.showToast(getActivity(), "id错误");
            }
        } else {
            // Without a type there is nothing to collect, so state 0 hides the collect button for
            // good.
            collectedStat = 0;
            updateCollected(collectedStat);
        }
        // getIdKey switches on this enum, so the collect requests depend on it matching mType.
        mEnum = CollectionHelper.getCollectEnum(mType);

        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }

        mWebView = (WebView) findViewById(R.id.webview);
        pb_load = (ProgressBar) findViewById(R.id.pb_load);

        iv_top_right = findViewById(R.id.iv_top_right);

        iv_top_right.setOnClickListener(this);

        // JavaScript is enabled here and again below before the clients are attached.
        mWebView.getSettings().setJavaScriptEnabled(true);

        WebChromeClient webChromeClient = new WebChromeClient() {
            // Set web view title:
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The intent title wins: the page's own title is only logged, and is ignored
                // entirely when no title was passed.
                if (!TextUtils.isEmpty(mTitle)) {
                    setTitle(mTitle);
                    Logger.e("标题名称2 " + title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_load.setProgress(newProgress);
                // The bar is hidden at 100 and never shown again, so later in-page navigation
                // shows no progress.
                if (newProgress == 100) {
                    pb_load.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        };

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load every link instead of handing it to
                // another app.
                return false;
            }
        });

        // In guide mode the request proxies are never built, so every path that would use them
        // goes through showLoginHint instead.
        if (!AppConfig.isGuideMode()) {
            initCollectRQs();
            if (!TextUtils.isEmpty(mType)) {
                rqIsCollected();
            }
        }

        // onStart installs its own listener after this one, so this one is replaced before the
        // user can tap it.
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

        loadURL();
    }

    /**
     * Runs just before each load in loadURL: drops back history, form data and the named WebView
     * databases, then loads an empty page.
     */
    private void clearWebViewCache() {
        //清除网页访问留下的缓存
        //由于内核缓存是全局的因此这个方法不仅仅针对webview而是针对整个应用程序.
        mWebView.clearHistory();
        mWebView.clearFormData();
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        getActivity().deleteDatabase("webviewCache.db");

        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }

    /**
     * Cancels any collect request still in flight so only one is pending. On Android's org.json a
     * null key from getIdKey makes put throw JSONException, which ends in the parameter-error
     * toast.
     */
    private void rqCollect() {
        showProgressDialog();
        rq_collect.cancel();

        JSONObject data = new JSONObject();
        try {
            data.put(getIdKey(mEnum), mId);
            data.put("modifyDateTime", System.currentTimeMillis());
            data.put("personIdNo", mUserManager.getPersonId());
            rq_collect.post(data);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }

    }

    /**
     * The proxy is created with an empty URL, so the cancel URL must be set here on every call; it
     * embeds the type, the record id and the current token.
     */
    private void rqCancelCollect(String dataId) {
        showProgressDialog();

        rq_cancel_collect.setURL(URL.cancelCollect(mType, dataId, mUserManager.getToken()));
        rq_cancel_collect.cancel();

        JSONObject data = new JSONObject();
        rq_cancel_collect.post(data);
    }

    /**
     * Posts the item id and person id; commonIsCollectedResponse turns the reply into the button
     * state.
     */
    private void rqIsCollected() {
        showProgressDialog();
        rq_is_collected.cancel();

        JSONObject data = new JSONObject();
        try {
            data.put(getIdKey(mEnum), mId);
            data.put("personIdNo", mUserManager.getPersonId());
            rq_is_collected.post(data);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call; confirming opens the verification-code login screen and
     * cancelling does nothing.
     */
    private void showLoginHint() {
        loginDialog = new CommonTipDialog(getActivity(), R.style.dialog_warn);
        loginDialog.setTitle("您还未登录，请先登录");
        loginDialog.setPositiveButton("登录");
        loginDialog.show();
        loginDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {

            @Override
            public void onSure() {
                Intent intent = new Intent(getActivity(), VerifyCodeLoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Swaps both the icon and the click handler, so later taps go to the matching request rather
     * than onClick. States 1 and 2 do not call setVisibility, so a button hidden by state 0 stays
     * hidden.
     */
    private void updateCollected(int isCollected) {
        if (isCollected == 1) {
            iv_top_right2.setImageResource(R.drawable.icon_shoucang_on);
            iv_top_right2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // dataId is read when the tap happens, so it carries the id from the latest
                    // successful response.
                    rqCancelCollect(dataId + "");
                }
            });
        } else if (isCollected == 2) {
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
     * Handles the add request: on success it takes data.favroriteIdNo as the new record id and
     * shows the collected state. A missing field, a failed result or a network error instead asks
     * the server again, so the icon follows the server rather than a guess.
     */
    JsonRequestProxy.JsonResponseListener commonCollectResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResult(String json) {
            hideProgressDialog();

            JSONObject data = JsonUtil.getSuccess(getActivity(),
                    json);
            if (data != null) {
                try {
                    JSONObject resultJson = data.getJSONObject("data");
                    /**
                     * favroriteIdNo 收藏实例
                     */
                    dataId = resultJson.getInt("favroriteIdNo");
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

        @Override
        public void onResponseError(String error) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), error, "网络异常");
        }

        @Override
        public void onResponseLocal(String local) {

        }

        @Override
        public void onResponseSuccess(String success) {

        }

    };

    /**
     * On success the record id is cleared and the button returns to "not collected". Any failure
     * re-queries the server state.
     */
    private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResult(String json) {
            hideProgressDialog();

            JSONObject data = JsonUtil.getSuccess(getActivity(),
                    json);

            if (data != null) {
                dataId = -1;
                collectedStat = 2;

                updateCollected(collectedStat);
                ToastFactory.showToast(getActivity(), "已取消收藏");
            } else {
                rqIsCollected();
            }
        }

        @Override
        public void onResponseError(String error) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), error, "网络异常");
        }

        @Override
        public void onResponseLocal(String local) {

        }

        @Override
        public void onResponseSuccess(String success) {

        }

    };

    /**
     * The reply's "data" is read as the record id. If getInt fails, for example because data is
     * null, the item counts as not collected (2). A failed result or a network error hides the
     * button (0).
     */
    private JsonRequestProxy.JsonResponseListener commonIsCollectedResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResult(String json) {
            hideProgressDialog();
            JSONObject data = JsonUtil.getSuccess(getActivity(),
                    json);
            if (data != null) {
                try {
                    dataId = data.getInt("data");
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

        @Override
        public void onResponseError(String error) {
            hideProgressDialog();

            collectedStat = 0;
            updateCollected(collectedStat);
            ToastFactory.showToast(getActivity(), error, "网络异常");
        }

        @Override
        public void onResponseLocal(String local) {

        }

        @Override
        public void onResponseSuccess(String success) {

        }

    };

    /**
     * Each proxy captures the token when it is built, so calling this again, as onClick does,
     * picks up the current token. The food type uses its own collect URL, while every other type
     * and a null type use the general one.
     */
    private void initCollectRQs() {
        /**
         * 收藏
         */

        if (mType != null) {
            String food = CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Food);
            if (mType.equals(food)) {
                rq_collect = new JsonRequestProxy(
                        URL.collectFood(mType, mUserManager.getToken()));
            } else {
                rq_collect = new JsonRequestProxy(
                        URL.collect(mType, mUserManager.getToken()));
            }
        } else {
            rq_collect = new JsonRequestProxy(
                    URL.collect(mType, mUserManager.getToken()));
        }
        // All three proxies keep the same listener fields, so rebuilding them leaves the response
        // handling unchanged.
        rq_collect.setJsonResponseListener(commonCollectResponse);

        /**
         * 取消
         */
        rq_cancel_collect = new JsonRequestProxy(
                "");
        rq_cancel_collect.setJsonResponseListener(commonCancelCollectResponse);

        /**
         * 是否收藏
         */
        rq_is_collected = new JsonRequestProxy(
                URL.isCollected(mType, mUserManager.getToken()));
        rq_is_collected.setJsonResponseListener(commonIsCollectedResponse);

    }

    /**
     * Does nothing when no URL was passed. Otherwise the clear-and-load step is queued on mHandler
     * with zero delay instead of running inline.
     */
    public void loadURL() {

        if (mURL != null) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    clearWebViewCache();
                    mWebView.loadUrl(mURL);
                    Logger.e("loadUrl " + mURL);
                }
            }, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so this listener replaces the one set there. It also uses
        // web history first and closes the screen only when no page is left to go back to.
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
        // Hardware back calls only the superclass and does not walk the WebView history, unlike
        // the title-bar button.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null) {
            // Paired with onPause below so the WebView pauses and resumes its processing with the
            // activity.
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
        super.onDestroy();

        if (mWebView != null) {
            // Destroys the WebView and releases the Umeng share API instance obtained for this
            // activity.
            mWebView.destroy();
        }
        UMShareAPI.get(this).release();
    }


    @Override
    public void onClick(View v) {
        // The collect case is reached only while the activity is still the collect button's
        // listener, meaning before any state response has arrived, or always in guide mode.
        switch (v.getId()) {
            case R.id.iv_top_right:
                if (AppConfig.isGuideMode()) {
                    showLoginHint();
                } else {
                    share();
                }
                break;
            case R.id.iv_top_right2:
                if (AppConfig.isGuideMode()) {
                    showLoginHint();
                } else {
                    // Rebuilds the proxies first so the request carries the current token.
                    initCollectRQs();
                    rqCollect();
                }
                break;
        }
    }

    private void share() {
        Logger.e("share title " + mTitle + " url " + mURL + " image " + mPicth + " func " + mFunc);
        final String shareURL = mURL + "&type=share&appFrom=hxdf";
        // The board lists six targets; the media is built only after one is picked, then shared to
        // that target alone.
        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMImage image = new UMImage(SharedWebViewer.this.getActivity(), mPicth);
                        UMWeb web = new UMWeb(shareURL);
                        web.setTitle(mTitle);//标题
                        web.setThumb(image);  //缩略图
                        web.setDescription(mFunc);//描述
                        new ShareAction(SharedWebViewer.this.getActivity()).withMedia(web)
                                .setPlatform(share_media)
                                .share();
                    }
                }).open();
    }

    /**
     * Maps the collection type to the request field name that carries mId; a constant with no case
     * here gives null.
     */
    private String getIdKey(CollectionHelper.CollectEnum _enum) {
        String idKey = null;
        switch (_enum) {
            case Drug:
                idKey = "drugIdNo";
                break;
            case Disease:
                idKey = "diseaseIdNo";
                break;
            case Item:
                idKey = "itemIdNo";
                break;
            case ClinicCase:
                idKey = "caseIdNo";
                break;
            case ClinicDoc:
                idKey = "docIdNo";
                break;
            case Lesson:
                idKey = "lessonIdNo";
                break;
            case Info:
                idKey = "infoIdNo";
                break;
            case Food:
                idKey = "recipeIdNo";
                break;
        }
        return idKey;
    }
}
