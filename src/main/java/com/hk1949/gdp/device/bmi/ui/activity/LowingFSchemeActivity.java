/*
 * Shows a paged list of plans fetched from the server, where pulling down reloads from page 1 and
 * pulling up appends the next page. Each plan-list response clears or extends beanLists, works out
 * whether more pages remain, then chains a second request that refills myLists with the user's own
 * plans. beanLists is the same list instance handed to the adapter, so responses change it in
 * place and then call notifyDataSetChanged. Taps on rows open either the reminder-setting screen
 * or the plan-execution screen for the chosen plan. An EventBus RefreshHealthRecord message and
 * every onResume reset pageNo to 1 and query again.
 */
package com.hk1949.gdp.device.bmi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.LowingBPBean;
import com.hk1949.gdp.bean.MyPlanBean;
import com.hk1949.gdp.device.bloodpressure.ui.adapter.LowingBPSchemaAdapter;
import com.hk1949.gdp.device.plan.PlanExecuteActivity;
import com.hk1949.gdp.device.remind.SettingRemindActivity;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 降脂方案
 */
public class LowingFSchemeActivity extends NewBaseActivity {
    private UserManager mUserManager;

    private CommonTitle mCtTitle;

    private PullToRefreshListView pullListView;

    private LowingBPSchemaAdapter adapter;

    //当前请求的页码
    private int pageNo = 1;
    //每页条目
    private int pageCount = 10;

    /**
     * Posts the paged plan-list query; its listener fills beanLists.
     */
    private JsonRequestProxy rq_query;

    /**
     * Posts the user's own-plan query; person id and token are baked into its URL when initRQs
     * runs.
     */
    private JsonRequestProxy rq_self;

    /**
     * Backing list shared with the adapter, so it is mutated in place rather than replaced.
     */
    private ArrayList<LowingBPBean> beanLists = new ArrayList<>();

    private ArrayList<MyPlanBean> myLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initRQs, which reads the person id and token from it.
        mUserManager = UserManager.getInstance(getActivity());
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_lowing_lpscheme);
        // Order matters: the views must exist before any response touches pullListView, rq_query
        // before rqQurey posts, and the adapter (initListView) before initEvent attaches its
        // listener.
        initView();
        initRQs();
        rqQurey();
        initListView();
        initEvent();
    }

    @Override
    protected void initView() {
        mCtTitle = findViewById(R.id.ct_title);
        mCtTitle.setTitle("降脂方案");
        mCtTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        pullListView = findViewById(R.id.listView);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initRequest() {

    }

    private void initRQs() {
        rq_query = new JsonRequestProxy(URL.queryPlanPage());
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String result) {

            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String result) {
                hideProgressDialog();
                // Ends the pull gesture even on failure, so the list does not stay in refreshing
                // state.
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), result);
            }

            @Override
            public void onResult(String result) {
                queryRespones(result);
            }

            private void queryRespones(String result) {
                hideProgressDialog();
                pullListView.onRefreshComplete();

                // A null result skips parsing; the dialog is hidden and the refresh ended either
                // way.
                JSONObject data = JsonUtil.getSuccess(getActivity(), result);
                if (data != null) {
                    try {
                        JSONObject object = data.getJSONObject("data");

                        // Held as doubles so the division keeps its fraction; e.g. totalRecord 23
                        // over pageCount 10 gives 2.3, ceil gives 3 pages.
                        double pageAll = object.getInt("totalRecord");

                        double c_pageCount = pageCount;
                        double page = pageAll / c_pageCount;

                        int pages = (int) Math.ceil(page);

                        // Only a first-page load clears the list; later pages append to it.
                        if (pageNo == 1) {
                            beanLists.clear();
                        }
                        // With 3 pages, loading page 1 moves pageNo to 2 and enables pull-up; at
                        // page 3 pageNo stays and pull-up is turned off; totalRecord 0 gives 0
                        // pages, so pull-up is off at once.
                        if (pageNo < pages) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            //已是最后一页，禁用上拉加载
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        JSONArray array = object.getJSONArray("objectList");
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            LowingBPBean mBean = gson.fromJson(array.getJSONObject(i).toString(), LowingBPBean.class);
                            beanLists.add(mBean);
                        }
                        // Every parsed plan-list page also refetches the user's own plans.
                        rqMyself();
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });
        rq_self = new JsonRequestProxy(URL.getMyPlan(mUserManager.getPersonId(), mUserManager.getToken()));
        rq_self.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String result) {

            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String result) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), result);
            }

            @Override
            public void onResult(String result) {
                selfResponse(result);
            }

            private void selfResponse(String result) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                JSONObject data = JsonUtil.getSuccess(getActivity(), result);
                if (data != null) {
                    try {
                        // Own plans are replaced wholesale on each response, never appended.
                        myLists.clear();
                        JSONArray array = data.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            MyPlanBean mBean = gson.fromJson(array.getJSONObject(i).toString(), MyPlanBean.class);
                            myLists.add(mBean);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void rqQurey() {
        showProgressDialog("");
        // Drops any earlier query before posting a new one with the current pageNo.
        rq_query.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageCount", pageCount + "");
        params.put("pageNo", pageNo + "");
        params.put("personIdNo", mUserManager.getPersonId() + "");
        // Fixed plan class filter for this screen.
        params.put("planClass", "03");
        rq_query.post(params);
    }

    private void rqMyself() {
        showProgressDialog("");
        rq_self.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        // Sent with no body parameters; the user is identified through the URL built in initRQs.
        rq_self.post(params);
    }

    private void initListView() {
        adapter = new LowingBPSchemaAdapter(getActivity(), beanLists, null);
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> plvProductAdvice) {
                // Reset so the response clears beanLists instead of appending.
                pageNo = 1;
                rqQurey();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> plvProductAdvice) {
                // Uses the pageNo already advanced by the previous response.
                rqQurey();
            }
        });
    }

    @Override
    protected void initEvent() {
        adapter.setOnLowingBPSchemaListener(new LowingBPSchemaAdapter.OnLowingBPSchemaListener() {
            @Override
            public void onAddLowingBPSchema(int position) {
                // Only plans without registration info open the reminder setup; for others this
                // callback does nothing.
                if (beanLists.get(position).getRegInfo() == null) {
                    Intent intent = new Intent(getActivity(), SettingRemindActivity.class);
                    intent.putExtra("plan", beanLists.get(position));
                    startActivity(intent);
                }
            }

            @Override
            public void onClickAddedLowingBPSchema(int position) {
                // Reads fields of getRegInfo, so it relies on an added plan carrying registration
                // info.
                LowingBPBean bean = beanLists.get(position);
                Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                intent.putExtra("planIdNo", bean.planIdNo);
                intent.putExtra("commentCount", bean.commentCount);
                intent.putExtra("complete", bean.getRegInfo().getComplete());
                intent.putExtra("registerIdNo", bean.getRegInfo().getRegisterIdNo());
                intent.putExtra("completeCount", bean.getCompleteCount());
                intent.putExtra("modifyLastTime", bean.getRegInfo().getModifyLastTime());
                // flag 1 and isAdd true mark the plan as already added; the not-added branch below
                // sends flag 0 and isAdd false.
                intent.putExtra("flag", 1);
                intent.putExtra("plan", bean);
                intent.putExtra("isAdd", true);
                startActivity(intent);
            }

            @Override
            public void onClickNotAddedLowingBPSchema(int position) {
                LowingBPBean bean = beanLists.get(position);
                Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                intent.putExtra("planIdNo", bean.planIdNo);
                intent.putExtra("commentCount", bean.commentCount);
                intent.putExtra("completeCount", bean.getCompleteCount());
                intent.putExtra("flag", 0);
                intent.putExtra("planIdNo", bean.planIdNo);
                intent.putExtra("plan", bean);
                intent.putExtra("isAdd", false);
                startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord message) {
        // Another screen signalled a change, so reload from the first page.
        pageNo = 1;
        rqQurey();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageNo = 1;
        rqQurey();
        // If own plans were loaded before, they are refetched at once; otherwise the chained call
        // after the plan-list response loads them.
        if (myLists.size() != 0) {
            rqMyself();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; the pending requests are cancelled as well, so
        // their callbacks do not reach this destroyed screen.
        EventBus.getDefault().unregister(this);
        rq_query.cancel();
        rq_self.cancel();
    }
}
