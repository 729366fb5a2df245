/*
 * Shows a web page from the "URL" intent extra with a progress bar, using the "title" extra or
 * else the page's own title. When a "type" extra is given, it also keeps a favourite toggle in the
 * top bar in step with the server. onCreate reads the extras, maps type to a CollectEnum, builds
 * three request proxies and asks whether the item with the "id" extra is already collected. That
 * answer sets dataId and collectedStat and redraws the toggle through updateCollected. Collecting
 * or cancelling posts a request whose result triggers the same query again, so the icon is redrawn
 * from the server's answer rather than from the click.
 */
package com.hk1949.gdp.disease.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewerActivity extends BaseActivity implements View.OnClickListener {

    private int collectedStat = 0;//0.未初始化;1.已收藏;2.未收藏
    /**
     * Server id of the favourite record, or -1 when there is none; rqCancelCollect sends it as the
     * id to remove.
     */
    private int dataId = -1;
    private String mURL;
    private WebView mWebView;
    private ImageView iv_top_right, iv_top_right2;
    private ImageView ivCollect;
    private ImageView ivShare;
    private ProgressBar pbLoad;
    private String mTitle;
    private String mType;
    private int mId;
    private JsonRequestProxy rq_collect;
    private UserManager mUserManager;
    private CollectionHelper.CollectEnum mEnum;
    private JsonRequestProxy rq_is_collected;
    private JsonRequestProxy rq_cancel_collect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);
        mUserManager = UserManager.getInstance(getActivity());
        mURL = getIntent().getStringExtra("URL");
        mTitle = getIntent().getStringExtra("title");
        mType = getIntent().getStringExtra("type");

        setContentView(R.layout.activity_discovery_shared_web);
        iv_top_right2 = (ImageView) findViewById(R.id.iv_top_right2);
        // With a type, the id extra defaults to -1 when absent; the toast warns, but the collected
        // query is still posted with -1. Without a type, state 0 hides the toggle.
        if (!TextUtils.isEmpty(mType)) {
            mId = getIntent().getIntExtra("id",-1);
            if (mId == -1)
                ToastFactory.showToast(getActivity(), "id错误");
        } else {
            collectedStat = 0;
            updateCollected(collectedStat);
        }
        // getCollectEnum returns null for an empty or unknown type, which makes initCollectRQs
        // stop before it attaches listeners or sends a query.
        mEnum = getCollectEnum(mType);
        initCollectRQs();
        if (!TextUtils.isEmpty(mTitle))
            setTitle(mTitle);
        initView();
    }

    private void initView() {
        mURL = getIntent().getStringExtra("URL");
        mTitle = getIntent().getStringExtra("title");
        mWebView = (WebView) findViewById(R.id.webview);
        pbLoad = (ProgressBar) findViewById(R.id.pb_load);
        ivCollect = (ImageView) findViewById(R.id.iv_collect_right);
        ivShare = (ImageView) findViewById(R.id.iv_share_right);
        setLeftImageButtonListener(finishActivity);
        if (!TextUtils.isEmpty(mTitle))
            setTitle(mTitle);

        mWebView.getSettings().setJavaScriptEnabled(true);
        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is shown only when no title extra was given.
                if (TextUtils.isEmpty(mTitle))
                    WebViewerActivity.this.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbLoad.setProgress(newProgress);
                // The bar is hidden at 100, and nothing here makes it visible again, so later
                // navigations load without it.
                if (newProgress == 100) {
                    pbLoad.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        mWebView.setWebChromeClient(wvcc);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load clicked links itself instead of handing
                // them to another app.
                return false;
            }
        });
        loadURL();
    }

    public void loadURL(){
        if (mURL != null) {
            // Posted with zero delay, so the load runs from mHandler's queue after the current
            // call returns rather than inline.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(mURL);
                    Logger.e("loadUrl " + mURL);
                }
            }, 0);
        }
        // Replaces the finish listener set in initView: the top-left button first steps back
        // through the page history and falls back to onBackPressed only when there is none.
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView.canGoBack())
                    mWebView.goBack();
                else
                    onBackPressed();
            }
        });
    }

    private void rqCollect() {
        showProgressDialog();
        rq_collect.cancel();
        JSONObject params = new JSONObject();
        try {
            // For a Drug item with id 42, the body holds drugIdNo 42, modifyDateTime as the
            // current epoch millis, and doctorIdNo from UserManager.
            params.put(getIdKey(mEnum), mId);
            params.put("modifyDateTime", System.currentTimeMillis());
            params.put("doctorIdNo", mUserManager.getPersonId());
            rq_collect.post(params);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    private void rqCancelCollect(String id) {
        showProgressDialog();
        // The id is part of the URL, so this proxy, created with an empty URL, is re-pointed on
        // each cancel and then posts an empty JSON body.
        rq_cancel_collect.setURL(URL.cancelCollect(mType, id, mUserManager.getToken()));
        rq_cancel_collect.cancel();
        JSONObject params = new JSONObject();
        rq_cancel_collect.post(params);
    }

    /**
     * 更新收藏状态
     *
     * @param state 1:已收藏 2:未收藏
     */
    private void updateCollected(final int state) {
        // Each state installs the click action for the opposite change: the collected icon removes
        // the favourite via dataId, and the uncollected icon adds it via rqCollect. Any other
        // state hides the toggle.
        if (state == 1) {
            iv_top_right2.setImageResource(R.drawable.icon_shoucang_on);
            iv_top_right2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rqCancelCollect("" + dataId);
                }
            });
        } else if (state == 2) {
            iv_top_right2.setImageResource(R.drawable.icon_shoucang2);
            iv_top_right2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rqCollect();
                }
            });
        } else {
            iv_top_right2.setVisibility(View.GONE);
        }

    }

    private void initCollectRQs() {
        rq_collect = new JsonRequestProxy(URL.collect(mType, mUserManager.getToken()));
        // Created with no URL because its URL depends on dataId, which is known only when the
        // toggle is clicked.
        rq_cancel_collect = new JsonRequestProxy("");
        rq_is_collected = new JsonRequestProxy(URL.isCollected(mType, mUserManager.getToken()));
        // Without a known type there is no id key, so no listener is attached and no query is
        // sent. Because states 1 and 2 come only from the query listener, every later getIdKey
        // call gets a non-null mEnum.
        if (mEnum == null) {
            return;
        }
        // isFavorite answers the favourite's id, or null when not collected; collecting or
        // cancelling asks it again.
        JsonRequestProxy.JsonResponseListener changed = new JsonRequestProxy.JsonResponseListener() {
            public void onResponseError(String error) {
                hideProgressDialog();
            }

            public void onResponseSuccess(String jsonStr) {
            }

            public void onResponseLocal(String jsonStr) {
            }

            // An error only dismisses the dialog; any result dismisses it and re-queries, so the
            // icon follows the server's answer.
            public void onResult(String json) {
                hideProgressDialog();
                rqIsCollected();
            }
        };
        rq_collect.setJsonResponseListener(changed);
        rq_cancel_collect.setJsonResponseListener(changed);
        rq_is_collected.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            public void onResponseError(String error) {
            }

            public void onResponseSuccess(String jsonStr) {
            }

            public void onResponseLocal(String jsonStr) {
            }

            public void onResult(String json) {
                try {
                    JSONObject result = new JSONObject(json);
                    // With {"result":"success","data":42}, dataId becomes 42 and the state 1; with
                    // data null, dataId becomes -1 and the state 2. Any other result leaves the
                    // icon unchanged, and malformed JSON is only logged.
                    if ("success".equals(result.optString("result"))) {
                        dataId = result.isNull("data") ? -1 : result.getInt("data");
                        collectedStat = dataId == -1 ? 2 : 1;
                        updateCollected(collectedStat);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The first query runs right away, before initView loads the page.
        rqIsCollected();
    }

    private void rqIsCollected() {
        JSONObject params = new JSONObject();
        try {
            params.put(getIdKey(mEnum), mId);
            rq_is_collected.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    public static CollectionHelper.CollectEnum getCollectEnum(String type) {
        // Compares each constant's string form with type, so a null or unmatched type falls
        // through to null; ClinicCase is never returned.
        if (CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Drug).equals(type)) {
            return CollectionHelper.CollectEnum.Drug;
        } else if (CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Disease).equals(type)) {
            return CollectionHelper.CollectEnum.Disease;
        } else if (CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Item).equals(type)) {
            return CollectionHelper.CollectEnum.Item;
        } else if (CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.ClinicDoc).equals(type)) {
            return CollectionHelper.CollectEnum.ClinicDoc;
        } else if (CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Lesson).equals(type)) {
            return CollectionHelper.CollectEnum.Lesson;
        }
        return null;
    }

    private String getIdKey(CollectionHelper.CollectEnum type) {
        // The key stays null for any constant without a case.
        String key = null;
        switch (type) {
            case Drug:
                key = "drugIdNo";
                break;
            case Disease:
                key = "diseaseIdNo";
                break;
            case Item:
                key = "itemIdNo";
                break;
            case ClinicCase:
                key = "caseIdNo";
                break;
            case ClinicDoc:
                key = "docIdNo";
                break;
            case Lesson:
                key = "lessonIdNo";
                break;
        }
        return key;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
