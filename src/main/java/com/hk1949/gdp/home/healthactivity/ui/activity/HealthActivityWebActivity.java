/*
 * Web screen that loads the URL passed under KEY_URL and closes with a toast when that extra is
 * missing. Link navigation is confined to the launch URL's host. Links to other hosts are dropped,
 * and same-host links are reloaded in place with "appFrom=android" and the user's token appended.
 * JavaScript, DOM storage and file access are enabled, and this activity is exposed to page
 * scripts under the name "webkit". On destroy the view is emptied, detached and destroyed.
 */
package com.hk1949.gdp.home.healthactivity.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

public class HealthActivityWebActivity extends NewBaseActivity {

    private CommonTitle commonTitle;
    private WebView webDetail;
    private WebSettings webSettings;

    public static final String APP_TYPE = "android";  // 用于区分（平台的）来源的标识
    public static final String KEY_URL = "key_url";   // 获取url的key

    /**
     * URL from the launch intent; its host is the reference every later link navigation is checked
     * against.
     */
    private String getIntentUrl;
    /**
     * Last URL built by shouldOverrideUrlLoading, with the extra query parameters added.
     */
    private String showUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_web);
        // Views are set up only when the launch URL is present; otherwise the screen closes at
        // once, so the setup code can assume getIntentUrl is non-empty.
        if(getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        }else {
            Toast.makeText(getActivity(), "传递参数不合法", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        getIntentUrl = getIntent().getStringExtra(KEY_URL);
        return !StringUtil.isNull(getIntentUrl);
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) this.findViewById(R.id.ct_title);

        webDetail = (WebView) this.findViewById(R.id.web_detail);
        webSettings = webDetail.getSettings();
        webSettings.setJavaScriptEnabled(true);// 允许js

        // 给webview设置一个接口实例
        webDetail.addJavascriptInterface(this, "webkit");


        //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //设置 缩放控件隐藏
        webSettings.setDisplayZoomControls(false);

        //支持DOM Storage
        webSettings.setDomStorageEnabled(true);

        // 设置webview的缓存模式, 这里使用默认的
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        //设置支持js打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    @Override
    protected void initValue() {
        webDetail.loadUrl(getIntentUrl);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);

        // 设置WebViewClient类
        webDetail.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true without loading anything means the WebView does not navigate, so
                // links to other hosts simply do nothing.
                if (!isSameHostAsLaunchUrl(url)) {
                    return true;
                }
                // Example: a same-host link gets "?appFrom=android&token=<token>" added, or
                // "&appFrom=..." if it already has a query, and is loaded in this view; returning
                // true stops the WebView from also loading the original link.
                Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("appFrom", "android");
                if (isSameHostAsLaunchUrl(url)) {
                    builder.appendQueryParameter("token", mUserManager.getToken(getActivity()));
                }
                showUrl = builder.build().toString();
                // 设置在当前的webview加载（如果是false，当url重定向，将重新调用系统的浏览器打开新的内容）
                view.loadUrl(showUrl);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webDetail == null) {//没有加载出来
                }
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    /**
     * Compares hosts case-insensitively. A launch URL without a host, or a link without one, never
     * matches, so such links are blocked.
     */
    private boolean isSameHostAsLaunchUrl(String url) {
        String baseHost = Uri.parse(getIntentUrl).getHost();
        String host = Uri.parse(url).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(host);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check also covers the case where onCreate finished early and initView never
        // ran.
        if (webDetail != null) {
            webDetail.setWebViewClient(null);
            // Loads an empty page and clears history first, then removes the view from its parent
            // before destroy() and drops the reference.
            webDetail.loadDataWithBaseURL(null, "", "text/html", "utf-8",null);
            webDetail.clearHistory();

            ((ViewGroup)webDetail.getParent()).removeView(webDetail);
            webDetail.destroy();
            webDetail = null;
        }
    }
}
