/*
 * Hosts a web page that shows a person's medication records and links it to native screens.
 * onCreate first works out whose records to show. initView then sets up the WebView and exposes
 * this activity to page scripts as webkit, and initValue loads a URL built from that person id and
 * the user's token. The title bar either sends the page link back to a calling message screen or
 * opens the explanation screen. Page scripts call gotoAddDrugHistory to open the add screen, and a
 * successful add reloads the page.
 */
package com.hk1949.gdp.home.medicine.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.widget.CommonTitle;

public class MedicineRecordActivity extends NewBaseActivity {

    @Bind(R.id.ct_title)
    CommonTitle ctTitle;
    /**
     * Base addresses for debug and non-debug mode. GlobalConfigRequester.isDebugMode picks one
     * each time a URL is built, and the route is appended to it.
     */
    private final String debugUrl = "http://debug.healthapp.example/webapp/index.html#/";
    private final String releaseUrl = "http://report.healthapp.example/webapp/?#/";

    @Bind(R.id.web_record)
    WebView mWebview;
    private WebSettings webSettings;

    private final static int ADD_MEDICINE_RECORD = 1;

    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();

    public static final String KEY_PERSON_ID = "key_person_id";
    private int personId;
    /**
     * The person id actually put in the URLs and passed to the add screen. It is the intent's
     * person id, or the logged-in user's id when none was given.
     */
    private int urlPrsonId;
    private boolean isFromMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_record);
        ButterKnife.bind(this);
        // -1 marks a missing extra. For example, no extra gives urlPrsonId from
        // mUserManager.getPersonId(), while an extra of 42 gives 42. This must run before
        // initValue, which builds the URL from it.
        personId = getIntent().getIntExtra(KEY_PERSON_ID,-1);
        isFromMessage = getIntent().getBooleanExtra("isFromMessage", false);
        urlPrsonId = personId == -1 ? mUserManager.getPersonId() : personId;
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Registers this activity under the name webkit, so scripts in the page can call its
        // @JavascriptInterface method.
        mWebview.addJavascriptInterface(this, "webkit");
        webSettings.setUseWideViewPort(true); //支持 viewport 标签
        webSettings.setLoadWithOverviewMode(true); // 调整到适合webview大小
        webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认缓存模式
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
    }

    @Override
    protected void initValue() {
        String url = getWebUrl();
        // 设置 url
        mWebview.loadUrl(url);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.e("WR UrlLoading", url);
                String host = Uri.parse(url).getHost();
                // Only links on the same host as the page now shown are loaded into the view. The
                // method returns true in every case, so all other links are dropped. If
                // view.getUrl() is null, String.valueOf gives the text null, which has no host, so
                // nothing loads.
                if (host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        mWebview.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through the WebView's page history first. Once the history is empty,
                // returning false leaves the key to the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initEvent() {
        // When the screen is opened from a message, the right button becomes a send action instead
        // of opening the explanation screen.
        if (isFromMessage) {
            ctTitle.setRightStr("发送");
            ctTitle.showRight(true);
            ctTitle.showRightLay(true);
        }
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                } else {
                    finish();
                }
            }

            @Override
            public void onRightClick() {
                if (isFromMessage) {
                    Intent data = new Intent();
                    data.putExtra("title", "用药记录");
                    // Returns the message URL, which carries only the person id, with no token or
                    // appFrom.
                    data.putExtra("URL", getMessageWebUrl());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Intent intent = new Intent(getActivity(), MedicineRecordExplainActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    private String getWebUrl() {
        // For example, in non-debug mode with person 42 this yields releaseUrl followed by
        // ghp/medication/record?personId=42&token= plus the user's token and &appFrom=andriod.
        String httpUrl = "ghp/medication/record?personId=" + urlPrsonId + "&token=" + mUserManager.getToken(getActivity()) + "&appFrom=andriod";
        // 根据Debug模式返回不同的URL
        if (globalConfigRequester.isDebugMode(getActivity())) {
            return debugUrl + httpUrl;
        }
        return releaseUrl + httpUrl;
    }

    private String getMessageWebUrl() {
        String httpUrl = "ghp/medication/record?personId=" + urlPrsonId;
        // 根据Debug模式返回不同的URL
        if (globalConfigRequester.isDebugMode(getActivity())) {
            return debugUrl + httpUrl;
        }
        return releaseUrl + httpUrl;
    }


    // 供 JS 调用
    @JavascriptInterface
    public void gotoAddDrugHistory() {
        // Called by page script through the webkit bridge. WebView runs such calls on its own
        // background thread, not the main thread, so any view work added here must be posted to
        // the main thread.
        Intent intent = new Intent(getActivity(), MedicineAddActivity.class);
        intent.putExtra(KEY_PERSON_ID,urlPrsonId);
        startActivityForResult(intent, ADD_MEDICINE_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_MEDICINE_RECORD && resultCode == RESULT_OK) {
            // Reloading lets the page show the record just added. Any other request code, or a
            // cancelled add, leaves the page as it is.
            mWebview.reload();
        }
    }
}
