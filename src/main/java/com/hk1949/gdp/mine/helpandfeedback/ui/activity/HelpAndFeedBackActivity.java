/*
 * Shows the help page in a WebView and opens FeedbackActivity from the title's right button. The
 * page URL comes from HelpAndFeedbackUrl and is loaded after the WebView is laid out at screen
 * size. Link navigation stays on the host of the current page, and back presses walk the WebView
 * history before closing the activity. On destroy, the WebView's history, form data and database
 * files are cleared, and the view is detached and destroyed.
 */
package com.hk1949.gdp.mine.helpandfeedback.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.mine.helpandfeedback.data.net.HelpAndFeedbackUrl;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.widget.CommonTitle;

public class HelpAndFeedBackActivity extends NewBaseActivity {
    private CommonTitle commonTitle;
    private WebView wvFeedbackAndHelpDetail;
    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_feed_back);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        commonTitle = findViewById(R.id.ct_title);
        wvFeedbackAndHelpDetail = findViewById(R.id.wv_feedback_and_help_detail);
        webSettings = wvFeedbackAndHelpDetail.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许使用js
        // Exposes this activity to page scripts under the name "webkit"; onDestroy removes the
        // interface again.
        wvFeedbackAndHelpDetail.addJavascriptInterface(HelpAndFeedBackActivity.this, "webkit");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存模式
        webSettings.setAllowFileAccess(true);// 设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    @Override
    protected void initValue() {
        loadURL(HelpAndFeedbackUrl.queryFeedbackAndHelpInfo());
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });

        wvFeedbackAndHelpDetail.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Resets the cache mode that onKeyDown switches to cache-first, so new navigations
                // load normally.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                String host = Uri.parse(url).getHost();
                // Only links on the same host as the current page are loaded, compared
                // case-insensitively. Links to other hosts are swallowed because the method always
                // returns true. So is any link when there is no current URL, since String.valueOf
                // turns it into "null", which has no host.
                if (host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.e("onPageFinished contentHeight " + view.getContentHeight() + " height " + view.getHeight());
                // Requests a new layout pass once the page has finished loading.
                view.requestLayout();
            }
        });
    }

    private void loadURL(String url) {
        Logger.e("url " + url);
        DisplayMetrics metrics = ScreenUtil.getScreenMetrics(getActivity().getWindowManager());
        // Gives the WebView full-screen bounds before loading, so the page has a width to lay out
        // against.
        wvFeedbackAndHelpDetail.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        wvFeedbackAndHelpDetail.loadUrl(url);
    }

    private void clearWebViewCache() {
        wvFeedbackAndHelpDetail.clearHistory();
        wvFeedbackAndHelpDetail.clearFormData();
        // Removes the WebView database files by name from the app's storage.
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        getActivity().deleteDatabase("webviewCache.db");
        // Loads an empty page so the view no longer holds the old content before it is destroyed.
        wvFeedbackAndHelpDetail.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && wvFeedbackAndHelpDetail.canGoBack()) {
            // Going back prefers cached copies, so earlier pages show without a fresh request; the
            // next link click resets this.
            wvFeedbackAndHelpDetail.getSettings().setCacheMode(
                    WebSettings.LOAD_CACHE_ELSE_NETWORK);
            wvFeedbackAndHelpDetail.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Reached both from the system back button and from the title's left button.
        boolean bool = wvFeedbackAndHelpDetail.canGoBack();
        Logger.e("gjj O_O bool", " bool value:" + bool);
        if (wvFeedbackAndHelpDetail.canGoBack()) {
            wvFeedbackAndHelpDetail.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup order: clear data, drop the script interface, detach from the parent, then
        // destroy.
        clearWebViewCache();
        wvFeedbackAndHelpDetail.removeJavascriptInterface("webkit");
        if (wvFeedbackAndHelpDetail.getParent() instanceof ViewGroup) {
            ((ViewGroup) wvFeedbackAndHelpDetail.getParent()).removeView(wvFeedbackAndHelpDetail);
        }
        wvFeedbackAndHelpDetail.destroy();
    }

    @Override
    protected void initRequest() {

    }
}
