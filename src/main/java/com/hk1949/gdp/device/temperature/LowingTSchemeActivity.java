/*
 * Shows a paged list of plans fetched from the server with planClass "04", and marks each row as
 * already added or addable by comparing it with the user's own plans. onCreate sets up the two
 * request proxies, posts the first page query and attaches the adapter. Each page reply fills
 * beanLists, sets the pull modes and then requests the user's plans, whose reply refills myLists.
 * The adapter reads both lists, and each reply re-renders it. Pull gestures, a RefreshHealthRecord
 * event and onResume start further requests.
 */
package com.hk1949.gdp.device.temperature;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.LowingBPBean;
import com.hk1949.gdp.bean.MyPlanBean;
import com.hk1949.gdp.device.plan.PlanExecuteActivity;
import com.hk1949.gdp.device.remind.SettingRemindActivity;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowingTSchemeActivity extends BaseActivity {

    private PullToRefreshListView pullListView;
    private JsonRequestProxy rq_query;
    /**
     * Next page to request. It is reset to 1 for a reload, and the query reply advances it only
     * while more pages remain, so a pull-up asks for the page after the last one loaded.
     */
    private int pageNo = 1;
    /**
     * Page size, sent as the "pageCount" parameter and used as the divisor when the reply's record
     * total is turned into a page total.
     */
    private int pageCount = 10;
    /**
     * Plans loaded so far across pages. The adapter is given this same list object, so anything
     * added or cleared here shows once notifyDataSetChanged runs.
     */
    private ArrayList<LowingBPBean> beanLists = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * The user's own plans, refilled by each rq_self reply. getView scans it to choose each row's
     * button state.
     */
    private ArrayList<MyPlanBean> myLists = new ArrayList<>();
    private JsonRequestProxy rq_self;
    private UserManager mUserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initRQs, because rq_self's URL is built from this manager's person id
        // and token.
        mUserManager = UserManager.getInstance(getActivity());
        // Paired with the unregister in onDestroy, so RefreshHealthRecord events reach this screen
        // only while it exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_lowing_lpscheme);
        initView();
        initRQs();
        rqQurey();
        initListView();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("强质方案");
        pullListView = ((PullToRefreshListView) findViewById(R.id.listView));
    }

    private void initRQs() {
        // Replies are handled on the listener below. Errors hide the dialog and end the refresh
        // animation so the list can be pulled again.
        rq_query = new JsonRequestProxy(URL.queryPlanPage());
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String msg) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), msg);
            }

            @Override
            public void onResponseLocal(String msg) {

            }

            @Override
            public void onResult(String response) {
                queryRespones(response);
            }

            @Override
            public void onResponseSuccess(String msg) {

            }

            private void queryRespones(String response) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                // A null result skips all parsing, which leaves both the list and pageNo
                // unchanged.
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (null != json)
                    try {
                        JSONObject data = json.getJSONObject("data");
                        // The division is done in doubles so the ceiling is not lost to integer
                        // division. For example, 25 records with page size 10 give 2.5, which
                        // rounds up to 3 pages. The local pageCount holds that page total and
                        // hides the page-size field inside this block.
                        double totalRecord = data.getInt("totalRecord");
                        double temp = pageCount;
                        temp = totalRecord / temp;
                        int pageCount = (int) Math.ceil(temp);
                        // The list is cleared when the reply is for the first page. Replies for
                        // later pages append to what is already loaded.
                        if (pageNo == 1)
                            beanLists.clear();
                        // With 3 pages and pageNo 1, pageNo becomes 2 and pull-up is enabled. On
                        // the reply for page 3, 3 < 3 fails, so only pull-down stays. A total of 0
                        // records gives 0 pages and also leaves only pull-down.
                        if (pageNo < pageCount) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                        JSONArray array = data.getJSONArray("objectList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // planIdNo uses getInt, so a missing id throws and ends parsing of
                            // this page. Entries already added stay in beanLists, but the adapter
                            // is not notified. The other fields use opt defaults.
                            int planIdNo = object.getInt("planIdNo");
                            int days = object.optInt("days");
                            int registerCount = object.optInt("registerCount");
                            int commentCount = object.optInt("commentCount");
                            String planClass = object.optString("planClass");
                            String title = object.optString("title");
                            String overview = object.optString("overview");
                            LowingBPBean bean = new LowingBPBean();
                            bean.days = days;
                            bean.overview = overview;
                            bean.planClass = planClass;
                            bean.planIdNo = planIdNo;
                            bean.title = title;
                            bean.commentCount = commentCount;
                            bean.registerCount = registerCount;
                            beanLists.add(bean);
                        }
                        // Each parsed page reply re-fetches the user's plans, so the added or
                        // addable state is worked out against the rows just loaded.
                        rqMyself();
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
            }
        });
        // The URL is fixed here with the id and token read when the proxy is built. rqMyself posts
        // an empty parameter map.
        rq_self = new JsonRequestProxy(URL.getMyPlan(mUserManager.getPersonId(), mUserManager.getToken()));
        rq_self.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String msg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), msg);
            }

            @Override
            public void onResponseLocal(String msg) {

            }

            @Override
            public void onResult(String response) {
                selfResponse(response);
            }

            @Override
            public void onResponseSuccess(String msg) {

            }

            private void selfResponse(String response) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (null != json)
                    try {
                        // Cleared first so that a reply replaces the user's plans. If a
                        // JSONException occurs midway, myLists keeps only the entries parsed
                        // before it.
                        myLists.clear();
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o1 = array.getJSONObject(i);
                            int complete = o1.optInt("complete");
                            int registerIdNo = o1.optInt("registerIdNo");
                            int planIdNo = o1.optInt("planIdNo");
                            long modifyLastTime = o1.optLong("modifyLastTime");
                            // The nested plan object is required and read with getJSONObject. Only
                            // its title, overview, days and class are copied into MyPlanBean.Plan.
                            JSONObject plan = o1.getJSONObject("plan");
                            String title = plan.optString("title");
                            String overview = plan.optString("overview");
                            int days = plan.optInt("days");
                            String planClass = plan.optString("planClass");
                            MyPlanBean bean = new MyPlanBean();
                            bean.complete = complete;
                            bean.registerIdNo = registerIdNo;
                            bean.planIdNo = planIdNo;
                            bean.modifyLastTime = modifyLastTime;
                            MyPlanBean.Plan p1 = new MyPlanBean.Plan();
                            p1.title = title;
                            p1.overview = overview;
                            p1.days = days;
                            p1.planClass = planClass;
                            bean.setPlan(p1);
                            myLists.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
            }
        });
    }

    private void rqQurey() {
        showProgressDialog();
        // Any pending query on this proxy is cancelled before the new post, so the reply handled
        // is for the current pageNo.
        rq_query.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageCount", pageCount + "");
        params.put("pageNo", pageNo + "");
        // Every page request uses the same fixed plan class.
        params.put("planClass", "04");
        rq_query.post(params);
    }

    private void rqMyself() {
        showProgressDialog();
        rq_self.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        rq_self.post(params);
    }

    private void initListView() {
        // The adapter gets the activity's beanLists itself, not a copy, which is why the reply
        // handlers only need to call notifyDataSetChanged.
        adapter = new MyAdapter(getActivity(), beanLists);
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets to page 1, so the reply clears beanLists before adding. Pull-up
                // keeps pageNo, which the previous reply has already advanced.
                pageNo = 1;
                rqQurey();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqQurey();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord event) {
        // Restarts from the first page, so the list is reloaded instead of appended to.
        pageNo = 1;
        rqQurey();
    }

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        /**
         * This initial list is replaced in the constructor by the list passed in.
         */
        private ArrayList<LowingBPBean> beanLists = new ArrayList<>();

        public MyAdapter(Context context, ArrayList<LowingBPBean> beanLists) {
            this.context = context;
            this.beanLists = beanLists;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return beanLists.size();
        }

        @Override
        public LowingBPBean getItem(int i) {
            return beanLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Rows have no stable ids, so the position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder v = null;
            // A null view means a fresh row: its holder is created and stored as the tag. Recycled
            // rows reuse the holder from their tag.
            if (null == view) {
                view = inflater.inflate(R.layout.lowing_blood_pressure_scheme, null);
                v = new ViewHolder();
                v.initView(view);
                view.setTag(v);
            } else v = (ViewHolder) view.getTag();
            LowingBPBean bean = getItem(i);
            final LowingBPBean temp = bean;
            // exist means a plan with this id was found. exist2 means a plan of the same class was
            // found before any id match.
            boolean exist = false;
            boolean exist2 = false;
            MyPlanBean myPlanBean = null;
            final MyPlanBean addedBean;
            // The first plan with the same id or the same class decides the state
            for (MyPlanBean bean1 : myLists) {
                if (bean1.planIdNo == temp.planIdNo) {
                    myPlanBean = bean1;
                    exist = true;
                    break;
                }
                if (bean1.plan.planClass.equals(temp.planClass)) {
                    exist2 = true;
                    break;
                }
            }
            // A final copy so the click listeners below can read the same-class result.
            final boolean exist3 = exist2;
            // Both branches reset the text, color, background and both listeners, because a
            // recycled row would otherwise keep the previous row's button state and clicks.
            if (exist) {
                addedBean = myPlanBean;
                v.btnEvent.setBackgroundResource(R.drawable.gray_corner_retangle);
                v.btnEvent.setText("已添加");
                v.btnEvent.setTextColor(getResources().getColor(R.color.gray_text));
                v.btnEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                        intent.putExtra("planIdNo", temp.planIdNo);
                        intent.putExtra("complete", addedBean.complete);
                        intent.putExtra("registerIdNo", addedBean.registerIdNo);
                        intent.putExtra("completeCount", addedBean.plan.completeCount);
                        intent.putExtra("commentCount", temp.commentCount);
                        intent.putExtra("modifyLastTime", addedBean.modifyLastTime);
                        intent.putExtra("flag", 1);
                        startActivity(intent);
                    }
                });
                // The row click sends the same extras as the button, and also passes this row's
                // bean under "plan".
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                        intent.putExtra("planIdNo", temp.planIdNo);
                        intent.putExtra("complete", addedBean.complete);
                        intent.putExtra("registerIdNo", addedBean.registerIdNo);
                        intent.putExtra("completeCount", addedBean.plan.completeCount);
                        intent.putExtra("commentCount", temp.commentCount);
                        intent.putExtra("modifyLastTime", addedBean.modifyLastTime);
                        intent.putExtra("flag", 1);
                        intent.putExtra("plan", temp);
                        startActivity(intent);
                    }
                });
            } else {
                v.btnEvent.setText("添加计划");
                v.btnEvent.setTextColor(getResources().getColor(R.color.blue_1));
                v.btnEvent.setBackgroundResource(R.drawable.blue_corner_retangle);
                v.btnEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If a plan of the same class is already registered, a toast is shown
                        // instead of opening SettingRemindActivity. Otherwise the row's bean is
                        // passed on to set up the plan.
                        if (exist3) {
                            ToastFactory.showToast(getActivity(), "您已经添加了同样的计划");
                            return;
                        }
                        Intent intent = new Intent(getActivity(), SettingRemindActivity.class);
                        intent.putExtra("plan", temp);
                        startActivity(intent);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                        intent.putExtra("planIdNo", temp.planIdNo);
                        intent.putExtra("commentCount", temp.commentCount);
                        // flag 0 marks the not-yet-added path, against 1 in the added branch. The
                        // same-class result is passed under the key as it is spelled.
                        intent.putExtra("flag", 0);
                        intent.putExtra("plan", temp);
                        intent.putExtra("exsitSame2",exist3);
                        startActivity(intent);
                    }
                });
            }
            v.tvTitle.setText(bean.title);
            v.tvContent.setText(bean.overview);
            // For example, registerCount 12 and commentCount 3 produce "已有12人添加计划，共3条评论".
            v.tvComment.setText("已有" + bean.registerCount + "人添加计划，" + "共" + bean.commentCount + "条评论");
            return view;
        }

        /**
         * Holds the four child views of one row layout. It is kept as the row's tag so
         * findViewById runs only when a row is inflated.
         */
        public class ViewHolder {
            /**
             * 标题
             */
            private TextView tvTitle;
            /**
             * 评论
             */
            private TextView tvComment;
            /**
             * 内容
             */
            private TextView tvContent;
            private Button btnEvent;

            private void initView(View v) {
                tvTitle = ((TextView) v.findViewById(R.id.tv_title));
                tvComment = ((TextView) v.findViewById(R.id.tv_comment));
                tvContent = ((TextView) v.findViewById(R.id.tv_content));
                btnEvent = ((Button) v.findViewById(R.id.btn_event));
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The user's plans are re-fetched on resume only after at least one has loaded, since the
        // first load comes from the page query reply. A user with no plans gets no fetch here.
        if (0 != myLists.size())
            rqMyself();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in onCreate, so no events are delivered to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
