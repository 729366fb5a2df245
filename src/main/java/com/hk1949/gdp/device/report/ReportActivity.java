/*
 * Shows a device data report as a web page for a date range and shares a screenshot of it.
 * onCreate binds views, sets up the WebView and fills the start and end labels with a range from
 * one month before today to today. It then loads the report URL, built with the user's id and
 * token. Picking a start or end date updates the shared startTime and endTime fields, derives the
 * span type through calculateType, reloads the page and rewrites the report date label. Sharing
 * shows the header and logo, waits briefly, captures the web view container to a file and opens a
 * share board; that board's listener deletes the file after a successful share.
 */
package com.hk1949.gdp.device.report;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.CalendarUtil;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ScreenShotUtil;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.DatePickerPopWindow2;
import com.hk1949.gdp.widget.FullWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ReportActivity extends BaseActivity {

    /**
     * These six fields are filled by ButterKnife.bind in onCreate, so they are null before that,
     * and they must keep the names and types the binder assigns.
     */
    ViewGroup layWebViewContainer;
    ViewGroup layPart1;
    TextView tvReportDate;
    ImageView ivSharedHead;
    ViewGroup layLogo;
    View rootView;

    /**
     * Report kind from the launching intent, 0 when the extra is absent; values 1, 2 and 3 choose
     * the share header image, and every value is passed into the report URL.
     */
    int reportType;

    private CommonTitle commonTitle;
    TextView tvDay, tvWeek, tvMonth;
    private TextView tvStartDate;
    private TextView tvEndDate;
    /**
     * Range bounds in epoch milliseconds, shared by both date pickers, so each reload pairs the
     * newly picked bound with the other bound as last stored.
     */
    private long startTime;
    private long endTime;
    FullWebView webview;
    /**
     * Assigned only when a capture succeeds; the share board's click handler reads this field at
     * click time.
     */
    private UMShareListener umShareListener;
    /**
     * Span type sent with the URL: 0 under a week, 1 from a week, 2 from 30 days and 3 from 365
     * days. It starts at 2 to match the initial one-month range and is overwritten by
     * calculateType.
     */
    public int selection = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_report);
        // Must run before initViews, which sets the image on ivSharedHead.
        ButterKnife.bind(this);
        reportType = getIntent().getIntExtra("reportType", 0);
        // mUserManager has to be set before the first getURL call, which reads the person id and
        // token from it.
        mUserManager = UserManager.getInstance(getActivity());
        initViews();
        initValue();
        initEvent();
        // The first load uses the default span type 2 and the range from one month before today to
        // the end of today, both computed through CalendarUtil's day helpers.
        loadURL(getURL(selection, reportType, CalendarUtil.getBeginOfDayInMills(initTime()), CalendarUtil.getEndOfDayInMills(System.currentTimeMillis())));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private String getURL(int type, int reportType, int personId, String token, long startTime, long endTime) {
        return URL.getDeviceDataReport(type, reportType, personId, token, startTime, endTime);
    }

    /**
     * Reads the person id and token on every call, so each URL carries the current user's values.
     */
    private String getURL(int type, int reportType, long startTime, long endTime) {
        final int personId = mUserManager.getPersonId();
        final String token = mUserManager.getToken();
        return getURL(type, reportType, personId, token, startTime, endTime);
    }


    private void initViews() {

        // Any other reportType, including the default 0, leaves the header image as the layout
        // sets it.
        if (reportType == 1) {
            ivSharedHead.setImageResource(R.drawable.share_head_bp);
        } else if (reportType == 2) {
            ivSharedHead.setImageResource(R.drawable.share_head_bs);
        } else if (reportType == 3) {
            ivSharedHead.setImageResource(R.drawable.share_head_bf);
        }

        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        tvDay = (TextView) findViewById(R.id.tvDay);
        tvWeek = (TextView) findViewById(R.id.tvWeek);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        webview = (FullWebView) findViewById(R.id.webview);
        // JavaScript is on and caching is off, so each load fetches the page fresh; the wide
        // viewport with overview mode fits the page to the view width.
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Follows links inside this same WebView; returning true stops the system from
                // handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.e("badge onPageFinished contentHeight " + view.getContentHeight() + " height " + view.getHeight());
                // Asks for a new layout once the page has finished loading, so the views around it
                // measure again with the loaded content.
                view.requestLayout();
            }

        });

        // Until a date is picked, the report date label shows today's date in a year, month and
        // day format; picking a date replaces it with the range text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        tvReportDate.setText(sdf.format(new Date()));
    }

    /**
     * Takes CalendarUtil's begin-of-day value for now and moves it back one calendar month.
     * Calendar.add clamps the day, so on the 31st, when the previous month has 30 days, the result
     * falls on the 30th.
     */
    private long initTime() {
        long endTime = CalendarUtil.getBeginOfDayInMills(System.currentTimeMillis());
        Calendar endC = Calendar.getInstance();
        endC.setTimeInMillis(endTime);
        endC.add(Calendar.MONTH, -1);
        return endC.getTimeInMillis();
    }

    private void initValue() {
        // The labels show the default range, and startTime and endTime below must match them,
        // because each later pick combines one picked bound with the other stored bound.
        tvStartDate.setText(DateUtil.getFormatDate(initTime(), "yyyy-MM-dd"));
        tvEndDate.setText(DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd"));

        long endTime = CalendarUtil.getBeginOfDayInMills(System.currentTimeMillis());
        Calendar endC = Calendar.getInstance();
        endC.setTimeInMillis(endTime);
        endC.add(Calendar.MONTH, -1);
        startTime = initTime();
        // The end bound is CalendarUtil's end of today, not the current instant.
        this.endTime = CalendarUtil.getEndOfDayInMills(System.currentTimeMillis());
    }


    private void initEvent() {
        // The left title button closes the screen and the right one starts sharing.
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

        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStartDate();
            }
        });

        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseEndDate();
            }
        });
    }

    private void loadURL(String url) {
        Logger.e("url " + url);
        // Blanks the current page and deletes the WebView databases before each load.
        clearWebViewCache();
        DisplayMetrics dm = ScreenUtil.getScreenMetrics(getActivity().getWindowManager());
        // Lays the WebView out at the full screen size before loading.
        webview.layout(0, 0, dm.widthPixels, dm.heightPixels);
        webview.loadUrl(url);
    }


    private void chooseStartDate() {
        // The picker starts at today's date, passed in compact year-month-day form.
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), DateUtil.getFormatDate(System.currentTimeMillis(), "yyyyMMdd"));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the window to half opacity while the picker is open; the dismiss listener and both
        // callbacks restore full opacity.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                DatePickerPopWindow2.DatePickBean datePicker = mPopWindow.getCurrentTime();
                // The picked instant becomes the new start and endTime is left unchanged, so the
                // span type and URL use the end bound stored earlier.
                startTime = datePicker.getTime().getTime();
                CalendarUtil.getBeginOfDayInMills(startTime);
                tvStartDate.setText(DateUtil.getFormatDate(startTime, "yyyy-MM-dd"));
                int type = calculateType(startTime, endTime);
                loadURL(getURL(type, reportType, startTime, endTime));
                // After any pick, the report date label changes from a single day to "start~end",
                // built from both label texts.
                tvReportDate.setText(tvStartDate.getText() + "~" + tvEndDate.getText());
                Logger.e("dbg K_K", " tvReportDate value" + tvReportDate.getText().toString());
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    private void chooseEndDate() {
        // Follows the same dim, show and restore flow as chooseStartDate, but the picked day sets
        // the end bound.
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), DateUtil.getFormatDate(System.currentTimeMillis(), "yyyyMMdd"));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                DatePickerPopWindow2.DatePickBean datePicker = mPopWindow.getCurrentTime();

                // End of the picked day: midnight plus one day minus one second
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.set(Calendar.YEAR, datePicker.year);
                // Calendar months count from zero, so the picker's month is reduced by one.
                c.set(Calendar.MONTH, datePicker.month - 1);
                c.set(Calendar.DATE, datePicker.day);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.getTimeInMillis();
                // Example: a picked 15th becomes midnight of the 15th, then midnight of the 16th
                // after this step, then 23:59:59 on the 15th after the one-second step back.
                c.add(Calendar.DATE, 1);
                c.add(Calendar.SECOND, -1);
                ReportActivity.this.endTime = c.getTimeInMillis();


                tvEndDate.setText(DateUtil.getFormatDate(datePicker.getTime().getTime(), "yyyy-MM-dd"));

                tvEndDate.setText(DateUtil.getFormatDate(ReportActivity.this.endTime, "yyyy-MM-dd"));
                // Uses the startTime last stored, either by the defaults or by chooseStartDate.
                int type = calculateType(startTime, ReportActivity.this.endTime);
                loadURL(getURL(type, reportType, startTime, ReportActivity.this.endTime));
                tvReportDate.setText(tvStartDate.getText() + "~" + tvEndDate.getText());
                Logger.e("dbg K_K", " tvReportDate value" + tvReportDate.getText().toString());
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }

        });
    }


    // Picks the report span type from the length of the selected range
    private int calculateType(long startTime, long endTime) {
        // The span is in milliseconds. Each threshold multiplies ints that still fit in an int,
        // such as 31,536,000 for a year, before the final 1000L widens the result to long.
        // Example: 9 days 23:59:59 is at least 7 days but under 30, giving 1; exactly 30 days, or
        // 2,592,000,000 ms, gives 2.
        long time = endTime - startTime;

        if (time >= 365 * 24 * 60 * 60 * 1000L) {
            selection = 3;
        } else if (time >= 30 * 24 * 60 * 60 * 1000L) {
            selection = 2;
        } else if (time >= 7 * 24 * 60 * 60 * 1000L) {
            selection = 1;
        } else {
            selection = 0;
        }

        // Also stores the result in selection, so that field tracks the last computed type.
        return selection;
    }

    private void share() {
        // The user cannot cancel the progress dialog; each Observer callback below hides it.
        showProgressDialog("正在为您生成报告...", false);
        // With no report date text, the header part and logo are left out of the captured image.
        // Otherwise the header part and logo are shown for the capture.
        if (StringUtil.isNull(tvReportDate.getText().toString())) {
            layPart1.setVisibility(View.GONE);
            layLogo.setVisibility(View.GONE);
        } else {
            layPart1.setVisibility(View.VISIBLE);
            layLogo.setVisibility(View.VISIBLE);
        }

        // The capture waits 100 ms after the visibility changes, which gives the header and logo a
        // layout pass before the container is drawn to an image.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The capture runs on the main thread because it reads the live view hierarchy of
                // layWebViewContainer; the emitted value is the path of the saved image file.
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        subscriber.onNext(ScreenShotUtil.getCachedViewShotPath(layWebViewContainer, System.currentTimeMillis() + "_viewshot"));
                        subscriber.onCompleted();
                    }
                })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onCompleted() {
                                hideProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideProgressDialog();
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(final String path) {
                                hideProgressDialog();
                                // After the capture the header and logo are hidden again, so they
                                // appear in the shared image and not on screen.
                                layWebViewContainer.requestLayout();
                                layPart1.setVisibility(View.GONE);
                                layLogo.setVisibility(View.GONE);
                                Logger.e("已生成报告，路径:" + path);

                                // The board offers four share targets; choosing one loads the
                                // saved file as a quality-compressed image and shares it with
                                // umShareListener.
                                ShareAction mShareAction = new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                                        .setShareboardclickCallback(new ShareBoardlistener() {
                                            @Override
                                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                                File file = new File(path);
                                                UMImage umImage = new UMImage(getActivity(), file);
                                                umImage.compressStyle = UMImage.CompressStyle.QUALITY;
                                                new ShareAction(getActivity()).withMedia(umImage)
                                                        .setPlatform(share_media)
                                                        .setCallback(umShareListener)
                                                        .share();
                                            }
                                        });
                                // Assigned before open is called and read only when a target is
                                // clicked, so the inner share action receives this listener.
                                umShareListener = new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA platform) {
                                        Log.d("plat", "platform" + platform);

                                        Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                                        // Only a successful share removes the image file; on error
                                        // or cancel the file stays on disk.
                                        File f = new File(path);
                                        if (f.exists()) {
                                            f.delete();
                                            Logger.e("分享完成，本地图片:" + path + "已删除");
                                        }
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA platform, Throwable t) {
                                        Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                                        if (t != null) {
                                            Log.d("throw", "throw:" + t.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA platform) {
                                        Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onStart(SHARE_MEDIA platform) {

                                    }
                                };
                                mShareAction.setCallback(umShareListener).open();
                            }
                        });
            }
        }, 100);

    }

    private void clearWebViewCache() {
        webview.clearHistory();
        webview.clearFormData();
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        getActivity().deleteDatabase("webviewCache.db");
        // Loading an empty HTML string replaces the page being shown, so the old report does not
        // remain while the new URL loads.
        webview.loadDataWithBaseURL(null,"", "text/html", "utf-8", null);
    }
}
