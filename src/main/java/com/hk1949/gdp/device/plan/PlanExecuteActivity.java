/*
 * Shows a health plan's day-by-day detail pages in a swipeable pager, with one button that either
 * adds the plan or marks a day complete. onCreate reads the intent extras, builds the views,
 * creates three request proxies and then fetches the plan details. onResume reloads the user's own
 * plan list, and a RefreshHealthRecord event reloads the details. The fields complete, dayIndex,
 * flag, modifyLastTime and registerIdNo link page selection, the completion check in doJudge and
 * the completion request. The add path opens the reminder screen for a result, and that result can
 * switch the button into completion mode.
 */
package com.hk1949.gdp.device.plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.DetailPlanBean;
import com.hk1949.gdp.bean.LowingBPBean;
import com.hk1949.gdp.bean.MyPlanBean;
import com.hk1949.gdp.device.remind.SettingRemindActivity;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计划执行界面。
 */
public class PlanExecuteActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvMany;
    private TextView tvComplete;
    private TextView tvComments;
    private LinearLayout layoutComplete;
    private ViewPager viewPager;
    private PlanPagerAdapter pagerAdapter;
    private JsonRequestProxy rq_query;                                  // 健康计划详情。

    private JsonRequestProxy rq_complete;                              // 点击完成

    /**
     * Fetches the current user's plan list into myLists, which the post-add completion path
     * searches for this plan's registerIdNo.
     */
    private JsonRequestProxy rq_self;

    /**
     * Sent with every completion request; starts from the intent extra and may be replaced from
     * myLists after the plan is added.
     */
    private int registerIdNo;

    /**
     * Used in the detail query URL, in the comment screen extra, and as the id of a lazily built
     * LowingBPBean.
     */
    private int planIdNo;
    /**
     * Time of the last completion; doJudge compares its calendar day with today, and a successful
     * completion sets it to the current time.
     */
    private long modifyLastTime;
    /**
     * Button mode: 0 means the plan has not been added yet (button adds it) and 1 means it has
     * been added (button completes a day). getValue overwrites this initializer with -1 when the
     * extra is absent, and -1 then takes the completion branch in initView.
     */
    private int flag = 0;

    /**
     * When true, the add button only shows a toast instead of opening the reminder screen.
     */
    private boolean exsitSame2;

    /**
     * Day number of the page on screen, set in onPageSelected and sent as the dayIndex parameter
     * of the completion request.
     */
    private int dayIndex = 1;
    private int commentCount;

    /**
     * Count of completed days. It picks the initial page, gates completion in doJudge and goes up
     * by one after each successful completion.
     */
    private int complete;
    /**
     * When true, a second right-hand button for setting reminders is shown.
     */
    private boolean isAdd;

    /**
     * Plan passed to the reminder screen; it can be null when the intent carries no "plan" extra.
     */
    private LowingBPBean lowingBean;

    private int completeCount;


    /**
     * Fixed paging values sent with each completion request.
     */
    private int pageNo = 1;
    private int pageCount = 100;

    /**
     * One entry per pager page. The adapter holds this same list object, so it is cleared and
     * refilled in place on every detail response.
     */
    private ArrayList<DetailPlanBean> planLists = new ArrayList<>();

    /**
     * Rebuilt from each my-plan response; the completion listener set after adding works on a
     * clone of it.
     */
    private ArrayList<MyPlanBean> myLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so RefreshHealthRecord events reload the details; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_plan_execute);
        // Must run first: initView branches on isAdd and flag, and initRQs puts planIdNo into the
        // query URL.
        getValue();
        initView();
        initRQs();
        // The details are requested only after rq_query exists, because rqQuery calls methods on
        // it.
        rqQuery();
    }

    private void getValue() {
        Intent intent = getIntent();

        lowingBean = (LowingBPBean) intent.getSerializableExtra("plan");

        planIdNo = intent.getIntExtra("planIdNo", 0);
        commentCount = intent.getIntExtra("commentCount", 0);
        registerIdNo = intent.getIntExtra("registerIdNo", 0);
        completeCount = intent.getIntExtra("completeCount", 0);
        complete = intent.getIntExtra("complete", 0);
        modifyLastTime = intent.getLongExtra("modifyLastTime", 0l);
        // The default of -1 for an absent extra is neither 0 nor 1, so onPageSelected leaves the
        // button text unchanged for it.
        flag = intent.getIntExtra("flag", -1);
        Logger.e("rose", "--initView() time value--" + modifyLastTime + " complete value:" + complete + " flag value:" + flag);
        exsitSame2 = intent.getBooleanExtra("exsitSame2", false);
        isAdd = intent.getBooleanExtra("isAdd", false);

    }


    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("计划详情");

        layoutComplete = (LinearLayout) findViewById(R.id.layout_complete);
        tvComplete = (TextView) findViewById(R.id.tv_complete);

        viewPager = (ViewPager) findViewById(R.id.vPager);

        // The comment icon opens the evaluation screen for this planIdNo.
        setRightImg(R.drawable.icon_pinglun, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EvaluatePlanActivity.class);
                intent.putExtra("planIdNo", planIdNo);
                PlanExecuteActivity.this.startActivity(intent);
            }
        });

        // The reminder button exists only when the caller passed isAdd as true.
        if (isAdd) {
            setRightImg1(R.drawable.ic_set_remind, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a plan from the intent, a bean holding only planIdNo is built once
                    // and kept in the field for later clicks.
                    if (lowingBean == null) {
                        lowingBean = new LowingBPBean();
                        lowingBean.planIdNo = planIdNo;
                    }
                    Intent i = new Intent(getActivity(), SettingRemindActivity.class);
                    i.putExtra("plan", lowingBean);
                    i.putExtra("key_is_setting_remind", true);
                    startActivity(i);
                }
            });
        }

        // The text views this listener uses are looked up further down; the listener only fires
        // once pages exist, which happens after the query response sets an adapter.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Refreshes the header and the button for the selected page. With complete=2 and
                // flag=1, a page whose dayIndex is 2 shows a disabled gray "已完成", while dayIndex 3
                // shows an enabled "完成".
                tvTitle.setText(planLists.get(position).getDetailTitle());
                tvMany.setText("有" + completeCount + "人完成");
                dayIndex = planLists.get(position).dayIndex;
                tvComments.setText("评论" + commentCount + "条");
                //判断添加计划/完成计划按钮状态
                Logger.e("OnPageChangeListener", " pos value " + position + " complete value " + complete);
                Logger.e("viewPager", " dayIndex value " + dayIndex + " complete value " + complete + " flag value " + flag);
                if (dayIndex <= complete && flag == 1) {
                    tvComplete.setText("已完成");
                    layoutComplete.setEnabled(false);
                    layoutComplete.setBackgroundResource(R.drawable.gray_corner_button_border);
                } else {
                    layoutComplete.setEnabled(true);
                    if (flag == 0) {
                        tvComplete.setText("添加计划");
                    } else if (flag == 1) {
                        tvComplete.setText("完成");
                    }
                    layoutComplete.setBackgroundResource(R.drawable.white_corner_button_border);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMany = (TextView) findViewById(R.id.tv_number);

        tvComments = (TextView) findViewById(R.id.tv_comments);
        // Flag 0 wires the add action; any other value, including the -1 default, wires the
        // completion action.
        if (flag == 0) {
            tvComplete.setText("添加计划");
            layoutComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exsitSame2) {
                        ToastFactory.showToast(getActivity(), "您已经添加了同样的计划");
                    } else {
                        Intent intent = new Intent(getActivity(), SettingRemindActivity.class);
                        intent.putExtra("plan", lowingBean);
                        // Request code 1 is the one onActivityResult checks for.
                        startActivityForResult(intent, 1);
                    }
                }
            });
        } else {
            tvComplete.setText("完成");
            layoutComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // doJudge updates the button itself and returns whether the request should be
                    // sent.
                    if (doJudge())
                        rqComplete();
                }
            });
        }
    }

    private void initRQs() {
        // The query proxy caches responses under a fixed name for 604800000 ms, which is seven
        // days.
        rq_query = new JsonRequestProxy(getActivity(), URL.queryHealthPlan(planIdNo));
        rq_query.setCache(true);
        rq_query.setCacheName("cache_healthplan_lists");
        rq_query.setCacheTime(604800000L);
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String result) {
                queryResponse(result);
            }

            private void queryResponse(String result) {
                // Hides the dialog shown by rqQuery; pages are rebuilt only when
                // JsonUtil.getSuccess returns a non-null object.
                hideProgressDialog();

                JSONObject json = JsonUtil.getSuccess(getActivity(), result);
                if (json != null) {
                    try {
                        // Clearing first keeps a repeated query, for example after a refresh
                        // event, from appending duplicate pages.
                        planLists.clear();
                        JSONArray data = json.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            // The opt getters fall back to defaults for missing keys, so an
                            // incomplete entry still becomes a page.
                            int detailIdNo = object.optInt("detailIdNo");
                            int planIdNo = object.optInt("planIdNo");
                            int dayIndex = object.optInt("dayIndex");
                            String detailTitle = object.optString("detailTitle");
                            String contentPath = object.optString("contentPath");
                            long createLastTime = object.optLong("createLastTime");
                            long modifyLastTime = object.optLong("modifyLastTime");
                            DetailPlanBean detailPlanBean = new DetailPlanBean();
                            detailPlanBean.dayIndex = dayIndex;
                            detailPlanBean.planIdNo = planIdNo;
                            detailPlanBean.detailIdNo = detailIdNo;
                            detailPlanBean.detailTitle = detailTitle;
                            detailPlanBean.contentPath = contentPath;
                            detailPlanBean.createLastTime = createLastTime;
                            detailPlanBean.modifyLastTime = modifyLastTime;
                            planLists.add(detailPlanBean);
                        }

                        // A new adapter is built for each response but shares the same planLists
                        // object.
                        pagerAdapter = new PlanPagerAdapter(getSupportFragmentManager(), planLists);
                        viewPager.setAdapter(pagerAdapter);
                        // Opens on position complete. For example, complete=3 shows position 3,
                        // the page after three finished ones. A changed position fires
                        // onPageSelected, which fills the header.
                        viewPager.setCurrentItem(complete);
                        Logger.e("viewPager after ", " viewPager complete " + complete + " dayIndex value" + dayIndex);
                        // Selecting the page that is already current does not fire onPageSelected,
                        // so page 0's header is filled here when the data array holds at least one
                        // entry.
                        if (complete == 0 && !planLists.isEmpty()) {
                            tvTitle.setText(planLists.get(0).getDetailTitle());
                            tvMany.setText("有" + completeCount + "人完成");
                            tvComments.setText("评论" + commentCount + "条");
                        }

                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String msg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), msg);
            }

            @Override
            public void onResponseLocal(String cache) {

            }
        });

        // The user's token is part of the completion URL, so the request body carries only the day
        // and registration fields.
        rq_complete = new JsonRequestProxy(URL.completeHealthPlan(mUserManager.getToken()));
        rq_complete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String result) {
                completeResponse(result);
            }

            // Success only updates state: modifyLastTime becomes now and complete goes up by one.
            // The next doJudge therefore sees a same-day completion and refuses another. The
            // button was already grayed by doJudge before the request went out.
            private void completeResponse(String result) {
                hideProgressDialog();

                JSONObject json = JsonUtil.getSuccess(getActivity(), result);

                if (json != null) {

                    modifyLastTime = System.currentTimeMillis();
                    complete += 1;
                }

            }

            @Override
            public void onResponseError(String msg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), msg);
                // doJudge disabled and grayed the button before sending, so a failed request
                // restores it to the enabled "完成" state.
                tvComplete.setText("完成");
                layoutComplete.setEnabled(true);
                layoutComplete.setBackgroundResource(R.drawable.white_corner_button_border);
            }

            @Override
            public void onResponseLocal(String cache) {

            }
        });

        rq_self = new JsonRequestProxy(URL.getMyPlan(mUserManager.getPersonId(), mUserManager.getToken()));
        rq_self.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String result) {
                selfResponse(result);
            }

            // These locals share names with activity fields but shadow them, so parsing never
            // changes the activity's complete, registerIdNo, planIdNo or modifyLastTime.
            private void selfResponse(String result) {
                hideProgressDialog();

                JSONObject json = JsonUtil.getSuccess(getActivity(), result);
                if (json != null) {
                    try {
                        myLists.clear();
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            int complete = object.optInt("complete");
                            Logger.e("JSONObject", " complete value " + complete);
                            int registerIdNo = object.optInt("registerIdNo");

                            int planIdNo = object.optInt("planIdNo");
                            long modifyLastTime = object.optLong("modifyLastTime");

                            // getJSONObject throws when "plan" is missing, which ends the loop
                            // with a toast and leaves only the entries parsed so far.
                            JSONObject planObject = object.getJSONObject("plan");
                            String title = planObject.optString("title");
                            String overview = planObject.optString("overview");
                            int days = planObject.optInt("days");
                            String planClass = planObject.optString("planClass");

                            MyPlanBean bean = new MyPlanBean();
                            bean.complete = complete;
                            Logger.e("initRQs complete", " my.complete " + complete);
                            bean.registerIdNo = registerIdNo;
                            bean.planIdNo = planIdNo;
                            bean.modifyLastTime = modifyLastTime;

                            MyPlanBean.Plan bean1 = new MyPlanBean.Plan();
                            bean1.title = title;
                            bean1.overview = overview;
                            bean1.days = days;
                            bean1.planClass = planClass;

                            bean.setPlan(bean1);

                            myLists.add(bean);
                        }
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String msg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), msg);
            }

            @Override
            public void onResponseLocal(String cache) {

            }
        });
    }

    /**
     * Cancelling first stops an earlier pending query from also delivering a response; planIdNo
     * travels in the URL, so the body is empty.
     */
    private void rqQuery() {
        showProgressDialog();
        rq_query.cancel();

        HashMap<String, String> paramsMap = new HashMap<>();
        rq_query.post(paramsMap);
    }


    /**
     * Same cancel-then-post pattern for the user's plan list, whose person id and token travel in
     * the URL.
     */
    private void rqMyself() {
        showProgressDialog();
        rq_self.cancel();

        HashMap<String, String> paramsMap = new HashMap<>();
        rq_self.post(paramsMap);
    }

    /**
     * Sends completion of dayIndex for registerIdNo; completeResponse applies the result.
     */
    private void rqComplete() {
        showProgressDialog();
        rq_complete.cancel();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pageCount", "" + pageCount);
        paramsMap.put("pageNo", "" + pageNo);
        Logger.e("rose", "--传入的dayIndex的值--" + dayIndex);
        // Comes from the shown page, or is the next day to complete after adding a plan.
        paramsMap.put("dayIndex", "" + dayIndex);
        paramsMap.put("registerIdNo", "" + registerIdNo);
        Logger.e("coming again rqComplete", " registerIdNo value " + registerIdNo);
        Logger.e("rqComplete", " complete value " + complete);
        rq_complete.post(paramsMap);
    }

    /**
     * Decides whether a completion may be sent, adjusting the button as it goes. With complete 0
     * it always allows the request and grays the button. With complete above 0, a last completion
     * on today's date always refuses. Otherwise only dayIndex == complete+1 is allowed. For
     * example, complete=2 allows dayIndex 3 but refuses 2 or 4.
     */
    private boolean doJudge() {
        Logger.e("rose", "-complete value=" + complete);
        if (complete == 0) {//当前完成数为0,可以继续
            tvComplete.setText("已完成");
            layoutComplete.setBackgroundResource(R.drawable.gray_corner_button_border);
            layoutComplete.setEnabled(false);
            return true;
        } else if (complete > 0) {
            layoutComplete.setEnabled(true);
            Calendar cal = Calendar.getInstance();
            // Year, month and day are combined as yyyymmdd, and only equality of the two strings
            // is tested.
            String nowDate = "" + (cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH));
            cal.setTimeInMillis(modifyLastTime);
            String lastDate = "" + (cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH));
            Logger.e("rose", "--lastDate--value-" + lastDate + "-nowDate value--" + nowDate);
            // On the same calendar day both branches refuse, so at most one day can be completed
            // per calendar day once modifyLastTime has been set.
            if (nowDate.compareTo(lastDate) == 0) {//同一天提交的
                if (dayIndex <= complete) {//如果dayIndex<=完成数complete
                    ToastFactory.showToast(getActivity(), "这天的计划你已经完成了哦");
                    layoutComplete.setEnabled(true);
                    return false;
                } else {
                    ToastFactory.showToast(getActivity(), "这天的计划还未开始哦");
                    layoutComplete.setEnabled(true);
                    return false;
                }
            } else {//非同一天的
                if (dayIndex <= complete) {
                    ToastFactory.showToast(getActivity(), "这天的计划你已经完成了哦");
                    layoutComplete.setEnabled(true);
                    return false;
                } else if (dayIndex == complete + 1) {
                    ToastFactory.showToast(getActivity(), "你已经完成当天计划了");
                    tvComplete.setText("已完成");
                    layoutComplete.setBackgroundResource(R.drawable.gray_corner_button_border);
                    layoutComplete.setEnabled(false);
                    return true;
                } else if (dayIndex > complete + 1) {
                    ToastFactory.showToast(getActivity(), "这天的计划还未开始哦");
                    layoutComplete.setEnabled(true);
                    return false;
                }
            }
        }
        // The complete > 0 branch returns for every dayIndex, so this line is reached only when
        // complete is negative.
        return true;
    }

    /**
     * Runs on the main thread, so the response handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord msg) {
        rqQuery();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the user's plans each time the screen becomes visible, including on return from
        // the reminder screen, so the post-add listener can find the newly added plan.
        rqMyself();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inner class, so it can read the activity's dayIndex and complete for logging. It builds one
     * state-saving fragment per plan entry.
     */
    public class PlanPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<DetailPlanBean> planLists = new ArrayList<>();

        public PlanPagerAdapter(FragmentManager fm, ArrayList<DetailPlanBean> lists) {
            super(fm);
            // Keeps the caller's list object rather than a copy, replacing the empty initializer.
            this.planLists = lists;
        }

        @Override
        public Fragment getItem(int position) {
            // The adapter calls this only when it holds no fragment for the position yet.
            Logger.e("Fragment get day ", position + " dayIndex value " + dayIndex + " complete value " + complete);
            // The bean goes into the fragment's arguments, so a fragment rebuilt by the framework
            // shows the same entry.
            return PlanPagerFragment.newInstance(planLists.get(position));
        }

        @Override
        public int getCount() {
            // Follows the shared list's current size.
            return planLists.size();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the result of the add path started with request code 1.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            flag = data.getIntExtra("flag", -1);
            // The reminder screen reports 1 once the plan is added; the button then switches to
            // completing days.
            if (flag == 1) {
                tvComplete.setText("完成");
                layoutComplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<MyPlanBean> planLists = new ArrayList<MyPlanBean>();
                        // The loop below reads a shallow clone of myLists, which onResume keeps
                        // refreshing.
                        planLists = (ArrayList<MyPlanBean>) myLists.clone();
                        if (doJudge()) {
                            // true 表示可以执行完成。
                            MyPlanBean item = null;
                            // If several entries match the planIdNo, the last one wins.
                            for (MyPlanBean plan : planLists) {
                                if (plan.planIdNo == lowingBean.planIdNo) {
                                    Logger.e("coming if equal method");
                                    item = plan;
                                }
                            }
                            // 我的计划列表尚未加载或不含此计划时保留原 registerIdNo
                            if (item != null) {
                                registerIdNo = item.registerIdNo;
                            }
                            // The request completes the day after the last completed one.
                            dayIndex = complete + 1;
                            rqComplete();
                        }
                    }
                });
            }
        }
    }
}
