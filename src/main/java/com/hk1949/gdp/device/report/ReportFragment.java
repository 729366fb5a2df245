/*
 * Shows a device data report in a web view for a chosen day, week or month, and shares a
 * screenshot of it. onCreate reads the report type from the arguments, initViews binds and
 * configures the views, and onActivityCreated sets up the user manager, selects the day tab and
 * loads today's report. A tab click restyles the tabs and opens a picker. Confirming a pick
 * computes begin and end times in milliseconds, builds the report URL with the user's person id
 * and token, reloads the web view, rewrites the date label and moves nowDate so the next picker
 * opens there. Sharing captures the report container to a file after a short delay and opens a
 * share board, whose success callback deletes that file.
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

import butterknife.Bind;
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

/**
 * Three pieces of state are shared across callbacks: selection picks the tab and the URL's date
 * type, reportType picks the report and share header, and nowDate seeds each picker.
 */
public class ReportFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.layWebViewContainer)
    ViewGroup layWebViewContainer;
    @Bind(R.id.layPart1)
    ViewGroup layPart1;
    @Bind(R.id.tvReportDate)
    TextView tvReportDate;
    @Bind(R.id.ivSharedHead)
    ImageView ivSharedHead;
    @Bind(R.id.layLogo)
    ViewGroup layLogo;
    /**
     * The tab and web view references are looked up by hand in initViews instead of through the
     * binder, so the binder's unbind does not clear them.
     */
    TextView tvDay;
    TextView tvWeek;
    TextView tvMonth;
    FullWebView webview;
    /**
     * Millisecond time the next picker opens on: now at start, then the chosen period's start
     * after each confirmed pick.
     */
    long nowDate;
    /**
     * Assigned once a screenshot is ready. The share board's click callback reads this field at
     * click time, so it sees the listener set just before the board opens.
     */
    private UMShareListener umShareListener;

    /**
     * Active tab, also sent as the URL's date type: 0 day, 1 week, 2 month. It is -1 only until
     * onActivityCreated selects the day tab.
     */
    int selection = -1;
    /**
     * Read from the arguments in onCreate. initViews maps it to a share header image, and any
     * value other than 1, 2 or 3 keeps the layout's image.
     */
    int reportType;//1:血压,2:血糖,3:体脂仪

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Seeds the pickers with the current time, so the first picker opens on today.
        nowDate = System.currentTimeMillis();
        // Must be set before the getURL call below, which reads the person id and token from it.
        mUserManager = UserManager.getInstance(getActivity());
        // Styles the day tab as selected without opening a picker. This also sets selection to 0,
        // which the next line passes as the date type.
        setSelection(0, false);
        // The first report covers today, from the start to the end of the day.
        loadURL(getURL(selection, reportType, CalendarUtil.getBeginOfDayInMills(System.currentTimeMillis()), CalendarUtil.getEndOfDayInMills(System.currentTimeMillis())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment has to be created with an arguments bundle. A missing key reads as 0, which
        // matches no header case in initViews.
        reportType = getArguments().getInt("reportType");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * @param dateType 0 按日， 1 按周 ,2 按月
     */
    private String getURL(int dateType, int reportType, int personId, String token, long beginDate, long endDate) {
        return URL.getDeviceDataReport(dateType, reportType, personId, token, beginDate, endDate);
    }

    /**
     * Fills in the signed-in user's person id and token, so it must not run before
     * onActivityCreated assigns mUserManager.
     */
    private String getURL(int dateType, int reportType, long beginDate, long endDate) {
        return getURL(dateType, reportType, mUserManager.getPersonId(), mUserManager.getToken(), beginDate, endDate);
    }

    @Override
    public void initViews() {
        // The root view must be set before binding, since the binder looks every annotated view up
        // inside rootView.
        setRootView(R.layout.fragment_device_report);
        ButterKnife.bind(this, rootView);
        switch (reportType) {
            case 1:
                ivSharedHead.setImageResource(R.drawable.share_head_bp);
                break;
            case 2:
                ivSharedHead.setImageResource(R.drawable.share_head_bs);
                break;
            case 3:
                ivSharedHead.setImageResource(R.drawable.share_head_bf);
                break;
        }
        tvDay = (TextView) findViewById(R.id.tvDay);
        tvWeek = (TextView) findViewById(R.id.tvWeek);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        webview = (FullWebView) findViewById(R.id.webview);
        // JavaScript is on and caching is off, so each load fetches the report afresh. Wide
        // viewport with overview mode scales the page to the view's width.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.e("badge onPageFinished contentHeight " + view.getContentHeight()
                        + " height " + view.getHeight());
                // Requests a new layout once the page is in, so the view can be measured again
                // against the loaded content.
                view.requestLayout();
            }
        });
        tvDay.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        // The label starts as today's date with year, month and day units. The pickers later
        // overwrite it with the chosen period.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        tvReportDate.setText(sdf.format(new Date()));
    }

    /**
     * Every report load first wipes earlier web state, then sizes the web view to the screen's
     * pixel dimensions before loading the new URL.
     */
    private void loadURL(String url) {
        Logger.e("url " + url);
        clearWebViewCache();
        DisplayMetrics metric = ScreenUtil.getScreenMetrics(getBaseActivity().getWindowManager());
        webview.layout(0, 0, metric.widthPixels, metric.heightPixels);
        webview.loadUrl(url);
    }

    /**
     * Records the choice and restyles the three tabs as one segmented control. With showPopWindow
     * false it only styles, as at start-up; with true it also opens the picker for that tab.
     */
    private void setSelection(int selection, boolean showPopWindow) {
        if (this.selection != selection) {
            this.selection = selection;
        }
        int colorBlue = getResources().getColor(R.color.blue_1);
        int colorWhite = getResources().getColor(R.color.white);
        // Corner radius of 5 dp converted to pixels for the current screen density. The day and
        // month tabs get it on mirrored corners, and the week tab gets none.
        float mCornerRadius = DensityUtil.fromDpToPx(5.0F);
        //默认全蓝
        {
            // Every tab is first drawn unselected, white with a blue stroke of width 1 and blue
            // text, so only the case below leaves one tab filled.
            tvMonth.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(colorWhite, 0,
                    mCornerRadius, mCornerRadius, 0, 1, colorBlue));
            tvDay.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(colorWhite, mCornerRadius, 0, 0,
                    mCornerRadius, 1, colorBlue));
            tvWeek.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
                    colorWhite, 0, 1, colorBlue));
            tvDay.setTextColor(colorBlue);
            tvWeek.setTextColor(colorBlue);
            tvMonth.setTextColor(colorBlue);
        }
        // Overrides the chosen tab with a blue fill and white text; a value outside 0 to 2 leaves
        // all three unselected.
        switch (this.selection) {
            case 0:
                tvDay.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(colorBlue, mCornerRadius, 0, 0, mCornerRadius));
                tvDay.setTextColor(colorWhite);
                if (showPopWindow) {
                    chooseDate();
                }
                break;
            case 1:
                tvWeek.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(colorBlue, 0, 1, colorBlue));
                tvWeek.setTextColor(colorWhite);
                if (showPopWindow) {
                    chooseWeek();
                }
                break;
            case 2:
                tvMonth.setTextColor(colorWhite);
                tvMonth.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(colorBlue, 0, mCornerRadius,
                        mCornerRadius, 0, 1, colorBlue));
                if (showPopWindow) {
                    chooseMonth();
                }
                break;
        }
    }

    /**
     * Opens the month picker on nowDate and dims the activity window to half opacity while it
     * shows. The dismiss listener and both callbacks restore full opacity.
     */
    private void chooseMonth() {
        final SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
        final MonthPickerPopWindow mPopWindow = new MonthPickerPopWindow(getActivity(), sdf3.format(new Date(this.nowDate)));
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM,
                0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        mPopWindow.setCallBack(new MonthPickerPopWindow.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
                mPopWindow.dismiss();
                Logger.e("选择月 " + mPopWindow.getCurrentYear() + "," + mPopWindow.getCurrentMonth());
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mPopWindow.getCurrentYear());
                // Picker months count from 1 and Calendar months from 0, so picker month 3 becomes
                // Calendar.MONTH 2.
                calendar.set(Calendar.MONTH, mPopWindow.getCurrentMonth() - 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Begin is the 1st of the chosen month at 00:00:00.000. For month 3 the range runs
                // from the 1st at midnight to the 31st at 23:59:59.000.
                long beginTimeInMills = calendar.getTimeInMillis();
                String beginDay = sdf3.format(calendar.getTime());

                calendar.add(Calendar.MONTH, 1);    // 加一个月，变为下月的1号
                // Next month's 1st minus one second ends this month's last day. For month 2 that is the
                // 28th or 29th.
                calendar.add(Calendar.SECOND, -1);
                long endDay = calendar.getTimeInMillis();
                Logger.e("本月第一天 " + beginDay + " , 最后一天 " + sdf3.format(calendar.getTime()));
                loadURL(getURL(selection, reportType, beginTimeInMills, endDay));
                // Reopening a picker now starts on the chosen month.
                nowDate = beginTimeInMills;
                tvReportDate.setText(mPopWindow.getCurrentYear() + "年" + mPopWindow.getCurrentMonth() + "月");

            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
                mPopWindow.dismiss();
            }
        });
    }


    private void chooseWeek() {
        final SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
        // Same flow as the month picker, but the range covers one week of the chosen month.
        final WeekPickerPopWindow mPopWindow = new WeekPickerPopWindow(getActivity(), sdf3.format(new Date(this.nowDate)));
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        mPopWindow.setCallBack(new WeekPickerPopWindow.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
                mPopWindow.dismiss();
                Logger.e("选择周 " + mPopWindow.getCurrentYear() + "," + mPopWindow.getCurrentMonth() + ", 第 " + mPopWindow.getCurrentWeek() + "周");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mPopWindow.getCurrentYear());
                calendar.set(Calendar.MONTH, mPopWindow.getCurrentMonth() - 1);
                // Calendar resolves WEEK_OF_MONTH with DAY_OF_WEEK 1 (Sunday) under the default
                // locale's first day of week, so the begin day can fall in the previous month.
                calendar.set(Calendar.WEEK_OF_MONTH, mPopWindow.getCurrentWeek());
                calendar.set(Calendar.DAY_OF_WEEK, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Logger.e("选择周 " + mPopWindow.getCurrentYear() + "," + mPopWindow.getCurrentMonth() + ", 第 " + mPopWindow.getCurrentWeek() + "周");
                String beginDay = sdf3.format(calendar.getTime());
                long beginTimeInMills = calendar.getTimeInMillis();
                // Moves to DAY_OF_WEEK 7 (Saturday) of the same week at 23:59:59. The milliseconds
                // zeroed above stay 0, so the range runs from Sunday 00:00:00.000 to Saturday
                // 23:59:59.000.
                calendar.set(Calendar.DAY_OF_WEEK, 7);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                long endDay = calendar.getTimeInMillis();
                Logger.e("本周第一天 " + beginDay + " , 最后一天 " + sdf3.format(calendar.getTime()));
                loadURL(getURL(selection, reportType, beginTimeInMills, endDay));
                tvReportDate.setText(mPopWindow.getCurrentYear() + "年" + mPopWindow.getCurrentMonth() + "月 第" + mPopWindow.getCurrentWeek() + "周");
                // Stores the week's first day, so the next picker opens on that week.
                nowDate = beginTimeInMills;

            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Single-day picker with the same dimming and restore steps as the other two.
     */
    private void chooseDate() {
        final SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), sdf3.format(new Date(this.nowDate)));
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM,
                0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
                mPopWindow.dismiss();
                DatePickerPopWindow2.DatePickBean time = mPopWindow.getCurrentTime();
                Calendar calendar = Calendar.getInstance();
                // Starts from now and overwrites the date and time fields. The millisecond field
                // keeps its value from the current time.
                calendar.setTime(new Date());
                calendar.set(Calendar.YEAR, time.year);
                calendar.set(Calendar.MONTH, time.month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, time.day);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                long beginDay = calendar.getTimeInMillis();
                // Adding a day and then taking one second gives the last second of the chosen day;
                // day 15 gives the 15th 00:00:00 to the 15th 23:59:59.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.SECOND,-1);
                long endDay = calendar.getTimeInMillis();
                Logger.e("选择日期 " + time.year + "," + time.month + "," + time.day);
                tvReportDate.setText(time.year + "年" + time.month + "月" + time.day + "日");
                loadURL(getURL(selection, reportType, beginDay, endDay));
                // nowDate comes from the picker's own date bean here, rather than from beginDay.
                nowDate = time.getTime().getTime();

            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
                mPopWindow.dismiss();
            }
        });
    }

    @Override
    public void initRQs() {

    }

    @Override
    public void onClick(View v) {
        // Each tab click restyles the tabs and opens that tab's picker; only a click from the view
        // with id iv_top_right starts sharing.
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
            case R.id.iv_top_right:
                share();
                break;
        }
    }

    /**
     * Captures the report container as an image file and opens a share board for it, with a
     * progress dialog up until the capture finishes.
     */
    private void share() {
        showProgressDialog("正在为您生成报告...", false);

        boolean dateIsNull = StringUtil.isNull(tvReportDate.getText().toString());
        // An empty label hides both header and logo. Otherwise both are made visible.
        if (dateIsNull) {
            layPart1.setVisibility(View.GONE);
            layLogo.setVisibility(View.GONE);
        } else {
            layPart1.setVisibility(View.VISIBLE);
            layLogo.setVisibility(View.VISIBLE);
        }
        // Capture waits 100 ms after the visibility changes above, giving them a layout pass
        // before the container is drawn to a file.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both subscribe and observe run on the Android main thread, as drawing a view
                // must happen there. The source emits one path and then completes.
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        String path = ScreenShotUtil.getCachedViewShotPath(layWebViewContainer, System.currentTimeMillis() + "_viewshot");
                        subscriber.onNext(path);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onCompleted() {
                                // Runs after onNext, which has already hidden the dialog.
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
                                layWebViewContainer.requestLayout();
                                // Header and logo are hidden again once captured, so they appear
                                // only in the shared image.
                                layPart1.setVisibility(View.GONE);
                                layLogo.setVisibility(View.GONE);
                                Logger.e("已生成报告，路径:" + path);
                                // The board lists four platforms. Picking one wraps the saved file
                                // in a quality-compressed image and shares it there with
                                // umShareListener.
                                ShareAction shareAction = new ShareAction(getActivity()).setDisplayList(
                                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                                        .setShareboardclickCallback(new ShareBoardlistener() {
                                            @Override
                                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                                File localFile = new File(path);
                                                UMImage image = new UMImage(getActivity(), localFile);
                                                image.compressStyle = UMImage.CompressStyle.QUALITY;
                                                new ShareAction(getActivity()).withMedia(image)
                                                        .setPlatform(share_media).setCallback(umShareListener).share();
                                            }
                                        });
                                // Assigned before open() below, which is early enough because the
                                // board callback reads umShareListener only when a platform is
                                // picked.
                                umShareListener = new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA platform) {
                                        Log.d("plat", "platform" + platform);
                                        Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                                        // Only a successful share deletes the captured file; error
                                        // and cancel leave it in place.
                                        File localFile = new File(path);
                                        if (localFile.exists()) {
                                            localFile.delete();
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
                                shareAction.setCallback(umShareListener).open();
                            }
                        });

            }
        }, 100);
    }

    //清除WebView缓存
    private void clearWebViewCache() {
        // Clears history and form data, deletes the activity's webview databases by these names,
        // then loads an empty page so the old report is cleared before the next load.
        webview.clearHistory();
        webview.clearFormData();
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        getActivity().deleteDatabase("webviewCache.db");
        webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }

}
