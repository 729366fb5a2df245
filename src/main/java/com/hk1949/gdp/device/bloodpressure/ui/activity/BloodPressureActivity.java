/*
 * Blood-pressure home screen for the current member: reads that member's records from the local
 * database, shows the latest reading, and keeps the last seven days in a list. It also starts a
 * background sync service and fetches four recipe and four knowledge items from the server. lastBP
 * and mDatas2 are refilled from the database and then announced with EventBus events, so other
 * components can read them through getLastBP and getAllData. Redraws happen on a sync-success
 * local broadcast or a RefreshBP event. In guide mode, sync is skipped and member switching stops
 * at a login dialog.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.HealthInfoBean;
import com.hk1949.gdp.bean.RecipeBean;
import com.hk1949.gdp.device.bloodpressure.business.process.JudgeConditionProcessor;
import com.hk1949.gdp.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.ui.adapter.BPFoodAdapter;
import com.hk1949.gdp.device.bloodpressure.ui.adapter.BPKnowledgeAdapter;
import com.hk1949.gdp.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.gdp.device.remind.RemindInfoListsActivity;
import com.hk1949.gdp.device.report.ReportActivity;
import com.hk1949.gdp.event.RefreshBP;
import com.hk1949.gdp.event.ShowLastBP;
import com.hk1949.gdp.event.ShowRecentWeekBPDatas;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.Pager;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineRecordActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.widget.NoScrollListView;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压首页
 */
public class BloodPressureActivity extends BaseActivity {

    /**
     * Request code used by both member-switch entry points (title tap and popup item);
     * onActivityResult matches only this code together with RESULT_OK.
     */
    public final static int REQ_CODE_EXCHANGE_MEMBER = 1;

    /**
     * Food category sent both in the recipe request body and to the "more food" screen, so the
     * preview and the full list show the same category.
     */
    public final static String FOOD_CLASS = "0509";

    public static final boolean useLocalDb = true;

    private TextView tx_top_title;

    private ImageView ivMeasure, ivBpWrite, ivMedictionLog, ivBpLog, ivBpReport;
    private TextView tvMeasureDate, tvBpCondition, tvSbp, tvDbp, tvHeartRate, tvAfib, tvMoreKnowledge, tvMoreFood;

    private NoScrollListView lvKnowledge, lvFood;
    private LinearLayout layAfib;

    private BPFoodAdapter mBPFoodAdapter;
    private BPKnowledgeAdapter mBPInfoAdapter;

    private static final String[] Title = {
            "全部",
            "清晨",
            "上午",
            "中午",
            "下午",
            "晚上",
            "凌晨"};

    private List<HealthInfoBean> infoLists = new ArrayList<>();

    // 食疗与百科列表请求
    private JsonRequestProxy rq_food;
    private JsonRequestProxy rq_info;
    private int pageCount = 20; // 每页数量
    private int pageNo = 1; // 页码1 2 3...
    private ArrayList<RecipeBean> dataLists = new ArrayList<>();

    private LoginSuccessReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;

    /**
     * Created eagerly because onCreate registers it with LocalBroadcastManager and onDestroy
     * unregisters it unconditionally.
     */
    private SyncSuccessReceiver syncSuccessReceiver = new SyncSuccessReceiver();

    /**
     * Latest record of the current member, or null when the database has none; readers reach it
     * through getLastBP after a ShowLastBP event.
     */
    private BloodPressure lastBP;

    /**
     * Filled in place rather than replaced, so the reference returned by getAllData stays valid
     * across refreshes.
     */
    private ArrayList<BloodPressure> mDatas2 = new ArrayList<>();

    /**
     * Used only to format the query window bounds for logging.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before showBPData runs, so this activity can already receive RefreshBP events
        // when the first database read posts its own events.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_blood_pressure);

        // initView must run before initValue, because the adapters are attached to list views that
        // initView looks up.
        initView();

        initValue();

        initEvent();

        // Only broadcasts sent through LocalBroadcastManager reach this receiver; it is removed
        // again in onDestroy.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(
                        syncSuccessReceiver,
                        new IntentFilter(
                                "BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS"));

        showBPData();
        syncData();

        // initRQs must come before rqRecipe and rqInfo, since both call cancel() and post() on the
        // proxies it creates. onResume sends the same two requests again right after onCreate.
        initRQs();
        rqRecipe();
        rqInfo();

    }

    private void syncData() {

        // Without a network connection nothing is started and no message is shown. In guide mode
        // the service is not started even when a connection exists.
        if (NetworkUtil.hasNetwork(this)) {
            if (AppConfig.isGuideMode()) {
                return;
            }
            Log.i("O_O", "启动同步服务");

            Intent service = new Intent(this, BloodPressureSynchronizeService.class);
            service.setAction("com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC");
            // onDestroy resets the current user, so the member to sync goes with the intent.
            service.putExtra("personId", mUserManager.getPersonId());

            startService(service);
        }
    }

    /**
     * Redraws from the local database only. If lastWeekBPData throws, lastTimeBPData is skipped
     * for that call.
     */
    private void showBPData() {

        try {
            lastWeekBPData();
            lastTimeBPData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initValue() {

        mBPFoodAdapter = new BPFoodAdapter(getActivity(), dataLists);
        lvFood.setAdapter(mBPFoodAdapter);


        mBPInfoAdapter = new BPKnowledgeAdapter(getActivity(), infoLists);
        lvKnowledge.setAdapter(mBPInfoAdapter);
    }

    private void chooseMore(View view) {

        // Popup with four actions (switch member, goal, remind, sync). Each action closes the
        // popup after it runs.
        View popupView = getActivity().getLayoutInflater()
                .inflate(R.layout.bodyfat_popup_more, null);

        LinearLayout layMember = (LinearLayout) popupView
                .findViewById(R.id.layoutMember);
        LinearLayout layGoal = (LinearLayout) popupView
                .findViewById(R.id.layoutGoal);
        LinearLayout layRemind = (LinearLayout) popupView
                .findViewById(R.id.layoutRemind);
        LinearLayout layUpload = (LinearLayout) popupView
                .findViewById(R.id.layoutSync);

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Sized to one third of the display's width and height; for example, 1080x1920 pixels
        // gives a 360x640 popup.
        final PopupWindow mPopupWindow = new PopupWindow(popupView,
                dm.widthPixels / 3, dm.heightPixels / 3, false);

        mPopupWindow.setContentView(popupView);
        mPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        // Undoes the 0.5 dimming applied before showing, so the window returns to
                        // full opacity however the popup is closed.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                        mPopupWindow.dismiss();
                    }
                });

        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup, or the back key, dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.dismiss();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window while the popup is open; the dismiss listener restores
        // it.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopupWindow.showAsDropDown(view);

        // 传递数据给家人管理界面
        layMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In guide mode jumpLogin shows the login dialog and returns true, so the popup
                // just closes without opening member switching.
                if (jumpLogin()) {
                    mPopupWindow.dismiss();
                    return;
                }
                Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);

                intent.putExtra("personIdNo", mUserManager
                        .getPersonId());
                startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);

                mPopupWindow.dismiss();
            }
        });

        // 目标
        layGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BPGoalSettingsActivity.class);
                startActivity(intent);

                mPopupWindow.dismiss();
            }
        });

        // 提醒
        layRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RemindInfoListsActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                mPopupWindow.dismiss();

            }
        });

        // 同步
        layUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same path as the automatic sync, so it does nothing without a network or in
                // guide mode.
                syncData();
                mPopupWindow.dismiss();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; the order of these steps follows the order in
        // which things were registered.
        EventBus.getDefault().unregister(this);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncSuccessReceiver);

        // The login receiver exists only if the login button in jumpLogin's dialog was pressed. It
        // was registered on the application context, so it is removed there, and the field is
        // reset to null.
        if (loginSuccessReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }

        // Clears the current user once this screen closes; syncData passes personId explicitly for
        // this reason.
        mUserManager.setCurrentUser(null);
    }

    /**
     * Delivered on the main thread because showBPData updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBP(RefreshBP refreshBP) {
        showBPData();
    }

    private void initView() {

        setLeftImageButtonListener(finishActivity);

        // Guide mode shows a fixed "not logged in" title; otherwise the current member's name is
        // shown. onActivityResult and LoginSuccessReceiver later update this title.
        if (AppConfig.isGuideMode()) {
            setTitle("未登录");
        } else {
            setTitle(mUserManager.getPersonName());
        }

        ivMeasure = (ImageView) findViewById(R.id.iv_measure);
        tvMeasureDate = (TextView) findViewById(R.id.tv_date);

        tvSbp = (TextView) findViewById(R.id.tv_sbp);
        tvDbp = (TextView) findViewById(R.id.tv_dbp);
        tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
        tvAfib = (TextView) findViewById(R.id.tv_afib);
        layAfib = (LinearLayout) findViewById(R.id.lay_afib);
        tvBpCondition = (TextView) findViewById(R.id.tv_bp_condition);

        ivBpWrite = (ImageView) findViewById(R.id.iv_bp_write);
        ivMedictionLog = (ImageView) findViewById(R.id.iv_mediction_log);
        ivBpLog = (ImageView) findViewById(R.id.iv_bp_log);
        ivBpReport = (ImageView) findViewById(R.id.iv_bp_report);

        tvMoreKnowledge = (TextView) findViewById(R.id.tv_more_knowledge);
        tvMoreFood = (TextView) findViewById(R.id.tv_more_food);

        lvKnowledge = (NoScrollListView) findViewById(R.id.lv_knowledge);
        lvFood = (NoScrollListView) findViewById(R.id.lv_food);

        tx_top_title = (TextView) findViewById(R.id.tx_top_title);

        setRightImg(R.drawable.icon_top_gengduo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseMore(view);
            }
        });

        // Tapping the title is a second entry into member switching, with the same login check and
        // request code as the popup item.
        tx_top_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 切换成员
                if (jumpLogin()) {
                    return;
                }

                Intent intent = new Intent(getActivity(),
                        ExchangeMemberActivity.class);

                intent.putExtra("personIdNo", mUserManager
                        .getPersonId());
                startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
            }
        });

    }

    private void initEvent() {

        // One Intent is shared by the five image listeners below. Each click retargets it with
        // setClass before starting the activity; the two "more" listeners build their own.
        Intent intent = new Intent();

        ivMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.setClass(getActivity(), BPStep1Activity.class);
                startActivity(intent);
            }
        });

        ivBpReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.setClass(getActivity(), ReportActivity.class);
                intent.putExtra("reportType", 1);
                startActivity(intent);
            }
        });

        ivBpLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.setClass(getActivity(), BPLogActivity.class);
                startActivity(intent);
            }
        });

        ivMedictionLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.setClass(getActivity(), MedicineRecordActivity.class);
                // Passes the current user's member id, read at click time.
                intent.putExtra("key_person_id", mUserManager.getCurrentUser().getMemberIdNo());
                startActivity(intent);
            }
        });

        ivBpWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.setClass(getActivity(), BPWriteActivity.class);
                startActivity(intent);
            }
        });

        tvMoreFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到查看更多
                Intent intent = new Intent(getActivity(), LowerBPFoodActivity.class);
                intent.putExtra("title", "降压食疗");
                intent.putExtra("foodClass", FOOD_CLASS);
                startActivity(intent);
            }
        });

        tvMoreKnowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到查看更多
                Intent intent = new Intent(getActivity(), LowerBPInfoActivity.class);
                intent.putExtra("title", "降压百科");
                // Same column code as rqInfo sends, so the full list continues the four-item
                // preview.
                intent.putExtra("columnCode", "0008");
                startActivity(intent);
            }
        });
    }

    /**
     * 登录才能使用的功能 跳转登录界面
     *
     * @return 是否跳转
     */
    public boolean jumpLogin() {
        // Returns true whenever guide mode is on, whether or not the user then taps login, so
        // callers must stop their action on true. The first dialog button is hidden, leaving only
        // the login choice.
        if (AppConfig.isGuideMode()) {

            final NormalDialog dialog = DialogFactory.showNormalDialog(
                    getActivity(), "登录后可使用完整功能！");
            final NormalDialog nd = dialog;
            nd.getBtn_choice1().setVisibility(View.GONE);
            nd.setChoiceTwoListener("立即登录", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nd.cancel();
                    // Registers the login receiver at most once per activity, even if the dialog
                    // is shown and accepted several times; onDestroy unregisters it.
                    if (loginSuccessReceiver == null) {
                        loginSuccessReceiver = new LoginSuccessReceiver();
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        getActivity().getApplicationContext().registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                    }

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from member switching counts. The title takes the returned
        // name, and a sync starts for the new member.
        if (requestCode == REQ_CODE_EXCHANGE_MEMBER && resultCode == RESULT_OK) {

            setTitle(data.getStringExtra("personName"));
            // The screen is not redrawn here; new data appears when SyncSuccessReceiver or a
            // RefreshBP event calls showBPData.
            syncData();
        }
    }

    private void lastTimeBPData() {
        // Reads the newest stored record for the current person id; null leaves placeholder text
        // and hides the atrial-fibrillation row.
        lastBP = BloodPressureDBManager.getInstance().queryLast(
                mUserManager.getPersonId());
        if (lastBP == null) {
            tvMeasureDate.setText("最近一次测量：--");
            tvSbp.setText("0mmHg");
            tvDbp.setText("0mmHg");
            tvHeartRate.setText("0次/分钟");
            layAfib.setVisibility(View.GONE);
        } else {
            tvMeasureDate.setText("最近一次测量："
                    + DateUtil.getFormatDate(lastBP.getMeasureDatetime(),
                    "yyyy-MM-dd HH:mm"));
            tvSbp.setText(lastBP.getSbp() + "mmHg");
            tvDbp.setText(lastBP.getDbp() + "mmHg");
            tvHeartRate.setText(lastBP.getPulseRate() + "次/分钟");

            int afib = lastBP.getAfib();
            // Made visible first so a row hidden for an earlier record or for null comes back.
            // Then -1 hides it, 0 shows "none", 1 shows "abnormal", and any other value shows "-".
            layAfib.setVisibility(View.VISIBLE);
            if (afib == -1) {
                layAfib.setVisibility(View.GONE);
            } else if (afib == 0) {
                tvAfib.setText("无");
            } else if (afib == 1) {
                tvAfib.setText("异常");
            } else {
                tvAfib.setText("-");
            }
            JudgeConditionProcessor.setBPTextView(lastBP, tvBpCondition);
        }

        // Posted in both branches, so subscribers reading getLastBP must handle null.
        EventBus.getDefault().post(new ShowLastBP());

    }

    private void lastWeekBPData() throws JSONException {
        // 查询最近七天的数据
        Calendar calendar = Calendar.getInstance();
        // End bound is today at 23:59:59. MILLISECOND is cleared only for the start bound, so the
        // end keeps the current millisecond value.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long endTimestampMillis = calendar.getTimeInMillis();

        // Going back one week and forward one day gives the start of the sixth day before today.
        // For example, if today is day D, the window is D-6 00:00:00.000 to D 23:59:59, seven
        // calendar days in all.
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTimestampMillis = calendar.getTimeInMillis();

        Logger.e("开始时间 " + sdf.format(startTimestampMillis));
        Logger.e("结束时间 " + sdf.format(endTimestampMillis));

        // Cleared before refilling, so an empty query leaves an empty list rather than stale
        // records.
        mDatas2.clear();
        mDatas2.addAll(
                BloodPressureDBManager.getInstance().queryByDuration(mUserManager.getPersonId(),
                        startTimestampMillis, endTimestampMillis));

        Logger.e("gjj lastWeekBPData", " mDatas2.size() " + mDatas2.size());


        // Posted after mDatas2 is refilled, so subscribers calling getAllData see the new window.
        EventBus.getDefault().post(new ShowRecentWeekBPDatas());


    }

    /**
     * Returns the live list, not a copy; its contents change on every lastWeekBPData call.
     */
    public ArrayList<BloodPressure> getAllData() {
        return mDatas2;
    }

    public BloodPressure getLastBP() {
        return lastBP;
    }

    private class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only refreshes the title to the newly logged-in person; records are not reloaded
            // here.
            if ("action_login_success".equals(intent.getAction())) {
                setTitle(mUserManager.getPersonName());
            }
        }

    }

    private class SyncSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignored in guide mode; otherwise the screen is redrawn from the local database,
            // which the sync has just updated.
            if ("BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS".equals(action)) {
                if (AppConfig.isGuideMode()) {
                    return;
                }

                showBPData();

            }
        }

    }

    private void rqRecipe() {
        // Any earlier recipe request on this proxy is cancelled before the new one is posted,
        // since onCreate and onResume both send it.
        rq_food.cancel();
        JSONObject json = new JSONObject();
        try {
            json.put("foodClass", FOOD_CLASS);
            // Always asks for page 1 with 4 entries, sent as strings, matching the four-item
            // preview.
            json.put("pageNo", "1");
            json.put("pageCount", "4");

            // The person id is added only for a logged-in user; guide mode sends the request
            // without it.
            if (!AppConfig.isGuideMode()) {
                json.put("personIdNo", mUserManager.getPersonId());
            }

            rq_food.post(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initRQs() {
        rq_food = new JsonRequestProxy(URL.queryRecipeLists());
        // Parsing is driven from onResult; the cache and success callbacks do nothing. Errors are
        // shown as a toast.
        rq_food.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String resultFromCache) {
            }

            @Override
            public void onResult(String resultFinally) {
                OnResponse(resultFinally);
            }


            @Override
            public void onResponseSuccess(String perfectResult) {

            }

            @Override
            public void onResponseError(String error) {
                ToastFactory.showToast(getActivity(), error);
            }

            private void OnResponse(String perfectResult) {
                // A null result from JsonUtil.getSuccess skips parsing and leaves the current list
                // unchanged.
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), perfectResult);
                if (jsonObject != null) {
                    try {
                        ArrayList<RecipeBean> infoLists = new ArrayList<>();
                        // getJSONObject throws JSONException when "data" is missing or not an
                        // object, which ends in the "parse failed" toast.
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Reads the "data" value, then its "objectList", as strings, and parses
                        // that into RecipeBean items.
                        String value = mDataParser.getValue(perfectResult, "data", String.class);
                        String valueEntity = mDataParser.getValue(value, "objectList", String.class);
                        List<RecipeBean> dataEntity = mDataParser.parseList(valueEntity, RecipeBean.class);

                        dataLists.clear();
                        // Keeps at most four items: a list of 10 shows 4, and a list of 2 shows 2.
                        // An empty list clears the preview.
                        for (int i = 0; i < Math.min(4, dataEntity.size()); i++) {
                            dataLists.add(dataEntity.get(i));
                        }
                        mBPFoodAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });

        rq_info = new JsonRequestProxy(URL.queryHealthInformation());
        // Only onResult does any work; failures on this request are silent.
        rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String perfectResult) {

            }

            @Override
            public void onResponseError(String error) {

            }

            @Override
            public void onResponseLocal(String resultFromCache) {
            }

            @Override
            public void onResult(String resultFinally) {
                infoResponse(resultFinally);
            }


            private void infoResponse(String response) {
                // The anonymous GenericTypeWrapper subclass keeps the full generic type, so the
                // parser can build the nested page-of-items object.
                GenericBusinessResponse<Pager<HealthInfoBean>> infoResponse =
                        DataParserFactory.getDataParser().parseObject(response,
                                new GenericTypeWrapper<GenericBusinessResponse
                                        <Pager<HealthInfoBean>>>() {
                                }.getType());
                // A null response, null data or an empty object list keeps the previous items;
                // unlike the recipe list, the preview is not cleared.
                if (infoResponse != null && infoResponse.getData() != null &&
                        (!infoResponse.getData().getObjectList().isEmpty())) {

                    infoLists.clear();
                    for (int i = 0; i < Math.min(4, infoResponse.getData().getObjectList().size()); i++) {
                        infoLists.add(infoResponse.getData().getObjectList().get(i));
                    }
                    mBPInfoAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    private void rqInfo() {

        rq_info.cancel();
        HashMap<String, String> para = new HashMap<>();

        // Sent as a string form map rather than JSON, again asking page 1 with 4 entries.
        para.put("pageCount", "4");
        para.put("pageNo", "1");
        para.put("columnCode", "0008");

        rq_info.post(para);
    }

    /**
     * Orders records by measurement time, earliest first.
     */
    public static class PressureComparator implements
            Comparator<BloodPressure> {
        @Override
        public int compare(BloodPressure pressure, BloodPressure pressureNext) {
            // Comparing with < and > instead of returning a difference keeps large timestamps from
            // overflowing the int result.
            if (pressure.getMeasureDatetime() < pressureNext
                    .getMeasureDatetime()) {
                return -1;
            } else if (pressure.getMeasureDatetime() > pressureNext
                    .getMeasureDatetime()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-sends both preview requests each time the screen comes to the front, so returning
        // from other screens refreshes the recipe and knowledge lists.
        pageNo = 1;
        rqRecipe();
        rqInfo();

    }
}
