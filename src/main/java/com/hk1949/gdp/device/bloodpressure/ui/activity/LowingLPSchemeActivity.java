/*
 * Shows a paged, pull-to-refresh list of blood-pressure-lowering plans together with the current
 * user's own plans, and one adapter draws both lists. onCreate registers with EventBus, builds the
 * views and the adapter, wires the listeners, creates two request proxies and then asks for the
 * first page. Each page response clears the list (on page 1) or appends to it, moves pageNo and
 * the pull mode along, then starts the personal-plan request, whose response replaces myLists.
 * Tapping a row opens either the reminder setup screen or the plan execution screen, depending on
 * which adapter callback fires.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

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
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 降血压方案
 */

public class LowingLPSchemeActivity extends NewBaseActivity {
    private CommonTitle mCtTitle;
    private PullToRefreshListView pullListView;

    /**
     * Receives beanLists and myLists by reference in initValue. Those lists are only cleared or
     * appended in place, so notifyDataSetChanged is enough for the adapter to see new data.
     */
    private LowingBPSchemaAdapter adapter;
    private JsonRequestProxy rq_query;
    /**
     * The 1-based page that the next rqAllPlans call asks for. A successful response raises it
     * while more pages remain, and pull-down, onResume and refresh events set it back to 1.
     */
    private int pageNo = 1;
    /**
     * Page size, sent as "pageCount" with every query and used as the divisor when the total
     * record count is turned into a number of pages.
     */
    private int pageCount = 10;
    private List<LowingBPBean> beanLists = new ArrayList<>();
    private List<MyPlanBean> myLists = new ArrayList<>();

    //我的方案查询
    private JsonRequestProxy rq_self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so RefreshHealthRecord events reach
        // onRefreshHealthRecord only while the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_lowing_lpscheme);

        initView();
        initValue();
        initEvent();
        // initRequest has to run before rqAllPlans, because rqAllPlans calls cancel and post on
        // the rq_query created there.
        initRequest();

        rqAllPlans();
    }

    @Override
    public void initView() {
        mCtTitle = (CommonTitle) findViewById(R.id.ct_title);
        mCtTitle.setTitle("降压方案");
        pullListView = (PullToRefreshListView) findViewById(R.id.listView);
    }

    @Override
    protected void initValue() {
        adapter = new LowingBPSchemaAdapter(getActivity(), beanLists,myLists);
        pullListView.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        mCtTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 so that the response clears the list before adding
                // items.
                pageNo = 1;
                rqAllPlans();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps pageNo, which the last response already moved to the next page, so
                // the new items are appended.
                rqAllPlans();
            }
        });
        //降血压方案
        adapter.setOnLowingBPSchemaListener(new LowingBPSchemaAdapter.OnLowingBPSchemaListener() {
            @Override
            public void onAddLowingBPSchema(int position) {
                // Only a plan with no registration info opens the reminder setup screen, passing
                // the whole plan; for a plan whose getRegInfo() is non-null this tap does nothing.
                LowingBPBean bean = beanLists.get(position);
                if (bean.getRegInfo() == null) {
                    Intent intent = new Intent(getActivity(), SettingRemindActivity.class);
                    // The cast needs LowingBPBean to implement Serializable; if it did not, this
                    // line would throw ClassCastException.
                    intent.putExtra("plan", (Serializable) beanLists.get(position));
                    startActivity(intent);
                }

            }

            @Override
            public void onClickAddedLowingBPSchema(int position) {
                // Several lines below read getRegInfo(), so this path relies on being called only
                // for plans that have registration info. flag 1 and isAdd true mark the plan as
                // already added.
                LowingBPBean bean = beanLists.get(position);
                findMyPlanBeanById(bean.planIdNo);
                Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                intent.putExtra("planIdNo", bean.planIdNo);
                intent.putExtra("commentCount", bean.commentCount);
                intent.putExtra("complete", bean.getRegInfo().getComplete());
                intent.putExtra("registerIdNo",bean.getRegInfo().getRegisterIdNo());
                intent.putExtra("completeCount", bean.getCompleteCount());
                intent.putExtra("modifyLastTime", bean.getRegInfo().getModifyLastTime());
                intent.putExtra("flag", 1);
                intent.putExtra("plan", bean);
                intent.putExtra("isAdd", true);
                startActivity(intent);
            }

            @Override
            public void onClickNotAddedLowingBPSchema(int position) {
                // Counterpart for plans not yet added: no registration fields are sent, and flag 0
                // with isAdd false mark the plan as not added.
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

    @Override
    protected void initRequest() {
        //查询所有方案
        rq_query = new JsonRequestProxy(URL.queryPlanPage());
        // Only onResult and onResponseError do any work; the other two callbacks are left empty.
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String jsonData) {
            }

            @Override
            public void onResult(String result) {
                queryRespones(result);
            }

            @Override
            public void onResponseError(String data) {
                // Stopping the dialog and the pull spinner lets the user pull again after a
                // failure; the server's message is then shown as a toast.
                hideProgressDialog();
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), data);
            }

            @Override
            public void onResponseSuccess(String data) {

            }

            private void queryRespones(String resultString) {
                // The dialog and spinner are stopped before the success check, so they close even
                // when JsonUtil.getSuccess yields null and the response is dropped.
                hideProgressDialog();
                pullListView.onRefreshComplete();
                JSONObject json = JsonUtil.getSuccess(getActivity(),
                        resultString);
                if (json == null) {
                    return;
                }
                try {
                    JSONObject object = json.getJSONObject("data");
                    int totalCount = object.getInt("totalRecord");
                    // Example: totalRecord 25 with page size 10 gives 2.5, which rounds up to 3
                    // pages. The local pageCount declared next holds that page total and hides the
                    // page-size field.
                    double count = (double) totalCount / pageCount;
                    int pageCount = (int) Math.ceil(count);
                    // The list is cleared when page 1 was requested. For later pages the parsed
                    // items are appended to what is already there.
                    if (pageNo == 1) {
                        beanLists.clear();
                    }
                    // With 3 pages, a response for page 1 or 2 raises pageNo and enables pull-up
                    // through Mode.BOTH. The response for page 3 leaves pageNo at 3 and allows
                    // only pull-down, so pull-up cannot request past the last page.
                    if (pageNo < pageCount) {
                        pageNo++;
                        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    JSONArray jsonArray = object.getJSONArray("objectList");
                    Gson gson = new Gson();
                    // Each objectList entry is parsed by Gson into a LowingBPBean and added after
                    // any items kept from earlier pages.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        LowingBPBean de = gson.fromJson(
                                jsonObject.toString(), LowingBPBean.class);
                        beanLists.add(de);
                    }

                    // Every successful page load also refreshes the user's own plans. The adapter
                    // redraws now with the new page, and again when the second response replaces
                    // myLists.
                    rqMyPlans();
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A missing key or wrong type in the response lands here. Items appended
                    // before the exception stay in beanLists, and this path does not notify the
                    // adapter.
                    ToastFactory.showToast(getActivity(), "解析失败");
                    e.printStackTrace();
                }

            }
        });
        //查询个人方案
        rq_self = new JsonRequestProxy(URL.getMyPlan(mUserManager.getPersonId(), mUserManager.getToken()));
        rq_self.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String jsonData) {
            }

            @Override
            public void onResult(String result) {
                selfResponse(result);
            }

            @Override
            public void onResponseError(String data) {
                // Unlike the page query, this error path leaves the pull spinner as it is and only
                // hides the dialog.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), data);
            }

            @Override
            public void onResponseSuccess(String data) {

            }

            private void selfResponse(String resultString) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                JSONObject json = JsonUtil.getSuccess(getActivity(),
                        resultString);
                if (json == null) {
                    return;
                }
                try {
                    // The personal plans come as one unpaged "data" array, so each successful
                    // response replaces myLists instead of merging into it.
                    myLists.clear();
                    JSONArray jsonArray = json.getJSONArray("data");
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MyPlanBean de = gson.fromJson(
                                jsonObject.toString(), MyPlanBean.class);
                        myLists.add(de);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    ToastFactory.showToast(getActivity(), "解析失败");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 根据id匹配数据
     */
    private MyPlanBean findMyPlanBeanById(int planIdNo) {
        // Scans myLists in order and returns the first entry whose planIdNo matches; returns null
        // when the list is empty or nothing matches.
        if (myLists != null && myLists.size() != 0) {
            for (int i = 0; i < myLists.size(); i++) {
                if (myLists.get(i).planIdNo == planIdNo) {
                    return myLists.get(i);
                }
            }
        }

        return null;
    }

    // 查询所有方案
    private void rqAllPlans() {
        // cancel is called on the pending page query before each new post. When calls from
        // onCreate, onResume, pulls and refresh events overlap, each new call cancels the one
        // before it.
        showProgressDialog("加载中...");
        rq_query.cancel();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageCount", pageCount + "");
        map.put("pageNo", pageNo + "");
        map.put("personIdNo", "" + mUserManager.getPersonId());
        // Besides the paging values and person id, the query always sends planClass as the fixed
        // value "01".
        map.put("planClass", "01");
        rq_query.post(map);
    }

    //查询自己的方案
    private void rqMyPlans() {
        showProgressDialog("加载中...");
        rq_self.cancel();

        HashMap<String, String> map = new HashMap<String, String>();
        // The body is empty because the person id and token were already put into the URL when
        // rq_self was built in initRequest.
        rq_self.post(map);
    }

    /**
     * Runs on the main thread because rqAllPlans shows a dialog and the response updates views. It
     * reloads starting again from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord event) {
        pageNo = 1;
        rqAllPlans();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground reloads from page 1, which clears the list and fetches
        // the personal plans again through the page response.
        pageNo = 1;
        rqAllPlans();
        // The personal plans are requested directly only once some have been loaded. Before that,
        // they arrive through the call made in the page response.
        if (myLists.size() != 0) {
            rqMyPlans();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
