/*
 * Shows one task's detail page in a WebView. The task arrives as a serialized DailyTask under
 * KEY_TASK. If that extra is absent, the activity shows a toast and finishes without setting up
 * its views. Otherwise it loads the mission's own url when there is one, or else a common detail
 * page built from the mission id and the user's token. onDestroy detaches, blanks and destroys the
 * WebView.
 */
package com.hk1949.gdp.home.task.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.home.task.data.model.DailyTask;
import com.hk1949.gdp.home.task.data.model.MissionDict;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

public class TaskDetailActivity extends NewBaseActivity {

    /**
     * Callers must put the DailyTask under this key as a Serializable extra.
     */
    public static final String KEY_TASK = "key_task";//传入key

    private CommonTitle commonTitle;
    private WebView webDetailTask;
    private WebSettings webSettings;

    private DailyTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        // Setup runs only after the extra is verified, because initValue dereferences task.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "传递参数不合法", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        task = (DailyTask) getIntent().getSerializableExtra(KEY_TASK);
        // The check passes whenever the extra is present.
        return task != null;
    }

    @Override
    protected void initView() {
        commonTitle = findViewById(R.id.ct_title);
        webDetailTask = findViewById(R.id.web_detail_task);
        webSettings = webDetailTask.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is enabled on the line above, and this activity is exposed to page scripts
        // under the name "webkit".
        webDetailTask.addJavascriptInterface(this, "webkit");
        // A wide viewport together with overview mode makes the page follow its viewport tag and
        // fit the screen width at first.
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
        // The common URL is always built, even when the mission url is used. For mission id 12 it
        // ends in missionDetails/common?missionId=12&token= followed by the token.
        String htmlUrl = URL.getWebAppAPI() + "ghp/missionDetails/common?missionId=";
        MissionDict missionDict = task.getMissionDict();
        String commonUrl = htmlUrl + missionDict.getMissionId() + "&token=" + mUserManager.getToken(getActivity());

        // Without a mission url the common detail page for this mission is shown
        if (StringUtil.isNull(missionDict.getMissionUrl())) {
            htmlUrl = commonUrl;
        } else {
            htmlUrl = missionDict.getMissionUrl();
        }
        webDetailTask.loadUrl(htmlUrl);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webDetailTask != null) {
            // The WebView is stripped of its client, blanked and cleared before it is removed from
            // its parent, since a WebView is destroyed only after it leaves the view hierarchy.
            webDetailTask.setWebViewClient(null);
            webDetailTask.loadDataWithBaseURL(null, "", "text/html",
                    "utf-8", null);
            webDetailTask.clearHistory();
            ((ViewGroup) webDetailTask.getParent())
                    .removeView(webDetailTask);
            webDetailTask.destroy();
            // Nulling the field makes any later pass skip this block.
            webDetailTask = null;
        }
    }
}
