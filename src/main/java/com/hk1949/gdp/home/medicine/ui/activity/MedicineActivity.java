/*
 * Shows the user's medication reminders for today and tomorrow, and lets each pending reminder for
 * today be marked as taken or ignored. onCreate binds the views, computes the date window and
 * builds the four JsonRequestProxy objects in initRequest. It then posts the reminder-list and
 * adverse-reaction dictionary requests; the proxies are null until initRequest has run. The
 * reminder-list response is split by calendar day into two list adapters. Successful ignore and
 * eat responses trigger a fresh reminder-list request. Dictionary labels collect in
 * untowardEffectChooseLists, which feeds the adverse-reaction dialog and is passed on to the
 * add-medicine screen.
 */
package com.hk1949.gdp.home.medicine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.home.business.request.ReturnMoneyRequester;
import com.hk1949.gdp.home.business.response.OnGetReturnMoneyListener;
import com.hk1949.gdp.home.medicine.data.model.DayRemindBean;
import com.hk1949.gdp.home.medicine.data.model.UntowardEffectBean;
import com.hk1949.gdp.home.medicine.data.net.MedicineURL;
import com.hk1949.gdp.home.medicine.ui.dialog.UntowardEffectDialog;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用药监测
 */
public class MedicineActivity extends NewBaseActivity {
    /**
     * Request code for the reminder-settings screen; a RESULT_OK returned for it makes
     * onActivityResult reload both lists.
     */
    private static final int REFRESH_MEDICINE_LIST = 1;
    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.lay_remind)
    LinearLayout layRemind;
    @BindView(R.id.lay_add_medicine)
    LinearLayout layAddMedicine;
    @BindView(R.id.lay_record)
    LinearLayout layRecord;
    @BindView(R.id.lay_near_drugstore)
    LinearLayout layNearDrugstore;
    @BindView(R.id.lay_all_no)
    LinearLayout layAllNo;
    @BindView(R.id.icon_task)
    View iconTask;
    @BindView(R.id.info_label)
    TextView infoLabel;
    @BindView(R.id.tv_today_date) // 今天日期
            TextView tvTodayDate;
    @BindView(R.id.lv_today)
    SwipeMenuListView lvToday;
    @BindView(R.id.lay_today_none) // 今天无服药
            LinearLayout layTodayNone;
    @BindView(R.id.icon_task2)
    View iconTask2;
    @BindView(R.id.info_label2)
    TextView infoLabel2;
    @BindView(R.id.tv_tomorrow_date) // 明天日期
            TextView tvTomorrowDate;
    @BindView(R.id.lv_tomorrow)
    SwipeMenuListView lvTomorrow;
    @BindView(R.id.lay_tomorrow_none) // 明天无服药
            LinearLayout layTomorrowNone;

    // 当前时间
    private long currentTime;
    private String today; // 今天日期
    private String tomorrow; // 明天日期
    /**
     * end is the day after tomorrow; only its timestamp, longEnd, is used, as the exclusive upper
     * bound of the reminder query.
     */
    private String end; // 明天+1日期
    /**
     * Parsed back from the date-only string, so it carries no time of day from currentTime.
     */
    private long longToday; // 今天时间戳
    private long longEnd; // 明天+1时间戳

    /**
     * Used only by rqReturnMoney, after a dose has been recorded.
     */
    private ReturnMoneyRequester returnMoneyRequester = new ReturnMoneyRequester();

    private JsonRequestProxy rq_remind_list; // 提醒列表
    private JsonRequestProxy rq_untowardEffect; // 不良反映词典
    private JsonRequestProxy rq_eat; // 吃药动作
    private JsonRequestProxy rq_ignore; // 忽略动作

    private ListAdapter todayAdapter; // 今天提醒
    private ListAdapter tomorrowAdapter; // 明天提醒

    /**
     * Filled by the dictionary response, which appends labels each time it succeeds. It is created
     * as an ArrayList, so the cast in onViewClicked holds.
     */
    List<String> untowardEffectChooseLists = new ArrayList<>();

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. This fits in an int and is promoted to long when added
     * to currentTime, so each step moves forward exactly 24 hours.
     */
    long oneDay = 1000 * 60 * 60 * 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine);
        ButterKnife.bind(this);
        // initDate must precede initValue, which writes today and tomorrow into the date views.
        // initRequest must precede the two rq calls, which post on proxies it creates.
        initDate();
        initView();
        initValue();
        initEvent();
        initRequest();
        rqTodayAndTomorrowRemind();
        rqUntowardEffect();
    }

    /**
     * Fills every date field from one clock reading, so today, tomorrow and end are consecutive
     * calendar days. For example, run at 23:30, tomorrow is the next calendar date and end is the
     * one after it.
     */
    private void initDate() {
        currentTime = System.currentTimeMillis();
        today = DateUtil.getFormatDate(currentTime, "yyyy-MM-dd");
        tomorrow = DateUtil.getFormatDate(currentTime + oneDay, "yyyy-MM-dd");
        end = DateUtil.getFormatDate(currentTime + oneDay + oneDay, "yyyy-MM-dd");
        // 转换成时间戳
        longToday = DateUtil.getTimeInMills(today, "yyyy-MM-dd");
        longEnd = DateUtil.getTimeInMills(end, "yyyy-MM-dd");
    }

    private void rqTodayAndTomorrowRemind() {
        showProgressDialog("请稍等");
        // The dates are recomputed on every reload, so a reload after midnight queries the new
        // day, and the today/tomorrow strings used to split the response match that query.
        initDate();
        JSONObject json = new JSONObject();
        try {
            json.put("startDate", longToday);
            // endDate is one millisecond before the day after tomorrow begins. An inclusive end
            // bound therefore covers all of today and tomorrow and nothing later.
            json.put("endDate", longEnd - 1);
            rq_remind_list.post(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void rqUntowardEffect() {
        // The body is a JSON array of dictionary names. The response's data object is keyed by the
        // same name and read back in the dictionary listener.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("monitor_adverse_reaction_dict");
        rq_untowardEffect.post(jsonArray.toString());
    }

    /**
     * 返现
     */
    private void rqReturnMoney() {
        // Only the success callback is supplied. When it fires, a toast shows the amount of
        // cashback awarded.
        returnMoneyRequester.addReturnMoney(mUserManager.getToken(getActivity()), ReturnMoneyRequester.TYPE_DAY_MEDICATION, new OnGetReturnMoneyListener() {
            @Override
            public void onGetReturnMoneySuccess(int money) {
                ToastFactory.showToast(getActivity(), "恭喜您获得" + money + "元返现");
            }
        });
    }

    @Override
    protected void initView() {
        // The left title button closes the screen; the right one has no action.
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    @Override
    protected void initValue() {
        tvTodayDate.setText(today);
        tvTomorrowDate.setText(tomorrow);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initRequest() {
        // 不良反映词典
        rq_untowardEffect = new JsonRequestProxy(MedicineURL.getUntowardEffectURL());
        rq_untowardEffect.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                ToastFactory.showToast(getActivity(), errorMsg, "请求失败!");
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                // Labels are added only when result is "success". The list under the dictionary
                // key is parsed into UntowardEffectBean objects, and each label is appended in
                // order.
                String result = mDataParser.getValue(response, "result", String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(response, "data", String.class);
                    String dataList = mDataParser.getValue(data, "monitor_adverse_reaction_dict", String.class);
                    if (!StringUtil.isEmpty(data)) {
                        List<UntowardEffectBean> untowardEffectLists = mDataParser.parseList(dataList, UntowardEffectBean.class);
                        if (untowardEffectLists != null) {
                            for (UntowardEffectBean untowardEffectBean : untowardEffectLists) {
                                untowardEffectChooseLists.add(untowardEffectBean.getLabel());
                            }
                        }
                    }
                }
            }
        });

        // 今天+明天 提醒列表
        rq_remind_list = new JsonRequestProxy(MedicineURL.getToadyAndTomorrowRemindListURL(mUserManager.getToken(getActivity())));
        rq_remind_list.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                ToastFactory.showToast(getActivity(), errorMsg, "请求失败!");
                hideProgressDialog();
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                // The progress dialog opened in rqTodayAndTomorrowRemind is hidden at the end of
                // this method whatever the result, and in onResponseError on failure.
                String result = mDataParser.getValue(response, "result", String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(response, "data", String.class);
                    if (data != null) {
                        List<DayRemindBean> dataList = mDataParser.parseList(data, DayRemindBean.class);
                        final List<DayRemindBean> todayReminds = new ArrayList<>();
                        final List<DayRemindBean> tomorrowReminds = new ArrayList<>();
                        // Each reminder is bucketed by formatting its planExcuteTime as
                        // "yyyy-MM-dd" and comparing that string. A reminder falling on neither
                        // day is dropped.
                        for (DayRemindBean dayRemindBean : dataList) {
                            if (today.equals(DateUtil.getFormatDate(dayRemindBean.getPlanExcuteTime(), "yyyy-MM-dd"))) {
                                todayReminds.add(dayRemindBean);
                            } else if (tomorrow.equals(DateUtil.getFormatDate(dayRemindBean.getPlanExcuteTime(), "yyyy-MM-dd"))) {
                                tomorrowReminds.add(dayRemindBean);
                            }
                        }

                        // A new adapter is set only when its day has reminders. Otherwise the list
                        // is hidden and the day's empty layout is shown in its place.
                        if (todayReminds.size() > 0) {
                            lvToday.setVisibility(View.VISIBLE);
                            layTodayNone.setVisibility(View.GONE);
                            initTodayRemind(todayReminds);
                        } else {
                            lvToday.setVisibility(View.GONE);
                            layTodayNone.setVisibility(View.VISIBLE);
                        }

                        if (tomorrowReminds.size() > 0) {
                            lvTomorrow.setVisibility(View.VISIBLE);
                            layTomorrowNone.setVisibility(View.GONE);
                            initTomorrowRemind(tomorrowReminds);
                        } else {
                            lvTomorrow.setVisibility(View.GONE);
                            layTomorrowNone.setVisibility(View.VISIBLE);
                        }
                    }
                }
                hideProgressDialog();
            }
        });

        // 忽略
        rq_ignore = new JsonRequestProxy(MedicineURL.getIgnoreURL(mUserManager.getToken(getActivity())));
        rq_ignore.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                ToastFactory.showToast(getActivity(), errorMsg, "请求失败!");
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                String result = mDataParser.getValue(response, "result", String.class);
                if ("success".equals(result)) {
                    // Reloading both lists makes the ignored row show its new status.
                    rqTodayAndTomorrowRemind();
                }
            }
        });

        // 吃药
        rq_eat = new JsonRequestProxy(MedicineURL.getEatURL(mUserManager.getToken(getActivity())));
        rq_eat.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                ToastFactory.showToast(getActivity(), errorMsg, "请求失败!");
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                String result = mDataParser.getValue(response, "result", String.class);
                if ("success".equals(result)) {
                    String message = mDataParser.getValue(response, "message", String.class);
                    ToastFactory.showToast(getActivity(), message);
                    rqTodayAndTomorrowRemind();
                    // a dose taken earns the day's medication cashback
                    rqReturnMoney();
                }
            }
        });
    }

    /**
     * 初始化明天提醒
     *
     * @param tomorrowReminds
     */
    private void initTomorrowRemind(final List<DayRemindBean> tomorrowReminds) {
        // Tomorrow's rows show only the time, the countdown and the drug lines. They are never
        // completed here, so no ignore or eat buttons are wired.
        tomorrowAdapter = new BaseListAdapter<DayRemindBean>(getActivity(), tomorrowReminds) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                ViewHolder viewHolder;
                if (view == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_medicine, parent, false);
                    viewHolder = new ViewHolder(view);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                DayRemindBean dayRemindBean = tomorrowReminds.get(position);
                long planExcuteTime = dayRemindBean.getPlanExcuteTime();
                viewHolder.medicine_time.setText(DateUtil.getFormatDate(planExcuteTime, "HH:mm"));
                // Whole minutes until the planned time, with integer division truncating toward
                // zero. For example, 125 minutes ahead gives "还有2时5分", and 45 minutes past gives
                // -45, shown in red as "超时45分". A time less than a minute past gives 0, which
                // still shows as "还有0分".
                int timeTemp = (int) ((planExcuteTime - System.currentTimeMillis()) / 1000 / 60);
                String when = "";
                if (timeTemp < 0) {
                    viewHolder.medicine_when.setTextColor(getResources().getColor(R.color.red_1));
                    timeTemp = -timeTemp;
                    int hour = timeTemp / 60;
                    if (hour > 0) {
                        when = "超时" + hour + "时" + (timeTemp % 60) + "分";
                    } else {
                        when = "超时" + (timeTemp % 60) + "分";
                    }
                } else {
                    viewHolder.medicine_when.setTextColor(getResources().getColor(R.color.blue_1));
                    int hour = timeTemp / 60;
                    if (hour > 0) {
                        when = "还有" + hour + "时" + (timeTemp % 60) + "分";
                    } else {
                        when = "还有" + (timeTemp % 60) + "分";
                    }
                }
                viewHolder.medicine_when.setVisibility(View.VISIBLE);
                viewHolder.medicine_when.setText(when);

                List<DayRemindBean.MonitorDrugUseBeansBean> monitorDrugUseBeans = dayRemindBean.getMonitorDrugUseBeans();
                // Row views are recycled, so the drug lines of the previous row are removed before
                // this row's are added.
                viewHolder.lay_drugs.removeAllViews();
                if (monitorDrugUseBeans != null) {
                    for (DayRemindBean.MonitorDrugUseBeansBean monitorDrugUseBeansBean : monitorDrugUseBeans) {
                        TextView textView = new TextView(getActivity());
                        textView.setTextColor(0xff888888);
                        textView.setTextSize(16);
                        // Each line reads drug name, then amount and unit joined with no space,
                        // inside parentheses.
                        textView.setText(monitorDrugUseBeansBean.getDrugName() + "(" + monitorDrugUseBeansBean.getDrugUseAmount() + monitorDrugUseBeansBean.getDrugUseUnit() + ")");
                        textView.setBackgroundColor(0xffffffff);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // setMargins takes pixels, while setTextSize(16) above is in sp.
                        params.setMargins(10, 5, 10, 5);
                        textView.setLayoutParams(params);
                        viewHolder.lay_drugs.addView(textView);
                    }
                }
                return view;
            }
        };
        lvTomorrow.setAdapter(tomorrowAdapter);
    }

    /**
     * 初始化今天提醒
     *
     * @param todayReminds
     */
    private void initTodayRemind(final List<DayRemindBean> todayReminds) {
        todayAdapter = new BaseListAdapter<DayRemindBean>(getActivity(), todayReminds) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                ViewHolder viewHolder;
                if (view == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_medicine, parent, false);
                    viewHolder = new ViewHolder(view);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                final DayRemindBean dayRemindBean = todayReminds.get(position);
                long planExcuteTime = dayRemindBean.getPlanExcuteTime();
                viewHolder.medicine_time.setText(DateUtil.getFormatDate(planExcuteTime, "HH:mm"));

                // 1：未完成	2：已完成	3：已忽略
                final String completeFlag = dayRemindBean.getCompleteFlag();
                // Every optional part is hidden first because a recycled row keeps the visibility
                // left by the row it showed before. Each branch then shows only its own parts, and
                // a flag outside 1–3 shows none of them.
                viewHolder.tv_ignored.setVisibility(View.GONE);
                viewHolder.tv_eated.setVisibility(View.GONE);
                viewHolder.lay_ue_status.setVisibility(View.GONE);
                viewHolder.lay_ignore_eat.setVisibility(View.GONE);
                viewHolder.medicine_when.setVisibility(View.GONE);
                if ("3".equals(completeFlag)) {
                    viewHolder.tv_ignored.setVisibility(View.VISIBLE);
                } else if ("2".equals(completeFlag)) {
                    viewHolder.tv_eated.setVisibility(View.VISIBLE);
                    viewHolder.lay_ue_status.setVisibility(View.VISIBLE);
                    // Reactions stored joined by "|" are displayed joined by "、"; a null value
                    // shows "无".
                    viewHolder.tv_ue_status.setText("不良反应：" + (dayRemindBean.getAdverseReaction() == null ? "无" : dayRemindBean.getAdverseReaction().replace("|", "、")));
                } else if ("1".equals(completeFlag)) {
                    viewHolder.lay_ignore_eat.setVisibility(View.VISIBLE);
                    viewHolder.medicine_when.setVisibility(View.VISIBLE);

                    // Worked out once, when the row is bound. The take check below works it out
                    // again at the time of the click.
                    final int minute = (int) ((planExcuteTime - System.currentTimeMillis()) / 1000 / 60);
                    int timeTemp = minute;
                    String when = "";
                    if (timeTemp < 0) {
                        viewHolder.medicine_when.setTextColor(getResources().getColor(R.color.red_1));
                        timeTemp = -timeTemp;
                        int hour = timeTemp / 60;
                        if (hour > 0) {
                            when = "超时" + hour + "时" + (timeTemp % 60) + "分";
                        } else {
                            when = "超时" + (timeTemp % 60) + "分";
                        }
                    } else {
                        viewHolder.medicine_when.setTextColor(getResources().getColor(R.color.blue_1));
                        int hour = timeTemp / 60;
                        if (hour > 0) {
                            when = "还有" + hour + "时" + (timeTemp % 60) + "分";
                        } else {
                            when = "还有" + (timeTemp % 60) + "分";
                        }
                    }
                    viewHolder.medicine_when.setText(when);

                    // The listeners capture this row's bean, so a click acts on the reminder
                    // currently bound to the row.
                    viewHolder.tv_ignore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rqIgnore(dayRemindBean);
                        }
                    });
                    viewHolder.tv_eat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taking is allowed only once the planned time is at most 30 whole
                            // minutes away, and any past time passes. For example, 31 minutes
                            // ahead is refused, while 30 minutes 59 seconds ahead truncates to 30
                            // and is allowed.
                            if ((dayRemindBean.getPlanExcuteTime() - System.currentTimeMillis()) / 1000 / 60 > 30) {
                                ToastFactory.showToast(mContext, "未到吃药时间");
                                return;
                            }
                            // The dialog collects any adverse reaction and then posts rq_eat.
                            chooseUntowardEffectDialog(dayRemindBean.getAdviceIdNo(), dayRemindBean.getPlanExcuteTime());
                        }
                    });
                }

                List<DayRemindBean.MonitorDrugUseBeansBean> monitorDrugUseBeans = dayRemindBean.getMonitorDrugUseBeans();
                viewHolder.lay_drugs.removeAllViews();
                if (monitorDrugUseBeans != null) {
                    for (DayRemindBean.MonitorDrugUseBeansBean monitorDrugUseBeansBean : monitorDrugUseBeans) {
                        TextView textView = new TextView(getActivity());
                        textView.setTextColor(0xff888888);
                        textView.setTextSize(16);
                        textView.setText(monitorDrugUseBeansBean.getDrugName() + "(" + monitorDrugUseBeansBean.getDrugUseAmount() + monitorDrugUseBeansBean.getDrugUseUnit() + ")");
                        textView.setBackgroundColor(0xffffffff);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 5, 10, 5);
                        textView.setLayoutParams(params);
                        viewHolder.lay_drugs.addView(textView);
                    }
                }
                return view;
            }
        };
        lvToday.setAdapter(todayAdapter);
    }

    /**
     * 忽略
     *
     * @param dayRemindBean
     */
    private void rqIgnore(DayRemindBean dayRemindBean) {
        // adviceIdNo together with planExcuteTime identifies the single dose being skipped. A
        // successful response reloads the lists through rq_ignore's listener.
        JSONObject json = new JSONObject();
        try {
            json.put("adviceIdNo", dayRemindBean.getAdviceIdNo());
            json.put("planExcuteTime", dayRemindBean.getPlanExcuteTime());
            rq_ignore.post(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels each of the four proxies created in initRequest.
        rq_remind_list.cancel();
        rq_untowardEffect.cancel();
        rq_eat.cancel();
        rq_ignore.cancel();
    }

    /**
     * Looks up an item_medicine row's children once per inflated row. The holder is stored in the
     * row's tag so recycled rows skip the findViewById calls.
     */
    private class ViewHolder {
        private TextView medicine_time;
        private TextView medicine_when;
        private LinearLayout lay_ignore_eat;
        private LinearLayout lay_ue_status; // 不良反映状态
        private LinearLayout lay_drugs;
        private TextView tv_ignore;
        private TextView tv_eat;
        private TextView tv_eated;
        private TextView tv_ignored;
        private TextView tv_ue_status;

        public ViewHolder(View view) {
            medicine_time = (TextView) view.findViewById(R.id.medicine_time);
            medicine_when = (TextView) view.findViewById(R.id.medicine_when);
            lay_ignore_eat = (LinearLayout) view.findViewById(R.id.lay_ignore_eat);
            lay_ue_status = (LinearLayout) view.findViewById(R.id.lay_ue_status);
            lay_drugs = (LinearLayout) view.findViewById(R.id.lay_drugs);
            tv_ignore = (TextView) view.findViewById(R.id.tv_ignore);
            tv_eat = (TextView) view.findViewById(R.id.tv_eat);
            tv_eated = (TextView) view.findViewById(R.id.tv_eated);
            tv_ignored = (TextView) view.findViewById(R.id.tv_ignored);
            tv_ue_status = (TextView) view.findViewById(R.id.tv_ue_status);
        }
    }

    /**
     * 页面点击事件
     */
    @OnClick({R.id.lay_remind, R.id.lay_add_medicine, R.id.lay_record, R.id.lay_near_drugstore})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        // All four ids handled here are the ones the binder attaches listeners to. Only the
        // reminder screen is started for a result, so returning from it can trigger a reload.
        switch (view.getId()) {
            case R.id.lay_remind: //服药提醒
                intent.setClass(getActivity(), MedicineRemindActivity.class);
                startActivityForResult(intent, REFRESH_MEDICINE_LIST);
                break;
            case R.id.lay_add_medicine: //添加药品
                intent.setClass(getActivity(), MedicineAddActivity.class);
                // Passes whatever labels have arrived so far; before the dictionary response
                // arrives, the list is empty.
                intent.putStringArrayListExtra("untowardEffect", (ArrayList<String>) untowardEffectChooseLists);
                startActivity(intent);
                break;
            case R.id.lay_record: //服药记录
                intent.setClass(getActivity(), MedicineRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_near_drugstore: //附近药店
                intent.setClass(getActivity(), NearDrugstoreActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to REFRESH_MEDICINE_LIST reloads; any other result or request
        // code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REFRESH_MEDICINE_LIST:
                    rqTodayAndTomorrowRemind();
                    break;
            }
        }
    }

    /**
     * 选择不良反应词典
     */
    private void chooseUntowardEffectDialog(final long adviceIdNo, final long planExcuteTime) {
        // The "no reaction" button posts the dose without adverseReaction. The save button
        // requires a non-empty reaction string, and otherwise shows a toast and leaves the dialog
        // open. Both buttons dismiss the dialog after posting.
        final UntowardEffectDialog untowardEffectDialog = DialogFactory.showUntowardEffectDialog(getActivity(), untowardEffectChooseLists);
        untowardEffectDialog.setNoUeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject json = new JSONObject();
                try {
                    json.put("adviceIdNo", adviceIdNo);
                    json.put("planExcuteTime", planExcuteTime);
                    rq_eat.post(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                untowardEffectDialog.dismiss();
            }
        });
        untowardEffectDialog.setSaveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String untowardEffectString = untowardEffectDialog.getUntowardEffectString();
                if (StringUtil.isEmpty(untowardEffectString)) {
                    Toast.makeText(MedicineActivity.this, "其他不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("adviceIdNo", adviceIdNo);
                    json.put("planExcuteTime", planExcuteTime);
                    json.put("adverseReaction", untowardEffectString);
                    rq_eat.post(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                untowardEffectDialog.dismiss();
            }
        });
    }
}
