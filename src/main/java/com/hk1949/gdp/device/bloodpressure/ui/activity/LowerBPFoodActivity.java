/*
 * Lists recipes for one food class as a paged pull-to-refresh list, pageCount items per request.
 * The food class and the header title come from the launching intent. Every page is posted through
 * the single JsonRequestProxy that initRequest builds. rqRecipe sends the current pageNo, and the
 * response handler clears the list, appends the new items and advances the page. pageNo, dataLists
 * and the list mode are shared by the refresh listener, the response handler and onResume.
 * initRequest has to run before rqRecipe, because rqRecipe uses rq_food.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.RecipeBean;
import com.hk1949.gdp.device.bloodpressure.ui.adapter.BPFoodAdapter;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LowerBPFoodActivity extends NewBaseActivity{
    private PullToRefreshListView ptrListView;
    /**
     * Page size sent with each request and used to work out the number of pages.
     */
    private int pageCount = 20;
    /**
     * One-based page to request next; after each loaded page that is not the last, the response
     * handler moves it on by one.
     */
    private int pageNo = 1;
    private ArrayList<RecipeBean> dataLists = new ArrayList<>();
    private BPFoodAdapter mBPFoodAdapter;
    private JsonRequestProxy rq_food;
    private CommonTitle commonTitle;
    private String title,foodClass;
    private View layEmpty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lower_bpfood);
        title = getIntent().getStringExtra("title");
        foodClass = getIntent().getStringExtra("foodClass");
        initView();
        initValue();
        initEvent();
        initRequest();
        rqRecipe();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        commonTitle.setTitle(title);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1, so the response handler clears the list before
                // adding the new items.
                pageNo = 1;
                rqRecipe();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends pageNo unchanged, because the previous response already moved it
                // past the last loaded page.
                rqRecipe();
            }
        });
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_diet);
        tvShowInfo.setText("暂无营养食疗");
        tvShowInfo2.setText("暂时没有可供查看的营养食疗");
        ptrListView.setEmptyView(layEmpty);

    }

    @Override
    protected void initValue() {
        // The adapter is given the same dataLists instance, so items added later appear once
        // notifyDataSetChanged runs.
        mBPFoodAdapter = new BPFoodAdapter(getActivity(), dataLists);
        ptrListView.setAdapter(mBPFoodAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);

    }

    @Override
    protected void initRequest() {
        rq_food = new JsonRequestProxy(URL.queryRecipeLists());
        rq_food.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String info) {

            }

            @Override
            public void onResponseSuccess(String info) {

            }

            @Override
            public void onResult(String result) {
                OnResponse(result);
            }

            @Override
            public void onResponseError(String error) {
            ToastFactory.showToast(getActivity(),error);
                ptrListView.onRefreshComplete();
            }

            private void OnResponse(String result) {
                ptrListView.onRefreshComplete();

                // A null status object means the result was not taken as a success; the list and
                // pageNo are then left as they were.
                JSONObject statusObject = JsonUtil.getSuccess(getActivity(), result);
                if (statusObject != null) {
                    ptrListView.onRefreshComplete();

                    try {
                        JSONObject dataObject = statusObject.getJSONObject("data");
                        int totalRecord = dataObject.getInt("totalRecord");
                        // Rounds up: 45 records at 20 per page gives 45 / 20.0 = 2.25, so 3 pages;
                        // 0 records gives 0 pages.
                        int totalPage = (int) Math.ceil(totalRecord / (double) pageCount);
                        //下拉刷新
                        if (pageNo == 1) {
                            dataLists.clear();
                        }
                        // With 3 pages, loading page 1 makes pageNo 2 and enables both pulls. On
                        // page 3 the test 3 < 3 fails, so only pull-down remains. With 0 pages
                        // pageNo stays 1 and pull-up is switched off.
                        if (pageNo < totalPage) {
                            pageNo++;
                            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // The items are read again from the raw result through mDataParser, not
                        // from dataObject.
                        String data = mDataParser.getValue(result, "data", String.class);
                        String objectList = mDataParser.getValue(data, "objectList", String.class);
                        List<RecipeBean> list = mDataParser.parseList(objectList, RecipeBean.class);
                        dataLists.addAll(list);

                        mBPFoodAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void rqRecipe() {
        // Cancels the earlier request on the shared proxy before posting, so requests from create,
        // pull and resume replace one another.
        rq_food.cancel();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("foodClass", foodClass);
            // Paging values are sent as strings.
            jsonObject.put("pageNo", pageNo + "");
            jsonObject.put("pageCount", pageCount + "");
            // The person id is added only when the app is not in guide mode.
            if (!AppConfig.isGuideMode()) {
                jsonObject.put("personIdNo", mUserManager.getPersonId());
            }
            rq_food.post(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads from page 1, and the list is replaced when that
        // response arrives.
        pageNo = 1;
        rqRecipe();
    }

}
