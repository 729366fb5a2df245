/*
 * Hosts the shop web page in a WebView and bridges it to native login, account and payment
 * screens. initViews configures the WebView, exposes this fragment to page scripts under the name
 * "webkit" and registers it with EventBus. initRQs picks the debug or release page, appends the
 * user token unless in guide mode, and installs a client that keeps shop hosts in-app, toggles the
 * activity's bottom bar and shows a no-network panel. Page scripts call gotoLogin,
 * gotoPeopleCenter and gotoPay, whose stored callback names are later run through javascript: URLs
 * after a login broadcast, an Alipay callback or a WeChat EventBus notice. onDestroy releases the
 * WebView, the login receiver and the EventBus registration.
 */
package com.hk1949.gdp.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.WebShopInfo;
import com.hk1949.gdp.event.WeiXinNotify;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.pay.ali.AliPayUtil;
import com.hk1949.gdp.pay.weixin.WeiXinPayUtil;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.IPUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingFragment extends BaseFragment {

    public WebView mWebview;//用于加载商城页面
    private WebSettings webSettings;
    /**
     * The hosts of this and the release page are the only hosts shouldOverrideUrlLoading keeps
     * inside the WebView; which page loads first depends on GlobalConfigRequester.isDebugMode.
     */
    private final  String debugUrl = "http://wxclientsit.shop.example/#/mall/home?app=android";
    private final  String releaseUrl = "http://report.shop.example/index.html#/mall/home?app=android";
    /**
     * Query suffix the token is appended after; both page constants already carry a "?" query, so
     * this joins with "&".
     */
    private final String lastUrl = "&token=";
    public  LinearLayout commonbottom;
    private FrameLayout mainframe;
    /**
     * Name of the page's JavaScript callback taken from the last gotoLogin call; loginToJs calls
     * it with the token.
     */
    private String loginFnName;
    /**
     * Name of the page's JavaScript callback from the last gotoPay call; payResult calls it with
     * true or false.
     */
    private String payFnName;
    JsonRequestProxy rq_pay_weixin;
    JsonRequestProxy rq_weixin_order_query;
    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();
    /**
     * True once the loaded page URL carries a token; changeLoginState uses it to reload with a
     * token at most once after the user leaves guide mode.
     */
    private boolean isLogin = false;
    private LinearLayout llNoInternet;
    private   Button btnReload;
    /**
     * Set when the reload button starts a reload; together with isError false it tells
     * onPageFinished to restore the WebView and hide the no-network panel.
     */
    private boolean isFromError = false;
    /**
     * True while the last main-frame load failed; showNoInternet sets it and the reload button
     * clears it.
     */
    private boolean isError = true;


    @Override
    public void initViews() {
        setRootView(R.layout.fragment_shopping);
        commonbottom = (LinearLayout) getActivity().findViewById(R.id.commonbottom);
        mainframe = (FrameLayout)getActivity(). findViewById(R.id.mainframe);
        // mWebview, llNoInternet and btnReload come from this fragment's layout, while
        // commonbottom and mainframe come from the host activity's layout.
        mWebview = (WebView) findViewById(R.id.web_shopping);
        llNoInternet = (LinearLayout) findViewById(R.id.ll_no_internet);
        btnReload = (Button) findViewById(R.id.btn_reload);


        webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);//可用JS
        // Exposes every @JavascriptInterface method of this fragment (gotoLogin, gotoPeopleCenter,
        // gotoPay) to page scripts as the global object "webkit".
        mWebview.addJavascriptInterface(this, "webkit");
        webSettings.setUseWideViewPort(true);//使用宽视口
        webSettings.setLoadWithOverviewMode(true);//大视图加载
        webSettings.setDisplayZoomControls(false);//隐藏原生缩放控件
        //添加DOM 存储API 的支持
        webSettings.setDomStorageEnabled(true);
        //缓存模式
        webSettings.setCacheMode(webSettings.LOAD_DEFAULT);
        //设置可访问文件
        webSettings.setAllowFileAccess(true);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // Must be balanced by the unregister in onDestroy; it lets onWeiXinNotify receive WeChat
        // payment results.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initRQs() {
        String url = globalConfigRequester.isDebugMode(getActivity())?debugUrl:releaseUrl;
        if (!AppConfig.isGuideMode()) {
            isLogin = true;
            // Example: the release page becomes its URL followed by "&token=" and the current
            // token; guide mode skips this and leaves isLogin false.
            url += lastUrl + mUserManager.getToken(getActivity());
            // Logs only the part before "&token=", so the token itself is left out of the log.
            Log.e("WR url",url.substring(0, url.lastIndexOf(lastUrl)));
        }
        mWebview.loadUrl(url);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("WR UrlLoading",url);
                String host = Uri.parse(url).getHost();
                // A null host, as in URLs without an authority, falls to the else branch and is
                // handed to another app.
                if (host != null && (host.equals(Uri.parse(debugUrl).getHost()) || host.equals(Uri.parse(releaseUrl).getHost()))) {
                    view.loadUrl(url);
                } else {
                    try {
                        // Non-shop links open in whatever activity handles ACTION_VIEW; if none
                        // exists the exception is only printed and the click does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true in both branches means the WebView never navigates on its own;
                // in-app loads go through view.loadUrl above.
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("WR onPageStarted",url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On M and later the request-based overload below reports errors (its super call
                // reaches this method for main-frame failures), so returning here avoids showing
                // the panel twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
                showNoInternet();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other subresources are ignored; only the page
                // itself switches to the no-network panel.
                if (request.isForMainFrame()) {
                    showNoInternet();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onDestroy sets mWebview to null, so a late callback after teardown stops here.
                if (mWebview==null){
                    return;
                }
                // With history, the bottom bar shows only on the shop home route (a URL containing
                // "#/mall/home") and hides on deeper pages; with no history the first page always
                // shows it.
                if (mWebview.canGoBack()){
                    Log.e("WR onPageFinished",mWebview.getUrl());
                    if (mWebview.getUrl().contains("#/mall/home")){
                        Log.e("WR contains", "contains");
                        commonbottom.setVisibility(View.VISIBLE);
                    }else {
                        if (commonbottom.getVisibility() != View.GONE) {
                            Log.e("WR onPageFinished","GONE");
                            commonbottom.setVisibility(View.GONE);
                        }
                    }
                }else {
                    commonbottom.setVisibility(View.VISIBLE);
                    Log.e("WR onPageFinished","VISIBLE");
                }
                // While the no-network panel is visible the bar is forced visible again,
                // overriding the route check above.
                if (llNoInternet.getVisibility()==View.VISIBLE){
                    commonbottom.setVisibility(View.VISIBLE);
                }
                // Only after a reload started from the panel and not failed again (isError still
                // false) does the page replace the panel.
                if (isFromError&&!isError){
                    hideProgressDialog();
                    llNoInternet.setVisibility(View.GONE);
                    mWebview.setVisibility(View.VISIBLE);
                    Log.e("WR","OnOnOnOnOnOnOnOnOnOnOnOn");
                }
            }
        });

        mWebview.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Back key presses walk the WebView history first; returning false on the first
                // page lets the activity handle back normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    //处理webview中的返回事件
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
    }

    private void showNoInternet() {
        Log.e("WR","showNoInternet");
        hideProgressDialog();
        // The click listener below reads this flag; if a reload fails again this method runs again
        // and sets it back to true.
        isError = true;
        llNoInternet.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.INVISIBLE);
        commonbottom.setVisibility(View.VISIBLE);
        Toast.makeText(getActivity(), "网络状况较差,请检查您的网络后重试", Toast.LENGTH_SHORT).show();
        // The listener is replaced on each error, so only one handler is attached at a time.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectivityManager mConnectivity  = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                //获取当前网络信息
                NetworkInfo info = mConnectivity.getActiveNetworkInfo();
                // With no connected network nothing reloads and only a toast is shown.
                if(null != info && info.isConnected()){
                    // The reload runs only if the last load failed; the flags are then set so
                    // onPageFinished hides the progress dialog and the panel.
                    if (isError) {
                        mWebview.reload();
                    }
                    isFromError = true;
                    isError = false;
                    showProgressDialog("正在加载...");
                }else{
                    Toast.makeText(getActivity(), "无网路连接,请检查您的网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public ShoppingFragment() {
        super();
    }

    //商城跳转登录
    @android.webkit.JavascriptInterface
    public void gotoLogin(String loginFn){
        Log.e("WR gotoLogin","gotoLogin():"+loginFn);
        WebShopInfo shopInfo = new Gson().fromJson(loginFn,WebShopInfo.class);
        loginFnName = shopInfo.getFnName();
        Log.e("WR gotoLogin","fnName:"+loginFnName);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
                // Only the second button, labelled for logging in now, is kept on the dialog.
                dialog.getBtn_choice1().setVisibility(View.GONE);
                dialog.setChoiceTwoListener("立即登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // Any receiver from an earlier prompt is unregistered first so repeated
                        // prompts do not leave several receivers firing loginToJs.
                        if (loginSuccessReceiver != null) {
                            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
                        }
                        loginSuccessReceiver = new LoginSuccessReceiver();
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        // Registered on the application context, so onDestroy must unregister it
                        // through the same context.
                        getActivity().getApplicationContext().registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                        ShoppingFragment.this.startActivity(intent);
                    }
                });
            }
        });
    }
    private LoginSuccessReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;
    /**
     * Receives the "action_login_success" broadcast after the login screen and passes the new
     * token to the page.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                Log.e("WR LoginActivity", "登陆成功");
                loginToJs();
            }
        }
    }

    private void loginToJs() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds a call such as fnName('TOKEN'); the quotes and parentheses must match
                // what the page expects, and it runs on the UI thread because loadUrl must.
                mWebview.loadUrl("javascript:" + loginFnName + "('" + mUserManager.getToken(getActivity()) + "')");//注意冒号，括号，要和js一致
            }
        });
    }
    //商城跳转个人中心
    @android.webkit.JavascriptInterface
    public void gotoPeopleCenter(){
        // In guide mode the request is ignored; otherwise the bottom bar is shown and MainActivity
        // switches to tab index 5.
        if (!AppConfig.isGuideMode()) {
            Log.e("WR gotoPeopleCenter", "gotoPeopleCenter()");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commonbottom.setVisibility(View.VISIBLE);
                    (((MainActivity) getActivity())).setTabSelection(5);
                }
            });
        }
    }
    //商城跳转支付
    @android.webkit.JavascriptInterface
    public void gotoPay(String payFn){
        // Both request proxies are rebuilt on every call so they use the current token.
        rq_weixin_order_query = new JsonRequestProxy(URL.getWeiXinOrderQuery(mUserManager.getToken()));
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                // JsonUtil.getSuccess returns null for an unsuccessful response, in which case
                // nothing further happens.
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), response);
                if(jsonObject!=null){
                    try {
                        jsonObject = jsonObject.getJSONObject("data");
                        // Upper-casing makes the check accept any letter case of SUCCESS.
                        String returnCode = jsonObject.getString("return_code").toUpperCase();
                        if("SUCCESS".equals(returnCode)){//如果支付方返回成功状态
                            PayReq req = new PayReq();
                            // The app id from the server is stored in the static
                            // WeiXinPayUtil.WEIXIN_ID before WeiXinPayUtil is built.
                            WeiXinPayUtil.WEIXIN_ID = jsonObject.getString("appid");
                            req.appId = WeiXinPayUtil.WEIXIN_ID;
                            req.partnerId= jsonObject.getString("mch_id");
                            req.prepayId= jsonObject.getString("prepay_id");
                            req.nonceStr= jsonObject.getString("nonce_str");
                            req.timeStamp= jsonObject.getString("timestamp");
                            req.packageValue = "Sign=WXPay";
                            req.sign= jsonObject.getString("sign");

                            WeiXinPayUtil weiXinPayUtil = new WeiXinPayUtil(getActivity());
                            showProgressDialog("支付中");
                            // The outcome does not come back here; it arrives later as a
                            // WeiXinNotify event handled by onWeiXinNotify.
                            weiXinPayUtil.sendPayRequest(req);
                        }else {
                            ToastFactory.showToast(getActivity(), "订单生成失败，请重试");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "订单解析错误");
                    }
                }
            }
            @Override
            public void onResponseLocal(String response) {
            }
        });
        Log.e("WR gotoPay","gotoPay():"+payFn);
        WebShopInfo shopInfo = new Gson().fromJson(payFn,WebShopInfo.class);
        payFnName = shopInfo.getFnName();
        String oid = shopInfo.getOid();
        double pay = shopInfo.getPay();
        String type = shopInfo.getType();
        if("wx".equals(type)){
            payByWeixin(oid,pay);
        }else if ("ali".equals(type)){
            payByAli(oid,pay);
        }
    }
    private void payResult(boolean result){
        final boolean r = result;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The boolean is spliced in as a JavaScript literal, for example fnName(true).
                mWebview.loadUrl("javascript:" + payFnName + "(" + r + ")");//注意冒号，括号，要和js一致
            }
        });
    }
    private void payByWeixin(String orderNo,double fee) {
        String body = "订单编号:"+orderNo;
        String ip = IPUtil.getIP(getActivity());
        try {
            // The prepaid order body reads "order number:" followed by the order id, sent with the
            // device IP and trade type APP.
            rqPayForWeiXin(body,orderNo,fee, ip, "APP");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误请重试");
        }
    }
    private void payByAli(String orderNo,double fee){
        showProgressDialog("等待支付");
        String orderInfo = "订单编号:"+orderNo;
        // The order text is passed as both subject and body; the callback below reports the result
        // to the page.
        AliPayUtil aliPayUtil = new AliPayUtil(getActivity(),orderInfo,orderInfo,fee,orderNo);
        aliPayUtil.setCallBack(new AliPayUtil.AliPayCallBack() {
            @Override
            public void success() {
                hideProgressDialog();
                payResult(true);
            }

            @Override
            public void failed(int loopCount) {
                hideProgressDialog();
                payResult(false);
            }
        });
        aliPayUtil.pay();
    }
    //向服务器请求微信预支付订单
    private void rqPayForWeiXin(String body,String out_trade_no,double total_fee,String spbill_create_ip,String trade_type) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("body",body);
        obj.put("out_trade_no",out_trade_no);
        // The amount is sent in hundredths of the unit; rounding rather than casting matters,
        // since 19.99*100 is 1998.9999999999998, which Math.round turns into 1999.
        obj.put("total_fee",Math.round(total_fee*100));
        obj.put("spbill_create_ip",spbill_create_ip);
        obj.put("trade_type",trade_type);
        obj.put("attach","1001");
        // The response goes to the listener set on rq_pay_weixin in gotoPay, which must run first
        // or the proxy is null.
        sendRQ(rq_pay_weixin,obj);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("WR onResume","onResume()");
        // Covers the return from the login screen or the end of guide mode while the fragment is
        // in front.
        changeLoginState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebview != null) {
            // The client is detached and a blank page loaded before destroy so no more page
            // callbacks touch the fragment's views.
            mWebview.setWebViewClient(null);
            mWebview.loadDataWithBaseURL(null,"","text/html","utf-8",null);
            mWebview.clearHistory();//清除历史记录

            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        if (loginSuccessReceiver!=null){
            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify notify) {
        hideProgressDialog();
        // Code 0 reports success to the page and code -2 (cancelled) reports nothing; -1, -1000
        // and any other value report failure.
        switch (notify.notify){
            case  0:
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                payResult(true);
                break;
            case -1 :
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                payResult(false);
                break;
            case -2:
                ToastFactory.showToast(getActivity(), "已取消支付");
                break;
            case -1000:
                ToastFactory.showToast(getActivity(), "未知错误1");
                payResult(false);
                break;
            default:
                ToastFactory.showToast(getActivity(), "未知错误5");
                payResult(false);
                break;
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again, for example after switching tabs, rechecks whether the page
        // still needs a token.
        if (!hidden) {
            changeLoginState();
        }
    }

    private void changeLoginState() {
        // Runs only when the page was loaded without a token and guide mode has since ended.
        if (!isLogin&&!AppConfig.isGuideMode()){
            String current = mWebview.getUrl();
            // Before any page has loaded getUrl returns null, so the configured debug or release
            // page is used instead.
            if (current == null) {
                current = globalConfigRequester.isDebugMode(getActivity())?debugUrl:releaseUrl;
            }
            // A URL that already has "?" just gets "&token=" and the token; one without gets
            // "?app=android" first, so a page path with no query becomes
            // path?app=android&token=TOKEN.
            String url = current+(current.contains("?")?"":"?app=android")+lastUrl+mUserManager.getToken(getActivity());
            mWebview.loadUrl(url);
            isLogin = true;
        }
    }
}
