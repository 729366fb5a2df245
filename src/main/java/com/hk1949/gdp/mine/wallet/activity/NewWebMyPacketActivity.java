/*
 * Shows the red-packet page as a web page inside a WebView. initValue picks the debug or release
 * address, appends the user token unless the app is in guide mode, loads it, and keeps same-host
 * navigation inside this WebView. When the main page fails to load, a no-network panel replaces
 * the WebView, and its reload button retries once a connection exists. The isFromError and isError
 * flags let onPageFinished show the WebView again only after such a retry. The page can close the
 * activity by calling goBack through the JavaScript bridge, and the back key walks the web history
 * first.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;

public class NewWebMyPacketActivity extends BaseActivity {

    private final String debugUrl = "http://test.example/#/my/bonus?app=android&";
    private final String releaseUrl = "http://release.example/index.html#/my/bonus?app=android&";

    /**
     * Query key for the token; both base addresses end with '&', so this is appended as one more
     * parameter.
     */
    private final String lastUrl = "token=";

    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();

    private WebView mWebview;
    private WebSettings webSettings;
    private LinearLayout llNoInternet;
    private Button btnReload;

    /**
     * isError starts true and isFromError false, so onPageFinished does nothing on the first load;
     * only a reload click sets the pair to true and false.
     */
    private boolean isFromError=false,isError=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_my_packet);
        initView();
        initValue();
    }

    protected void initView() {
        mWebview = (WebView) findViewById(R.id.web_my_packet);
        llNoInternet = (LinearLayout) findViewById(R.id.ll_no_internet);
        btnReload = (Button) findViewById(R.id.btn_reload);

        //设置WebView属性，能够执行Javascript脚本
        webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        //这里的第二个参数webkit只要与网页端一致就行
        mWebview.addJavascriptInterface(this, "webkit");

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode (true);  //网页宽度超出WebView时缩放至适应屏幕
        webSettings.setBuiltInZoomControls(false); //Zoom Feature
        webSettings.setDisplayZoomControls(false);//不显示缩放按钮
        webSettings.setDomStorageEnabled(true); //开启DOM storage支持
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//LOAD_DEFAULT LOAD_NO_CACHE LOAD_CACHE_ELSE_NETWORK LOAD_CACHE_ONLY
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
    }

    protected void initValue() {
        String baseUrl = "";
        if(globalConfigRequester.isDebugMode(getActivity())){
            baseUrl = debugUrl;
        }else{
            baseUrl = releaseUrl;
        }

        //如果为引导模式，禁止加token
        if(!AppConfig.isGuideMode()) {
            // Logged before the token is added, so the token itself is not written to the log.
            Log.e("WR url", baseUrl);
            baseUrl = baseUrl + lastUrl + mUserManager.getToken(getActivity());
        }

        mWebview.loadUrl(baseUrl);

        //使用WebViewClient在本Activity里面执行操作
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                if (host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    view.loadUrl(url);
                }
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and above the newer overload below handles errors, and its super call
                // can pass main-frame errors back to this method; leaving this branch empty keeps
                // showNoInternet from running twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                } else {
                    showNoInternet();
                }
                return;
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed images or scripts inside the page are ignored; only a failure of the main
                // document shows the panel.
                if (request.isForMainFrame()) {
                    showNoInternet();
                }
                return;
            }        @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // True only after a reload click made while connected, with no error since. A
                // failed retry calls showNoInternet, which sets isError back to true and keeps the
                // panel visible. Example: the first load fails and isError is true; reload is
                // tapped while online, so isFromError becomes true and isError false; the page
                // finishes, so the panel hides and the WebView shows.
                if(isFromError==true&&isError==false){
                    hideProgressDialog();
                    llNoInternet.setVisibility(View.GONE);
                    mWebview.setVisibility(View.VISIBLE);
                    Log.e("WR", "onPageFinished");
                }
            }
        });
    }

    private void showNoInternet() {
        Log.e("WR", "showNoInternet");
        hideProgressDialog();
        isError = true;
        llNoInternet.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the WebView's layout space while the panel is shown.
        mWebview.setVisibility(View.INVISIBLE);
        Toast.makeText(getActivity(), "网络状况较差,请检查您的网络后重试", Toast
                .LENGTH_SHORT).show();
        // This listener is set again each time the panel is shown and replaces the previous one.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    // isError is true on the first tap after an error; a second tap before the
                    // page finishes finds it false and only shows the progress dialog again.
                    if (isError) {
                        mWebview.reload();
                    }
                    isFromError = true;
                    isError = false;
                    showProgressDialog("正在加载...", true, false);
                } else {
                    Toast.makeText(getActivity(), "无网路连接,请检查您的网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the client, blanks the page and history, and removes the view from its parent
        // before destroying it; the field is then nulled.
        if (mWebview != null) {
            mWebview.setWebViewClient(null);
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();

            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page's own history first and leaves the activity only when there
        // is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    public void goBack() {
        Log.e("WR goBack", "goBack()");
        finish();
    }

}
