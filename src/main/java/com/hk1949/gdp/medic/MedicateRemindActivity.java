/*
 * Shows a person's medication reminders as pages of up to four time slots in a ViewPager, with a
 * pull-to-refresh list of past intake records grouped by day. On create it builds six request
 * proxies and then queries reminders and records. A successful reminder query replaces the local
 * reminder and alarm tables and the system alarms with server data before it builds the pager; a
 * failed one builds the pager from the local database. Tapping a slot shows eat and delete
 * actions. Eating posts a record, and deleting either shortens the reminder's time list or removes
 * the whole reminder, with deletedBean and updateRemindTime carrying the target into the response.
 * Record changes post RefreshHealthRecord, which this activity receives to reload records from
 * page 1.
 */
package com.hk1949.gdp.medic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.MedicRecordItemAdapter;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.AlarmBean;
import com.hk1949.gdp.bean.MedicRecordBean;
import com.hk1949.gdp.bean.MedicRecordInfoBean;
import com.hk1949.gdp.bean.MedicRemindBean;
import com.hk1949.gdp.bean.MedicRemindInfo;
import com.hk1949.gdp.db.MedicRemindDBManager;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.medic.alarm.MedicAlarmManager;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two entry layouts wired in setListeners; the pager rows and
 * record rows use their own listeners.
 */
public class MedicateRemindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * layoutPager holds the reminder pager and indicator, and tvContent is the empty-state text;
     * exactly one of the two is made visible whenever the slot list is rebuilt.
     */
    private View layoutMedicRecord, layoutMedicRemind, layoutPager;
    private PullToRefreshListView pullListView;
    private ViewPager mViewPager;
    private CirclePageIndicator indicator;
    private TextView tvContent;
    int currentPage;
    /**
     * Each proxy gets a single response listener in initRQs. Every request method cancels its
     * proxy before posting, so at most one request of each kind is in flight.
     */
    private JsonRequestProxy rq_queryRemind, rq_queryRecord, rq_delete, rq_add, rq_deleteRemind;
    private JsonRequestProxy rq_update;
    /**
     * medicLists holds one bean per reminder, whose remind time is a comma-joined list such as
     * "08:00,12:30". actualLists holds one clone per time, so that reminder contributes two
     * entries.
     */
    private ArrayList<MedicRemindBean> medicLists = new ArrayList<>(), actualLists = new ArrayList<>();
    private ArrayList<MedicRecordInfoBean> infoLists = new ArrayList<>();
    /**
     * pageNo is read by both the reminder query and the record query, and recordResponse advances
     * it. pageCount is the page size, 40, sent with both queries and used to work out how many
     * record pages exist.
     */
    private int pageNo = 1, pageCount = 40;
    /**
     * Formats the day header of each record group; only the date part is shown.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private TextView tvTopTitle;

    private MyAdapter mMyAdapter;
    private UserManager mUserManager;
    private MedicRemindDBManager mMedicRemindDBManager;

    /**
     * The slot last sent for deletion or time update. It is set before rqUpdate or rqDeleteRemind
     * is called, and the matching response reads it to touch the database, cancel alarms and drop
     * the slot from the pager.
     */
    MedicRemindBean deletedBean = null;
    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * The remaining comma-joined times for the reminder being shortened. It is set together with
     * deletedBean before rqUpdate, and updateResponse writes it to the database and reschedules
     * alarms from it.
     */
    private String updateRemindTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The proxies must exist before the two queries are posted, and
        // initListView must create mMyAdapter before the record response notifies it. The pager
        // adapter is only created later, when a reminder response or error reaches initDatas.
        super.onCreate(savedInstanceState);
        // Registers for RefreshHealthRecord events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mUserManager = UserManager.getInstance(getActivity());
        setContentView(R.layout.activity_medicate_remind);
        mMedicRemindDBManager = MedicRemindDBManager.getInstance(getActivity());

        // Passes a path under external storage to the database manager's copyDB before any query
        // or insert runs.
        mMedicRemindDBManager.copyDB(Environment.getExternalStorageDirectory() + "/hkanycare/alarm.db");
        initView();
        initRQs();
        initListView();
        // Both queries start here and their responses may arrive in either order; each updates a
        // separate part of the screen.
        rqQueryRemind();
        rqQueryRecord();
        setListeners();
    }

    private void initView() {
        // The right-hand text is a cancel action for the slot selection. It stays hidden until a
        // slot is tapped.
        setLeftImageButtonListener(finishActivity);
        setTitle("用药提醒");
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTopTitle = (TextView) findViewById(R.id.tv_right_text);
        // Cancelling clears every slot's selected flag and redraws all pages, so each grid row
        // goes back to showing its info layout instead of the eat and delete actions.
        setRightText("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSelectStatus();
                mViewPagerAdapter.notifyDataSetChanged();
                tvTopTitle.setVisibility(View.GONE);
            }
        });
        tvTopTitle.setVisibility(View.GONE);

        layoutMedicRecord = findViewById(R.id.layout_medic_record);
        layoutMedicRemind = findViewById(R.id.layout_medic_remind);
        layoutPager = findViewById(R.id.layout_pager);
        pullListView = (PullToRefreshListView) findViewById(R.id.pv_listview);
        mViewPager = (ViewPager) findViewById(R.id.vp_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

    }

    private void initDatas() {

        // The adapter expands medicLists into its own clone list, so actualLists below is a
        // separate expansion used only to decide visibility.
        mViewPagerAdapter = new ViewPagerAdapter(getActivity(), medicLists);
        mViewPager.setAdapter(mViewPagerAdapter);
        indicator.setViewPager(mViewPager);

        MedicRemindBean medicRemindBean;
        String[] remindTimeArray;
        String remindTime;
        for (int i = 0; i < medicLists.size(); i++) {
            medicRemindBean = medicLists.get(i);
            // Each comma-separated time becomes its own slot. A reminder with "08:00,20:00" yields
            // two clones that differ only in remindTime.
            remindTimeArray = medicRemindBean.getRemindTime().split(",");
            for (int j = 0; j < remindTimeArray.length; j++) {
                remindTime = remindTimeArray[j];
                MedicRemindBean clone = medicRemindBean.clone();
                clone.setRemindTime(remindTime);
                actualLists.add(clone);

            }
        }
        Logger.e("initDatas", " actualLists size " + actualLists.size());
        // With no slots the empty text is shown and the pager hidden.
        if (actualLists.isEmpty()) {
            tvContent.setVisibility(View.VISIBLE);
            layoutPager.setVisibility(View.GONE);
        } else {
            layoutPager.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.GONE);
            // A page holds four slots, so the indicator is only needed beyond four. For example,
            // five slots make two pages and show the dots. INVISIBLE rather than GONE keeps the
            // indicator's space in the layout.
            if (actualLists.size() > 4) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initRQs() {
        // The token is placed in the URL; the person id and paging values go in the posted
        // parameters.
        rq_queryRemind = new JsonRequestProxy(URL.queryMedicRemind(mUserManager.getToken()));
        rq_queryRemind.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String responseStr) {

            }

            @Override
            public void onResponseSuccess(String responseStr) {

            }

            @Override
            public void onResponseError(String responseStr) {
                // On a network error the pager is built from whatever reminders the local database
                // already holds.
                hideProgressDialog();
                medicLists = mMedicRemindDBManager.queryAll();
                initDatas();
            }

            @Override
            public void onResult(String responseBody) {
                queryResponse(responseBody);
            }

            private void queryResponse(String responseBody) {
                hideProgressDialog();
                // JsonUtil.getSuccess yields null for a response it does not treat as a success,
                // and nothing is changed locally in that case.
                JSONObject jsonData = JsonUtil.getSuccess(getActivity(), responseBody);
                if (jsonData != null) {
                    try {
                        // Reads the old local reminders only to cancel their system alarms by
                        // reminder id. This has to happen before the tables are dropped, while the
                        // old ids are still known.
                        medicLists = mMedicRemindDBManager.queryAll();
                        MedicRemindBean remindBeanTemp;
                        for (int i = 0; i < medicLists.size(); i++) {
                            remindBeanTemp = medicLists.get(i);
                            MedicAlarmManager.cancelRemind(getActivity(), remindBeanTemp.getMedicIdNo());
                        }
                        // Clears both local tables so that the server list becomes the whole local
                        // state.
                        mMedicRemindDBManager.deleteTable("MEDICINE_TABLE");
                        mMedicRemindDBManager.deleteTable("ALARM_TABLE_NAME");


                        // The list loaded above is emptied and reused to collect the server
                        // reminders.
                        medicLists.clear();
                        JSONObject data = jsonData.getJSONObject("data");
                        JSONArray objectList = data.getJSONArray("objectList");
                        Gson gson = new Gson();
                        MedicRemindInfo info;
                        for (int i = 0; i < objectList.length(); i++) {
                            info = gson.fromJson(objectList.getJSONObject(i).toString(), MedicRemindInfo.class);
                            StringBuffer medicName = new StringBuffer();
                            StringBuffer medicNum = new StringBuffer();
                            StringBuffer medicUnite = new StringBuffer();
                            // Builds three parallel comma-joined strings, one entry per drug, each
                            // ending with a comma. For two drugs A at 1.0 mg and B at 2.0 mg this
                            // gives "A,B,", "1.0,2.0," and "mg,mg,". String.split later drops the
                            // trailing empty entry.
                            for (MedicRemindInfo.DetailListBean bean : info.getDetailList()) {
                                String drugName = bean.getDrugName();
                                double drugUseAmount = bean.getDrugUseAmount();
                                String drugUseUnit = bean.getDrugUseUnit();
                                medicName.append(drugName + ",");
                                medicNum.append(drugUseAmount + ",");
                                medicUnite.append(drugUseUnit + ",");
                            }
                            MedicRemindBean bean = new MedicRemindBean();
                            // The server's boolean remind sign is stored as remindState 1 or 0.
                            if (info.isRemindSign()) {
                                bean.remindState = 1;
                            } else {
                                bean.remindState = 0;
                            }
                            bean.setMedicIdNo(info.getUseIdNo());
                            bean.setPersonId(mUserManager.getPersonId());
                            bean.setMedicName(medicName.toString());
                            bean.setMedicNum(medicNum.toString());
                            bean.setRemindText(info.getRemark());
                            bean.setMedicUnite(medicUnite.toString());
                            bean.setMedicCycle(info.getExecuteFrequency());
                            bean.setRemindTime(info.getRemindTime());
                            medicLists.add(bean);
                        }
                        // The rebuilt list is persisted before alarms are scheduled, so the local
                        // reminder table and the alarm rows inserted below match the server.
                        mMedicRemindDBManager.batchInsert(medicLists);


                        Calendar mCalendar = Calendar.getInstance();
                        // Remind times are read as wall-clock times in the GMT+8 zone when the
                        // alarm instant is built.
                        mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        MedicRemindBean medicRemindBean;
                        String[] remindTimeArray;
                        String remindTime;
                        for (int i = 0; i < medicLists.size(); i++) {
                            medicRemindBean = medicLists.get(i);
                            remindTimeArray = medicRemindBean.getRemindTime().split(",");
                            for (int j = 0; j < remindTimeArray.length; j++) {
                                remindTime = remindTimeArray[j];
                                // The calendar is reset to now for every time. Otherwise a day
                                // added for an earlier slot would carry over to the next one.
                                mCalendar.setTimeInMillis(System.currentTimeMillis());
                                // Expects "HH:mm". For "08:30", characters 0–2 give hour 8 and
                                // characters 3–5 give minute 30. A shorter or non-numeric time
                                // throws an unchecked exception, which the JSONException catch
                                // below does not handle.
                                mCalendar.set(mCalendar.HOUR_OF_DAY, Integer.parseInt(remindTime.substring(0, 2)));
                                mCalendar.set(mCalendar.MINUTE, Integer.parseInt(remindTime.substring(3, 5)));
                                mCalendar.set(mCalendar.SECOND, 0);
                                // Seconds are zeroed and milliseconds set to 10, so every alarm
                                // lands at the start of its minute.
                                mCalendar.set(mCalendar.MILLISECOND, 10);
                                // 时间已过则顺延到明天
                                if (mCalendar.getTimeInMillis() < (System.currentTimeMillis() + 1000)) {
                                    mCalendar.add(Calendar.DAY_OF_YEAR, 1);
                                }
                                //存闹钟
                                AlarmBean bean = new AlarmBean();
                                // Derives one alarm id per time slot from the reminder id and the
                                // slot index. Reminder 37 with three times gets alarms 370, 371
                                // and 372. Ids stay distinct between reminders while a reminder
                                // has fewer than ten times.
                                int alarmId = medicRemindBean.getMedicIdNo() * 10 + j;
                                bean.setAlarmId(alarmId);
                                bean.setAlarmMedicId(medicRemindBean.getMedicIdNo());
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // Records the id pair in the local alarm table, then hands the
                                // same id and the computed instant to MedicAlarmManager.
                                mMedicRemindDBManager.insert(bean);
                                MedicAlarmManager.saveRemind(getActivity(), alarmId, mCalendar.getTimeInMillis());

                            }
                        }
                        // The pager is built only after all alarms are stored and scheduled.
                        initDatas();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }

                }
            }
        });

        rq_queryRecord = new JsonRequestProxy(URL.queryMedicRecord(mUserManager.getToken()));
        rq_queryRecord.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String responseStr) {

            }

            @Override
            public void onResponseSuccess(String responseStr) {

            }

            @Override
            public void onResponseError(String responseStr) {
                // Ends the pull-to-refresh animation on failure as well, so the list does not stay
                // in the refreshing state.
                ToastFactory.showToast(getActivity(), responseStr);
                hideProgressDialog();
                pullListView.onRefreshComplete();
            }

            @Override
            public void onResult(String responseBody) {
                recordResponse(responseBody);
            }

            private void recordResponse(String responseBody) {
                hideProgressDialog();
                // The refresh animation is stopped before parsing, so it also stops when the body
                // is rejected or unparsable.
                pullListView.onRefreshComplete();
                JSONObject jsonData = JsonUtil.getSuccess(getActivity(), responseBody);
                if (jsonData != null) {
                    try {
                        JSONObject data = jsonData.getJSONObject("data");
                        int totalRecord = data.getInt("totalRecord");
                        // Works out the number of record pages with ceiling division against the
                        // page size field. The local pageCount hides the field, so the field is
                        // reached through the outer instance. For 85 records and size 40 this
                        // gives 3.
                        int pageCount = (int) Math.ceil(totalRecord / (double) MedicateRemindActivity.this.pageCount);
                        // Page 1 means a full reload, so the day groups built from earlier pages
                        // are discarded.
                        if (pageNo == 1) {
                            infoLists.clear();
                        }
                        // pageNo is advanced here, after the page arrives, so the next pull-up
                        // asks for the following page. Pulling up stays enabled until the last
                        // page. For example, with 3 pages, receiving page 1 sets pageNo to 2 and
                        // the mode to BOTH.
                        if (pageNo < pageCount) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        Gson gson = new Gson();
                        ArrayList<MedicRecordBean> list = new ArrayList<MedicRecordBean>();
                        JSONArray objectList = data.getJSONArray("objectList");
                        for (int i = 0; i < objectList.length(); i++)
                            list.add(gson.fromJson(objectList.getJSONObject(i).toString(), MedicRecordBean.class));
                        // Groups records by calendar day in the device time zone. Month is the
                        // 0-based Calendar value, matching how MyAdapter rebuilds the date.
                        Calendar calendar = Calendar.getInstance();
                        for (int i = 0; i < list.size(); i++) {
                            MedicRecordBean bean = list.get(i);
                            calendar.setTimeInMillis(bean.getEatTime());//这条记录服药的时间
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            boolean flag = false;
                            // A linear search over the existing groups, so records from later
                            // pages join the day group created by an earlier page.
                            for (MedicRecordInfoBean infoBean : infoLists) {
                                if (infoBean.year == year && infoBean.month == month && infoBean.day == day) {
                                    flag = true;
                                    infoBean.getRecordLists().add(bean);//同一天的服药记录，就把数据放在同一个bean中。
                                    break;
                                }
                            }
                            if (!flag) {
                                MedicRecordInfoBean recordInfoBean = new MedicRecordInfoBean();
                                recordInfoBean.year = year;
                                recordInfoBean.month = month;
                                recordInfoBean.day = day;
                                recordInfoBean.getRecordLists().add(bean);
                                infoLists.add(recordInfoBean);
                            }
                        }
                        // Sorts the groups newest day first before the list is redrawn.
                        Collections.sort(infoLists, new InfoTimeCompabale());
                        mMyAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }

                }
            }
        });

        // The record id and token are only known at delete time, so rqDelete sets the real URL
        // before each post.
        rq_delete = new JsonRequestProxy(URL.deleteMedicRecord(0, ""));
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String responseStr) {

            }

            @Override
            public void onResponseSuccess(String responseStr) {

            }

            @Override
            public void onResponseError(String responseStr) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), responseStr);
            }

            @Override
            public void onResult(String responseBody) {
                deleteResponse(responseBody);
            }

            private void deleteResponse(String responseBody) {
                hideProgressDialog();
                JSONObject jsonData = JsonUtil.getSuccess(getActivity(), responseBody);
                // On success this posts RefreshHealthRecord, which this activity also receives, so
                // the record list reloads from page 1.
                if (jsonData != null) {
                    ToastFactory.showToast(getActivity(), "删除成功");
                    //刷新服药记录
                    EventBus.getDefault().post(new RefreshHealthRecord());
                } else {
                    ToastFactory.showToast(getActivity(), "删除失败");
                }
            }
        });
        // Posts a JSON body, built in rqSave, that holds one entry per drug in the chosen slot.
        rq_add = new JsonRequestProxy(URL.addMedicRecord(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String responseStr) {

            }

            @Override
            public void onResponseSuccess(String responseStr) {

            }

            @Override
            public void onResponseError(String responseStr) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), responseStr);
            }

            @Override
            public void onResult(String responseBody) {
                saveResponse(responseBody);
            }

            private void saveResponse(String responseBody) {
                hideProgressDialog();
                JSONObject jsonData = JsonUtil.getSuccess(getActivity(), responseBody);
                // On success the slot selection is cleared and the cancel text hidden. The record
                // list is reloaded through the event and the pages are redrawn with no slot
                // selected.
                if (jsonData != null) {
                    resetSelectStatus();
                    tvTopTitle.setVisibility(View.GONE);
                    EventBus.getDefault().post(new RefreshHealthRecord());
                    mViewPagerAdapter.notifyDataSetChanged();
                } else {
                    ToastFactory.showToast(getActivity(), "添加用药记录失败");
                }
            }
        });
        // The reminder id and token go into the URL, which rqDeleteRemind sets before each post.
        rq_deleteRemind = new JsonRequestProxy(URL.deleteMedicRemind("", ""));
        rq_deleteRemind.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String responseStr) {

            }

            @Override
            public void onResponseSuccess(String responseStr) {

            }

            @Override
            public void onResponseError(String responseStr) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), responseStr);
            }

            @Override
            public void onResult(String responseBody) {
                // rqDeleteRemind shows a progress dialog, so it is hidden here before the body is
                // checked.
                hideProgressDialog();
                rqDelete(responseBody);
            }

            private void rqDelete(String responseBody) {
                JSONObject jsonData = JsonUtil.getSuccess(getActivity(), responseBody);
                // Server deletion succeeded: the local row and all system alarms for the reminder
                // id are removed, then the slot is dropped from the pager and the cancel text
                // hidden.
                if (jsonData != null) {
                    ToastFactory.showToast(getActivity(), "删除成功");
                    EventBus.getDefault().post(new RefreshHealthRecord());

                    mMedicRemindDBManager.delete(deletedBean.getMedicIdNo());
                    MedicAlarmManager.cancelRemind(getActivity(), deletedBean.getMedicIdNo());
                    updateViewPagerAfterUpdate();
                    tvTopTitle.setVisibility(View.GONE);
                } else {
                    ToastFactory.showToast(getActivity(), "删除失败");
                }

            }
        });

        // Sends a reminder id with its shortened time list; used when one of several times of a
        // reminder is deleted.
        rq_update = new JsonRequestProxy(URL.updateMedicInfo(mUserManager.getToken()));
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseLocal(String responseStr) {

            }

            @Override
            public void onResponseSuccess(String responseStr) {

            }

            @Override
            public void onResponseError(String responseStr) {
                // rqUpdate shows no progress dialog, so only the error text is shown here.
                ToastFactory.showToast(getActivity(), responseStr);
            }

            @Override
            public void onResult(String responseBody) {
                updateResponse(responseBody);
            }

            private void updateResponse(String responseBody) {
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), responseBody);
                // Writes the remaining times to the local reminder row and cancels every alarm of
                // the reminder. It then schedules one alarm per remaining time with the same
                // id*10+j scheme, so slot indices restart from 0. Reminder 37 keeping
                // "08:00,18:00" gets alarms 370 and 371.
                if (jsonObject != null) {
                    mMedicRemindDBManager.updateMedic(updateRemindTime, deletedBean.getMedicIdNo());
                    MedicAlarmManager.cancelRemind(getActivity(), deletedBean.getMedicIdNo());
                    String[] remindTimeArray = updateRemindTime.split(",");
                    String remindTime;
                    for (int j = 0; j < remindTimeArray.length; j++) {
                        remindTime = remindTimeArray[j];
                        // This calendar starts from the current moment in the default time zone,
                        // and only the hour and minute are replaced, so the current seconds and
                        // milliseconds remain in the alarm time.
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.set(mCalendar.HOUR_OF_DAY, Integer.parseInt(remindTime.substring(0, 2)));
                        mCalendar.set(mCalendar.MINUTE, Integer.parseInt(remindTime.substring(3, 5)));
                        // 时间已过则顺延到明天
                        if (mCalendar.getTimeInMillis() < (System.currentTimeMillis() + 1000)) {
                            mCalendar.add(Calendar.DAY_OF_YEAR, 1);
                        }
                        long timeInMillis = mCalendar.getTimeInMillis();
                        //存闹钟
                        AlarmBean bean = new AlarmBean();
                        int alarmId = deletedBean.getMedicIdNo() * 10 + j;
                        bean.setAlarmId(alarmId);
                        bean.setAlarmMedicId(deletedBean.getMedicIdNo());
                        mMedicRemindDBManager.insert(bean);
                        MedicAlarmManager.saveRemind(getActivity(), alarmId, timeInMillis);

                    }
                    // Removes the deleted slot from the pager while the reminder's other slots
                    // stay in place.
                    updateViewPagerAfterUpdate();
                } else {
                    ToastFactory.showToast(getActivity(), "更新失败");
                }
            }
        });
    }

    private void rqQueryRemind() {
        // Cancels any pending reminder query, then posts the person id with the shared paging
        // values.
        rq_queryRemind.cancel();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageCount", pageCount + "");
        params.put("pageNo", pageNo + "");
        params.put("personIdNo", mUserManager.getPersonId() + "");
        rq_queryRemind.post(params);
    }

    private void rqQueryRecord() {
        // Uses the shared pageNo, which is 1 for the first load and for any refresh, or the next
        // page after recordResponse has advanced it.
        rq_queryRecord.cancel();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageCount", pageCount + "");
        params.put("pageNo", pageNo + "");
        params.put("personIdNo", mUserManager.getPersonId() + "");
        rq_queryRecord.post(params);
    }

    /**
     * The record id and token travel in the URL, so the posted parameter map is empty.
     */
    private void rqDelete(int recordId) {
        rq_delete.cancel();
        rq_delete.setURL(URL.deleteMedicRecord(recordId, mUserManager.getToken()));
        HashMap<String, String> params = new HashMap<>();
        rq_delete.post(params);
    }

    /**
     * Posts the reminder id and the new comma-joined time list. The response handler also reads
     * updateRemindTime and deletedBean, which the caller sets beforehand.
     */
    private void rqUpdate(int medicIdNo, String remindTime) {
        rq_update.cancel();
        Logger.e("rqUpdate", " remindTime value " + remindTime + " medicIdNo value " + medicIdNo);
        rq_update.setURL(URL.updateMedicInfo(mUserManager.getToken()));
        HashMap<String, String> params = new HashMap<>();
        params.put("useIdNo", medicIdNo + "");
        params.put("remindTime", remindTime);
        rq_update.post(params);
    }

    /**
     * Builds one JSON entry per drug in the slot and posts them together as objList. Every entry
     * gets today's date at the slot's hour and minute as the intake time.
     */
    private void rqSave(MedicRemindBean bean) {
        showProgressDialog();
        rq_add.cancel();
        try {
            JSONObject object = new JSONObject();

            // The intake time keeps today's date and the current seconds; only the hour and minute
            // come from the slot's "HH:mm" time.
            Calendar calendar = Calendar.getInstance();
            String remindTime = bean.remindTime;//HH:MM
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(remindTime.substring(0, 2)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(bean.remindTime.substring(3, 5)));

            JSONArray medicArray = new JSONArray();
            // The three strings are parallel lists written by the reminder query, so index i in
            // each refers to the same drug. "A,B," splits to two names.
            String[] medicName = bean.getMedicName().split(",");
            String[] medicNum = bean.getMedicNum().split(",");
            String[] medicUnite = bean.getMedicUnite().split(",");

            for (int i = 0; i < medicName.length; i++) {
                Logger.e("rqSave forEach", " get medicName value " + medicName[i]);

                JSONObject medicJson = new JSONObject();
                medicJson.put("drugName", medicName[i]);
                medicJson.put("drugUseAmount", medicNum[i]);
                // If fewer units than names are stored, the fixed default unit string is used for
                // the extra names.
                medicJson.put("drugUseUnit", i < medicUnite.length ? medicUnite[i] : "片");
                medicJson.put("personIdNo", mUserManager.getPersonId());
                medicJson.put("eatTime", calendar.getTimeInMillis());
                medicJson.put("createDatetime", new Date().getTime());
                medicJson.put("modifyDateTime", new Date().getTime());

                medicJson.put("detailIdNo", "2");
                medicArray.put(medicJson);

            }

            object.put("objList", medicArray);
            rq_add.post(object);
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
        }
    }

    private void rqDeleteRemind(int medicIdNo) {
        showProgressDialog();
        rq_deleteRemind.cancel();
        // Sets the per-call URL carrying the reminder id, then posts with no parameters.
        rq_deleteRemind.setURL(URL.deleteMedicRemind(medicIdNo + "", mUserManager.getToken()));
        HashMap<String, String> params = new HashMap<>();
        rq_deleteRemind.post(params);
    }

    private void initListView() {
        // The adapter keeps a reference to infoLists, so recordResponse can mutate that list in
        // place and then notify.
        mMyAdapter = new MyAdapter(getActivity(), infoLists);
        pullListView.setAdapter(mMyAdapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                rqQueryRecord();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqQueryRecord();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The record layout opens the add-record screen without waiting for a result; new
            // records arrive through the refresh event.
            case R.id.layout_medic_record:
                Intent intent = new Intent(getActivity(), AddMedicRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_medic_remind:
                Intent intent2 = new Intent(getActivity(), AddMedicRemindActivity.class);
                // Request code 1 is the one onActivityResult checks to rebuild the pager after a
                // reminder is added.
                startActivityForResult(intent2, 1);
                break;
        }
    }

    /**
     * Measures a view outside layout. Width comes from its layout params against a zero
     * unspecified parent spec, and height is exact when the params give a positive height,
     * otherwise unspecified. Missing params default to MATCH_PARENT both ways.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams param = child.getLayoutParams();
        if (param == null) {
            param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int lpWith = ViewGroup.getChildMeasureSpec(0, 0, param.width);
        int lpHeight;
        if (param.height > 0) {
            lpHeight = View.MeasureSpec.makeMeasureSpec(param.height, View.MeasureSpec.EXACTLY);
        } else {
            lpHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(lpWith, lpHeight);
    }

    private void setListeners() {
        layoutMedicRemind.setOnClickListener(this);
        layoutMedicRecord.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 with RESULT_OK is handled; a cancelled add leaves the pager as it was.
        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK://刷新viewPager
                    // Reloads reminders from the local database rather than the server, so the
                    // added reminder is expected to already be stored locally.
                    medicLists = mMedicRemindDBManager.queryAll();
                    Logger.e("onActivityResult", " medicLists size " + medicLists.size());
                    mViewPagerAdapter = new ViewPagerAdapter(getActivity(), medicLists);
                    mViewPager.setAdapter(mViewPagerAdapter);
                    MedicRemindBean medicRemindBean;
                    String[] remindTimeArray;
                    String remindTime;
                    // Cleared before rebuilding so the slot count used for visibility matches the
                    // new list.
                    actualLists.clear();
                    for (int i = 0; i < medicLists.size(); i++) {
                        medicRemindBean = medicLists.get(i);
                        remindTimeArray = medicRemindBean.getRemindTime().split(",");
                        for (int j = 0; j < remindTimeArray.length; j++) {
                            remindTime = remindTimeArray[j];
                            MedicRemindBean clone = medicRemindBean.clone();
                            clone.setRemindTime(remindTime);
                            actualLists.add(clone);

                        }
                    }
                    Logger.e("onActivityResult", " actualLists size " + actualLists.size());
                    if (actualLists.isEmpty()) {
                        tvContent.setVisibility(View.VISIBLE);
                        layoutPager.setVisibility(View.GONE);
                    } else {
                        layoutPager.setVisibility(View.VISIBLE);
                        tvContent.setVisibility(View.GONE);
                        if (actualLists.size() > 4) {
                            indicator.setVisibility(View.VISIBLE);
                        } else {
                            indicator.setVisibility(View.INVISIBLE);
                        }
                    }
                    resetSelectStatus();
                    break;
            }
        }
    }

    private void updateViewPagerAfterUpdate() {
        // Takes the live expanded slot list of the current adapter and drops deletedBean from it.
        // Reusing this list keeps the other slots as the user saw them, with no need to re-expand
        // from the database.
        ArrayList<MedicRemindBean> remindLists = mViewPagerAdapter.actualBeans;
        remindLists.remove(deletedBean);
        // The three-argument constructor uses the list as it is, without splitting times again,
        // and recomputes the pages.
        mViewPagerAdapter = new ViewPagerAdapter(getActivity(), remindLists, true);
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Clears the flag on every slot of the current adapter, across all pages. It requires
     * mViewPagerAdapter to have been created.
     */
    private void resetSelectStatus() {
        for (MedicRemindBean medicRemindBean : mViewPagerAdapter.actualBeans) {
            medicRemindBean.selected = false;
        }
    }

    /**
     * Runs on the main thread because the response updates views. It reloads from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord resp) {
        // pageNo is shared with rqQueryRemind, so a later reminder query also asks for page 1.
        pageNo = 1;
        rqQueryRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the event bus once the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * One row per day group. Each row holds a nested ListView whose MedicRecordItemAdapter lists
     * that day's records and reports deletions back.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        private ArrayList<MedicRecordInfoBean> infoLists;

        public MyAdapter(Context context, ArrayList<MedicRecordInfoBean> infoLists) {
            this.context = context;
            this.infoLists = infoLists;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return infoLists.size();
        }

        @Override
        public MedicRecordInfoBean getItem(int position) {
            return infoLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is offered, caching the date and list
            // views in a tag holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.medicine_add_record_item, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MedicRecordInfoBean item = getItem(position);
            // Starts from now and replaces year, 0-based month and day, then formats with sdf, so
            // only the date part reaches the header.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, item.getYear());
            calendar.set(Calendar.MONTH, item.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, item.getDay());
            String date = sdf.format(calendar.getTime());
            holder.tvDate.setText(date);
            // A fresh inner adapter is built on every bind, so a recycled row never shows another
            // day's records.
            final MedicRecordItemAdapter medicRecordItemAdapter =
                    new MedicRecordItemAdapter(getActivity(), item.getRecordLists());
            medicRecordItemAdapter.setDeleteListener(new MedicRecordItemAdapter.OnDeleteListener() {
                @Override
                public void delete(int medicRecordId) {
                    rqDelete(medicRecordId);
                    EventBus.getDefault().post(new RefreshHealthRecord());//刷新列表
                }
            });
            holder.listView.setAdapter(medicRecordItemAdapter);
            holder.listView.setBackgroundColor(getResources().getColor(R.color.white));
            medicRecordItemAdapter.notifyDataSetChanged();
            return convertView;
        }

        private class ViewHolder {
            private ListView listView;
            private TextView tvDate;

            private void initView(View view) {
                tvDate = (TextView) view.findViewById(R.id.tv_date);
                listView = (ListView) view.findViewById(R.id.listview);
            }
        }
    }

    /**
     * Orders day groups newest first by converting each to a timestamp.
     */
    private class InfoTimeCompabale implements Comparator<MedicRecordInfoBean> {

        @Override
        public int compare(MedicRecordInfoBean lhs, MedicRecordInfoBean rhs) {
            int lYear = lhs.getYear();
            int lMonth = lhs.getMonth();
            int lDay = lhs.getDay();

            int rYear = rhs.getYear();
            int rMonth = rhs.getMonth();
            int rDay = rhs.getDay();
            // Both dates are set on one calendar that keeps the current time of day, so only the
            // date fields differ between the two timestamps. For two days in the same month, day 5
            // against day 3 returns -1, which puts day 5 first.
            Calendar lCalendar = Calendar.getInstance();
            lCalendar.set(Calendar.YEAR, lYear);
            lCalendar.set(Calendar.MONTH, lMonth);
            lCalendar.set(Calendar.DAY_OF_MONTH, lDay);

            long lTime1 = lCalendar.getTimeInMillis();

            lCalendar.set(Calendar.YEAR, rYear);
            lCalendar.set(Calendar.MONTH, rMonth);
            lCalendar.set(Calendar.DAY_OF_MONTH, rDay);

            long lTime2 = lCalendar.getTimeInMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Logger.e("format time", " format lTime1 value " + format.format(lTime1)
                    + " format lTime2 value " + format.format(lTime2));

            if (lTime1 > lTime2) {
                return -1;//时间最近的 处于最前列。
            } else if (lTime1 == lTime2) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Fills one pager page: a grid of up to four slots. Each slot is one time of one reminder,
     * with its own eat and delete actions.
     */
    private class MyAdapterItem extends BaseAdapter {

        private Context context;
        private LayoutInflater mInflater;
        private ArrayList<MedicRemindBean> childList;

        public MyAdapterItem(Context context, ArrayList<MedicRemindBean> lists) {

            this.context = context;
            childList = lists;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            Logger.e("getCount()", " childList " + childList.size());
            return childList.size();
        }

        @Override
        public MedicRemindBean getItem(int position) {
            return childList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.medic_record_item, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The bean is one clone from the pager's slot list. Its remindTime holds a single
            // "HH:mm" value, while the drug strings stay comma-joined.
            final MedicRemindBean bean = getItem(position);
            String[] medicName = bean.getMedicName().split(",");
            String[] medicNum = bean.getMedicNum().split(",");
            String[] medicUnite = bean.getMedicUnite().split(",");
            // With several drugs only the first is shown, followed by an ellipsis. Names "A,B,"
            // with amounts "1.0,2.0," and units "mg,mg," show "A  1.0mg...".
            if (medicName.length > 1) {

                holder.tvMedicName.setText(medicName[0] + "  " + medicNum[0] + medicUnite[0] + "...");
            } else {
                holder.tvMedicName.setText(medicName[0] + "  " + medicNum[0] + medicUnite[0]);
            }

            holder.tvTime.setText(bean.getRemindTime());
            final View view2 = holder.layoutInfo;
            final View layoutClick = holder.layoutClick;
            // A selected slot swaps its info layout for the action layout that holds the eat and
            // delete buttons.
            if (bean.selected) {
                view2.setVisibility(View.GONE);
                layoutClick.setVisibility(View.VISIBLE);
            } else {
                view2.setVisibility(View.VISIBLE);
                layoutClick.setVisibility(View.GONE);
            }

            holder.tvEat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a duplicate intake. A loaded record counts if its time,
                    // formatted to the minute, equals today at this slot's time and its drug name
                    // occurs in the slot's joined name string. Only records from pages already
                    // loaded are checked.
                    for (int i = 0; i < infoLists.size(); i++) {
                        MedicRecordInfoBean infoBean = infoLists.get(i);
                        for (MedicRecordBean medicRecordBean : infoBean.getRecordLists()) {
                            Calendar calendar = Calendar.getInstance();
                            int hour = Integer.parseInt(bean.getRemindTime().substring(0, 2));
                            int min = Integer.parseInt(bean.getRemindTime().substring(3, 5));
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, min);
                            long timeInMillis = calendar.getTimeInMillis();

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String format1 = format.format(timeInMillis);
                            String format2 = format.format(medicRecordBean.getEatTime());
                            if (format1.equals(format2)) {
                                if (bean.getMedicName().contains(medicRecordBean.getDrugName())) {
                                    ToastFactory.showToast(getActivity(), "该时间的用药您已吃过了");
                                    return;
                                }
                            }
                        }
                    }


                    // No matching record was found, so an intake record for every drug of the slot
                    // is posted.
                    rqSave(bean);
                }
            });
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects every slot across all pages that belongs to the same reminder id.
                    // Reminder 37 with "08:00,12:00,18:00" gives three slots.
                    ArrayList<MedicRemindBean> tempList = new ArrayList<>();
                    for (MedicRemindBean medicRemindBean : mViewPagerAdapter.actualBeans) {
                        if (bean.getMedicIdNo() == medicRemindBean.getMedicIdNo()) {
                            tempList.add(medicRemindBean);
                            Logger.e("mars", "find medicRemindBean id "
                                    + medicRemindBean.getMedicIdNo() + " time " + medicRemindBean.getRemindTime());
                        }
                    }
                    Logger.e("tempList", " tempList size value " + tempList.size());
                    // With other times left, the tapped slot is removed and the rest are joined
                    // and sent as an update; deleting 12:00 above sends "08:00,18:00". A lone slot
                    // deletes the whole reminder.
                    if (tempList.size() > 1) {
                        boolean remove = tempList.remove(bean);
                        Logger.e("mars", "remove " + remove);
                        StringBuffer buffer = new StringBuffer();
                        for (MedicRemindBean remindBean : tempList) {
                            buffer.append(remindBean.getRemindTime() + ",");
                        }

                        // Drops the trailing comma left by the join loop.
                        buffer.deleteCharAt(buffer.length() - 1);
                        Logger.e("mars", "update remindTime " + buffer.toString());
                        deletedBean = bean;
                        updateRemindTime = buffer.toString();
                        rqUpdate(bean.getMedicIdNo(), buffer.toString());
                    } else {
                        deletedBean = bean;
                        rqDeleteRemind(bean.getMedicIdNo());

                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one slot is selected at a time. All flags are cleared first, then this
                    // one is set, every page is redrawn and the cancel text is shown.
                    resetSelectStatus();
                    bean.selected = true;
                    mViewPagerAdapter.notifyDataSetChanged();
                    tvTopTitle.setVisibility(View.VISIBLE);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView tvMedicName, tvTime, tvEat, tvDelete;
            private View layoutInfo, layoutClick;

            private void initView(View view) {
                tvMedicName = (TextView) view.findViewById(R.id.tv_medicName);
                tvTime = (TextView) view.findViewById(R.id.tv_time);
                tvEat = (TextView) view.findViewById(R.id.tv_eat);
                tvDelete = (TextView) view.findViewById(R.id.tv_delete);

                layoutClick = view.findViewById(R.id.layout_click);
                layoutInfo = view.findViewById(R.id.layout_info);
            }
        }
    }

    /**
     * Builds all pages at construction. The slots are cut into groups of four, and each group is a
     * GridView backed by its own MyAdapterItem. The grid adapters are kept so a data change can
     * redraw every page.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater mInflater;
        ArrayList<View> views;
        int mCount;
        /**
         * The expanded slot list shared by all pages. Selection flags live on these objects, and
         * the delete handlers scan and edit this list.
         */
        public ArrayList<MedicRemindBean> actualBeans;//所有提醒闹钟都展示在此

        private ArrayList<MyAdapterItem> childAdapters = new ArrayList<>();

        /**
         * Expands each reminder's comma-joined times into single-time clones before paging.
         */
        public ViewPagerAdapter(final Context context, final ArrayList<MedicRemindBean> remindLists) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            views = new ArrayList<>();

            //-----数据
            MedicRemindBean medicRemindBean;
            String[] remindTimeArray;
            String remindTime;
            Logger.e("ViewPagerAdapter", " remindLists size value " + remindLists.size());
            actualBeans = new ArrayList<>();
            for (int i = 0; i < remindLists.size(); i++) {
                medicRemindBean = remindLists.get(i);
                remindTimeArray = medicRemindBean.getRemindTime().split(",");
                for (int j = 0; j < remindTimeArray.length; j++) {
                    remindTime = remindTimeArray[j];
                    MedicRemindBean clone = medicRemindBean.clone();
                    clone.setRemindTime(remindTime);
                    actualBeans.add(clone);

                }
            }
            Logger.e("ViewPagerAdapter", " actualBeans size value " + actualBeans.size());
            this.mCount = actualBeans.size();
            // Ceiling division into pages of four: 9 slots give 3 pages, 8 give 2 and 0 give 0.
            mCount = (mCount % 4 == 0 ? mCount / 4 : mCount / 4 + 1);
            for (int i = 0; i < getCount(); i++) {

                ArrayList<MedicRemindBean> childList = new ArrayList<>();
                // Page i covers indices 4i to 4i+3, and the last page takes whatever remains. With
                // 9 slots, page 2 holds only index 8.
                for (int j = i * 4 + 0; j < (i == getCount() - 1 ? actualBeans.size() : (i + 1) * 4); j++) {

                    MedicRemindBean childBean = actualBeans.get(j);
                    childList.add(childBean);
                }
                View child = mInflater.inflate(R.layout.inflate_medic_remind, null);
                GridView gridView = (GridView) child.findViewById(R.id.gv_item);
                Logger.e("ViewPagerAdapter", " childList size value " + childList.size());
                MyAdapterItem childAdapter = new MyAdapterItem(getActivity(), childList);
                gridView.setAdapter(childAdapter);
                childAdapters.add(childAdapter);
                views.add(child);
            }

        }

        /**
         * Used after a deletion. The list is already expanded, so it is adopted as it is; the
         * boolean only selects this overload.
         */
        public ViewPagerAdapter(Context context, ArrayList<MedicRemindBean> actualBeans, boolean tag) {

            this.actualBeans = actualBeans;
            this.context = context;
            mInflater = LayoutInflater.from(context);
            views = new ArrayList<>();

            Logger.e("ViewPagerAdapter", " actualBeans size value " + this.actualBeans.size());
            this.mCount = actualBeans.size();
            // Same ceiling division into pages of four as the first constructor.
            mCount = (mCount % 4 == 0 ? mCount / 4 : mCount / 4 + 1);
            for (int i = 0; i < getCount(); i++) {

                ArrayList<MedicRemindBean> childList = new ArrayList<>();
                for (int j = i * 4 + 0; j < (i == getCount() - 1 ? this.actualBeans.size() : (i + 1) * 4); j++) {

                    MedicRemindBean childBean = this.actualBeans.get(j);
                    childList.add(childBean);
                }
                View child = mInflater.inflate(R.layout.inflate_medic_remind, null);
                GridView gridView = (GridView) child.findViewById(R.id.gv_item);
                Logger.e("ViewPagerAdapter", " childList size value " + childList.size());
                MyAdapterItem childAdapter = new MyAdapterItem(getActivity(), childList);
                gridView.setAdapter(childAdapter);
                childAdapters.add(childAdapter);
                views.add(child);
            }
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object returned by instantiateItem is the view itself, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 将要显示的View添加到ViewPager容器里返回添加的View
            container.addView(views.get(position));
            // Page views are prebuilt, so showing a page only attaches the stored view.
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 移除View
            container.removeView(views.get(position));
        }

        @Override
        public void notifyDataSetChanged() {
            // Also notifies every page's grid adapter, so selection changes redraw all visible
            // slots. The page count stays as computed at construction.
            super.notifyDataSetChanged();
            for (MyAdapterItem adapterItem : childAdapters) {
                adapterItem.notifyDataSetChanged();
            }
        }
    }
}
