/*
 * Shows the service agreement in a WebView loaded from one fixed web address, titled and given the
 * base class's left-button listener.
 */
package com.hk1949.gdp.account.ui.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;

public class ServiceProActivity extends BaseActivity {
    public static final String TITLE = "title";
    public static final String HTTP_URL = "httpUrl";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_pro);
        setLeftImageButtonListener(finishActivity);
        setTitle("服务协议");
        loadContent();
    }


    private void loadContent() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings ws = webView.getSettings();
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.loadUrl("http://www.vendor.example/privacy/service.html");
    }
}
