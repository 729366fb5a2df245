/*
 * Shows one section of a physical exam package's detail as a web page inside a ScrollView.
 * onCreate reads the "code" argument and the PhysicalExamService, and finishes the activity when
 * the service is missing. initViews sets up the WebView and calls loadUrl, which turns code into
 * contentType and builds the page URL from the service id. When a page finishes, the WebView's
 * height is later set from its content height so the outer ScrollView scrolls the whole page, and
 * the scroll is reset to the top.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;

import java.util.ArrayList;

public class PhysicalExamDetailFragment extends BaseFragment {
    public static final String KEY_PHYSICAL_EXAM_SERVICE = "key_physical_exam_service";

    UserManager mUserManager;
    ScrollView scrollView;
    PhysicalExamService examBean;
    private WebView webView;

    ArrayList<PhysicalItem> recommends = new ArrayList<PhysicalItem>();
    ArrayList<PhysicalItem> presents = new ArrayList<PhysicalItem>();
    private String url, code;
    /**
     * Offset added to contentType when building the URL; being static and non-final, a change to
     * it affects every instance.
     */
    public static int VIEW_NUM = 1;
    int contentType;
    int serviceIdNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserManager = UserManager.getInstance(getActivity());
        // Parsed with Integer.parseInt in loadUrl, so it must hold a decimal number or loading
        // throws NumberFormatException.
        code = getArguments().getString("code");
        examBean = (PhysicalExamService) getArguments().getSerializable(KEY_PHYSICAL_EXAM_SERVICE);
        if (null == examBean) {
            ToastFactory.showToast(getActivity(), "传入的参数不正确");
            getActivity().finish();
            return;
        }
        serviceIdNo = examBean.getServiceIdNo();
    }

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.exam_page_web_viewer));

        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        // Pages can call JSCHANNEL.getContentHeight; the value is only logged and is not used for
        // sizing.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void getContentHeight(String height) {
                Logger.e("JavascriptInterface contentHeight " + height);
            }

        }, "JSCHANNEL");

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        loadUrl();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted rather than run directly, so the scroll happens after pending layout and the page
        // opens at the top.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    private void loadUrl() {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        // No cache: each load fetches the page again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view, String url) {
                // Links of the page's own host open inside this WebView; others, which must not
                // reach the page's bridge, are not loaded.
                String host = Uri.parse(url).getHost();
                if (host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    view.loadUrl(url);
                }
                // Returning true in every case stops the WebView from navigating by itself; only
                // the loadUrl call above proceeds. A null current URL becomes the string "null",
                // which has no host, so nothing loads then.
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // Waits 1000 ms so the page can render before its content height is read; the
                // height is taken in dp and converted to pixels.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips resizing when the activity is gone or finishing.
                        if (getBaseActivity() != null && !getBaseActivity().isFinishing()) {
                            view.requestLayout();

                            int height = view.getContentHeight();
                            Logger.e("mars", "content height " + height + " mHeight " + view.getMeasuredHeight());

                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            Logger.e("mars", "view height " + params.height);
                            // 按页面内容高度撑开WebView
                            int newH = (int) DensityUtil.fromDpToPx(height);

                            params.height = newH;

                            // The field webView is the same view the callback got, so these params
                            // resize the displayed page.
                            webView.setLayoutParams(params);

                            webView.requestLayout();
                        }
                    }
                }, 1000);
                // Posted right away so the ScrollView returns to the top before the delayed
                // resize.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                });


            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // With recommendations, code 1 hides the WebView and codes from 2 up are shifted down one,
        // so code 2 gives URL section 1+1=2 and code 3 gives 3. Without recommendations, no shift
        // applies, so code 2 gives 2+1=3.
        contentType = Integer.parseInt(code);

        if (PhysicalExamProcessor.haveRecommend(examBean)) {
            if (contentType == 1) {
                webView.setVisibility(View.GONE);
            } else {
                if (contentType >= 2) {
                    contentType--;
                }
                webView.setVisibility(View.VISIBLE);
                url = URL.phyPackageDetail(serviceIdNo, contentType + VIEW_NUM, 1);
            }
        } else {
            url = URL.phyPackageDetail(serviceIdNo, contentType + VIEW_NUM, 1);
        }

        webView.loadUrl(url);
        Logger.e("地址 " + url);
    }

    @Override
    public void initRQs() {
    }

}
