/*
 * Shows a family member's body-composition measurements from a local database as a header of the
 * newest values, a tab filter and a one-week line chart of one chosen metric. onCreate loads the
 * current person's records, builds the views and a first chart, then starts a background sync when
 * there is a network and the user is logged in. A sync-success broadcast, a member switch or a
 * RefreshBMI event reloads the records through showBMIData. Data then flows from showChartWeekData
 * through filterData and caculateEachDayAverage into initchart and setChart. EventBus events
 * posted here are handled here, so they redraw the header and chart again.
 */
package com.hk1949.gdp.device.bmi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.adapter.HorizontalListViewAdapter;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.BodyFatTypeBean;
import com.hk1949.gdp.common.MyYAxisValueFormatter;
import com.hk1949.gdp.device.bmi.business.process.WeightGoal;
import com.hk1949.gdp.device.bmi.data.db.BmiDBManager;
import com.hk1949.gdp.device.bmi.data.model.BMI;
import com.hk1949.gdp.device.bmi.ui.service.BMISynchronizeService;
import com.hk1949.gdp.device.remind.RemindInfoListsActivity;
import com.hk1949.gdp.event.RefreshBMI;
import com.hk1949.gdp.event.ShowLastBMI;
import com.hk1949.gdp.event.ShowRecentWeekBFDatas;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.gdp.utils.CalendarUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.widget.HorizontalListView;
import com.hk1949.gdp.widget.NormalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides its views, the activity holds several lists built from the database. beans is every
 * record of the person; mDatas2 is the raw records of the last seven days. lastestBeans and mDatas
 * are those two lists cut down to the selected tab, and mDatas is later averaged per day for the
 * chart.
 */
public class BodyFatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the member picker; onActivityResult reloads data and resyncs when it
     * returns RESULT_OK.
     */
    public static final int REQ_CODE_EXCHANGE_MEMBER = 1;
    /**
     * Request code for the goal screen; its result sets WeightGoal, which setChart draws as a
     * limit line on the weight chart.
     */
    public static final int REQ_CODE_GOAL_SETTING = 5;
    /**
     * Set once in onCreate and sent to the member picker; later queries read
     * mUserManager.getPersonId() instead.
     */
    int personIdNo;
    BmiDBManager mBodyFatDBManager;
    public static final boolean useLocalDb = true;
    /**
     * Holds the seven metric types; its selected index is the metric that initchart draws.
     */
    HorizontalListViewAdapter mHorizontalAdapter;// 体脂数据类型适配器

    /**
     * Newest record from queryLast, read by onShowLastBMI through getLastBF; null when the
     * database has none.
     */
    BMI lastBf;

    /**
     * Raw records from 00:00 six days ago to 23:59:59 today, refilled on each showChartWeekData
     * call.
     */
    ArrayList<BMI> mDatas2 = new ArrayList<>();
    /**
     * Chart series: mDatas2 filtered by tab, then replaced by one averaged record per day in
     * caculateEachDayAverage.
     */
    ArrayList<BMI> mDatas = new ArrayList<>();

    /**
     * Filled by initTypeData in the same order as the metric switch cases in initchart and
     * setChart (0 weight to 6 BMI).
     */
    ArrayList<BodyFatTypeBean> types = new ArrayList<>();// 体脂数据类型

    /************************************************控件配置*****************************************************************************/
    HorizontalListView horizon_listview;
    /**
     * Draws the series of the metric currently selected in the horizontal list.
     */
    LineChart lineChart;

    /**
     * Shows one of four images picked from the BMI band in showLastData.
     */
    private ImageView iv_des;
    /**
     * Shows the time of the record currently displayed in the header.
     */
    private TextView tv_date;
    private TextView tx_top_title;
    private TextView tv_weight_value;// 体重值
    private TextView tv_fat_value;// 脂肪值
    private TextView tv_water_value;// 水分值
    private TextView tv_muscle_value;// 肌肉值
    private TextView tv_BMR_value;// 代谢值
    private TextView tv_skeleton_value;// 骨骼值
    private TextView tv_BMI_value;// BMI值
    /**
     * The four filter tabs; their order sets tabIndex 0 to 3 through setTab.
     */
    private TextView tv_tab_all, tv_tab_morning, tv_tab_evening, tv_tab_others;
    /**
     * Indicator under the tabs, a quarter of the screen wide and moved by setTab.
     */
    private ImageView ivTabLine;
    private ImageView ivIcon;
    private TextView tv_weekDate;
    /**
     * layEmpty and layContent toggle against each other in showEmptyView.
     */
    private View layEmpty;
    private View layContent;
    /**
     * Anchor view for the more-menu popup.
     */
    private View headView;
    /**
     * Screen width in pixels, read by initTabLine and reused by setTab to size and place the
     * indicator.
     */
    private int screenWidth;
    /**
     * Created and registered only when a guest taps the login button in jumpLogin; onDestroy
     * unregisters it and sets it back to null.
     */
    private LoginSuccessReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    private SyncSuccessReceiver syncSuccessReceiver = new SyncSuccessReceiver();

    /**
     * Selected filter tab, 0 to 3; filterData reads it to choose the measure-time range value.
     */
    int tabIndex = 0;

    /**
     * Every stored record of the person, reloaded from the database on each refresh path.
     */
    ArrayList<BMI> beans = new ArrayList<>();
    /**
     * beans after the tab filter, sorted by time so the newest entry is written to the header
     * last.
     */
    ArrayList<BMI> lastestBeans = new ArrayList<>();
    /**
     * Formats the header date as year-month-day hour:minute.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Formats chart x labels as month.day.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("MM.dd");


    /**
     * Order matters here: EventBus is registered before any post, and the views and adapter exist
     * before filterData draws. The sync receiver is registered before syncData starts the service,
     * so a quick success broadcast still arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_fat);
        EventBus.getDefault().register(this);
        personIdNo = mUserManager.getPersonId();
        mBodyFatDBManager = BmiDBManager.getInstance(getActivity());
        beans.clear();
        // Loads the person's full history before filterData, which needs beans for the empty check
        // and the header.
        beans.addAll(mBodyFatDBManager.queryAll(personIdNo));

        initView();

        initTabLine();

        initListview();

        // First draw: loads the week window, applies tab 0 and fills header and chart.
        filterData();
        LocalBroadcastManager.getInstance(this).registerReceiver(syncSuccessReceiver, new IntentFilter("BMILocalNetSynchronizer.ACTION_SYNC_BMI_SUCCESS"));
        // Redraws the week chart and then puts the newest stored record in the header.
        showBMIData();
        syncData();
    }

    /**同步数据*/
    private void syncData() {
        // A sync runs only with a network and outside guest mode. Otherwise the screen shows local
        // data alone and no broadcast comes back.
        if (NetworkUtil.hasNetwork(this)) {
            if (!AppConfig.isGuideMode()) {
                //体脂同步,需要先登录
                Log.i("O_O", "启动同步服务");
                Intent i = new Intent(this, BMISynchronizeService.class);
                i.setAction("com.hk1949.anycare.bmi.ui.service.ACTION_BMI_SYNC");
                // onDestroy resets the current user, so the member to sync goes with the intent.
                i.putExtra("personId", mUserManager.getPersonId());
                startService(i);
            }
        }
    }

    /**
     * The week part runs first and the last-record part second. The ShowLastBMI post is handled
     * last, so the header ends on the newest stored record whatever tab is selected.
     */
    private void showBMIData() {
        showLastWeekBMIData();
        showLastTimeBMIData();
    }


    /**
     * Sets up title, more menu, tabs, metric list, chart views and the date range text. It also
     * wires the click handlers, which send guest users to the login prompt before opening another
     * screen.
     */
    private void initView() {
        /**标题*/
        setLeftImageButtonListener(finishActivity);
        // Guest mode shows a fixed not-logged-in title. LoginSuccessReceiver later swaps in the
        // person name.
        if (AppConfig.isGuideMode())
            setTitle("未登录");
        else
            setTitle(mUserManager.getPersonName());
        setRightImg(R.drawable.icon_top_gengduo, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                chooseMore(headView);
            }
        });
        /**tab菜单*/
        tv_tab_all = (TextView) findViewById(R.id.tv_tab_all);
        tv_tab_morning = (TextView) findViewById(R.id.tv_tab_morning);
        tv_tab_evening = (TextView) findViewById(R.id.tv_tab_evening);
        tv_tab_others = (TextView) findViewById(R.id.tv_tab_others);
        ivTabLine = (ImageView) findViewById(R.id.iv_tab_line);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tv_weekDate = (TextView) findViewById(R.id.tv_weekDate);
        layEmpty = findViewById(R.id.layEmpty);
        layContent = findViewById(R.id.layContent);
        headView = findViewById(R.id.iv_top_right);

        /**水平列表*/
        horizon_listview = (HorizontalListView) findViewById(R.id.horizon_listview);
        // The adapter gets the types list before initTypeData fills it, and initListview attaches
        // it later in onCreate.
        mHorizontalAdapter = new HorizontalListViewAdapter(getActivity(), types);
        mHorizontalAdapter.setSelectIndex(0);

        /**图表*/
        lineChart = (LineChart) findViewById(R.id.linechart);
        iv_des = (ImageView) findViewById(R.id.iv_des);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tx_top_title = (TextView) findViewById(R.id.tx_top_title);
        tv_weight_value = (TextView) findViewById(R.id.tv_weight_value);
        tv_fat_value = (TextView) findViewById(R.id.tv_fat_value);
        tv_BMR_value = (TextView) findViewById(R.id.tv_BMR_value);
        tv_BMI_value = (TextView) findViewById(R.id.tv_BMI_value);
        tv_water_value = (TextView) findViewById(R.id.tv_water_value);
        tv_muscle_value = (TextView) findViewById(R.id.tv_muscle_value);
        tv_skeleton_value = (TextView) findViewById(R.id.tv_skeleton_value);

        tx_top_title.setOnClickListener(this);
        tv_tab_all.setOnClickListener(this);
        tv_tab_morning.setOnClickListener(this);
        tv_tab_evening.setOnClickListener(this);
        tv_tab_others.setOnClickListener(this);


        ivIcon.setImageResource(R.drawable.p_bf_plan);


        // Builds the same seven-day span as showChartWeekData. For example, on 03-10 one week back
        // gives 03-03, plus one day gives 03-04, so the text reads 03-04~03-10.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        Calendar c = Calendar.getInstance();
        String endTime = sdf.format(c.getTime());
        c.add(Calendar.WEEK_OF_YEAR, -1);
        c.add(Calendar.DAY_OF_MONTH, 1);
        String startTime = sdf.format(c.getTime());
        tv_weekDate.setText("最近一周(" + startTime + "~" + endTime + ")");

        // Fills the seven metric types the adapter shows.
        initTypeData();
        findViewById(R.id.layout_fat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // jumpLogin returns true in guest mode after showing the login dialog, so the plan
                // screen opens only for logged-in users.
                if (jumpLogin())
                    return;
                Intent intent = new Intent(getActivity(), LowingFSchemeActivity.class);
                startActivity(intent);
            }
        });
        // The record and data panels go through onClick, which checks login first.
        findViewById(R.id.layout_record).setOnClickListener(this);
        findViewById(R.id.layout_data).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_fat);
        textView.setText("瘦身计划");
        // Shown by the chart when it has no data; initchart clears it once it draws.
        lineChart.setNoDataText("最近一周您没有体脂数据");
    }

    /**
     * A null or empty list shows the empty layout and hides the content. filterData calls this
     * twice, and the second call, on the tab-filtered list, decides what stays visible.
     */
    private void showEmptyView(ArrayList<BMI> beans) {
        if (beans == null || beans.isEmpty()) {
            layEmpty.setVisibility(View.VISIBLE);
            layContent.setVisibility(View.GONE);
        } else {
            layEmpty.setVisibility(View.GONE);
            layContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches the metric adapter and redraws the chart whenever another metric is tapped.
     */
    private void initListview() {
        horizon_listview.setAdapter(mHorizontalAdapter);
        // The position doubles as the metric index for initchart, so list order must match the
        // switch cases there.
        horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mHorizontalAdapter.setSelectIndex(position);
                initchart(position);
                mHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Read by onShowLastBMI and onActivityCreated, which cast getActivity() back to this class.
     */
    public BMI getLastBF() {
        return lastBf;
    }

    /**
     * 设置添加屏幕的背景透明度
     */

    private void backgroundAlpha(float bgAlpha) {
        // Alpha ranges from 0 to 1. chooseMore sets 0.5 while the popup is open, and the dismiss
        // listener restores 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 显示更多菜单
     *
     * @param view 弹窗的锚点
     */
    private void chooseMore(final View view) {
        // Builds a popup one third of the screen wide and tall under the anchor, and dims the
        // window while it shows. Each option closes the popup after acting. Only the member option
        // checks for guest mode.
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();//获取到布局生成器对象
        View contentView = layoutInflater.inflate(R.layout.bodyfat_popup_more, null);//通过LayoutInflater实例化它所指向的布局文件
        LinearLayout layoutMember = (LinearLayout) contentView.findViewById(R.id.layoutMember);
        LinearLayout layoutGoal = (LinearLayout) contentView.findViewById(R.id.layoutGoal);
        LinearLayout layoutRemind = (LinearLayout) contentView.findViewById(R.id.layoutRemind);
        LinearLayout layoutSync = (LinearLayout) contentView.findViewById(R.id.layoutSync);
        //创建窗体对象
        DisplayMetrics d = new DisplayMetrics();// 创建一个显示参数对象
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);//获取宽度
        // For example, a 1080x1920 screen gives a popup of 360x640 pixels; focusable starts false
        // and is switched on below.
        final PopupWindow mPopupWindow = new PopupWindow(contentView, d.widthPixels / 3, d.heightPixels / 3, false);

        //将创建的布局设置进去
        mPopupWindow.setContentView(contentView);// 我自定义的布局文件
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        //设置动画
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        //设置背景图 这里要注意：setOutsideTouchable这个方法要起作用的话，就必须给这个PopupWindow设置一个背景图。(如果在你触摸空白区域PopupWindow无法消失，则可以尝试解决)
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击popupwindow外屏幕其它地方消失
        mPopupWindow.setOutsideTouchable(true);
        //设置获取焦点
        mPopupWindow.setFocusable(true);
        // Applies the settings and dismisses any shown state before showAsDropDown displays it
        // again.
        mPopupWindow.update();
        mPopupWindow.dismiss();
        // 显示在view下边
        mPopupWindow.showAsDropDown(view);
        //设置添加屏幕的背景透明度
        backgroundAlpha(0.5f);
        // Sends the personIdNo field saved in onCreate. The result comes back to onActivityResult
        // with REQ_CODE_EXCHANGE_MEMBER.
        layoutMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jumpLogin()) {
                    mPopupWindow.dismiss();
                    return;
                }
                Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);
                intent.putExtra("personIdNo", personIdNo);

                startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
                mPopupWindow.dismiss();
            }
        });
        // Passes the current person id from mUserManager. The returned goal string is parsed in
        // onActivityResult.
        layoutGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), SettingGoalActivity.class);
                intent.putExtra("personIdNo", mUserManager.getPersonId());
                startActivityForResult(intent, REQ_CODE_GOAL_SETTING);
                mPopupWindow.dismiss();
            }
        });

        // Opens the reminder list with type 3 and expects no result.
        layoutRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mIntent = new Intent(getActivity(), RemindInfoListsActivity.class);
                mIntent.putExtra("type", 3);
                startActivity(mIntent);
                mPopupWindow.dismiss();
            }
        });

        // Runs the same network and guest checks as onCreate before starting the sync service.
        layoutSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 设置图表
     *
     * @param beans
     */
    private void showDatas(ArrayList<BMI> beans) {
        // The guard tests the list passed in, but sorting aside, the averaging and the chart
        // always use mDatas. The chart keeps the metric selected in the adapter.
        if ((beans != null && !beans.isEmpty()) && (beans != null && !beans.isEmpty())) {
            Collections.sort(beans, new BMIComparator());
            caculateEachDayAverage();
            initchart(mHorizontalAdapter.getSelectIndex());
        }
    }

    /**
     * Record, data and member-title clicks need a login; tab clicks only refilter, so guests can
     * use them.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_data:
                if (jumpLogin())
                    return;
                intent.setClass(getActivity(), BFDataAnalysisActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_record:
                if (jumpLogin())
                    return;
                intent.setClass(getActivity(), BFMeasureActivity.class);
                startActivity(intent);
                break;
            case R.id.tx_top_title:
                if (jumpLogin())
                    return;
                intent.setClass(getActivity(), ExchangeMemberActivity.class);
                intent.putExtra("personIdNo", personIdNo);
                startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
                break;

            // Tabs map to indexes 0 to 3 in the same order as the tab views; setTab moves the
            // indicator and refilters.
            case R.id.tv_tab_all:
                setTab(0);

                break;
            case R.id.tv_tab_morning:
                setTab(1);

                break;

            case R.id.tv_tab_evening:
                setTab(2);

                break;

            case R.id.tv_tab_others:
                setTab(3);
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到登录
     *
     * @return true表示跳转到了登录
     */
    private boolean jumpLogin() {
        // In guest mode, shows a one-button dialog and returns true so callers stop. Logged-in
        // users get false and go on.
        if (AppConfig.isGuideMode()) {
            //游客模式，提示登录
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("立即登录", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    // The null check registers the login receiver only once. It goes on the
                    // application context, the same context onDestroy unregisters it from.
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
            // Returns true as soon as the dialog is shown, before the user taps anything.
            return true;
        } else {
            return false;
        }

    }

    /**
     * Sizes the tab indicator to a quarter of the screen width and starts it under the first tab.
     */
    private void initTabLine() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();
        // Integer division: 1080 pixels gives 270 per tab; any remainder pixels stay unused at the
        // right edge.
        lp.width = screenWidth / 4;
        lp.leftMargin = 0;
        ivTabLine.setLayoutParams(lp);
    }

    /**
     * 设置tab
     */
    private void setTab(int pri) {
        // Places the indicator at index times the tab width; with 270-pixel tabs, index 2 gives
        // leftMargin 540. It then refilters the lists for that tab.
        tabIndex = pri;
        Logger.e("gjj tabIndex", " tabIndex value " + tabIndex);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();
        lp.width = screenWidth / 4;
        lp.leftMargin = tabIndex * lp.width;
        ivTabLine.setLayoutParams(lp);
        filterData();
    }

    /**
     * Returns the live mDatas2 list, so a caller that sorts it sorts the activity's own week data.
     */
    public ArrayList<BMI> getAllData() {
        return mDatas2;
    }

    private void filterData() {
        // Empty check on the full history. The check after filtering overrides it.
        showEmptyView(beans);

        // Reloads mDatas2 so each filter pass starts from the current seven-day window.
        showChartWeekData();
        mDatas.clear();
        lastestBeans.clear();
        // Tab 0 copies everything. Tabs 1, 2 and 3 keep records whose CalendarUtil range value is
        // 1, 3 or 4. Any other tabIndex leaves both lists empty.
        switch (tabIndex) {
            case 0:
                for (BMI bodyFat : mDatas2) {
                    mDatas.add(bodyFat);
                }
                for (BMI bodyFat : beans) {
                    lastestBeans.add(bodyFat);
                }
                break;
            // Both the week list and the full history are filtered by the same rule, so chart and
            // header match the tab.
            case 1:
                for (BMI bodyFat : mDatas2) {
                    if (CalendarUtil.getDayRangeByTime(bodyFat.getMeasureDatetime()) == 1)
                        mDatas.add(bodyFat);
                }
                for (BMI bodyFat : beans) {
                    if (CalendarUtil.getDayRangeByTime(bodyFat.getMeasureDatetime()) == 1)
                        lastestBeans.add(bodyFat);
                }
                break;
            case 2:
                for (BMI bodyFat : mDatas2) {
                    if (CalendarUtil.getDayRangeByTime(bodyFat.getMeasureDatetime()) == 3)
                        mDatas.add(bodyFat);
                }
                for (BMI bodyFat : beans) {
                    if (CalendarUtil.getDayRangeByTime(bodyFat.getMeasureDatetime()) == 3)
                        lastestBeans.add(bodyFat);
                }
                break;
            case 3:
                for (BMI bodyFat : mDatas2) {
                    if (CalendarUtil.getDayRangeByTime(bodyFat.getMeasureDatetime()) == 4)
                        mDatas.add(bodyFat);
                }
                for (BMI bodyFat : beans) {
                    if (CalendarUtil.getDayRangeByTime(bodyFat.getMeasureDatetime()) == 4)
                        lastestBeans.add(bodyFat);
                }
                break;

            default:
                break;
        }

        // After filtering, an empty tab shows the empty layout even when other tabs have data.
        showEmptyView(lastestBeans);
        Collections.sort(mDatas2, new BMIComparator());
        Collections.sort(lastestBeans, new BMIComparator());
        // Each record is written to the header in ascending time order, so the newest record of
        // the tab is what remains. With an empty list the header keeps its previous values.
        for (BMI bodyFat : lastestBeans) {
            showLastData(bodyFat);
        }

        // Averages the filtered week per day and redraws the chart for the selected metric.
        showDatas(mDatas);
        // Delivered to onShowRecentWeekBFDatas, which calls showDatas again with mDatas2.
        // Averaging already-averaged days leaves one value per day unchanged.
        EventBus.getDefault().post(new ShowRecentWeekBFDatas());
    }


    /**
     * Ignores null, so the header keeps old values when no record exists. Values are formatted
     * with one decimal place.
     */
    private void showLastData(BMI lastdatas) {
        if (lastdatas != null) {
            tv_date.setText("最近一次" + sdf.format(lastdatas.getMeasureDatetime()));
            tv_weight_value.setText(NumberUtil.formatValue(lastdatas.getWeight(), "#####0.0"));
            tv_fat_value.setText("" + NumberUtil.formatValue(lastdatas.getFatPrecentage(), "#####0.0"));
            tv_water_value.setText("" + NumberUtil.formatValue(lastdatas.getMoisturePrecentage(), "#####0.0"));
            tv_muscle_value.setText("" + NumberUtil.formatValue(lastdatas.getMuscleWeight(), "#####0.0"));
            tv_BMR_value.setText("" + NumberUtil.formatValue(lastdatas.getBasicMetabolism(), "#####0.0"));
            tv_BMI_value.setText("" + NumberUtil.formatValue(lastdatas.getBmi(), "#####0.0"));
            tv_skeleton_value.setText("" + NumberUtil.formatValue(lastdatas.getSkeletonWeight(), "#####0.0"));
            // BMI bands: below 18.5, up to 23.9, up to 27.9, and above. For example, 24.0 falls in
            // the third band and 23.9 in the second.
            double BMI_value = lastdatas.getBmi();
            if (BMI_value < 18.5) {
                iv_des.setImageResource(R.drawable.guoqing);
            } else if (BMI_value <= 23.9) {
                iv_des.setImageResource(R.drawable.zhengchang);
            } else if (BMI_value <= 27.9) {
                iv_des.setImageResource(R.drawable.chaozhong);
            } else {
                iv_des.setImageResource(R.drawable.feipang);
            }
        }
    }

    /**
     * Reloads the history and redraws header and chart, except in guest mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBMI(RefreshBMI event) {
        if (AppConfig.isGuideMode())
            return;
        beans.clear();
        beans.addAll(mBodyFatDBManager.queryAll(mUserManager.getPersonId()));
        showBMIData();
    }

    /**
     * Also receives every RefreshBMI and reloads beans without a guest check or redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBPDatas(RefreshBMI event) {
        beans.clear();
        beans.addAll(mBodyFatDBManager.queryAll(mUserManager.getPersonId()));
    }

    /**
     * Posts ShowLastBMI so onShowLastBMI writes this record to the header after the week redraw.
     */
    private void showLastTimeBMIData() {
        lastBf = mBodyFatDBManager.queryLast(mUserManager.getPersonId());
        EventBus.getDefault().post(new ShowLastBMI());
    }

    /**
     * Queries from 00:00:00.000 six days back to 23:59:59 today, so the window spans seven
     * calendar days including today. The end keeps the current millisecond value.
     */
    private void showChartWeekData() {
        Calendar endTime = Calendar.getInstance();
        endTime.set(Calendar.HOUR_OF_DAY,23);
        endTime.set(Calendar.MINUTE,59);
        endTime.set(Calendar.SECOND,59);
        long end = endTime.getTimeInMillis();
        Logger.e("结束时间 " + sdf.format(end));
        // Going back a week and forward a day turns today the 10th into a start on the 4th, then
        // snaps it to midnight.
        endTime.add(Calendar.WEEK_OF_YEAR, -1);
        endTime.add(Calendar.DAY_OF_MONTH, 1);
        endTime.set(Calendar.HOUR_OF_DAY,0);
        endTime.set(Calendar.MINUTE,0);
        endTime.set(Calendar.SECOND,0);
        endTime.set(Calendar.MILLISECOND,0);
        long start = endTime.getTimeInMillis();
        Logger.e("开始时间 " + sdf.format(start));
        // Replaces the list contents rather than the list, so getAllData callers see the new data.
        mDatas2.clear();
        mDatas2.addAll(mBodyFatDBManager.queryByDuration(mUserManager.getPersonId(), start, end));
    }

    /**
     * Rebuilds the week data, reapplies the current tab and redraws. It then resets the metric
     * selection to the first type, weight.
     */
    private void showLastWeekBMIData() {
        showChartWeekData();
        // setTab calls filterData, which reloads the same week window again and posts
        // ShowRecentWeekBFDatas.
        setTab(tabIndex);
        showDatas(mDatas2);

        // The chart was just drawn with the old selection. The ShowRecentWeekBFDatas post below
        // redraws it with weight.
        mHorizontalAdapter.setSelectIndex(0);
        mHorizontalAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new ShowRecentWeekBFDatas());
    }


    /**
     * 设置图表
     *
     * @param pos 体脂数据类型
     */
    private void initchart(int pos) {
        // Clearing the no-data text stops the message from showing while the chart loads.
        lineChart.setNoDataText("");
        lineChart.setDragEnabled(true);// 设置拖动
        lineChart.setScaleEnabled(true);// 设置缩放
        // One value and one date label per daily record in mDatas; with no records both arrays are
        // empty.
        double[] values = new double[mDatas.size()];
        String[] labels = new String[mDatas.size()];
        String LengendTitle = "";
        for (int i = 0; i < mDatas.size(); i++) {
            BMI datas = mDatas.get(i);
            // Positions 0 to 6 match the order of the types list. Any other position leaves values
            // at 0 and the legend title empty.
            switch (pos) {
                case 0:
                    values[i] = datas.getWeight();
                    LengendTitle = "体重";
                    break;
                case 1:
                    values[i] = datas.getFatPrecentage();
                    LengendTitle = "人体脂肪";
                    break;
                case 2:
                    values[i] = datas.getMoisturePrecentage();
                    LengendTitle = "人体水分";
                    break;
                case 3:
                    values[i] = datas.getMuscleWeight();
                    LengendTitle = "人体肌肉";
                    break;
                case 4:
                    values[i] = datas.getBasicMetabolism();
                    LengendTitle = "基础代谢";
                    break;
                case 5:
                    values[i] = datas.getSkeletonWeight();
                    LengendTitle = "人体骨骼";
                    break;
                case 6:
                    values[i] = datas.getBmi();
                    LengendTitle = "BMI";
                    break;
                default:
                    break;
            }
            // Labels use the time of the first record grouped into each day.
            long minute = datas.getMeasureDatetime();
            labels[i] = sdf2.format(minute);
        }
        // Passes pos as the type, so setChart uses the matching y range and draws the weight goal
        // line only for position 0.
        setChart(lineChart, values, labels, pos, LengendTitle);
        mHorizontalAdapter.notifyDataSetChanged();

    }

    /**
     * 按天计算体脂数据的平均值
     */
    private void caculateEachDayAverage() {
        // Groups mDatas by calendar day (yyyyMMdd key) and replaces it with one record per day
        // holding the mean of each metric. For example, weights 60.0 and 61.0 on the same day
        // become one record with 60.5.
        HashMap<String, ArrayList<BMI>> hashMap = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        for (BMI datas : mDatas) {
            // Uses the default time zone to decide the day, matching the midnight boundaries in
            // showChartWeekData.
            String key = sdf.format(new Date(datas.getMeasureDatetime()));
            ArrayList<BMI> list = hashMap.get(key);
            if (list == null) {
                list = new ArrayList<BMI>();
                hashMap.put(key, list);
            }
            list.add(datas);
        }
        // Cleared only after grouping, because the loop above reads mDatas.
        mDatas.clear();
        Iterator<String> it = hashMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            ArrayList<BMI> datas = hashMap.get(key);
            double sumWeight = 0;
            double sumFat = 0;
            double sumMetabolism = 0;
            double sumBMI = 0;
            double sumWater = 0;
            double sumBone = 0;
            double sumBodyFat = 0;
            for (BMI allDatas : datas) {
                sumWeight += allDatas.getWeight();
                sumFat += allDatas.getFatPrecentage();
                sumWater += allDatas.getMoisturePrecentage();
                sumBone += allDatas.getMuscleWeight();
                sumMetabolism += allDatas.getBasicMetabolism();
                sumBodyFat += allDatas.getSkeletonWeight();
                sumBMI += allDatas.getBmi();
            }
            // The new record gets only the seven averaged metrics and a time. Every other field is
            // left at its default.
            BMI datasNew = new BMI();
            datasNew.setWeight(sumWeight / datas.size());
            datasNew.setFatPrecentage(sumFat / datas.size());
            datasNew.setBasicMetabolism(sumMetabolism / datas.size());
            datasNew.setBmi(sumBMI / datas.size());
            datasNew.setMoisturePrecentage(sumWater / datas.size());
            datasNew.setMuscleWeight(sumBone / datas.size());
            datasNew.setSkeletonWeight(sumBodyFat / datas.size());
            // Uses the time of the first record in the group, so sorting by it orders days
            // correctly.
            datasNew.setMeasureDatetime(datas.get(0).getMeasureDatetime());
            mDatas.add(datasNew);
        }
        // HashMap iteration has no order, so the days are sorted by time again before charting.
        Collections.sort(mDatas, new BodyFatComparator());
    }


    /**
     * Puts each value on its own label with an empty slot on each side. It then sets a fixed y
     * range per metric type, adds the weight goal line for type 0 when a goal is set, and animates
     * the chart.
     */
    @SuppressWarnings({"deprecation", "unused"})
    private void setChart(LineChart chart, double[] values, String[] xAxisValues, int type, String LengendTitle) {

        LineData lineData = null;
        int[] colors = new int[]{Color.parseColor("#FF9900"), Color.argb(255, 249, 153, 38), Color.argb(255, 75, 189, 210), Color.argb(205, 30, 250, 30), Color.argb(205, 250, 30, 30), Color.argb(255, 30, 30, 30), Color.argb(255, 244,
                170, 103), Color.argb(255, 180, 180, 180)};
        XAxis labels = null;
        // For n points there are 2n+1 slots: three dates give "", d0, "", d1, "", d2, "".
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < xAxisValues.length; i++) {
            xVals.add("");
            xVals.add(xAxisValues[i]);
        }
        xVals.add("");

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // Entry index i*2+1 lines each point up with its date slot: 1, 3 and 5 for three points.
        for (int i = 0; i < values.length; i++) {
            yVals.add(new Entry((float) values[i], i * 2 + 1));
        }
        LineDataSet lineDataSet = new LineDataSet(yVals, LengendTitle);
        lineDataSet.setColor(colors[0]);
        lineDataSet.setCircleColor(Color.WHITE);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setCircleSize(3.5f);
        lineDataSet.setDrawValues(true);
        lineDataSet.setValueTextSize(8.0f);
        lineDataSet.setLineWidth(2f);
        lineData = new LineData(xVals, lineDataSet);
        chart.setData(lineData);
        labels = chart.getXAxis();
        labels.setPosition(XAxis.XAxisPosition.BOTTOM);
        labels.setDrawGridLines(true);
        labels.setDrawAxisLine(true);
        labels.setTextColor(Color.WHITE);
        labels.setAvoidFirstLastClipping(true);
        labels.setLabelsToSkip(0);
        labels.setTextSize(10f);
        labels.setSpaceBetweenLabels(1);
        labels.setGridColor(Color.WHITE);
        chart.getAxisRight().setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // The goal line is drawn only on the weight chart and only for a goal above zero.
        // removeAllLimitLines above clears the old line when the metric changes.
        float mWeightgoal = WeightGoal.getGoal();
        if (type == 0 && mWeightgoal > 0) {
            Logger.e("pos = " + type);
            LimitLine mlimitLine1 = new LimitLine(mWeightgoal, "目标体重" + mWeightgoal);
            mlimitLine1.setLineColor(colors[0]);
            mlimitLine1.setLineWidth(1f);
            mlimitLine1.setTextColor(colors[0]);
            mlimitLine1.setTextSize(12f);
            mlimitLine1.enableDashedLine(1, 1, 1);
            leftAxis.addLimitLine(mlimitLine1);
        }
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(true);
        // Fixed ranges: weight 0 to 150, the percentage and mass metrics 0 to 100, BMI 0 to 60.
        // Basal metabolism is centred on its first value.
        switch (type) {
            case 0:
                leftAxis.setAxisMinValue(0);
                leftAxis.setAxisMaxValue(150);
                break;
            case 1:
                leftAxis.setAxisMinValue(0);
                leftAxis.setAxisMaxValue(100);
                break;
            case 2:
                leftAxis.setAxisMinValue(0);
                leftAxis.setAxisMaxValue(100);
                break;
            case 3:
                leftAxis.setAxisMinValue(0);
                leftAxis.setAxisMaxValue(100);
                break;
            case 4:
                if (values != null && values.length > 0) {
                    // Rounds the first value down to a multiple of 300. For example, 1450 gives
                    // 1200, so the axis runs from 300 to 1800.
                    int maxValie = (((int) values[0]) / 300) * 300;
                    leftAxis.setAxisMinValue(maxValie - 900);
                    leftAxis.setAxisMaxValue(maxValie + 600);
                } else {
                    leftAxis.setAxisMinValue(0);
                    leftAxis.setAxisMaxValue(1500);
                }
                break;
            case 5:
                leftAxis.setAxisMinValue(0);
                leftAxis.setAxisMaxValue(100);
                break;
            case 6:
                leftAxis.setAxisMinValue(0);
                leftAxis.setAxisMaxValue(60);
                break;

            default:
                break;
        }
        leftAxis.setDrawAxisLine(true);//是否绘制线
        leftAxis.setTextSize(12f);
        leftAxis.setTextColor(Color.WHITE);
        // Exactly six labels, forced evenly spaced across the fixed min and max.
        leftAxis.setLabelCount(6, true);
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        chart.setGridBackgroundColor(Color.TRANSPARENT);
        chart.setDescription("");
        // Scaling is turned off here after initchart turned it on. Dragging stays on.
        chart.setScaleEnabled(false); // 禁止放大或缩小
        Legend legend = chart.getLegend();
        legend.setFormSize(12f);
        chart.animateXY(2000, 2000);
        chart.notifyDataSetChanged();
    }

    /**
     * Handles the post from showLastTimeBMIData. A null last record leaves the header as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLastBMI(ShowLastBMI event) {
        showLastData(((BodyFatActivity) getActivity()).getLastBF());
    }

    /**
     * Runs showDatas with the week list. Because showDatas charts mDatas, this redraws the
     * tab-filtered daily series.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRecentWeekBFDatas(ShowRecentWeekBFDatas event) {
        showDatas(((BodyFatActivity) getActivity()).getAllData());
    }

    /**
     * Reloads the history and redraws the chart and the header from the stored last record when
     * called.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        beans.clear();
        beans.addAll(mBodyFatDBManager.queryAll(mUserManager.getPersonId()));
        showDatas(((BodyFatActivity) getActivity()).getAllData());
        showLastData(((BodyFatActivity) getActivity()).getLastBF());
    }

    /**
     * 体脂数据类型
     */
    private void initTypeData() {
        // The three arrays are parallel and must keep the same length and order. Index i gives the
        // normal icon, the selected icon and the name of metric i.
        types.clear();
        int[] drawable = {R.drawable.tizhong, R.drawable.rentizhifang, R.drawable.shuifen, R.drawable.rentijirou, R.drawable.jichudaixie, R.drawable.guge, R.drawable.bmi};
        int[] drawable2 = {R.drawable.tizhong2, R.drawable.rentizhifang2, R.drawable.shuifen2, R.drawable.rentijirou2, R.drawable.jichudaixie2, R.drawable.guge2, R.drawable.bmi2};
        String[] names = {"体重", "人体脂肪", "人体水分", "人体肌肉", "基础代谢", "人体骨骼", "BMI"};
        for (int i = 0; i < drawable.length; i++) {
            BodyFatTypeBean typeName = new BodyFatTypeBean();
            typeName.drawableResId = drawable[i];
            typeName.selectDrawableResId = drawable2[i];
            typeName.ivName = names[i];
            types.add(typeName);
        }
    }

    /**
     * Releases the EventBus and both receivers. The login receiver is unregistered from the
     * application context it was registered on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncSuccessReceiver);
        if (loginSuccessReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
        // Clears the current user, which is why syncData puts the person id in the service intent.
        mUserManager.setCurrentUser(null);
    }

    /**
     * 根据日期排序
     */
    private class BMIComparator implements Comparator<BMI> {

        /**
         * Orders records by measure time, oldest first, and returns 0 for equal times.
         */
        @Override
        public int compare(BMI arg0, BMI arg1) {
            if (arg0.getMeasureDatetime() < arg1.getMeasureDatetime())
                return -1;
            else if (arg0.getMeasureDatetime() > arg1.getMeasureDatetime())
                return 1;
            else
                return 0;
        }
    }

    /**
     * Sorts the per-day averaged records oldest first.
     */
    public class BodyFatComparator implements Comparator<BMI> {

        @Override
        public int compare(BMI lhs, BMI rhs) {
            if (lhs.getMeasureDatetime() < rhs.getMeasureDatetime())
                return -1;
            else
                return 1;
        }
    }

    /**
     * After a member switch, the title comes from the result's personName. After a goal setting,
     * the string value becomes the new WeightGoal.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a member switch the title comes from the result, the member's local records are
        // shown and a new sync starts.
        if (requestCode == REQ_CODE_EXCHANGE_MEMBER && resultCode == RESULT_OK) {
            // A RESULT_OK result must carry an Intent, since data is read without a null check.
            String name = data.getStringExtra("personName");
            setTitle(name);
            beans.clear();
            beans.addAll(mBodyFatDBManager.queryAll(mUserManager.getPersonId()));
            showBMIData();
            syncData();
        }
        // An empty or missing value keeps the old goal. Any other value must parse as a float, or
        // parseFloat throws NumberFormatException.
        if (requestCode == REQ_CODE_GOAL_SETTING && resultCode == RESULT_OK) {
            String value = data.getStringExtra("value");
            if (!TextUtils.isEmpty(value)) {
                Logger.e("体重目标 value " + value);
                // The new goal appears on the next weight chart draw. This branch does not redraw
                // the chart.
                WeightGoal.setGoal(Float.parseFloat(value));
                Logger.e("体重目标 value "+WeightGoal.getGoal());
            }
        }
    }

    /**
     * Listens on the local action registered in onCreate. When a sync finishes it reloads and
     * redraws, except in guest mode.
     */
    private class SyncSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match the IntentFilter in onCreate.
            if ("BMILocalNetSynchronizer.ACTION_SYNC_BMI_SUCCESS".equals(intent.getAction())) {
                //体脂同步完成，显示体脂界面
                if (AppConfig.isGuideMode())
                    return;
                beans.clear();
                beans.addAll(mBodyFatDBManager.queryAll(mUserManager.getPersonId()));
                showBMIData();
                Log.e("O_O", "同步完成");
                // Resets the filter to the first tab and moves the indicator back.
                setTab(0);

            }
        }
    }

    /**
     * Registered only from the jumpLogin dialog. On a successful login it replaces the guest title
     * with the person name.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                //显示当前用户名
                setTitle(mUserManager.getPersonName());
            }
        }
    }

}
