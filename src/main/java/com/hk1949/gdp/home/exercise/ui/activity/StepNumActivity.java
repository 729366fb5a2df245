/*
 * Shows today's step count, read from a bound step-counting service, beside a web page of the step
 * trend, and lets the user share that page. onCreate runs setup in order: step manager init, view
 * and web view setup, service start and bind, event wiring, then the requester. Once connected, a
 * Handler callback polls the service every 500 ms; each changed count updates the label and posts
 * the count to the server, and either outcome reloads the trend page. onDestroy stops polling,
 * unbinds, cancels requests and tears down the web view.
 */
package com.hk1949.gdp.home.exercise.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.home.exercise.business.request.StepNumRequester;
import com.hk1949.gdp.home.exercise.business.response.OnGetStepNumListener;
import com.hk1949.gdp.home.exercise.data.model.StepNum;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.today.step.lib.ISportStepInterface;
import com.today.step.lib.TodayStepManager;
import com.today.step.lib.TodayStepService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class StepNumActivity extends NewBaseActivity {
    private static final String TAG = "StepNumActivity";

    private static final int REFRESH_STEP_WHAT = 0;
    private CommonTitle commonTitle;
    private TextView tvStepNum;
    private WebView webExercise;
    /**
     * Its callback drives the polling loop. onDestroy nulls this field, so a message that is
     * already queued runs once, finds both it and the interface null, and ends the loop.
     */
    private Handler mDelayHandler = new Handler(new TodayStepCounterCall());
    /**
     * Polling period in milliseconds.
     */
    private long TIME_INTERVAL_REFRESH = 500;

    /**
     * Last count seen; each poll compares against it, so an unchanged count causes no label update
     * and no save.
     */
    private int mStepSum;

    /**
     * Binder proxy for the step service; null until connected and again after onDestroy.
     */
    private ISportStepInterface iSportStepInterface;

    private WebSettings webSettings;


    private StepNum stepNum;
    private StepNumRequester stepNumRequester;

    private String detailUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_num);
        TodayStepManager.init(getApplication());
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        commonTitle = findViewById(R.id.ct_title);
        tvStepNum = findViewById(R.id.tv_step_num);
        webExercise = findViewById(R.id.web_exercise);
        webSettings = webExercise.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webExercise.addJavascriptInterface(StepNumActivity.this, "webkit");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    @Override
    protected void initValue() {
        // The person ID goes in as a query parameter, which is why share() adds its flag with &
        // rather than ?.
        detailUrl = URL.getWebAppAPI() + "ghp/sports/sportsTrend?personId=" + mUserManager.getPersonId();
        Logger.e("gjj O_O 运动", " detailUrl value:" + detailUrl);

        Intent intent = new Intent(StepNumActivity.this, TodayStepService.class);
        // The service is started as well as bound, so it keeps running after this binding ends.
        // The connection callback arrives later on the main thread, after onCreate returns, so
        // stepNumRequester already exists by the first save.
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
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
        webExercise.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // Only links on the current page's host load inside the view; true is returned in
                // every case, so a link to another host, or one with no host, does nothing.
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
                if (webExercise == null) {
                }
            }
        });

    }

    @Override
    protected void initRequest() {
        stepNumRequester = new StepNumRequester();
    }

    private void share() {
        final String shareURL = detailUrl + "&share=true";
        Logger.e("gjj O_O shareURL", " shareURL value:" + shareURL);

        //规定分享面板中各个分享平台显示的顺序
        new ShareAction(getActivity())
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SMS,
                        SHARE_MEDIA.EMAIL
                )
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Built inside the click callback, so the description takes the label's
                        // text at the moment of sharing, e.g. 今日步数：1200步.
                        final UMImage image = new UMImage(getActivity(), R.mipmap.ic_app_icon);
                        UMWeb umWeb = new UMWeb(shareURL);
                        umWeb.setTitle("今日运动");//标题
                        umWeb.setThumb(image);  //缩略图
                        umWeb.setDescription("今日步数：" + tvStepNum.getText().toString());//描述
                        // This second ShareAction sends to the platform picked on the board; the
                        // first one only opens the board.
                        new ShareAction(getActivity()).withMedia(umWeb)
                                .setPlatform(share_media)
                                .share();
                    }
                }).open();
    }

    //更新步数
    private void updateStepCount() {
        Log.e(TAG, "updateStepCount : " + mStepSum);
        tvStepNum.setText(mStepSum + "步");

        // Every changed count triggers a save, so while the count keeps changing this can post up
        // to twice a second.
        requestSaveStepNum();
    }

    private void requestSaveStepNum() {
        // A fresh record each time, holding only the person ID and the count.
        stepNum = new StepNum();
        stepNum.setPersonIdNo(mUserManager.getPersonId());
        stepNum.setStepNumbers(mStepSum);
        stepNumRequester.saveStepNum(mUserManager.getToken(getActivity()), stepNum, new OnGetStepNumListener() {
            @Override
            public void onGetStepNumSuccess(StepNum stepNum) {
                hideProgressDialog();

                // loadUrl is called only in these callbacks, so the web view stays blank until the
                // first save attempt completes.
                webExercise.loadUrl(detailUrl);
            }

            @Override
            public void onGetStepNumFail(Exception e) {
                hideProgressDialog();
                // Falls back to a fixed message when the exception carries no text.
                Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "保存运动步数失败" : e.getMessage(), Toast.LENGTH_SHORT).show();
                webExercise.loadUrl(detailUrl);
            }
        });
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iSportStepInterface = ISportStepInterface.Stub.asInterface(service);
            try {
                // The first reading is shown and saved right away, even if it is 0, because no
                // comparison is made here.
                mStepSum = iSportStepInterface.getCurrentTimeSportStep();
                updateStepCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Polling starts even if the first read threw, so later polls keep retrying.
            mDelayHandler.sendEmptyMessageDelayed(REFRESH_STEP_WHAT, TIME_INTERVAL_REFRESH);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * The Handler was created on the main thread without an explicit looper, so this runs there
     * and can touch views directly.
     */
    class TodayStepCounterCall implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == REFRESH_STEP_WHAT) {

                //每隔500毫秒获取一次计步数据刷新UI
                if (null != iSportStepInterface) {
                    // Starts from the current value, so a failed remote call leaves the count as
                    // it was and triggers no update.
                    int step = mStepSum;
                    try {
                        step = iSportStepInterface.getCurrentTimeSportStep();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (mStepSum != step) {
                        mStepSum = step;
                        updateStepCount();
                    }
                }

                // The loop re-posts itself every time; this null check is what ends it after
                // onDestroy.
                if (null != mDelayHandler) {
                    mDelayHandler.sendEmptyMessageDelayed(REFRESH_STEP_WHAT, TIME_INTERVAL_REFRESH);
                }

            }

            // Returning false lets the Handler's own handleMessage run as well, and that does
            // nothing for a plain Handler.
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared before unbinding so the polling loop stops re-posting.
        mDelayHandler = null;
        unbindService(connection);
        iSportStepInterface = null;
        if (stepNumRequester != null) {
            stepNumRequester.cancelAllRequest();
        }
        if (webExercise != null) {
            //释放占用资源
            webExercise.setWebViewClient(null);
            // A blank page is loaded and the history cleared before the view is detached and
            // destroyed; the reference is then dropped so later null checks see it gone.
            webExercise.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webExercise.clearHistory();
            ((ViewGroup) webExercise.getParent()).removeView(webExercise);
            webExercise.destroy();
            webExercise = null;
        }
    }

}
