/*
 * Shows a report page in a WebView from a URL passed in the launch intent, and lets the user share
 * that URL from the title bar's right button. onCreate first reads the URL and title extras. Only
 * when the URL passes the StringUtil.isNull check does it run the init steps in order and load the
 * page; otherwise it shows a toast and finishes. The url and title read at launch are reused later
 * to build the share card.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ReportWebShareActivity extends NewBaseActivity {
    /**
     * Intent extra keys a caller uses to pass the page address, which is required, and the title
     * shown both in the bar and on the shared card.
     */
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";


    private CommonTitle commonTitle;
    private WebView mWebview;

    private String url;
    private String title;
    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_web_share);
        // Order matters: initView finds the views that initValue and initEvent dereference, and
        // loadContent runs last so the WebView is already configured before its first load.
        if(getAndVerifyLaunchParams()){
            initView();
            initValue();
            initEvent();
            initRequest();
            loadContent(url);
        }else{
            // A missing URL ends the screen at once, so on this path no later method sees a null
            // url.
            Toast.makeText(getActivity(),"数据异常",Toast.LENGTH_SHORT).show();
            finish();
        }

    }
    @Override
    protected boolean getAndVerifyLaunchParams() {
        url = getIntent().getStringExtra(KEY_URL);
        title = getIntent().getStringExtra(KEY_TITLE);
        // title may still be null; only the URL decides whether launch goes ahead, and a null
        // title is passed on to setTitle and the share card as is.
        return !StringUtil.isNull(url);
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        mWebview = (WebView) findViewById(R.id.webview);

    }

    @Override
    protected void initValue() {
        commonTitle.setTitle(title);
        webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);//JS支持
        mWebview.addJavascriptInterface(this, "webkit");// 以"webkit"为名把当前页面注册为JS接口
        // Wide viewport together with overview mode makes a page wider than the screen render
        // zoomed out to fit the width, while both zoom control settings stay off.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//加载缓存
        webSettings.setAllowFileAccess(true);//加载文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");//编码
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

    /**
     * Opens a share board limited to four platforms. The board only reports which platform was
     * tapped; the callback then builds a second ShareAction that actually sends a web card to that
     * platform.
     */
    private void share() {
        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The card always links to the URL read at launch, not to whatever page
                        // the WebView shows after navigation. Its description appends a fixed
                        // suffix to the name from the inherited mUserManager.
                        UMWeb web = new UMWeb(url);
                        web.setTitle(title);//标题
                        web.setDescription(mUserManager.getPersonName() + "的尿酸报告");
                        new ShareAction(getActivity())
                                .withMedia(web)
                                .setPlatform(share_media)
                                .share();
                    }
                }).open();
    }

    /**
     * The parameter is passed straight to loadUrl, so it is treated as an address, not as markup.
     */
    private void loadContent(String content) {
        mWebview.loadUrl(content);
    }
}
