/*
 * Shows a pull-to-refresh list of plans loaded page by page from the plan-page query, and asks for
 * the user's own plans after each page arrives. rqQurey posts the current pageNo. The query
 * handler appends that page to beanLists, advances pageNo, sets the list's pull modes and then
 * calls rqMyself, whose handler refills myLists. Pull-down, onResume and RefreshHealthRecord
 * events reset pageNo to 1 before querying, while pull-up requests the page that the previous
 * response already advanced to. Tapping a row opens the reminder setup or the plan execution
 * screen, depending on which adapter callback fires.
 */
package com.hk1949.gdp.device.bloodsugar.ui.activity;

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

public class LowingBSchemeActivity extends NewBaseActivity{

    private CommonTitle mCtTitle;
    private PullToRefreshListView pullListView;
    private LowingBPSchemaAdapter adapter;

    private UserManager mUserManager;

    private JsonRequestProxy rq_self;
    private JsonRequestProxy rq_query;

    /**
     * Next page to request; only a successful query response advances it, not sending a request.
     */
    private int pageNo = 1;
    /**
     * Page size sent as pageCount and also used to turn totalRecord into a number of pages.
     */
    private int pageCount = 10;
    /**
     * Rows of every loaded page in request order; the adapter is built from this list and its
     * callbacks index into it by row position.
     */
    private ArrayList<LowingBPBean> beanLists = new ArrayList<>();
    /**
     * Filled by the my-plan response, which clears it before adding entries.
     */
    private ArrayList<MyPlanBean> myLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserManager = UserManager.getInstance(getActivity());
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_lowing_lpscheme);
        // initView must run before initRQs, because both response handlers use pullListView;
        // initListView then creates the adapter those handlers notify.
        initView();
        initRQs();
        rqQurey();
        initListView();

    }

    @Override
    protected void initRequest() {

    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initView() {
        mCtTitle = (CommonTitle) findViewById(R.id.ct_title);
        mCtTitle.setTitle("降糖方案");
        mCtTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();

            }

            @Override
            public void onRightClick() {

            }
        });
        pullListView = (PullToRefreshListView) findViewById(R.id.listView);
    }

    /**
     * Builds both request proxies once; the my-plan URL takes the person id and token as read at
     * this moment.
     */
    private void initRQs() {
        rq_query = new JsonRequestProxy(URL.queryPlanPage());
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String error) {
                // Completing the refresh lets the list be pulled again after a failure; pageNo is
                // untouched, so a retry asks for the same page.
                hideProgressDialog();
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResult(String result) {
                queryRespones(result);
            }

            private void queryRespones(String result) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                JSONObject success = JsonUtil.getSuccess(getActivity(), result);
                if (success != null) {
                    try {
                        JSONObject data = success.getJSONObject("data");
                        // Read as an int but held in a double so the division is not integer
                        // division: 25 records at 10 per page give 2.5, rounded up to 3 pages.
                        double totalRecord = data.getInt("totalRecord");
                        double pc = pageCount;
                        double i = totalRecord / pc;
                        int total = (int) Math.ceil(i);
                        // Rows from each page are appended to beanLists. The list is emptied when
                        // page one is loaded.
                        if (pageNo == 1) {
                            beanLists.clear();
                        }
                        // With 3 pages, page 1 moves pageNo to 2 and keeps both pull directions;
                        // page 3 fails the test, so only pull-down remains and pageNo stays 3.
                        // With zero records total is 0, so pull-up is turned off at once.
                        if (pageNo < total) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        JSONArray jsonArray = data.getJSONArray("objectList");
                        Gson gson = new Gson();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            LowingBPBean user_data = gson.fromJson(jsonObject.toString(), LowingBPBean.class);
                            beanLists.add(user_data);
                        }

                        // Chained after every page so the user's own plans are reloaded together
                        // with the list; this shows the progress dialog again, which selfResponse
                        // hides.
                        rqMyself();
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });

        rq_self = new JsonRequestProxy(URL.getMyPlan(mUserManager.getPersonId(),mUserManager.getToken()));
        rq_self.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResult(String result) {
                selfResponse(result);
            }

            private void selfResponse(String result) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                JSONObject success = JsonUtil.getSuccess(getActivity(), result);
                if (success != null) {
                    try {
                        // Cleared only after JsonUtil reports success, so a failed response keeps
                        // the earlier entries.
                        myLists.clear();
                        JSONArray jsonArray = success.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            MyPlanBean user_data = gson.fromJson(jsonObject.toString(), MyPlanBean.class);
                            myLists.add(user_data);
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
        // cancel is called on the proxy before each post because several paths query, and onCreate
        // and onResume both do so at startup.
        showProgressDialog("");
        rq_query.cancel();
        HashMap<String, String> param = new HashMap<>();
        param.put("pageCount", "" + pageCount);
        param.put("pageNo", pageNo + "");
        param.put("personIdNo", mUserManager.getPersonId() + "");
        param.put("planClass", "02");
        rq_query.post(param);
    }

    //是否已经添加
    private void rqMyself() {
        // Sends an empty parameter map; the person id and token were put into the URL when initRQs
        // built this proxy.
        showProgressDialog("");
        rq_self.cancel();
        HashMap<String, String> param = new HashMap<>();
        rq_self.post(param);
    }

    @Override
    protected void initEvent() {

    }

    private void initListView() {
        adapter = new LowingBPSchemaAdapter(getActivity(), beanLists, null);
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the response clear beanLists before adding the first page.
                pageNo = 1;
                rqQurey();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No change to pageNo here: the previous response already pointed it at the next
                // page.
                rqQurey();

            }
        });

        adapter.setOnLowingBPSchemaListener(new LowingBPSchemaAdapter.OnLowingBPSchemaListener() {
            @Override
            public void onAddLowingBPSchema(int index) {
                // Only plans without registration info open the reminder setup; for the rest this
                // tap does nothing.
                if (beanLists.get(index).getRegInfo() == null) {
                    Intent intent = new Intent(getActivity(), SettingRemindActivity.class);
                    intent.putExtra("plan", beanLists.get(index));
                    startActivity(intent);
                }
            }

            @Override
            public void onClickAddedLowingBPSchema(int index) {
                // Reads getRegInfo fields without a null check, so this path relies on the adapter
                // calling it only for plans that have registration info.
                LowingBPBean lowingBean = beanLists.get(index);
                Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                intent.putExtra("planIdNo", lowingBean.planIdNo);
                intent.putExtra("commentCount", lowingBean.commentCount);
                intent.putExtra("complete", lowingBean.getRegInfo().getComplete());
                intent.putExtra("registerIdNo", lowingBean.getRegInfo().getRegisterIdNo());
                intent.putExtra("completeCount", lowingBean.getCompleteCount());
                intent.putExtra("modifyLastTime", lowingBean.getRegInfo().getModifyLastTime());
                intent.putExtra("flag", 1);
                intent.putExtra("plan", lowingBean);
                intent.putExtra("isAdd", true);
                startActivity(intent);

            }

            @Override
            public void onClickNotAddedLowingBPSchema(int index) {
                // Passes only plan-level values with flag 0 and isAdd false, since there is no
                // registration to pass.
                LowingBPBean lowingBean = beanLists.get(index);
                Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                intent.putExtra("planIdNo", lowingBean.planIdNo);
                intent.putExtra("commentCount", lowingBean.commentCount);
                intent.putExtra("completeCount", lowingBean.getCompleteCount());
                intent.putExtra("flag", 0);
                intent.putExtra("planIdNo", lowingBean.planIdNo);
                intent.putExtra("plan", lowingBean);
                intent.putExtra("isAdd", false);
                startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord event) {
        // Any RefreshHealthRecord event reloads the plans from page one.
        pageNo = 1;
        rqQurey();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads from page one, and the first-page response drops rows
        // that pull-up had added.
        pageNo = 1;
        rqQurey();
        //查询是否已经添加
        if(myLists.size()!=0){
            rqMyself();
        }

    }

    @Override
    protected void onDestroy() {
        // Both proxies are cancelled so that neither request is left pending once the activity is
        // destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        rq_query.cancel();
        rq_self.cancel();
    }
}
