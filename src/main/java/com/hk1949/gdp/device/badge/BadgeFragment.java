/*
 * Shows a device report for one report type in a web view, over a day, week or month range the
 * user picks, and shares a screenshot of it. onCreate reads reportType, initViews inflates and
 * binds the views and sets up the web view, and onActivityCreated selects the month tab and loads
 * the report for the current time. A tab click goes through onClick to setSelection, which
 * restyles the three tabs and opens the matching picker. The picker's yes callback works out begin
 * and end milliseconds, stores nowDate, sets tvReportDate and reloads through getURL and loadURL.
 * share captures layWebViewContainer to a file and opens a share board for it.
 */
package com.hk1949.gdp.device.badge;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.CalendarUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ScreenShotUtil;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.DatePickerPopWindow2;
import com.hk1949.gdp.widget.FullWebView;
import com.hk1949.gdp.widget.MonthPickerPopWindow;
import com.hk1949.gdp.widget.WeekPickerPopWindow;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class BadgeFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.layWebViewContainer)
    ViewGroup layWebViewContainer;
    @BindView(R.id.tvReportDate)
    TextView tvReportDate;

    private UMShareListener umShareListener;

    TextView tvDay;
    TextView tvWeek;
    TextView tvMonth;

    FullWebView webview;

    /**
     * Starts at -1 so that no tab counts as chosen until onActivityCreated calls setSelection(2,
     * false); the value is also passed to the URL builder as the report period.
     */
    int selection = -1; //0:日报告; 1:周报告; 2:月报告
    /**
     * Seeds each picker's starting date, and is replaced after every confirmed pick by the chosen
     * day, or by the start of the chosen week or month.
     */
    long nowDate; //当天的日期,精确到时间


    @BindView(R.id.ivSharedHead)
    ImageView ivSharedHead;

    @BindView(R.id.layPart1)
    ViewGroup layPart1;

    @BindView(R.id.layLogo)
    ViewGroup layLogo;

    /**
     * 标识要显示哪个结果页
     * 1为血压, 2为血糖，3为胎心
     */
    int reportType;


    @Override
    public void initViews() {
        // The root view must be set before ButterKnife.bind, which searches rootView for the
        // annotated ids.
        setRootView(R.layout.fragment_device_report);
        ButterKnife.bind(this, rootView);

        // Any reportType other than 1, 2 or 3, including the 0 that a missing argument gives,
        // leaves the header image as the layout defines it.
        if (reportType == 1) {
            ivSharedHead.setImageResource(R.drawable.share_head_bp);
        } else if (reportType == 2) {
            ivSharedHead.setImageResource(R.drawable.share_head_bs);
        } else if (reportType == 3) {
            ivSharedHead.setImageResource(R.drawable.share_head_bf);
        }

        tvDay = (TextView) findViewById(R.id.tvDay);
        tvWeek = (TextView) findViewById(R.id.tvWeek);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        webview = (FullWebView) findViewById(R.id.webview);

        webview.getSettings().setJavaScriptEnabled(true);
        // Wide viewport together with overview mode lets a page wider than the screen be shown
        // zoomed out to the screen width.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // With LOAD_NO_CACHE each range change fetches the report from the network instead of
        // reusing an earlier response.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url)
            {
                // Loading the link in this same view and returning true keeps every navigation
                // inside the fragment rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.e("badge onPageFinished contentHeight " + view.getContentHeight() + " height " + view.getHeight());
                // Asks for a fresh layout pass once the page has loaded, so the view can be
                // measured again against the content height logged above.
                view.requestLayout();
            }
        });

        tvDay.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, or this throws; when the "reportType" key is
        // absent getInt returns 0.
        reportType = getArguments().getInt("reportType");
    }

    @Override
    public void initRQs() {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The current time is the starting date shown by whichever picker the user opens first.
        nowDate = System.currentTimeMillis();

        // mUserManager has to be set before getURL, which reads the person id and token from it.
        mUserManager = UserManager.getInstance(getActivity());
        // fromUser false styles the month tab as selected without opening the month picker.
        setSelection(2, false);

        // The first load passes the same current instant as both begin and end, with selection 2
        // (month), so the server receives a zero-length range.
        loadURL(getURL(selection, reportType, System.currentTimeMillis(), System.currentTimeMillis()));
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }


    private String getURL(int selection, int reportType, int personId, String token, long begin, long end) {
        // Adds no logic: the URL is built entirely by URL.getDeviceDataBadge from these six
        // values.
        return URL.getDeviceDataBadge(selection, reportType, personId, token, begin, end);
    }

    private String getURL(int selection, int reportType, long begin, long end) {
        // Fills in the person id and token of the current user, so it can only be called after
        // onActivityCreated has set mUserManager.
        return getURL(selection, reportType, mUserManager.getPersonId(), mUserManager.getToken(), begin, end);
    }


    private void loadURL(String url) {
        // clearWebViewCache also loads an empty document, which replaces the previous report
        // before the new URL starts loading.
        clearWebViewCache();

        DisplayMetrics dm = ScreenUtil.getScreenMetrics(getBaseActivity().getWindowManager());
        // Gives the web view explicit bounds equal to the screen width and height before the load,
        // rather than waiting for the next layout pass.
        webview.layout(0, 0 , dm.widthPixels, dm.heightPixels);
        webview.loadUrl(url);
    }

    private void setSelection(int newSelection, boolean fromUser) {

        // There is no early return for the current tab, so clicking the selected tab again still
        // restyles all three tabs and reopens its picker.
        if(selection != newSelection){
            selection = newSelection;
        }

        int primaryColorValue = getResources().getColor(R.color.blue_1);
        int whiteColor = getResources().getColor(R.color.white);

        // The 5 dp corner radius is converted to pixels so the rounded tab corners look the same
        // size on every screen density.
        final float radius = DensityUtil.fromDpToPx(5);

        // First every tab is reset to the unselected look: a white fill, a 1 px stroke in the
        // primary colour and text in the primary colour. Day and month take the radius in mirrored
        // corner slots and week takes none, so the three tabs form one segmented bar.
        tvMonth.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(whiteColor, 0, radius, radius, 0, 1, primaryColorValue));
        tvDay.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(whiteColor, radius, 0, 0, radius, 1, primaryColorValue));
        tvWeek.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(whiteColor, 0, 1, primaryColorValue));
        tvDay.setTextColor(primaryColorValue);
        tvWeek.setTextColor(primaryColorValue);
        tvMonth.setTextColor(primaryColorValue);

        // Only the selected tab is then repainted with a primary-colour fill and white text. When
        // the change came from a click, the picker for that period is opened as well.
        switch (selection) {
            case 0:
                tvDay.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(primaryColorValue, radius, 0, 0, radius));
                tvDay.setTextColor(whiteColor);
                if(fromUser){
                    chooseDate();
                }
                break;
            case 1:
                tvWeek.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(primaryColorValue, 0, 1, primaryColorValue));
                tvWeek.setTextColor(whiteColor);
                if(fromUser){
                    chooseWeek();
                }
                break;
            case 2:
                tvMonth.setTextColor(whiteColor);
                tvMonth.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(primaryColorValue, 0, radius, radius, 0, 1, primaryColorValue));
                if(fromUser){
                    chooseMonth();
                }
                break;

        }
    }

    private void chooseMonth() {

        // The yyyyMMdd string of nowDate is what seeds the picker's starting position.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        final MonthPickerPopWindow mPopWindow = new MonthPickerPopWindow(getActivity(), sdf.format(new Date(nowDate)));

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window to half opacity while the popup is open; every way of
        // closing it sets alpha back to 1.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);

        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        // Restores full opacity whichever way the popup is dismissed, including touches outside it
        // that reach neither yes nor cancel.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new MonthPickerPopWindow.Callback() {

            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);

                mPopWindow.dismiss();

                Logger.e("选择月 " + mPopWindow.getCurrentYear() + "," + mPopWindow.getCurrentMonth());
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mPopWindow.getCurrentYear());
                // The picker counts months from 1 while Calendar.MONTH counts from 0, so month 3
                // becomes index 2.
                calendar.set(Calendar.MONTH, mPopWindow.getCurrentMonth() - 1);
                // Fields are resolved only when read, so setting day 1 here stops a current day
                // such as 31 from spilling into the next month. The bounds below run from the
                // start of the first day to the end of the last day.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                //本月第一天
                long beginDate = CalendarUtil.getBeginOfDayInMills(calendar.getTimeInMillis());
                // day1 only feeds the log line below.
                String day1 = sdf.format(calendar.getTime());
                //本月最后一天
                calendar.add(Calendar.MONTH, 1);
                // For month 2, day 1 of month 2 plus one month is day 1 of month 3, and one day
                // less is the last day of month 2 (28 or 29), whose end-of-day time becomes
                // endDate.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                long endDate = CalendarUtil.getEndOfDayInMills(calendar.getTimeInMillis());
                String day2 = sdf.format(calendar.getTime());

                Logger.e("本月第一天 " + day1 + " , 最后一天 " + day2);

                // Storing the first day means the next month picker opens on this same month.
                nowDate = beginDate;
                tvReportDate.setText(mPopWindow.getCurrentYear() + "年" + mPopWindow.getCurrentMonth() + "月");

                loadURL(getURL(selection, reportType, beginDate, endDate));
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

    private void chooseWeek() {

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        final WeekPickerPopWindow mPopWindow = new WeekPickerPopWindow(getActivity(), sdf.format(new Date(nowDate)));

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
        mPopWindow.setCallBack(new WeekPickerPopWindow.Callback() {

            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);

                mPopWindow.dismiss();

                Logger.e("选择周 " + mPopWindow.getCurrentYear() + "," + mPopWindow.getCurrentMonth() + ", 第 " + mPopWindow.getCurrentWeek() + "周");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mPopWindow.getCurrentYear());
                calendar.set(Calendar.MONTH, mPopWindow.getCurrentMonth() - 1);
                // The week row comes from the picker's week number, and the day is then set to
                // Sunday within that row; day1 is read from this state.
                calendar.set(Calendar.WEEK_OF_MONTH, mPopWindow.getCurrentWeek());
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                Logger.e("选择周 " + mPopWindow.getCurrentYear() + "," + mPopWindow.getCurrentMonth() + ", 第 " + mPopWindow.getCurrentWeek() + "周");

                //本周第一天
                String day1 = sdf.format(calendar.getTime());
                // Unlike the day and month pickers, both week bounds keep the clock time of
                // Calendar.getInstance() instead of being moved to start or end of day.
                long beginDate = calendar.getTimeInMillis();

                // Moving the day of week to Saturday inside the same week row gives the end of the
                // range.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                //本周最后一天
                long endDate = calendar.getTimeInMillis();
                String day2 = sdf.format(calendar.getTime());

                Logger.e("本周第一天 " + day1 + " , 最后一天 " + day2);

                // Storing the week's first day makes the next week picker open on this week.
                nowDate = beginDate;
                tvReportDate.setText(mPopWindow.getCurrentYear() + "年" + mPopWindow.getCurrentMonth() + "月第" + mPopWindow.getCurrentWeek() + "周");
                loadURL(getURL(selection, reportType, beginDate, endDate));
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


    private void chooseDate() {


        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), sdf.format(new Date(nowDate)));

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

                DatePickerPopWindow2.DatePickBean currentTime = mPopWindow.getCurrentTime();
                Logger.e("选择日期 " + currentTime.year + "," + currentTime.month + "," + currentTime.day);
                // The picked date becomes nowDate, and CalendarUtil turns it into the start and
                // end of that one day for the request.
                nowDate = currentTime.getTime().getTime();

                long beginDate = CalendarUtil.getBeginOfDayInMills(nowDate);
                long endDate = CalendarUtil.getEndOfDayInMills(nowDate);
                tvReportDate.setText(currentTime.year + "年" + currentTime.month + "月" + currentTime.day + "日");

                loadURL(getURL(selection, reportType, beginDate, endDate));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDay:
                setSelection(0, true);
                break;
            case R.id.tvWeek:
                setSelection(1, true);
                break;
            case R.id.tvMonth:
                setSelection(2, true);
                break;

            // This fragment registers itself as listener only on the three tabs, so this case runs
            // only if other code sets it as the listener of the iv_top_right view.
            case R.id.iv_top_right:
                share();
                break;
        }
    }

    private void share() {

        showProgressDialog("正在为您生成测评徽章...", false);

        // Only the pickers' yes callbacks write tvReportDate, so when it is empty the header and
        // logo parts are left out of the picture; otherwise they are shown so that they appear in
        // the capture.
        if (StringUtil.isNull(tvReportDate.getText().toString())) {
            layPart1.setVisibility(View.GONE);
            layLogo.setVisibility(View.GONE);

        } else {
            layPart1.setVisibility(View.VISIBLE);
            layLogo.setVisibility(View.VISIBLE);
        }

        // Waiting 1000 ms gives the visibility change time to be laid out and drawn before the
        // container is captured.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The capture is subscribed and observed on the main thread, since drawing views
                // into a bitmap needs the UI thread.
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {

                        // The current time in milliseconds makes each capture's file name
                        // distinct.
                        String path = ScreenShotUtil.getCachedViewShotPath(layWebViewContainer, System.currentTimeMillis() + "_viewshot");
                        subscriber.onNext(path);
                        subscriber.onCompleted();
                    }
                })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onCompleted() {
                                // onNext has already hidden the dialog on success, so this second
                                // call matters only if no path was emitted.
                                hideProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideProgressDialog();
                                e.printStackTrace();
                                // A failed capture also hides the header and logo again, so the
                                // on-screen page returns to its normal look.
                                layPart1.setVisibility(View.GONE);
                                layLogo.setVisibility(View.GONE);
                                Toast.makeText(BadgeFragment.this.getActivity(), "测评徽章生成失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(final String path) {

                                hideProgressDialog();
                                layWebViewContainer.requestLayout();
                                Logger.e("已生成报告，路径:" + path);
                                // The extra parts were needed only in the picture, so they are
                                // hidden again as soon as the capture exists.
                                layPart1.setVisibility(View.GONE);
                                layLogo.setVisibility(View.GONE);

                                // The cached image file is deleted only when a share succeeds;
                                // after an error or a cancel it stays on disk.
                                umShareListener = new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA platform) {
                                        com.umeng.socialize.utils.Log.d("plat", "platform" + platform);

                                        Toast.makeText(BadgeFragment.this.getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

                                        File file = new File(path);
                                        if (file.exists()) {
                                            file.delete();
                                            Logger.e("分享完成，本地图片:" + path + "已删除");

                                        }
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA platform, Throwable t) {
                                        Toast.makeText(BadgeFragment.this.getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                                        if (t != null) {
                                            com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA platform) {
                                        Toast.makeText(BadgeFragment.this.getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {
                                        // 分享开始的回调
                                    }
                                };

                                // The board offers four platforms; picking one runs a second
                                // ShareAction that sends the captured file to just that platform.
                                new ShareAction(BadgeFragment.this.getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                                        .setShareboardclickCallback(new ShareBoardlistener() {
                                            @Override
                                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                                                File file = new File(path);
                                                UMImage image = new UMImage(getActivity(), file);
                                                // QUALITY compression is requested for the image
                                                // before it is handed to the chosen platform.
                                                image.compressStyle = UMImage.CompressStyle.QUALITY;

                                                new ShareAction(BadgeFragment.this.getActivity())
                                                        .withMedia(image)
                                                        .setPlatform(share_media)//传入平台
                                                        .share();
                                            }
                                        }).setCallback(umShareListener).open();


                            }
                        });
            }
        }, 1000);

    }

    /**
     * 清除webview缓存
     */
    @SuppressWarnings("deprecation")
    private void clearWebViewCache() {

        //清除当前webview访问的历史记录
        //只会webview访问历史记录里的所有记录除了当前访问记录
        webview.clearHistory();

        //这个api仅仅清除自动完成填充的表单数据，并不会清除WebView存储到本地的数据
        webview.clearFormData();

        // Deletes these named database files of the app, which removes whatever they held.
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        getActivity().deleteDatabase("webviewCache.db");
        // Loading an empty HTML document replaces the page currently shown.
        webview.loadData("", "text/html", "utf-8");
    }
}
