/*
 * Shows a health activity's detail page, or a URL passed in the launch Intent, in a WebView, and
 * exposes a JavaScript bridge named "webkit" so the page can ask the app to log in, scan a QR
 * code, pick and upload photos, and pay. Each bridge call stores a JS function name from its JSON
 * argument. Results come back later by loading "javascript:fn('...')" on the UI thread: uploaded
 * image URLs as a JSON array, "upload"/"cancel" status, a login token, or a payment boolean.
 * Photos go from camera or album through background compression to AliUploader. WeChat payment
 * results arrive through EventBus, and Alipay results through callbacks.
 */
package com.hk1949.gdp.home.healthactivity.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.hk1949.config.file.FileConfig;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.alioss.AliUploader;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.WebShopInfo;
import com.hk1949.gdp.event.WeiXinNotify;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.home.healthactivity.data.model.HealthActivity;
import com.hk1949.gdp.home.healthactivity.data.model.ToActivityJs;
import com.hk1949.gdp.pay.ali.AliPayUtil;
import com.hk1949.gdp.pay.weixin.WeiXinPayUtil;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.CacheUtil;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.IPUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.PictureHelper;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.OneColumnPickDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.hk1949.zxing.activity.CaptureActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthActivityDetailActivity extends BaseActivity {

    /**
     * Intent extra key for a serializable HealthActivity. The screen finishes at once unless this
     * extra or KEY_URL is present.
     */
    public static final String KEY_ACTIVITY = "key_activity";
    private HealthActivity healthActivity;

    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";
    /**
     * When StringUtil.isNull reports this empty, the activity's detail URL is used instead, both
     * for the first load and as the reference host in isSameHostAsLaunchUrl.
     */
    private String getIntentUrl;
    private String getIntentTitle;
    private CommonTitle commonTitle;
    private WebView webDetail;
    private WebSettings webSettings;
    private String showUrl;
    /**
     * Two-item picker built in initValue: position 0 opens the camera and position 1 opens the
     * album, as wired in initEvent.
     */
    private OneColumnPickDialog<String> mPickImageTypeDialog;
    private List<String> mPickImageType;
    private AliUploader aliUploader;
    /**
     * The same timestamp is passed to getTakePicturePath when the camera is launched and again
     * when its result returns. Changing it between those two points would make the result point at
     * a different file.
     */
    private long mTakePictureTime;
    private File mTmpFile;
    /**
     * Runs the per-image compression tasks queued by batchCompressBitmap, at most three at a time.
     * It is shut down in onDestroy.
     */
    private ExecutorService mPool = Executors
            .newFixedThreadPool(3);

    /**
     * Collects local paths of chosen or compressed pictures. Pool threads in batchCompressBitmap
     * add to it while holding its own monitor.
     */
    private LinkedList<String> picLists = new LinkedList<>();
    /**
     * JS callback name taken from the latest gotoScanCode or activityUploadPic call. upLoadToJs,
     * cancelToJs and uploadAndInformJs all target it, so a newer bridge call redirects any result
     * still pending.
     */
    private String picUpLoadMethodName;
    /**
     * Upper bound on album selections, taken from the page's "count" field and passed to the image
     * selector.
     */
    private int availablePicCount;
    /**
     * JS function that LoginSuccessReceiver calls, through reloadUrl, with the new token.
     */
    private String loginCallBackMethod;


    /**
     * Sent to the page as the appFrom query parameter.
     */
    public static final String APP_TYPE = "android";

    private static final int FILECHOOSER_RESULTCODE = 2;
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Request code for the system camera capture started in chooseFromTakePicture.
     */
    private static final int REQUEST_TAKE_PICTURE = 3;
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;

    /**
     * Rebuilt on every gotoPay call. It must be assigned before payByWeixin reaches
     * rqPayForWeiXin, which posts through it.
     */
    private JsonRequestProxy rq_pay_weixin;
    /**
     * Status strings passed to the page's upload callback: STR_CANCEL when the picker is
     * cancelled, STR_UPLOAD just before an upload starts.
     */
    private static final String STR_CANCEL = "cancel";
    private static final String STR_UPLOAD = "upload";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_detail);
        EventBus.getDefault().register(this);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            registerReceiver();
        } else {
            Toast.makeText(getActivity(), "传参不合法", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * 获取并校验参数
     */
    private boolean getAndVerifyLaunchParams() {
        // Returns true when either the activity or the URL extra is present. With only KEY_URL,
        // healthActivity stays null, so later code reads it only when getIntentUrl is empty.
        healthActivity = (HealthActivity) getIntent().getSerializableExtra(KEY_ACTIVITY);
        getIntentUrl = getIntent().getStringExtra(KEY_URL);
        getIntentTitle = getIntent().getStringExtra(KEY_TITLE);
        return healthActivity != null || getIntentUrl != null;
    }


    /**
     * Must run before initValue and initEvent, which both use webDetail.
     */
    private void initView() {
        commonTitle = findViewById(R.id.ct_title);
        webDetail = findViewById(R.id.web_detail_activity);
    }

    /**
     * Builds the photo-source dialog, wires the OSS uploader's callbacks, configures the WebView,
     * and starts the first page load.
     */
    private void initValue() {
        mPickImageTypeDialog = new OneColumnPickDialog<>(this);
        mPickImageType = new ArrayList<>();
        mPickImageType.add("拍照");
        mPickImageType.add("相册");
        mPickImageTypeDialog.setData(mPickImageType);
        aliUploader = new AliUploader(getActivity());
        aliUploader.setOnUploadListener(new AliUploader.OnUploadListener() {
            @Override
            public void onSuccess(Vector<String> paths) {
                List<String> urls = new ArrayList<>();
                for (String path : paths) {
                    // 获取OSS具体的图片URL地址
                    String publicSignUrl = aliUploader.getPublicSignUrl("hkfs", path);
                    urls.add(publicSignUrl);
                }
                String jsonList = JSON.toJSONString(urls);
                Logger.e("gjj 将list转换为json对象", " jsonList value:" + jsonList);
                upLoadToJs(jsonList);
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastFactory.showToast(getActivity(), "上传图片失败，请重试!");
                    }
                });
            }
        });
        // 1.定义WebSettings，并关联WebView
        webSettings = webDetail.getSettings();
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setAppCacheEnabled(false);//是否使用缓存
        webSettings.setBuiltInZoomControls(false);//设置 WebView 控件是否支持缩放。
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
        webSettings.setJavaScriptEnabled(true);   //设置WebView是否支持JavaScript。
        // Every @JavascriptInterface method of this activity becomes callable as
        // window.webkit.<name> from the page. Android runs these calls on a WebView background
        // thread, not the UI thread, which is why the bridge methods post their UI work.
        webDetail.addJavascriptInterface(this,"webkit");
        webSettings.setUseWideViewPort(true);//适配手机屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);//隐藏缩放按钮
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        // Builds the launch URL from the activity. Example: detail URL D, token T and id 7 give
        // D?token=T&appFrom=android&activityIdNo=7 normally. In guide mode the token is left out
        // and the result is D?appFrom=android&activityIdNo=7.
        if (StringUtil.isNull(getIntentUrl)) {
            String detailUrl = healthActivity.getActivityInfo().getDetailUrl();
            String token = mUserManager.getToken(getActivity());
            String novice = AppConfig.isGuideMode() ? "" : "?token=" + token;
            String reallyUrl = detailUrl + novice + (AppConfig.isGuideMode() ? "?" : "&") + "appFrom=" + APP_TYPE + "&activityIdNo=" + healthActivity.getActivityInfo().getActivityIdNo();
            Logger.e("gjj OO", " detailUrl value:" + detailUrl);
            webDetail.loadUrl(reallyUrl);
        } else {
            webDetail.loadUrl(getIntentUrl);
        }
        Logger.e("gjj PP", " getURL value:" + webDetail.getUrl());
    }

    /**
     * Sets the title, the navigation rules, back-key history handling, and the mapping from picker
     * choices to camera or album.
     */
    private void initEvent() {
        setLeftImageButtonListener(finishActivity);

        if (!StringUtil.isNull(getIntentTitle)) {
            setTitle(getIntentTitle);
        } else {
            setTitle("活动详情");
        }

        // 2.加载html页面，解析页面
        webDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.e("gjj kkkk", " url value:" + url);
                if (!isSameHostAsLaunchUrl(url)) {
                    return true;
                }
                WebView.HitTestResult extra = view.getHitTestResult();
                if (url.contains("token") || extra.getExtra() != null) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    if (url.toUpperCase().contains("HTTP") && isSameHostAsLaunchUrl(url)) {
                        url = Uri.parse(url).buildUpon().appendQueryParameter("appFrom", "android")
                                .appendQueryParameter("token", mUserManager.getToken(getActivity())).build().toString();
                        // The log cuts the URL at the last "&token=", so the token value itself is
                        // never written to the log.
                        Logger.e("gjj hhhhh", " url value:" + url.substring(0, url.lastIndexOf("&token=")));
                    }
                    webDetail.loadUrl(url);
                    return true;
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= 23) {

                }
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webDetail == null) {
                }
            }
        });


        // A back-key press on the WebView goes back through page history while there is history.
        // Otherwise returning false lets the activity handle the key.
        webDetail.setOnKeyListener(new View.OnKeyListener() {//设置监听
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && webDetail.canGoBack()) {
                    webDetail.goBack();  //返回上一页
                    return true;
                }
                return false;
            }
        });

        mPickImageTypeDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int position) {
                if (position == 0) {
                    chooseFromTakePicture();
                } else if (position == 1) {
                    chooseFromAlbum();
                }
            }
        });
    }


    @JavascriptInterface
    public void gotoLogin(String json){
        Logger.e("gjj login"," json value:"+json);
        Gson gson = new Gson();
        ToActivityJs toActivityJs = gson.fromJson(json, ToActivityJs.class);
        loginCallBackMethod= toActivityJs.getFnName();
        Intent intent=new Intent();
        intent.setClass(getActivity(),VerifyCodeLoginActivity.class);
        startActivityForResult(intent,REQ_CODE_LOGIN);
    }

    @JavascriptInterface
    public void gotoScanCode(String json){
        Gson gson = new Gson();
        ToActivityJs toActivityJs = gson.fromJson(json, ToActivityJs.class);
        picUpLoadMethodName = toActivityJs.getFnName();
       if( haveCameraPermission()){
           Intent intent = new Intent(getActivity(), CaptureActivity.class);
           intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           startActivityForResult(intent, REQ_CODE_SCAN_QRCODE);
       }else{
           ToastFactory.showToast(getActivity(), "调用摄像头权限已被禁止，请在权限管理重新授权！");
       }
    }


    @JavascriptInterface
    public void activityUploadPic(String json) {
        Logger.e("gjj KKKKKKK activityUploadPic", " json value:" + json);
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                showUpLoadPicDialog();
            }
        };
        Thread runnable = new Thread() {
            @Override
            public void run() {
                Handler mainHander = new Handler(Looper.getMainLooper());
                mainHander.post(runnable1);
            }
        };
        runnable.start();
        Gson gson = new Gson();
        ToActivityJs toActivityJs = gson.fromJson(json, ToActivityJs.class);
        picUpLoadMethodName = toActivityJs.getFnName();
        availablePicCount = toActivityJs.getCount();
        Logger.e("gjj ##########", " picUpLoadMethodName value:" + picUpLoadMethodName + " availablePicCount value:" + availablePicCount);

    }


    /**
     * Embeds the data in a single-quoted JS string. For example, with callback onPics and data
     * ["u1"] the WebView loads javascript:onPics('["u1"]').
     */
    private void upLoadToJs(final String data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDetail.loadUrl("javascript:" + picUpLoadMethodName + "('" + data + "')");
            }
        });
    }


    /**
     * Sends the cancel status to the same callback that later receives the uploaded URLs.
     */
    private void cancelToJs(final String data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDetail.loadUrl("javascript:" + picUpLoadMethodName + "('" + data + "')");
            }
        });
    }


    /**
     * Passes the login token to the function named by the page in gotoLogin.
     */
    private void reloadUrl(final String data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDetail.loadUrl("javascript:" + loginCallBackMethod + "('" + data + "')");
            }
        });
    }

    /**
     * Sent right before an upload starts, so the upload callback first receives "upload" and later
     * the JSON array of URLs.
     */
    private void uploadAndInformJs(final String data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDetail.loadUrl("javascript:" + picUpLoadMethodName + "('" + data + "')");
            }
        });
    }

    /**
     * The dialog is made non-cancelable, so it closes only through an option or the cancel button.
     * The cancel listener is reinstalled on each show.
     */
    private void showUpLoadPicDialog() {
        mPickImageTypeDialog.show();
        mPickImageTypeDialog.setCancelable(false);
        informJsCondition();
    }


    /**
     * The cancel button tells the page "cancel" before dismissing the dialog.
     */
    private void informJsCondition() {
        mPickImageTypeDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelToJs(STR_CANCEL);
                mPickImageTypeDialog.dismiss();
            }
        });
    }


    @JavascriptInterface
    public void gotoPay(String json) {
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseLocal(String json) {

            }

            @Override
            public void onResponseSuccess(String json) {
                // Continues only when JsonUtil.getSuccess returns an object. return_code is
                // compared in upper case, so "success" also counts. The progress dialog shown here
                // is hidden in onWeiXinNotify.
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), json);
                if (jsonObject == null)
                    return;
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if ("SUCCESS".equals(data.getString("return_code").toUpperCase())) {
                        PayReq req = new PayReq();
                        WeiXinPayUtil.WEIXIN_ID = data.getString("appid");
                        req.appId = WeiXinPayUtil.WEIXIN_ID;
                        req.partnerId = data.getString("mch_id");
                        req.prepayId = data.getString("prepay_id");
                        req.nonceStr = data.getString("nonce_str");
                        req.timeStamp = data.getString("timestamp");
                        // Fixed package value that the WeChat SDK expects for in-app payment
                        // requests.
                        req.packageValue = "Sign=WXPay";
                        req.sign = data.getString("sign");
                        WeiXinPayUtil weiXinPayUtil = new WeiXinPayUtil(getActivity());
                        showProgressDialog("支付中");
                        weiXinPayUtil.sendPayRequest(req);
                    } else {
                        ToastFactory.showToast(getActivity(), "订单生成失败，请重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastFactory.showToast(getActivity(), "订单解析错误");
                }
            }
        });
        Log.e("WR gotoPay", "gotoPay():" + json);
        WebShopInfo webShopInfo = new Gson().fromJson(json, WebShopInfo.class);//相应的json字符项要和实体类相对应
        payFnName = webShopInfo.getFnName();
        String oid = webShopInfo.getOid();
        double pay = webShopInfo.getPay();
        String type = webShopInfo.getType();
        if ("wx".equals(type)) {
            payByWeixin(oid, pay);
        } else if (("ali").equals(type)) {
            payByAli(oid, pay);
        }
    }

    /**
     * JS function that payResult reports the payment outcome to. It is set by each gotoPay call.
     */
    private String payFnName;

    /**
     * The boolean is written unquoted, so the page receives a real boolean. For example:
     * javascript:onPay(true).
     */
    private void payResult(final boolean result) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDetail.loadUrl("javascript:" + payFnName + "(" + result + ")");
            }
        });
    }


    /**
     * 微信支付
     */
    private void payByWeixin(String oid, double pay) {
        String orderNo = oid;
        String body = "订单编号:" + orderNo;
        double money = pay;
        String ip = IPUtil.getIP(getActivity());
        try {
            rqPayForWeiXin(body, orderNo, money, ip, "APP");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误请重试");
        }
    }

    /**
     * The waiting dialog is hidden in both callbacks before the page is told the result. The
     * failure code is not passed on.
     */
    private void payByAli(String oid, double pay) {
        showProgressDialog("等待支付");
        String orderNo = oid;
        String body = "订单编号:" + orderNo;
        double money = pay;
        AliPayUtil aliPayUtil = new AliPayUtil(getActivity(), body, body, money, orderNo);
        aliPayUtil.setCallBack(new AliPayUtil.AliPayCallBack() {
            @Override
            public void success() {
                hideProgressDialog();
                payResult(true);

            }

            @Override
            public void failed(int msg) {
                hideProgressDialog();
                payResult(false);

            }
        });
        aliPayUtil.pay();
    }

    /**
     * 调用微信支付:统一下单接口
     *
     * @param body           商品描述
     * @param out_trade_no   商品订单编号
     * @param total_fee      商品总金额（元，提交时换算为分）
     * @param spbill_create_ip 终端IP
     * @param trade_type     交易类型 APP
     * @throws JSONException
     */
    private void rqPayForWeiXin(String body, String out_trade_no, double total_fee, String spbill_create_ip, String trade_type) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("body", body);
        param.put("out_trade_no", out_trade_no);
        param.put("total_fee", Math.round(total_fee * 100));
        param.put("spbill_create_ip", spbill_create_ip);
        param.put("trade_type", trade_type);
        param.put("attach", "1001");
        rq_pay_weixin.post(param);
    }


    /**
     * 拍照
     */
    private void chooseFromTakePicture() {
        mTakePictureTime = System.currentTimeMillis();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String takePicturePath = getTakePicturePath(mTakePictureTime);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://"
                + takePicturePath));
        Log.i("O_O", takePicturePath);
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }


    // 图片选择结果回调
    private ArrayList<String> mSelectPath;
    /**
     * Request code for the multi-image selector started in chooseFromAlbum.
     */
    private static final int REQUEST_IMAGE = 2;

    /**
     * 相册
     */
    private void chooseFromAlbum() {
        int count = picLists.size();
        Intent intent = new Intent();
        intent.setClass(getActivity(), MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
        // 最大图片选择数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, availablePicCount);
        // 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或者 多选/MultiImageSelectorActivity.MODE_MULTI)
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Produces PATH_TAKE_PICTURE/<yyyy-MM-dd HH:mm:ss>.jpg. The name has one-second resolution and
     * contains spaces and colons.
     */
    private String getTakePicturePath(long fileName) {
        return FileConfig.PATH_TAKE_PICTURE + "/"
                + DateUtil.getFormatDate(fileName, "yyyy-MM-dd HH:mm:ss") + ".jpg";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify weiXinNotify) {
        hideProgressDialog();
        switch (weiXinNotify.notify) {
            case 0:
                // 支付成功
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                payResult(true);

                break;
            case -1:
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                payResult(false);
                break;
            case -2:
                // 用户取消
                ToastFactory.showToast(getActivity(), "已取消支付");
                payResult(false);
                break;
            case -1000:
                // 未知错误
                ToastFactory.showToast(getActivity(), "未知错误1");
                payResult(false);

                break;
            default:
                // 其他
                ToastFactory.showToast(getActivity(), "未知错误5");
                payResult(false);
                break;
        }
    }

    private void share() {
        String shareURL = webDetail.getUrl();
        new ShareAction(getActivity())
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMImage image = new UMImage(getActivity(), healthActivity.getActivityInfo().getActivityPic());
                        UMWeb web = new UMWeb(shareURL);
                        web.setTitle(healthActivity.getActivityInfo().getActivityName());//标题
                        web.setThumb(image);  //缩略图
                        web.setDescription(healthActivity.getActivityInfo().getSummary());//描述
                        new ShareAction(getActivity()).withMedia(web)
                                .setPlatform(share_media)
                                .share();
                    }
                }).open();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (webDetail != null) {
            webDetail.setWebViewClient(null);
            webDetail.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webDetail.clearHistory();
            ((ViewGroup) webDetail.getParent()).removeView(webDetail);
            webDetail.destroy();
            webDetail = null;
            unregisterReceiver();
        }
        // shutdown lets queued compression tasks finish but accepts no new ones.
        mPool.shutdown();
    }


    private static final int REQ_CODE_SCAN_QRCODE = 10;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_SCAN_QRCODE) {
                String scanResult = data.getStringExtra("Code");
                Logger.e("gjj 扫一扫回调"," scanResult value:"+scanResult);
                if (isSameHostAsLaunchUrl(scanResult)) {
                    webDetail.loadUrl(scanResult);
                }
            }
            if (requestCode == REQUEST_IMAGE) {
                // 获取返回的图片列表
                mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                StringBuilder sb = new StringBuilder();

                if (mSelectPath == null || mSelectPath.isEmpty()) {
                    return;
                }
                String pathFirst = mSelectPath.get(0);
                Logger.e("gjj O_O 1", " mSelectPath size value:" + mSelectPath.size());
                batchCompressBitmap(mSelectPath);
            }
            if (requestCode == REQUEST_TAKE_PICTURE) {
                mTmpFile = new File(getTakePicturePath(mTakePictureTime));
                File parent = mTmpFile.getParentFile();
                String parentPath = parent.getAbsolutePath();
                String name = mTmpFile.getName();
                String absolutePath = mTmpFile.getAbsolutePath();
                Logger.e("gjj 9999999", " name value:" + name + " path value:" + absolutePath);
                compressPicture(absolutePath, name);
            }
        }
    }

    /**
     * Hands the uploader its own copy of the synchronized upload list, after telling the page an
     * upload is starting. Objects go under the "Avatar/" prefix.
     */
    private void uploadPic1(List<String> localPaths) {
        List<String> list = new ArrayList<String>();
        list.addAll(localPaths);
        Logger.e("gjj O_O8", " localPaths size value:" + localPaths.size());
        uploadAndInformJs(STR_UPLOAD);
        aliUploader.uploadFiles(list, "Avatar/", "hkfs");
    }


    /**
     * Single-file variant used for camera photos.
     */
    private void uploadPic(String localPath) {
        List<String> list = new ArrayList<String>();
        list.add(localPath);
        uploadAndInformJs(STR_UPLOAD);
        aliUploader.uploadFiles(list, "Avatar/", "hkfs");
    }

    @Override
    public void onBackPressed() {
        if (webDetail.canGoBack()) {
            webDetail.goBack();
            informJsCondition();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Splits the selection into three groups. Missing files are dropped. Files under 1,000,000
     * bytes are uploaded as they are. Larger ones are compressed on the pool. Example: a missing
     * path, a 400 KB file and a 3 MB file give a latch of 1. The upload list then holds the 400 KB
     * original plus one compressed copy.
     */
    public void batchCompressBitmap(final ArrayList<String> paths) {
        final ArrayList<String> deleted = new ArrayList<>();
        final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
        for (final String path : paths) {
            File file = new File(path);
            if (!file.exists()) {
                deleted.add(path);
                Logger.e("已移除不存在文件 " + path);
            } else if (file.length() < 1000000) {
                deleted.add(path);
                Logger.e("已移除不需压缩的图片 " + path);
                Logger.e("gjj O_O2", " deleted size value:" + deleted.size());
                picLists.addFirst(path);
                uploads.add(path);
                Logger.e("gjj O_O3", " picLists size value:" + picLists.size());
            }
        }
        // Removes the missing and small files from the caller's list. What is left is exactly the
        // set the latch and the coordinator thread work on.
        paths.removeAll(deleted);
        Logger.e("gjj O_O4", " paths size value:" + paths.size());
        // Sized after the removal. With no large files the count is zero, await returns at once,
        // and only the small originals are uploaded.
        final CountDownLatch latch = new CountDownLatch(paths.size());
        leftTask.set(paths.size());
        Logger.e("任务数量 " + leftTask.get());
        // The coordinator waits on the latch here instead of on the UI thread.
        new Thread() {

            @Override
            public void run() {
                for (final String path : paths) {
                    File file = new File(path);
                    Logger.e("压缩前大小 " + file.length() / 1024 + " KB");
                    final String picPath = file.getParentFile().getAbsolutePath();
                    final String picName = file.getName();
                    Logger.e("gjj O_O5 要压缩的图片 " + picPath + " " + picName);
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Decodes with bounds 1080 and 720 and saves a JPEG under the app
                                // cache's temp directory, named from the current millisecond.
                                Bitmap bitmap = PictureHelper.getBitmapFromPath2(getActivity(), picPath + "/"
                                        + picName, 1080, 720);
                                String prefix = getActivity().getCacheDir() + "/temp/";
                                String name = System.currentTimeMillis() + "img.jpg";
                                Logger.e("压缩后的图片地址 " + prefix + name);
                                CacheUtil.saveBitmap(bitmap, prefix, name);
                                File compressedImg = new File(prefix + name);
                                Logger.e("压缩后大小 " + compressedImg.length() / 1024 + " KB");
                                // Up to three pool threads add at once. The LinkedList is guarded
                                // by its own monitor; uploads is already a synchronized list.
                                synchronized (picLists) {
                                    picLists.addFirst(compressedImg.getAbsolutePath());
                                }
                                uploads.add(compressedImg.getAbsolutePath());
                                // Counted down only after the path is added, so the coordinator
                                // sees every finished image once await returns.
                                latch.countDown();
                            } catch (Exception ignored) {
                                // A failed image is left out of the upload. The latch is still
                                // counted down so the coordinator does not wait forever.
                                leftTask.decrementAndGet();
                                latch.countDown();
                                ignored.printStackTrace();
                            }
                        }
                    };
                    mPool.execute(task);

                }

                Logger.e("gjj O_O6 要压缩的图片 ", " picLists size value:  " + picLists.size());
                try {
                    latch.await();
                    Logger.e("已完成所有任务");
                    Logger.e("gjj O_O7 picLists ", " picLists size value:  " + picLists.size());
                    uploadPic1(uploads);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }

            ;
        }.start();
    }

    /**
     * Set to the number of images to compress and decremented only when a compression task fails.
     */
    private AtomicInteger leftTask = new AtomicInteger(0);

    /**
     * On a background thread, decodes the camera photo with bounds 1920 and 1080 and overwrites
     * the original file in place. It then uploads the path rebuilt from mTakePictureTime, which is
     * the same file. A null bitmap shows a toast and stops without uploading.
     */
    private void compressPicture(final String pictureFilePath,
                                 final String pictureFileName) {
        Logger.e("文件路径 " + pictureFilePath + " 名称：" + pictureFileName);
        Logger.e("compressPicture " + pictureFilePath + " " + pictureFileName);
        new Thread() {

            @Override
            public void run() {
                try {
                    Bitmap resizedBitmap = PictureHelper.getBitmapFromPath(
                            getActivity(), pictureFilePath, 1920, 1080);
                    if (resizedBitmap == null) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                ToastFactory.showToast(getActivity(), "图片压缩失败");
                            }
                        });
                        return;
                    }
                    CacheUtil.saveBitmap(resizedBitmap, new File(pictureFilePath).getParent() + "/",
                            pictureFileName);
                    // mTmpFile names the file just rewritten, so this length is the compressed
                    // size.
                    Logger.e("压缩后大小 " + mTmpFile.length() / 1024 + " KB");
                    picLists.add(mTmpFile.getAbsolutePath());
                    uploadPic(getTakePicturePath(mTakePictureTime));
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            hideProgressDialog();
                            ToastFactory.showToast(getActivity(), "压缩图片错误,请重新选择照片!");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 广播监听登录成功
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_login_success".equals(action)) {
                reloadUrl(mUserManager.getToken(getActivity()));
            }
        }
    }

    private LoginSuccessReceiver loginSuccessReceiver = new LoginSuccessReceiver();

    /**
     * Registered only on the valid-parameter path of onCreate, and unregistered in onDestroy.
     */
    private void registerReceiver() {
        getActivity().registerReceiver(loginSuccessReceiver, new IntentFilter("action_login_success"));
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(loginSuccessReceiver);
    }

    /**
     * Compares hosts case-insensitively against the launch URL, or the activity detail URL when no
     * launch URL was given. A URL without a host, such as a mailto: URI, returns false.
     */
    private boolean isSameHostAsLaunchUrl(String url) {
        String baseUrl = StringUtil.isNull(getIntentUrl) ? healthActivity.getActivityInfo().getDetailUrl() : getIntentUrl;
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost());
    }


    /**
     * On API 23 and above, a missing camera grant starts a request with code 5 and returns false.
     * The scanner is then opened from onRequestPermissionsResult. Below 23 it returns true.
     */
    private boolean haveCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Marshmallow+ Permission APIs
            int cameraPermissionCheck = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            List<String> permissions = new ArrayList<>();
            if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions.size()]);
                requestPermissions(params, 5);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5: {

                boolean allTrue = grantResults.length > 0;
                for (int size = 0; size < permissions.length; size++) {

                    if (grantResults[size] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[size]);
                    } else if (grantResults[size] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> Permission Denied: " + permissions[size]);
                        allTrue = false;
                        if (permissions[size].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            Toast.makeText(getActivity(), "您没有写入本地数据的权限,请先同意授权", Toast.LENGTH_SHORT).show();
                        else if (permissions[size].equals(Manifest.permission.CAMERA)) {
                            Toast.makeText(getActivity(), "您没有拍照功能的权限", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
                if (allTrue) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivityForResult(intent, REQ_CODE_SCAN_QRCODE);
                }
            }
            break;

            default: {

                // Request codes other than 5 are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            }
            break;
        }

    }
}
