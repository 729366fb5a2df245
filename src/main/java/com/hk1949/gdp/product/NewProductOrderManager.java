/*
 * Hosts the shop's order-management web page in a WebView and connects it to native payment and
 * customer-service chat. initValue picks the debug or release page address from
 * GlobalConfigRequester and appends the user token unless guide mode is on. It also installs a
 * WebViewClient that keeps the two shop hosts inside the WebView and swaps in a no-network layout
 * on main-frame load errors. The page calls gotoPay, gotoChat and goBack through the JavaScript
 * object named "webkit". gotoPay routes to the WeiXin flow (a server prepay request, an SDK call,
 * then a WeiXinNotify event on EventBus) or to AliPayUtil, and both report back through payResult.
 */
package com.hk1949.gdp.product;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.bean.WebShopInfo;
import com.hk1949.gdp.event.WeiXinNotify;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.fragment.MessageFragment;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.pay.ali.AliPayUtil;
import com.hk1949.gdp.pay.weixin.WeiXinPayUtil;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.IPUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on EventBus from onCreate until onDestroy, so onWeiXinNotify receives payment results
 * only while the activity is alive.
 */
public class NewProductOrderManager extends BaseActivity {
    private WebView mWebview;
    private WebSettings webSettings;
    JsonRequestProxy rq_pay_weixin;
    JsonRequestProxy rq_weixin_order_query;
    /**
     * Both base addresses end in "&" so the token pair can be appended directly, and their hosts
     * double as the list of hosts kept inside the WebView by shouldOverrideUrlLoading.
     */
    private final String debugUrl="http://sit.shop.example/#/mall/order?app=android&";
    private final String releaseUrl="http://report.shop.example/index.html#/mall/order?app=android&";
    private final String lastUrl="token=";
    private LinearLayout llNoInternet;
    private Button btnReload;
    private GlobalConfigRequester globalConfigRequester=new GlobalConfigRequester();
    /**
     * Becomes true once the reload button starts a retry; onPageFinished needs it to tell a retry
     * from an ordinary page load.
     */
    private boolean isFromError=false;
    /**
     * Starts true and is set true again by showNoInternet; only a reload click with a live
     * connection clears it, so a page finishing after a new error does not hide the error layout.
     */
    private boolean isError=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_product_order_manager);
        // Paired with the unregister in onDestroy; without it the WeiXin result events would never
        // reach this activity.
        EventBus.getDefault().register(this);
        initView();
        initValue();
    }

    protected void initView() {
        mWebview = (WebView) findViewById(R.id.web_product_order_manager);
        llNoInternet=findViewById(R.id.ll_no_internet);
        btnReload=findViewById(R.id.btn_reload);
        webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page scripts see this activity as window.webkit; only its @JavascriptInterface methods
        // (gotoPay, gotoChat, goBack) are callable from the page.
        mWebview.addJavascriptInterface(this, "webkit");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    protected void initValue() {
        String currentUrl;
        // Example: in release mode with token "abc" and guide mode off, the loaded address is
        // releaseUrl followed by "token=abc".
        if(globalConfigRequester.isDebugMode(getActivity())){
            currentUrl=debugUrl;
        }else{
            currentUrl=releaseUrl;
        }
        if(!AppConfig.isGuideMode()){
            Log.e("WR url",currentUrl);
            currentUrl+=(lastUrl+mUserManager.getToken(getActivity()));
        }
        mWebview.loadUrl(currentUrl);
        mWebview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // Links whose host matches either shop base stay in this WebView; anything else,
                // including URLs without a host, is offered to other apps through ACTION_VIEW.
                if (host != null && (host.equals(Uri.parse(debugUrl).getHost()) || host.equals(Uri.parse(releaseUrl).getHost()))) {
                    view.loadUrl(url);
                } else {
                    try {
                        // If no installed app handles the link, the exception is only printed and
                        // the page stays where it was.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Always returns true, so the WebView never loads a link on its own; in-host links
                // are loaded explicitly above.
                return true;
            }

            // Older callback kept for devices below API 23; from API 23 the request-based overload
            // below reports the same errors, so returning here avoids showing the error layout
            // twice.
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= 23){
                    return;
                }
                showNoInternet();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors for sub-resources such as images or scripts are ignored; only a failed
                // main page switches to the no-network layout.
                boolean ismain = request.isForMainFrame();
                //在6.0以上执行
                if(ismain){
                    showNoInternet();
                }
            }
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Restores the page only after a retry from the error screen that has not failed
                // again; a normal first load leaves the layouts untouched.
                if(isFromError && !isError){
                    hideProgressDialog();
                    llNoInternet.setVisibility(View.GONE);
                    mWebview.setVisibility(View.VISIBLE);
                    Log.e("WR","onPageFinished");
                }
            }
        });

        rq_weixin_order_query = new JsonRequestProxy(
                URL.getWeiXinOrderQuery(mUserManager.getToken()));

        rq_pay_weixin = new JsonRequestProxy(
                URL.getWeiXinPrePayOrder(mUserManager.getToken()));

        // Handles the server's prepay reply for the WeiXin flow started by rqPayForWeiXin; the
        // payment outcome arrives later as a WeiXinNotify event.
        rq_pay_weixin
                .setJsonResponseListener(new CommonJsonResponseListener(
                        getActivity()) {

                    @Override
                    public void onResponseSuccess(String jsonResult) {
                        JSONObject jsonResponse = JsonUtil.getSuccess(
                                getActivity(), jsonResult);
                        if (jsonResponse != null) {
                            try {
                                jsonResponse = jsonResponse
                                        .getJSONObject("data");
                                // Upper-casing lets a lower-case "success" return code pass as
                                // well.
                                if ("SUCCESS".equals(jsonResponse
                                        .getString("return_code").toUpperCase())) {
                                    PayReq payReq = new PayReq();
                                    // The static app id is overwritten with the server's value on
                                    // every successful prepay, so WeiXinPayUtil always uses the
                                    // latest id.
                                    WeiXinPayUtil.WEIXIN_ID = jsonResponse
                                            .getString("appid");
                                    payReq.appId = WeiXinPayUtil.WEIXIN_ID;
                                    payReq.partnerId = jsonResponse
                                            .getString("mch_id");
                                    payReq.prepayId = jsonResponse
                                            .getString("prepay_id");
                                    payReq.nonceStr = jsonResponse
                                            .getString("nonce_str");
                                    payReq.timeStamp = jsonResponse
                                            .getString("timestamp");
                                    // Fixed package value rather than one read from the response.
                                    payReq.packageValue = "Sign=WXPay";
                                    payReq.sign = jsonResponse.getString("sign");
                                    WeiXinPayUtil weixin = new WeiXinPayUtil(
                                            getActivity());

                                    // The dialog stays up until onWeiXinNotify hides it when the
                                    // payment result arrives.
                                    showProgressDialog("支付中");
                                    weixin.sendPayRequest(payReq);
                                } else {
                                    ToastFactory.showToast(getActivity(),
                                            "订单生成失败，请重试");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A missing field ends the flow with a toast only; payResult is
                                // not called, so the page receives no callback.
                                ToastFactory.showToast(getActivity(),
                                        "订单解析错误");
                            }
                        }
                    }

                    @Override
                    public void onResponseLocal(String jsonResult) {

                    }

                });
    }

    /**
     * Shows the error layout in place of the WebView and arms the reload button; it may run more
     * than once per failure.
     */
    private void showNoInternet(){
        Log.e("WR","showNoInternet");
        hideProgressDialog();
        isError=true;
        llNoInternet.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.INVISIBLE);
        Toast.makeText(getActivity(),"网络状况较差,请检查您的网络后重试",Toast.LENGTH_SHORT).show();
        // The click listener is replaced on every call, so only one is ever attached to the
        // button.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager connManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                // Without an active, connected network only a toast is shown and the error flags
                // stay as they are.
                if(networkInfo !=null && networkInfo.isConnected()){
                    // Reloads only while an error is pending; the flags are then set so
                    // onPageFinished restores the page and hides the loading dialog.
                    if(isError){
                        mWebview.reload();
                    }
                    isFromError=true;
                    isError=false;
                    showProgressDialog("正在加载...",true,false);
                }else{
                    Toast.makeText(getActivity(),"无网路连接,请检查您的网络",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            // The client is removed first so the teardown load below triggers no error or
            // page-finished callbacks against views that are being destroyed.
            mWebview.setWebViewClient(null);
            //加载空内容
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView's own history first; the activity closes only when there
        // is no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
            mWebview.goBack();  //后退
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Name of the page's JavaScript callback, set by gotoPay; payResult relies on gotoPay having
     * run first.
     */
    private String payFnName;
    @JavascriptInterface
    public void gotoPay(String params){
        Log.e("WR gotoPay","gotoPay():"+params);
        final WebShopInfo webShopInfo=new Gson().fromJson(params,WebShopInfo.class);
       payFnName=webShopInfo.getFnName();
        final String oid=webShopInfo.getOid();
        final double pay=webShopInfo.getPay();
        final String type=webShopInfo.getType();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if("wx".equals(type)){
                    payByWeixin(oid,pay);
                }else if("ali".equals(type)){
                    payByAli(oid,pay);
                }
            }
        });

    }
    /**
     * Calls the page function saved by gotoPay with a boolean; for example, fnName "onPay" and
     * success give "javascript:onPay(true)".
     */
    private void payResult(final boolean res){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mWebview.loadUrl("javascript:"+payFnName+"("+res+")");
            }
        });
    }

    /**
     * Builds the WeiXin prepay parameters: the order id labelled as the description, the same id
     * as the trade number, the device IP from IPUtil and the trade type "APP".
     */
    private void payByWeixin(String oid,double pay) {
        String fid = "订单编号:" + oid;
        String sec_out_trade_no = oid;
        String ip = IPUtil.getIP(getActivity());
        String trade_type = "APP";

        try {
            rqPayForWeiXin(fid, sec_out_trade_no, pay, ip, trade_type);
        } catch (JSONException e) {
            e.printStackTrace();
           ToastFactory.showToast(getActivity(),"参数错误请重试");
        }
    }


    /**
     * The progress dialog shown here is hidden in both AliPayUtil callbacks before the result is
     * passed back to the page.
     */
    private void payByAli(String oid,double pay){
        showProgressDialog("等待支付");
        String fid = "订单编号:" + oid;
        AliPayUtil aliPay=new AliPayUtil(getActivity(),fid,fid,pay,oid);
        aliPay.setCallBack(new AliPayUtil.AliPayCallBack() {
            @Override
            public void success() {
                hideProgressDialog();
                payResult(true);
            }

            @Override
            public void failed(int errorCode) {
                hideProgressDialog();
                payResult(false);
            }
        });
        aliPay.pay();
    }
    /**
     * 调起微信支付
     *
     * @throws JSONException
     */
    private void rqPayForWeiXin(String body, String out_trade_no,
                                double total_fee, String spbill_create_ip, String trade_type)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("body", body);
        json.put("out_trade_no", out_trade_no);
        // Amount in hundredths, rounded rather than truncated: 19.99 × 100 is 1998.9999999999998
        // in double arithmetic, and Math.round gives 1999.
        json.put("total_fee", Math.round(total_fee * 100));
        json.put("spbill_create_ip", spbill_create_ip);
        json.put("trade_type", trade_type);
        json.put("attach", "1001");
        // Sent through rq_pay_weixin, whose listener set in initValue turns the reply into the SDK
        // payment request.
        sendRQ(rq_pay_weixin, json);
    }
    @JavascriptInterface
    public void gotoChat(){
        Log.e("WR gotoChat", "gotoChat()");
        // The customer-service list must hold at least one entry; the first one supplies the chat
        // partner's details.
        PrivateDoctorOrderBean privateDoctorOrderBean = MessageFragment.getCustomerServices().get(0);
        IMFactoryProxy.getInstance().getIMProxy(getActivity()).startCustomerServiceTextSingleChat(
                IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId(),
                IMUtil.getChatPersonInfo(privateDoctorOrderBean.getDoctorInfo()));
    }

    @JavascriptInterface
    public void goBack(){
        Log.e("WR goBack", "goBack()");
       // Lets the page close this activity.
       finish();
    }

    /**
     * Runs on the main thread. Code 0 reports success to the page; -1, -1000 and any other code
     * report failure; -2 (cancelled) shows a toast only and leaves the page without a callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify weixin) {
        hideProgressDialog();
        switch (weixin.notify) {
            case 0:
                ToastFactory.showToast(getActivity(),
                        "支付成功，请到订单列表查看。");
                payResult(true);
                break;
            case -1:
                ToastFactory.showToast(getActivity(),
                        "支付失败，请升级我们最新的APP版本");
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
}
