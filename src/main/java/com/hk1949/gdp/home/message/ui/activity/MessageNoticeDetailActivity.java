/*
 * Shows one MessageNotice, passed as a Serializable extra under KEY_MESSAGE, by loading its
 * content URL in a WebView, and lets the user share that URL from the title bar. onCreate checks
 * the extra first and only then runs initView, initValue, initEvent and initRequest in that order,
 * because initValue needs the WebView that initView finds. Loading first blanks the WebView and
 * sets clearHistoryOnLoad. The WebViewClient then clears history once the real page finishes, so
 * the back key walks only pages reached through links inside the notice and leaves the screen from
 * the first one.
 */
package com.hk1949.gdp.home.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.home.message.data.model.MessageNotice;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class MessageNoticeDetailActivity extends NewBaseActivity {

    public static final String KEY_MESSAGE = "key_message";

    private CommonTitle commonTitle;
    private WebView wvMessageDetail;

    private MessageNotice messageNotice;

    private boolean clearHistoryOnLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notice_detail);
        // A missing extra shows a toast and closes the screen without touching any views.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "传递参数不合法", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        messageNotice = (MessageNotice) intent.getSerializableExtra(KEY_MESSAGE);
        return messageNotice != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        wvMessageDetail = (WebView) findViewById(R.id.wv_message_detail);

        // With caching off, each opening fetches the page from the network instead of a stored
        // copy.
        wvMessageDetail.getSettings().setJavaScriptEnabled(true);
        wvMessageDetail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //拉伸显示
        wvMessageDetail.getSettings().setUseWideViewPort(true);
        wvMessageDetail.getSettings().setLoadWithOverviewMode(true);

    }

    @Override
    protected void initValue() {
        loadURL(messageNotice.getContentUrl());
        wvMessageDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView rather than an external browser; returning true
                // tells the WebView the load was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, String url) { //页面加载完毕后执行:
                super.onPageFinished(view, url);
                Logger.e("onPageFinished contentHeight "+view.getContentHeight() + " height "+view.getHeight());
                // The blank placeholder from clearWebViewCache reports "about:blank" and is
                // skipped, so history is cleared only after the real page finishes, and only once
                // per loadURL call.
                if (clearHistoryOnLoad && !"about:blank".equals(url)) {
                    clearHistoryOnLoad = false;
                    view.clearHistory();
                }
                view.requestLayout();
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                share();
            }
        });
    }

    private void loadURL(String url) {
        Logger.e("url " + url);
        clearWebViewCache();
        // Set before loadUrl, so the first non-blank onPageFinished after this point drops the
        // blank page from history.
        clearHistoryOnLoad = true;
        DisplayMetrics displayMetrics = ScreenUtil.getScreenMetrics(getActivity().getWindowManager());
        // Gives the WebView the full screen size before content loads.
        wvMessageDetail.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        wvMessageDetail.loadUrl(url);
    }

    /**
     * 清除webview中的缓存
     */
    private void clearWebViewCache() {
        wvMessageDetail.clearHistory();//清除历史记录
        wvMessageDetail.clearFormData();//清除自动完成填充的表单数据
        // Removes WebView database files by name from the app's storage; a file that does not
        // exist is simply not deleted.
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        getActivity().deleteDatabase("webviewCache.db");
        // Loading empty HTML with a null base URL shows a blank page whose URL reads about:blank.
        wvMessageDetail.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);//相当于清空空数据加载，肯定有数据空白页
    }

    private void share() {
        final String shareURL = messageNotice.getContentUrl();
        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The chosen platform shares the content URL, with the notice title used
                        // as both title and description.
                        UMWeb web = new UMWeb(shareURL);
                        web.setTitle(messageNotice.getTitle());
                        web.setDescription(messageNotice.getTitle());
                        new ShareAction(getActivity()).withMedia(web)
                                .setPlatform(share_media)
                                .share();
                    }
                }).open();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; with none left, the activity handles the key
        // normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvMessageDetail.canGoBack()) {
            wvMessageDetail.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
