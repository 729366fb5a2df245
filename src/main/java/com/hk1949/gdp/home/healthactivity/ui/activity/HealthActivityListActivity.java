/*
 * Hosts a health-activity web page in a WebView and links it to native features: the page calls
 * the methods exposed as "webkit" to scan a code, pick or take photos, and pay. Each bridge call
 * stores the name of a page function in picUpLoadMethodName or payFnName. Later native results go
 * back by loading a "javascript:" URL that calls that function with one argument. Photos pass from
 * the picker or camera through onActivityResult into background compression, then to AliUploader,
 * whose success listener turns the uploaded keys into signed URLs for the page. Payment goes
 * through a pre-pay order request and WeiXinPayUtil, whose outcome arrives as a WeiXinNotify
 * event, or through AliPayUtil callbacks; both end in payResult.
 */
package com.hk1949.gdp.home.healthactivity.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.hk1949.config.file.FileConfig;
import com.hk1949.gdp.R;
import com.hk1949.gdp.alioss.AliUploader;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.WebShopInfo;
import com.hk1949.gdp.event.WeiXinNotify;
import com.hk1949.gdp.factory.ToastFactory;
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
import com.hk1949.gdp.widget.OneColumnPickDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.hk1949.zxing.activity.CaptureActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 健康活动的WebView页面
 */
public class HealthActivityListActivity extends BaseActivity {

    /**
     * Request codes 10, 2 and 3 (scan, album, camera) are what onActivityResult tells apart, so
     * they must stay distinct.
     */
    private final static int REQ_CODE_SCAN_QRCODE = 10;

    private WebView webDetail;

    /**
     * Created anew by each gotoPay call; rqPayForWeiXin posts through it, so it must exist before
     * payByWeixin runs.
     */
    private JsonRequestProxy rq_pay_weixin;

    /**
     * Page function that gets scan results, upload URLs and the cancel/upload states; each scan or
     * upload call from the page overwrites it, so a later call redirects any pending result.
     */
    private String picUpLoadMethodName;

    /**
     * Page function that payResult calls with true or false; set by gotoPay.
     */
    private String payFnName;
    /**
     * Sent to the page through picUpLoadMethodName when the picker dialog is cancelled
     * (STR_CANCEL) or just before an upload starts (STR_UPLOAD).
     */
    private static final String STR_CANCEL = "cancel";
    private static final String STR_UPLOAD = "upload";
    private static final int REQUEST_IMAGE = 2;

    /**
     * Paths returned by the album picker; batchCompressBitmap removes missing and small files from
     * this same list.
     */
    private ArrayList<String> mSelectPath;

    private List<String> mPickImageType;
    private OneColumnPickDialog<String> mPickImageTypeDialog;

    private AliUploader aliUploader;
    /**
     * Camera output file, rebuilt in onActivityResult and read again by compressPicture's
     * background thread.
     */
    private File mTmpFile;
    private static final int REQUEST_TAKE_PICTURE = 3;
    /**
     * Time the camera was launched; getTakePicturePath turns it back into the same output path, so
     * it must not change between launch and result.
     */
    private long mTakePictureTime;
    private WebSettings webSettings;
    public static final String APP_TYPE = "android";

    /**
     * Three worker threads compress large album pictures in parallel; shut down in onDestroy.
     */
    private ExecutorService mPool = Executors.newFixedThreadPool(3);
    /**
     * Local paths of pictures queued for upload; album picks are added at the front.
     */
    private LinkedList<String> picLists = new LinkedList<>();
    /**
     * Count of compression tasks, set per batch and lowered when a task throws.
     */
    private AtomicInteger leftTask= new AtomicInteger(0);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come first because initValue configures and loads the WebView it finds,
        // and initEvent attaches listeners to the dialog that initValue creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_detail_list);
        initView();
        initValue();
        initEvent();
    }

    /**
     * @desc 初始化视图控件
     */
    private void initView() {

        webDetail = (WebView) findViewById(R.id.web_detail_activity);
    }

    /**
     * @desc 初始化内部属性
     */
    private void initValue() {

        // Row order matters: position 0 is the camera and position 1 the album, as onPick in
        // initEvent expects.
        mPickImageTypeDialog = new OneColumnPickDialog<>(this);
        mPickImageType = new ArrayList<>();
        mPickImageType.add("拍照");
        mPickImageType.add("相册");
        mPickImageTypeDialog.setData(mPickImageType);

        aliUploader = new AliUploader(getActivity());
        aliUploader.setOnUploadListener(new AliUploader.OnUploadListener() {
            @Override
            public void onSuccess(Vector<String> paths) {
                // Each uploaded key is turned into a signed public URL with the same "hkfs"
                // argument the uploads used; for two keys the page gets a string such as
                // ["u1","u2"] through upLoadToJs.
                List<String> picList = new ArrayList<>();
                for (String path : paths) {
                    String pathUrl = aliUploader.getPublicSignUrl("hkfs", path);
                    picList.add(pathUrl);
                }
                String jsonList = JSON.toJSONString(picList);
                Logger.e("gjj 将list转换为json对象", " jsonList value:" + jsonList);

                upLoadToJs(jsonList);
            }

            @Override
            public void onFailed() {
                // The progress dialog is hidden directly, while the toast is posted to the UI
                // thread.
                hideProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastFactory.showToast(getActivity(), "上传图片失败，请重试!");
                    }
                });
            }
        });

        //加载web的属性
        webSettings = webDetail.getSettings();
        webSettings.setAllowContentAccess(true);    // 允许访问content资源
        webSettings.setAppCacheEnabled(false);      // 不缓存
        webSettings.setBuiltInZoomControls(false);  // 不可缩放，设置为true的时候不隐藏缩放按钮
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //设置内容自适应屏幕大小
        // JavaScript must be on for the page to call the @JavascriptInterface methods exposed to
        // it as "webkit" just below.
        webSettings.setJavaScriptEnabled(true);
        //下面是为了JS调用Android
        webDetail.addJavascriptInterface(this, "webkit");
        // 支持viewport
        webSettings.setUseWideViewPort(true);
        // 以概览模式加载页面
        webSettings.setLoadWithOverviewMode(true);
        // 不显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 启用DOM存储
        webSettings.setDomStorageEnabled(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // 允许js自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置加载页面
        String detailUrl= URL.getWebAppAPI()+"ghp/person/activity?token="+mUserManager.getToken(getActivity())+"&appFrom="+APP_TYPE;
        Logger.e("gjj OO", " detailUrl value:" + detailUrl);
        // The page URL carries the user's token and appFrom=android in its query string.
        webDetail.loadUrl(detailUrl)   ;

        Logger.e("gjj PP", " getURL value:" + webDetail.getUrl());
    }

    /**
     * @desc 初始化事件
     */
    private void initEvent() {
    //      设置左边的按钮为返回上一页
        setLeftImageButtonListener(finishActivity);
        setTitle("活动详情");
        webDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links on the same host as the current page load here; every URL is consumed
                // by returning true, so off-host links and URLs without a host go nowhere.
                // String.valueOf turns a null current URL into "null", whose parsed host is null,
                // so nothing matches then.
                String host = Uri.parse(url).getHost();
                if (host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    view.loadUrl(url);
                }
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
            }
        });

        webDetail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On back key-down with web history, the WebView steps back and consumes the key;
                // otherwise false lets the activity handle it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webDetail.canGoBack()) {// 表示按返回键 时的操作
                        webDetail.goBack();// 后退
                        return true;// 已处理
                    }
                }
                return false;
            }
        });

        mPickImageTypeDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int selectedPosition) {
                // Any position other than 0 or 1 is ignored.
                if (selectedPosition == 0) {
                    chooseFromTakePicture();
                } else if (selectedPosition == 1) {
                    chooseFromAlbum();
                }
            }
        });
    }

    /**
     * 由js调用，打开扫一扫界面
     *
     * @param js 含扫描结果回调函数名称的json
     */
    @JavascriptInterface
    public void gotoScanCode(String js) {
        // Bridge methods run on a WebView background thread, not the UI thread. The callback name
        // is saved before the permission check so the result can still reach the page after
        // onRequestPermissionsResult opens the scanner.
        picUpLoadMethodName = new Gson().fromJson(js, ToActivityJs.class).getFnName();
        if (haveCameraPermission()) {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQ_CODE_SCAN_QRCODE);
        } else {
            // When the permission is missing, haveCameraPermission has already started a request;
            // this toast shows alongside it.
            ToastFactory.showToast(getActivity(), "调用摄像头权限已被禁止，请在权限管理重新授权！");
        }

    }

    /**
     * @desc 由js调用，选择并上传图片
     */
    @JavascriptInterface
    public void activityUploadPic(String js) {
        Logger.e("gjj KKKKKKK activityUploadPic", " json value:" + js);
        // The dialog is posted to the UI thread because this runs on the bridge thread; the fields
        // below are set right after posting and read only once the user picks a source, so
        // chooseFromAlbum sees the new count.
        mHandler.post(new Runnable(){

            @Override
            public void run() {
                showUpLoadPicDialog();
            }
        });
        ToActivityJs toActivityJs = new Gson().fromJson(js, ToActivityJs.class);
        picUpLoadMethodName = toActivityJs.getFnName();   //上传图片后回调的函数名称
        availablePicCount = toActivityJs.getCount();      //可用图片的数量
        Logger.e("gjj ##########", " picUpLoadMethodName value:" + picUpLoadMethodName
                + " availablePicCount value:" + availablePicCount);
    }

    /**
     * @desc 图片上传后回调的方法
     */
    private void upLoadToJs(final String picUrlJson) {
        // The WebView is driven only from the UI thread, so the call is posted there. With
        // picUpLoadMethodName "onPics" and ["u1"] this loads javascript:onPics('["u1"]'), so the
        // page receives the JSON as a string it must parse.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String loadUrl = "javascript:" + picUpLoadMethodName + "(" + "'"
                        + picUrlJson + "'" + ")";
                webDetail.loadUrl(loadUrl);
            }
        });
    }

    /**
     * @desc 通知web取消拍照
     */
    private void cancelToJs(final String state) {
        // Same pattern as upLoadToJs; with STR_CANCEL the page function is called with 'cancel'.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String loadUrl = "javascript:" + picUpLoadMethodName + "(" + "'"
                        + state + "'" + ")";
                webDetail.loadUrl(loadUrl);
            }
        });
    }

    /**
     * @desc 扫描二维码回调给js
     */
    private void resultBackToJs(final String state) {
        // 转义扫描结果，避免其中的引号、换行等字符破坏或注入js
        final String escaped = state == null ? null : state.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are doubled first so the escapes added for quotes and line breaks are not
        // doubled again; a'b becomes a\'b. A null result is concatenated as the text null, so the
        // page gets 'null'.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String loadUrl = "javascript:" + picUpLoadMethodName + "(" + "'"
                        + escaped + "'" + ")";
                webDetail.loadUrl(loadUrl);
            }
        });
    }

    /**
     * @desc 回调给js做通知的方法
     */
    private void uploadAndInformJs(final String state) {
        // Called with STR_UPLOAD before each upload, so the page hears 'upload' before the URL
        // list reaches the same function through upLoadToJs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String loadUrl = "javascript:" + picUpLoadMethodName + "(" + "'"
                        + state + "'" + ")";
                webDetail.loadUrl(loadUrl);
            }
        });
    }

    private void showUpLoadPicDialog() {
        mPickImageTypeDialog.show();
        // The dialog cannot be dismissed by back or an outside touch, so the cancel button wired
        // in informJsCondition is how the page learns the pick was abandoned.
        mPickImageTypeDialog.setCancelable(false);
        informJsCondition();
    }

    /**
     * @desc 通知js拍照的状态
     */
    private void informJsCondition() {
        // Replaces the cancel button listener; it tells the page 'cancel' before dismissing.
        mPickImageTypeDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelToJs(STR_CANCEL);
                mPickImageTypeDialog.dismiss();
            }
        });

    }

    /**
     * @desc 从Js获得信息以支付
     */
    @JavascriptInterface
    public void gotoPay(String payInfo) {
        // The request proxy and its listener are set up before the payment info is parsed, because
        // payByWeixin posts through rq_pay_weixin within this same call. The final outcome of a
        // sent pay request arrives later in onWeiXinNotify.
        showProgressDialog();
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String response) {
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                hideProgressDialog();
                if (json != null) {
                    try {
                        json = json.getJSONObject("data");

                        // Compared after toUpperCase, so any casing of SUCCESS passes; any other
                        // code shows an order error and sends nothing to the page.
                        if ("SUCCESS".equals(json.getString("return_code").toUpperCase())) {

                            PayReq request = new PayReq();
                            // The app id from the reply is stored in the static
                            // WeiXinPayUtil.WEIXIN_ID before the request is sent.
                            WeiXinPayUtil.WEIXIN_ID = json.getString("appid");
                            request.appId = WeiXinPayUtil.WEIXIN_ID;
                            request.partnerId = json.getString("mch_id");
                            request.prepayId = json.getString("prepay_id");
                            request.nonceStr = json.getString("nonce_str");
                            request.timeStamp = json.getString("timestamp");
                            // Fixed value, not taken from the reply.
                            request.packageValue = "Sign=WXPay";
                            request.sign = json.getString("sign");

                            WeiXinPayUtil wxpay = new WeiXinPayUtil(getActivity());
                            // This second progress dialog stays until onWeiXinNotify hides it.
                            showProgressDialog("支付中");
                            wxpay.sendPayRequest(request);
                        } else {
                            ToastFactory.showToast(getActivity(), "订单生成失败，请重试");
                        }

                    } catch (JSONException e) {
                        // A missing key in data lands here and is reported by toast.
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "订单解析错误");
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });

        Log.e("WR gotoPay", "gotoPay():" + payInfo);
        // The payInfo JSON supplies the callback name, order id, amount and type; only the types
        // "wx" and "ali" start a payment.
        WebShopInfo mWebShopInfo = new Gson().fromJson(payInfo, WebShopInfo.class);
        payFnName = mWebShopInfo.getFnName();
        String orderId = mWebShopInfo.getOid();
        double money = mWebShopInfo.getPay();
        String payMethod = mWebShopInfo.getType();
        if ("wx".equals(payMethod)) {
            payByWeixin(orderId, money);
        } else if ("ali".equals(payMethod)) {
            payByAli(orderId, money);
        }
    }

    /**
     * @desc 支付的结果回调给js做处理
     */
    private void payResult(final boolean state) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The boolean is inserted unquoted, e.g. javascript:onPay(true), so the page
                // receives a real boolean rather than a string.
                String loadUrl = "javascript:" + payFnName + "(" + state + ")";
                webDetail.loadUrl(loadUrl);
            }
        });
    }

    /**
     * @desc 微信支付
     */
    private void payByWeixin(String orderId, double money) {
        // The description is the order id behind a fixed prefix, and the device IP from IPUtil
        // goes into spbill_create_ip; a JSONException while building the body is reported by
        // toast.
        String desc = "订单编号:" + orderId;
        String spbillCreateIp = IPUtil.getIP(getActivity());
        try {
            rqPayForWeiXin(desc, orderId, money, spbillCreateIp, "APP");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误请重试");
        }
    }

    /**
     * @desc 支付宝支付
     */
    private void payByAli(String orderId, double money) {
        // The wait dialog is hidden in both callbacks before the result is passed to the page.
        showProgressDialog("等待支付");

        String desc = "订单编号:" + orderId;

        // The same description text is passed for both text arguments.
        AliPayUtil payUtil = new AliPayUtil(getActivity(), desc, desc, money, orderId);
        payUtil.setCallBack(new AliPayUtil.AliPayCallBack() {

            @Override
            public void success() {
                hideProgressDialog();
                payResult(true);
            }

            @Override
            public void failed(int errCode) {
                hideProgressDialog();
                payResult(false);
            }
        });
        payUtil.pay();
    }

    /**
     * @desc 请求微信预支付订单
     */
    private void rqPayForWeiXin(String desc, String orderId, double money,
                                String spbillCreateIp, String trade) throws JSONException {
        // total_fee is the amount in hundredths as a long: 12.34 * 100 gives 1233.9999999999998,
        // which Math.round turns into 1234, whereas a cast would give 1233.
        JSONObject obj = new JSONObject();
        obj.put("body", desc);
        obj.put("out_trade_no", orderId);
        obj.put("total_fee", Math.round(money * 100));
        obj.put("spbill_create_ip", spbillCreateIp);
        obj.put("trade_type", trade);
        obj.put("attach", "1001");
        // The reply is handled by the listener gotoPay attached.
        rq_pay_weixin.post(obj);
    }


    /**
     * @desc 从相册中添加
     */
    private void chooseFromAlbum() {
        // The picker hides its own camera and is capped at availablePicCount from the page's last
        // upload request.
        int size = picLists.size();
        Intent intent = new Intent();
        intent.setClass(getActivity(), MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", false);
        // available avatar
        intent.putExtra("max_select_count", availablePicCount);
        // default select mode
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, REQUEST_IMAGE);
    }



    /**
     * @desc 拍照添加图片
     */
    private void chooseFromTakePicture() {
        mTakePictureTime = System.currentTimeMillis();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + getTakePicturePath(mTakePictureTime)));
        Log.i("O_O", getTakePicturePath(mTakePictureTime));
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    private int availablePicCount;

    /**
     * @desc 获取拍照保存路径
     */
    private String getTakePicturePath(long time) {
        // The name is the time formatted to the second, so two captures in one second share a
        // file, and the same time always yields the same path.
        return FileConfig.PATH_TAKE_PICTURE + "/" + DateUtil.getFormatDate(time, "yyyy-MM-dd HH:mm:ss")
                + ".jpg";
    }

    /**
     * Delivered on the main thread through EventBus. Code 0 reports success to the page; -2 only
     * shows a cancel toast and calls no page function; -1, -1000 and any other code report false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify weiXinNotify) {
        hideProgressDialog();
        int notify = weiXinNotify.notify;
        switch (notify) {
            case -1000:
                ToastFactory.showToast(getActivity(), "未知错误1");
                payResult(false);
                break;
            case -2:
                ToastFactory.showToast(getActivity(), "已取消支付");
                break;
            case -1:
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                payResult(false);
                break;
            case 0:
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                payResult(true);
                break;
            default:
                ToastFactory.showToast(getActivity(), "未知错误5");
                payResult(false);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its client, emptied, removed from its parent and only then
        // destroyed, and the field is nulled. shutdown lets queued compression tasks finish but
        // accepts no new ones.
        if (webDetail != null) {
            webDetail.setWebViewClient(null);
            webDetail.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webDetail.clearHistory();
            ((ViewGroup) webDetail.getParent()).removeView(webDetail);
            webDetail.destroy();
            webDetail = null;
        }
        mPool.shutdown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled; cancelled scans or picks send nothing to the page.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_SCAN_QRCODE) {
                // The scanner returns its text under the extra "Code".
                String scanResult = data.getStringExtra("Code");
                Logger.e("gjj 扫一扫回调", " scanResult value:" + scanResult);
                //上传扫描的结果！
                resultBackToJs(scanResult);
            }
            if (requestCode == REQUEST_IMAGE) {
                // An empty or missing selection returns without telling the page; otherwise the
                // list goes to batchCompressBitmap, which filters it in place.
                mSelectPath = data.getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();
                if (mSelectPath != null && !mSelectPath.isEmpty()) {
                    String filePath = mSelectPath.get(0);
                    Logger.e("gjj O_O 1", " mSelectPath size value:" + mSelectPath.size());
                    batchCompressBitmap(mSelectPath);
                } else {
                    return;
                }
            }
            if (requestCode == REQUEST_TAKE_PICTURE) {
                // The path is rebuilt from mTakePictureTime rather than read from data, since the
                // camera writes to the path chosen at launch.
                mTmpFile = new File(getTakePicturePath(mTakePictureTime));
                String picPath = mTmpFile.getParentFile().getAbsolutePath();
                String picName = mTmpFile.getName();
                Logger.e("gjj 9999999", " name value:" + picName + " path value:" + mTmpFile.getAbsolutePath());
                compressPicture(mTmpFile.getAbsolutePath(), picName);
            }

        }
    }


    /**
     * The synchronized list from batchCompressBitmap is copied into a plain list before it goes to
     * the uploader, and the page is told 'upload' first.
     */
    private void uploadPic1(List<String> localPaths) {
        List<String> valueList = new ArrayList<>();
        valueList.addAll(localPaths);
        Logger.e("gjj O_O8", " localPaths size value:" + valueList.size());
        uploadAndInformJs(STR_UPLOAD);
        aliUploader.uploadFiles(valueList, "Avatar/", "hkfs");
    }


    /**
     * @desc 提交图片
     */
    private void uploadPic(String picPath) {
        // Single-path form of uploadPic1 used for camera shots, with the same folder and "hkfs"
        // arguments.
        List<String> localPaths = new ArrayList<>();
        localPaths.add(picPath);
        uploadAndInformJs(STR_UPLOAD);
        aliUploader.uploadFiles(localPaths, "Avatar/", "hkfs");
    }

    /**
     * 返回键的处理
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (webDetail.canGoBack()) {
            webDetail.goBack();
            // 通知js拍照的状态
            informJsCondition();
        }
    }


    /**
     * 压缩大于1000000字节的图片，然后上传
     *
     * @param paths
     */
    public void batchCompressBitmap(ArrayList<String> paths) {
        // Missing files are dropped, files under 1000000 bytes are queued for upload as they are,
        // and only the rest are compressed on mPool. Example: a (500000 bytes), b (2000000 bytes)
        // and a missing c leave paths as [b]; the latch starts at 1, uploads already holds a, and
        // once b's task ends the upload gets a and b's compressed copy. If nothing needs
        // compressing, the latch starts at 0 and the upload begins at once, even with an empty
        // list.
        final ArrayList<String> deleted = new ArrayList<>();
        final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
        for (String item : paths) {
            File itemFile = new File(item);
            if (!itemFile.exists()) {
                deleted.add(item);
                Logger.e("已移除不存在文件 " + item);
                continue;
            }
            if (itemFile.length() < 1000000) {
                deleted.add(item);
                Logger.e("已移除不需压缩的图片 " + item);
                Logger.e("gjj O_O2", " deleted size value:" + deleted.size());
                picLists.addFirst(item);
                uploads.add(item);
                Logger.e("gjj O_O3", " picLists size value:" + picLists.size());
            }
        }
        // removeAll edits the caller's list, so paths afterwards holds only the files to compress.
        paths.removeAll(deleted);
        Logger.e("gjj O_O4", " paths size value:" + paths.size());
        final CountDownLatch mLatch = new CountDownLatch(paths.size());
        /**设置当前任务总数**/
        leftTask.set(paths.size());
        Logger.e("任务数量 " + leftTask.get());
        // A separate thread submits the tasks and then blocks on the latch, keeping the wait off
        // the UI thread.
        new Thread() {

            @Override
            public void run() {
                for (String item : paths) {
                    File itemFile = new File(item);
                    Logger.e("压缩前大小 " + itemFile.length() / 1024 + " KB");
                    final String picPath = itemFile.getParentFile().getAbsolutePath();
                    final String picName = itemFile.getName();
                    Logger.e("gjj O_O5 要压缩的图片 " + picPath + " " + picName);

                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap;
                            try {
                                // Each task decodes with 1080 and 720 as size arguments and writes
                                // a JPEG into the cache's temp folder.
                                bitmap = PictureHelper.getBitmapFromPath2(getActivity(), picPath + "/" + picName, 1080, 720);
                                String saveTo = getActivity().getCacheDir() + "/temp/";
                                // nanoTime keeps pictures the pool finishes in the same
                                // millisecond in their own files.
                                String saveName = System.nanoTime() + "img.jpg";
                                Logger.e("压缩后的图片地址 " + saveTo + saveName);
                                CacheUtil.saveBitmap(bitmap, saveTo, saveName);
                                final File saved = new File(saveTo + saveName);
                                Logger.e("压缩后大小 " + saved.length() / 1024 + " KB");
                                // picLists is touched on the UI thread alone.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        picLists.addFirst(saved.getAbsolutePath());
                                    }
                                });
                                // uploads is synchronized because pool threads add to it at the
                                // same time; its order follows completion, not selection.
                                uploads.add(saved.getAbsolutePath());
                                mLatch.countDown();
                            } catch (Exception e) {
                                /**发生异常则放行 */
                                leftTask.decrementAndGet();
                                // A failing task still counts down, so await cannot hang; its
                                // picture is left out of the upload.
                                mLatch.countDown();
                                e.printStackTrace();
                            }
                        }
                    };
                    mPool.execute(run);
                }
                Logger.e("gjj O_O6 要压缩的图片 ", " picLists size value:  " + picLists.size());
                try {
                    // Returns once every task has counted down, successful or not.
                    mLatch.await();
                    Logger.e("已完成所有任务");
                    Logger.e("gjj O_O7 picLists ", " picLists size value:  " + picLists.size());
                    uploadPic1(uploads);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // On interruption no upload happens; only the progress dialog is hidden on the
                    // UI thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        }.start();
    }


    /**
     * 压缩图片,保存在原始地址
     */
    private void compressPicture(final String picPath, final String picName) {
        // Decoding and saving run on a new thread. A null bitmap shows a toast and stops with no
        // upload and no page callback; any exception hides the progress dialog and asks the user
        // to choose again. On success the capture path, rebuilt from mTakePictureTime, is
        // uploaded.
        Logger.e("文件路径 " + picPath + " 名称：" + picName);
        Logger.e("compressPicture " + picPath + " " + picName);
        new Thread() {

            @Override
            public void run() {
                try {
                    final Bitmap bitmap = PictureHelper.getBitmapFromPath(getActivity(), picPath, 1920, 1080);
                    if (bitmap == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastFactory.showToast(getActivity(), "图片压缩失败");
                            }
                        });
                        return;
                    }
                    CacheUtil.saveBitmap(bitmap, picPath, picName);

                    Logger.e("压缩后大小 " + mTmpFile.length() / 1024 + " KB");
                    picLists.add(mTmpFile.getAbsolutePath());
                    uploadPic(getTakePicturePath(mTakePictureTime));
                } catch (final Exception e) {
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


    private boolean haveCameraPermission() {
        // The list holds CAMERA only when it is granted, so an empty list starts a request with
        // code 5 and returns false; below API 23 the result is always true.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //只有6以上动态赋权
            int pers = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            List<String> permission = new ArrayList<String>();
            if (pers == PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.CAMERA);
            }
            // 未授权时申请摄像头权限
            if (permission.isEmpty()) {
                hasPermission = false;
                this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 5);//后一个参数随便填能区别是哪里的权限申请
            }
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 5 matches the request from haveCameraPermission; other codes go to the base class.
        switch (requestCode) {
            case 5:
                // An empty result array (an interrupted request) grants nothing.
                boolean getAllPermission = grantResults.length > 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                        getAllPermission = false;
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getActivity(), "您没有写入本地数据的权限,请先同意授权", Toast.LENGTH_SHORT).show();
                        } else if (permissions[i].equals(Manifest.permission.CAMERA))
                            Toast.makeText(getActivity(), "您没有拍照功能的权限", Toast.LENGTH_SHORT).show();

                    }
                }
                // When every result is granted the scanner opens directly, and its result reaches
                // the callback name gotoScanCode stored earlier.
                if (getAllPermission) {
                   //跳转到扫一扫的界面
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivityForResult(intent, REQ_CODE_SCAN_QRCODE);

                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



}
