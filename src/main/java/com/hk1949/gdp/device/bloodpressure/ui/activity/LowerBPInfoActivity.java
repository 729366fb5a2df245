/*
 * Lists health information items for one column code as a paged pull-to-refresh list, pageCount
 * items per request. The column code and the header title come from the launching intent. Every
 * page is posted through the single JsonRequestProxy that initRequest sets up. rqInfo sends the
 * current pageNo, and infoResponse clears, appends and advances the page. pageNo, dataLists and
 * the list mode are shared by the refresh listener, the response handler and onResume. initRequest
 * has to run before rqInfo, because rqInfo uses rq_info.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.HealthInfoBean;
import com.hk1949.gdp.device.bloodpressure.ui.adapter.BPKnowledgeAdapter;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowerBPInfoActivity extends NewBaseActivity  {
    private PullToRefreshListView ptrListView;
    /**
     * Page size sent with each request and used to work out the number of pages.
     */
    private int pageCount = 20;
    /**
     * One-based page to request next; after each loaded page that is not the last, infoResponse
     * moves it on by one.
     */
    private int pageNo = 1;
    private ArrayList<HealthInfoBean> dataLists = new ArrayList<>();
    private BPKnowledgeAdapter mBPInfoAdapter;
    private JsonRequestProxy rq_info;
    private CommonTitle commonTitle;
    private View layEmpty;
    private String title,columnCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lower_bpinfo);
        title = getIntent().getStringExtra("title");
        columnCode = getIntent().getStringExtra("columnCode");
        initView();
        initValue();
        initEvent();
        initRequest();
        rqInfo();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        commonTitle.setTitle(title);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1, so infoResponse clears the list before adding the
                // new items.
                pageNo = 1;
                rqInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends pageNo unchanged, because the previous response already moved it
                // past the last loaded page.
                rqInfo();
            }
        });
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_diet);
        // Both empty-state messages are built from the title extra, so they name the same column
        // as the header.
        tvShowInfo.setText("暂无"+title);
        tvShowInfo2.setText("暂时没有可供查看的"+title);
        ptrListView.setEmptyView(layEmpty);
    }

    @Override
    protected void initValue() {
        // The adapter is given the same dataLists instance, so items added later appear once
        // notifyDataSetChanged runs.
        mBPInfoAdapter = new BPKnowledgeAdapter(getActivity(), dataLists);
        ptrListView.setAdapter(mBPInfoAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {
        rq_info = new JsonRequestProxy(URL.queryHealthInformation());
        rq_info.setCache(false);// true 启用缓存
        rq_info.setCacheTime(1 * 7 * 24 * 60 * 60 * 1000);// 缓存7天
        rq_info.setCacheName("cache_health_lists");// 缓存名称，如果每个用户单独需要各自缓存，需要将用户id做为缓存名称的后缀
        rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String s) {

            }

            @Override
            public void onResponseSuccess(String s) {

            }

            @Override
            public void onResult(String result) {
                infoResponse(result);
            }

            private void infoResponse(String result) {
                ptrListView.onRefreshComplete();
                // A null status object means the result was not taken as a success; the list and
                // pageNo are then left as they were.
                JSONObject statusObject = JsonUtil.getSuccess(getActivity(), result);
                if (statusObject != null) {
                    try {
                        JSONObject dataObject = statusObject.getJSONObject("data");
                        int totalRecord = dataObject.getInt("totalRecord");
                        // Rounds up: 45 records at 20 per page gives 45 / 20.0 = 2.25, so 3 pages;
                        // 0 records gives 0 pages.
                        int totalPage =(int) Math.ceil(totalRecord / (double) pageCount);
                        //下拉刷新
                        if (pageNo == 1) {
                            dataLists.clear();
                        }
                        // With 3 pages, loading page 1 makes pageNo 2 and enables both pulls. On
                        // page 3 the test 3 < 3 fails, so only pull-down stays. With 0 pages
                        // pageNo stays 1 and pull-up is switched off.
                        if (pageNo < totalPage) {
                            pageNo++;
                            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        Gson gson = new Gson();
                        // Items come from objectList inside dataObject; each element is turned
                        // back into text and converted by the one Gson instance made for this
                        // response.
                        JSONArray healthInfoList = dataObject.getJSONArray("objectList");
                        for (int i = 0; i < healthInfoList.length(); i++) {
                            HealthInfoBean item = gson.fromJson(healthInfoList.getJSONObject(i).toString(), HealthInfoBean.class);
                            dataLists.add(item);
                        }
                        mBPInfoAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String error) {
            ToastFactory.showToast(getActivity(),error);
                ptrListView.onRefreshComplete();
            }
        });
        }

        private void rqInfo(){
            // Cancels the earlier request on the shared proxy before posting, so requests from
            // create, pull and resume replace one another.
            rq_info.cancel();
            // Parameters are sent as a string map: the page size and page number as text, plus the
            // column code from the intent.
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("pageCount", pageCount + "");
            hashMap.put("pageNo", pageNo + "");
            hashMap.put("columnCode", columnCode);
            rq_info.post(hashMap);
        }
    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads from page 1, and the list is replaced when that
        // response arrives.
        pageNo = 1;
        rqInfo();
    }
}
