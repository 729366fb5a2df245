/*
 * Shows the most recent blood-fat reading, up to four knowledge articles and up to four recipes,
 * and sends taps to the measure, manual entry, medicine record, analysis, report and "more"
 * screens. onCreate binds the views, points the two adapters at the dataLists and infoLists
 * instances, and builds the request proxies in initRequest. Only after that does it fire the
 * reading request, which is skipped in guide mode, and the two list requests. The reading listener
 * writes straight into the text views, while the list listeners refill their shared list and
 * notify its adapter. Results from measure, entry or member change reload the reading. A login
 * broadcast, heard only after a guest follows the login prompt, rebuilds the requests and reloads.
 */
package com.hk1949.gdp.device.bloodfat.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.HealthInfoBean;
import com.hk1949.gdp.bean.RecipeBean;
import com.hk1949.gdp.device.bloodfat.data.model.BloodFatBean;
import com.hk1949.gdp.device.bloodfat.data.net.BloodFatURL;
import com.hk1949.gdp.device.bloodpressure.ui.activity.LowerBPFoodActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.LowerBPInfoActivity;
import com.hk1949.gdp.device.bloodpressure.ui.adapter.BPFoodAdapter;
import com.hk1949.gdp.device.bloodpressure.ui.adapter.BPKnowledgeAdapter;
import com.hk1949.gdp.device.remind.RemindInfoListsActivity;
import com.hk1949.gdp.device.uricacid.data.net.UricAcidURL;
import com.hk1949.gdp.device.uricacid.ui.activity.ReportWebShareActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.Pager;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineRecordActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NoScrollListView;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields have package access because BloodFatActivity$$ViewBinder assigns and clears them
 * directly; they are null before ButterKnife.bind and after unbind.
 */
public class BloodFatActivity extends NewBaseActivity {
    CommonTitle ctTitle;
    ImageView ivMeasure;
    TextView tvDate;
    TextView tvTotalCholesterol;
    TextView tvTriglyceride;
    TextView tvHighDensityLipoprotein;
    TextView tvLowDensityLipoprotein;
    TextView tvBfCondition;
    ImageView ivBfWrite;
    ImageView ivMedictionLog;
    ImageView ivBfLog;
    ImageView ivBfReport;
    View iconBfKnowledge;
    TextView tvBpKnowledge;
    TextView tvMoreKnowledge;
    NoScrollListView lvKnowledge;
    View iconBfFood;
    TextView tvBpFood;
    TextView tvMoreFood;
    NoScrollListView lvFood;

    private BPFoodAdapter mBPFoodAdapter;
    /**
     * The same list instance is handed to mBPFoodAdapter, so the rq_food listener must clear and
     * refill it in place rather than replace it; infoLists and mBPInfoAdapter work the same way.
     */
    private ArrayList<RecipeBean> dataLists = new ArrayList<>();
    private BPKnowledgeAdapter mBPInfoAdapter;
    private List<HealthInfoBean> infoLists = new ArrayList<>();
    /**
     * rq_bfData, rq_info and rq_food are built in initRequest; rq_uuid is rebuilt on every report
     * tap in getUUID.
     */
    private com.hk1949.request.JsonRequestProxy rq_bfData, rq_info, rq_uuid, rq_food;

    /**
     * Stays null until a guest confirms the login prompt; a non-null value means the receiver is
     * registered, which is what onDestroy checks before unregistering it.
     */
    private LoginSuccessReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;
    /**
     * Both codes are handled in onActivityResult; any other request code, such as the one used for
     * login, is ignored there.
     */
    public static final int REQ_CODE_REFRESH_DATA = 1;
    public static final int REQ_CODE_EXCHANGE_MEMBER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_fat);
        // Must run before initValue and initEvent, which dereference the bound list views and
        // title.
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        // initRequest must come before the rq* calls below, since they use the proxies it creates.
        initRequest();
        // A guest in guide mode gets no personal reading, but the knowledge and recipe previews
        // load either way.
        if (!AppConfig.isGuideMode()) {
            rqBfLastData();
        }
        rqInfo();
        rqRecipe();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initValue() {
        lvKnowledge.setFocusable(false);
        lvFood.setFocusable(false);

        // Each adapter wraps the list field itself, so later clear-and-add calls on the list plus
        // notifyDataSetChanged are enough to refresh the rows.
        mBPFoodAdapter = new BPFoodAdapter(getActivity(), dataLists);
        lvFood.setAdapter(mBPFoodAdapter);

        mBPInfoAdapter = new BPKnowledgeAdapter(getActivity(), infoLists);
        lvKnowledge.setAdapter(mBPInfoAdapter);
    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // The title's right view is passed in as the anchor the popup drops down from.
                chooseMore(ctTitle.getRightView());
            }
        });
    }

    @Override
    protected void initRequest() {
        // The token is read once, when the proxy is built; LoginSuccessReceiver calls initRequest
        // again so that later posts use the token obtained at login.
        rq_bfData = new JsonRequestProxy(getActivity(), BloodFatURL.queryBloodFat(mUserManager
                .getToken(getActivity())));
        rq_bfData.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseError(String response) {
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                String r = mDataParser.getValue(result, "result", String.class);
                // The views change only for a "success" result with a non-empty objectList and a
                // non-null first bean; any other response leaves the previous text showing.
                if ("success".equals(r)) {
                    String data = mDataParser.getValue(result, "data", String.class);
                    String objectList = mDataParser.getValue(data, "objectList", String.class);
                    if (!StringUtil.isNull(objectList)) {
                        List<BloodFatBean> beans = mDataParser.parseList(objectList,
                                BloodFatBean.class);
                        if (beans != null && beans.size() > 0) {
                            // rqBfLastData asks for one row on the first page, so the first
                            // element is the single row returned.
                            BloodFatBean bean = beans.get(0);
                            if (bean != null) {
                                tvTotalCholesterol.setText(bean.getCholesterolTotalUI());
                                tvTriglyceride.setText(bean.getTriglycerideUI());
                                tvHighDensityLipoprotein.setText(bean.getHdlUI());
                                tvLowDensityLipoprotein.setText(bean.getLdlUI());
                                tvDate.setText("最近一次测量:" + DateUtil.getFormatDate(bean
                                        .getMeasureDatetime(), "yyyy-MM-dd HH:mm"));
                            }
                        }
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {
            }
        });

        rq_info = new JsonRequestProxy(URL.queryHealthInformation());
        rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String response) {

            }

            @Override
            public void onResult(String result) {
                infoResponse(result);
            }

            private void infoResponse(String result) {
                // The anonymous GenericTypeWrapper subclass keeps the full nested generic type at
                // runtime, so the parser can build Pager<HealthInfoBean> items rather than untyped
                // objects.
                GenericBusinessResponse<Pager<HealthInfoBean>> response = DataParserFactory
                        .getDataParser().parseObject(result, new GenericTypeWrapper
                                <GenericBusinessResponse<Pager<HealthInfoBean>>>() {
                        }.getType());
                if (response != null) {
                    // A null response, null data or empty objectList leaves the current articles
                    // in place instead of blanking the list.
                    if (response.getData() != null && !response.getData().getObjectList().isEmpty
                            ()) {
                        infoLists.clear();
                        // The count is capped at four even if the server returns more: six items
                        // show four, two items show two.
                        for (int i = 0; i < Math.min(4, response.getData().getObjectList().size()); i++) {
                            infoLists.add(response.getData().getObjectList().get(i));
                        }
                        mBPInfoAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });

        rq_food = new JsonRequestProxy(URL.queryRecipeLists());
        rq_food.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String response) {
                ToastFactory.showToast(getActivity(), response);
            }

            @Override
            public void onResult(String result) {
                OnResponse(result);
            }

            @Override
            public void onResponseLocal(String result) {

            }

            private void OnResponse(String result) {
                // JsonUtil.getSuccess yields null for a response it does not accept, and in that
                // case the recipe list stays unchanged.
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), result);
                if (jsonObject != null) {
                    try {
                        List<RecipeBean> beanList = new ArrayList<>();
                        // getJSONObject throws JSONException when "data" is missing or is not an
                        // object; that path ends in the parse-failure toast in the catch below.
                        JSONObject objectList = jsonObject.getJSONObject("data");
                        String data = mDataParser.getValue(result, "data", String.class);
                        String list = mDataParser.getValue(data, "objectList", String.class);
                        beanList = mDataParser.parseList(list, RecipeBean.class);
                        // As with the articles, at most four recipes are kept, copied in server
                        // order.
                        dataLists.clear();
                        for (int i = 0; i < Math.min(4, beanList.size()); i++) {
                            dataLists.add(beanList.get(i));
                        }
                        mBPFoodAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 请求最近一次血脂数据
     */
    private void rqBfLastData() {
        // Asks for page 1 with one row per page for the current person id; paging values are
        // numbers here, whereas rqRecipe sends them as strings.
        JSONObject json = new JSONObject();
        try {
            json.put("pageNo", 1);
            json.put("pageCount", 1);
            json.put("personIdNo", mUserManager.getPersonId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_bfData.post(json);
    }

    /**
     * 获取数据列表
     */
    private void rqInfo() {
        // Cancelling first keeps an earlier, still-pending request from answering after this one
        // and refilling the list twice.
        rq_info.cancel();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageCount", "4");
        params.put("pageNo", "1");
        // The same column code is passed to LowerBPInfoActivity when "more" is tapped, so the
        // preview and the full list are requested with the same column.
        params.put("columnCode", "00011");
        rq_info.post(params);
    }

    /**
     * 获取数据列表
     */
    private void rqRecipe() {
        rq_food.cancel();
        JSONObject json = new JSONObject();
        try {
            // The same food class is passed to LowerBPFoodActivity from the "more" link.
            json.put("foodClass", "0510");
            json.put("pageNo", "1");
            json.put("pageCount", "4");
            // A guest sends no person id, so the recipe request runs without one.
            if (!AppConfig.isGuideMode()) {
                json.put("personIdNo", mUserManager.getPersonId());
            }

            rq_food.post(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 测试是否登录
     */
    private boolean isLogined() {
        // Returns false only in guide mode, after showing the prompt; callers must stop their
        // action on false. The null check below registers the receiver at most once, however many
        // times the prompt is confirmed.
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    if (loginSuccessReceiver == null) {
                        loginSuccessReceiver = new LoginSuccessReceiver();
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    // Request code 10001 is not handled in onActivityResult; the reload after
                    // login arrives through the broadcast instead.
                    startActivityForResult(intent, 10001);
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called by the binder's click listeners; it dispatches on the view id, and an id not listed
     * below does nothing.
     */
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // Measure and manual entry both use REQ_CODE_REFRESH_DATA, so coming back with
            // RESULT_OK reloads the latest reading.
            case R.id.iv_measure:
                intent.setClass(getActivity(), BloodFatMeasureActivity.class);
                startActivityForResult(intent, REQ_CODE_REFRESH_DATA);
                break;
            case R.id.iv_bf_write:
                intent.setClass(getActivity(), BloodFatWriteActivity.class);
                startActivityForResult(intent, REQ_CODE_REFRESH_DATA);
                break;
            case R.id.iv_mediction_log:
                intent.setClass(getActivity(), MedicineRecordActivity.class);
                // Passes the current user's member id, not the getPersonId value the requests use.
                intent.putExtra("key_person_id", mUserManager.getCurrentUser().getMemberIdNo());
                startActivity(intent);
                break;
            case R.id.iv_bf_log:
                intent.setClass(getActivity(), BloodFatAnalysisActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_bf_report:
                // The report page needs a uuid from the server first, so the screen is opened from
                // getUUID's response.
                getUUID();
                break;
            case R.id.tv_more_knowledge:
                intent.setClass(getActivity(), LowerBPInfoActivity.class);
                intent.putExtra("title", "降脂百科");
                intent.putExtra("columnCode", "00011");
                startActivity(intent);
                break;
            case R.id.tv_more_food:
                intent.setClass(getActivity(), LowerBPFoodActivity.class);
                intent.putExtra("title", "降脂食疗");
                intent.putExtra("foodClass", "0510");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers anything; a cancelled child screen leaves the reading as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_REFRESH_DATA) {
                rqBfLastData();
            }
            if (requestCode == REQ_CODE_EXCHANGE_MEMBER) {
                // After a member change, the title shows the returned "personName" and the reading
                // is requested again.
                String personName = data.getStringExtra("personName");
                ctTitle.setTitle(personName);
                rqBfLastData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginSuccessReceiver != null) {
            unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
        // Clears the current user held by the shared mUserManager when this screen goes away.
        mUserManager.setCurrentUser(null);
    }

    /**
     * Reacts only to "action_login_success"; it is registered from isLogined and unregistered in
     * onDestroy.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_login_success".equals(action)) {
                setTitle(mUserManager.getPersonName());
                // The proxies are rebuilt before reloading so that the reading request carries the
                // newly issued token.
                initRequest();
                rqBfLastData();
            }
        }
    }

    private void getUUID() {
        // The dialog is hidden on both the error path and the result path below.
        showProgressDialog("请稍等");
        // A new proxy is built on every tap, with the person id and token read at that moment.
        rq_uuid = new JsonRequestProxy(getActivity(), UricAcidURL.getUuidByToken(mUserManager
                .getPersonId(), mUserManager.getToken(getActivity())));
        rq_uuid.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String response) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), response);
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                String r = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(r)) {
                    String data = mDataParser.getValue(result, "data", String.class);
                    Intent intent = new Intent(getActivity(), ReportWebShareActivity.class);
                    // The page URL is the web app base plus "ghp/bfReport?uuid=" followed by the
                    // returned data value; a result other than "success" only hides the dialog.
                    intent.putExtra("key_url", URL.getWebAppAPI() + "ghp/bfReport?uuid=" + data);
                    intent.putExtra("key_title", "血脂报告");
                    startActivity(intent);
                }
            }

            @Override
            public void onResponseLocal(String result) {
            }
        });
        // Sent as GET, unlike the other requests here, which are posted.
        rq_uuid.get();
    }

    private void chooseMore(View v) {
        final View contentView = getActivity().getLayoutInflater().inflate(R.layout.bodyfat_popup_more, null);
        //家庭成员选择
        LinearLayout layoutMember = (LinearLayout) contentView.findViewById(R.id.layoutMember);
        //目标设置
        LinearLayout layoutGoal = (LinearLayout) contentView.findViewById(R.id.layoutGoal);
        //提醒设置
        LinearLayout layoutRemind = (LinearLayout) contentView.findViewById(R.id.layoutRemind);
        //数据同步
        LinearLayout layoutSync = (LinearLayout) contentView.findViewById(R.id.layoutSync);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is a third of the screen in each direction: on a 1080x1920 display it is
        // 360x640 pixels.
        final PopupWindow mPopupWindow = new PopupWindow(contentView, dm.widthPixels / 3, dm
                .heightPixels / 3, false);
        mPopupWindow.setContentView(contentView);
        // Restores the window alpha to 1.0, undoing the 0.5 dimming set just before the popup is
        // shown.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // The background drawable, outside touch and focus settings together let a tap outside the
        // popup or the back key dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.dismiss();
        // The window behind is dimmed to half opacity while the popup is open.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopupWindow.showAsDropDown(v);
        layoutMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guest sees the login prompt and the popup closes without opening the member
                // screen.
                if (!isLogined()) {
                    mPopupWindow.dismiss();
                    return;
                }
                Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);
                intent.putExtra("personIdNo", mUserManager.getPersonId());
                // Started with REQ_CODE_EXCHANGE_MEMBER, so a RESULT_OK here sets the title to the
                // chosen member and reloads the reading.
                startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
                mPopupWindow.dismiss();
            }
        });
        layoutGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goal settings and reminders open without a login check, unlike member choice and
                // sync.
                Intent intent = new Intent(getActivity(), BloodFatTargetActivity.class);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
        layoutRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RemindInfoListsActivity.class);
                // Remind list type 4 (blood fat) is passed as an int extra.
                intent.putExtra("type", 4);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
        layoutSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the check so it closes in both cases; for a
                // logged-in user, sync just requests the latest reading again.
                mPopupWindow.dismiss();
                if (!isLogined()) {
                    return;
                } else {
                    rqBfLastData();
                }
            }
        });
    }
}
