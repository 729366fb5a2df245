/*
 * Shows the latest uric acid reading, its reference range, up to four health articles and up to
 * four recipes, and opens related screens. onCreate binds the views, attaches the list adapters
 * and the title listener, builds the request proxies, and then fires the requests. The reading and
 * range requests are skipped in guide mode. Each response listener parses the JSON and writes
 * directly into the bound views, or into the lists behind the adapters. In guide mode, some
 * actions show a login prompt that registers a receiver to reload the reading after login, and
 * onActivityResult reloads data after a member switch or a new measurement.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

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
import com.hk1949.gdp.device.bloodpressure.ui.activity.LowerBPFoodActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.LowerBPInfoActivity;
import com.hk1949.gdp.device.bloodpressure.ui.adapter.BPFoodAdapter;
import com.hk1949.gdp.device.bloodpressure.ui.adapter.BPKnowledgeAdapter;
import com.hk1949.gdp.device.remind.RemindInfoListsActivity;
import com.hk1949.gdp.device.uricacid.data.model.UaRangeBean;
import com.hk1949.gdp.device.uricacid.data.model.UricAcidBean;
import com.hk1949.gdp.device.uricacid.data.net.UricAcidURL;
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
 * 尿酸主页面
 */
public class UricAcidActivity extends NewBaseActivity {

    /**
     * Request code for the member switch screen. An OK result sets the title from personName and
     * reloads both the range and the reading.
     */
    public static final int REQ_CODE_EXCHANGE_MEMBER = 1;
    /**
     * Backs mBPFoodAdapter. The recipe response clears and refills this same list in place, so the
     * adapter never needs a new list instance.
     */
    private ArrayList<RecipeBean> dataLists = new ArrayList<>();
    private BPFoodAdapter mBPFoodAdapter;

    private JsonRequestProxy rq_uaRange;

    /**
     * The range from the last rqUaRange response. It is null until that response arrives and is
     * passed as it stands to the measure screen.
     */
    private UaRangeBean uaRangeBean;

    /**
     * Backs mBPInfoAdapter and is refilled in place by the article response, like dataLists.
     */
    private List<HealthInfoBean> infoLists = new ArrayList<>();
    private BPKnowledgeAdapter mBPInfoAdapter;
    private JsonRequestProxy rq_info;
    private JsonRequestProxy rq_food;
    private JsonRequestProxy rq_uuid;
    /**
     * Request code for the measure and manual entry screens. An OK result from either reloads the
     * latest reading.
     */
    public static final int REQ_CODE_REFRESH_DATA = 2;
    /**
     * Non-null only while a login receiver is registered on the application context. Both login
     * prompts replace it, and onDestroy unregisters it and sets it back to null.
     */
    private LoginSuccessReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;

    /**
     * After a login broadcast, updates the title to the person's name and requests the latest
     * reading again.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_login_success".equals(action)) {
                setTitle(mUserManager.getPersonName());
                rqUaLastData();
            }
        }
    }

    /**
     * Set by the view binder during ButterKnife.bind. These are null before binding and after
     * unbinding.
     */
    ImageView ivMedictionLog;
    ImageView ivMeasure;
    CommonTitle ctTitle;
    TextView tvDate;
    TextView tvUaValue;
    TextView tvUaReference;
    TextView tvUaCondition;
    ImageView ivUaWrite;
    ImageView ivUaLog;
    ImageView ivUaReport;
    View iconUaKnowledge;
    TextView tvBpKnowledge;
    TextView tvMoreKnowledge;
    NoScrollListView lvKnowledge;
    View iconUaFood;
    TextView tvBpFood;
    TextView tvMoreFood;
    NoScrollListView lvFood;


    /**
     * Replaced on every rqUaLastData call. uaDataListener keeps the one listener built in
     * initRequest so that each new proxy reuses it.
     */
    private JsonRequestProxy rq_uaData;
    private JsonRequestProxy.JsonResponseListener uaDataListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uric_acid);
        // Binding must come before initValue and initEvent, which use the bound list views and
        // title.
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        // rqInfo and rqRecipe post through proxies built in initRequest, so initRequest must run
        // before them.
        initRequest();

        // In guide mode the person-specific range and reading are not requested. Articles and
        // recipes still load.
        if (!AppConfig.isGuideMode()) {
            rqUaRange();
            rqUaLastData();
        }

        rqInfo();
        rqRecipe();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initValue() {

        lvKnowledge.setFocusable(false);
        lvFood.setFocusable(false);

        // The adapters wrap the field lists directly. Responses change those lists and then call
        // notifyDataSetChanged.
        mBPFoodAdapter = new BPFoodAdapter(getActivity(), dataLists);
        lvFood.setAdapter(mBPFoodAdapter);

        mBPInfoAdapter = new BPKnowledgeAdapter(getActivity(), infoLists);
        lvKnowledge.setAdapter(mBPInfoAdapter);

    }

    @Override
    public void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // The popup menu is anchored below the title's right view.
                chooseMore(ctTitle.getRightView());
            }
        });
    }

    @Override
    public void initRequest() {
        // The token is read when the proxy is built. rqUaLastData builds the proxy again with the
        // current token and reuses this listener.
        rq_uaData = new JsonRequestProxy(getActivity(),
                UricAcidURL.queryUricAcid(mUserManager.getToken(getActivity())));
        rq_uaData.setJsonResponseListener(uaDataListener = new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String jsonResult) {

            }

            @Override
            public void onResponseError(String errMsg) {

            }

            @Override
            public void onResponseLocal(String jsonResult) {

            }

            @Override
            public void onResult(String jsonResult) {
                // The dialog is hidden before parsing, so it closes even when the result is not
                // "success".
                hideProgressDialog();
                String result = mDataParser.getValue(jsonResult,
                        "result", String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(jsonResult, "data",
                            String.class);
                    String objectList = mDataParser.getValue(data, "objectList",
                            String.class);
                    // The request asks for page 1 with one item, so only the first element is
                    // used. An empty or missing objectList leaves the previous value on screen.
                    if (!StringUtil.isNull(objectList)) {
                        List list = mDataParser.parseList(objectList, UricAcidBean.class);
                        if (list != null && list.size() > 0) {
                            UricAcidBean uricAcidBean = (UricAcidBean) list.get(0);
                            if (uricAcidBean != null) {
                                // Appending "" converts the value to text whatever its numeric
                                // type.
                                tvUaValue.setText(uricAcidBean.getUricAcidValue() + "");
                                tvDate.setText("最近一次测量:" + DateUtil.getFormatDate(
                                        uricAcidBean.getMeasureDatetime(), "yyyy-MM-dd HH:mm"));
                            }
                        }
                    }
                }
            }
        });

        rq_info = new JsonRequestProxy(URL.queryHealthInformation());
        rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String jsonResult) {

            }

            @Override
            public void onResponseError(String errMsg) {

            }

            @Override
            public void onResponseLocal(String jsonResult) {

            }

            @Override
            public void onResult(String jsonResult) {
                infoResponse(jsonResult);
            }

            private void infoResponse(String jsonResult) {
                GenericBusinessResponse<Pager<HealthInfoBean>> response
                        = DataParserFactory.getDataParser().parseObject(jsonResult,
                        new GenericTypeWrapper<GenericBusinessResponse<Pager<HealthInfoBean>>>() {
                        }.getType());
                // A null response, null data or an empty list keeps the current articles.
                if (response != null && response.getData() != null) {
                    if (!response.getData().getObjectList().isEmpty()) {

                        infoLists.clear();
                        // Caps the list at four entries. For example, six returned items show
                        // four, and two show two.
                        for (int i = 0; i < Math.min(4, response.getData().getObjectList().size()); i++) {
                            infoLists.add(response.getData().getObjectList().get(i));
                        }
                        mBPInfoAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        rq_food = new JsonRequestProxy(URL.queryRecipeLists());
        rq_food.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String jsonResult) {

            }

            @Override
            public void onResponseError(String errMsg) {
                ToastFactory.showToast(getActivity(), errMsg);
            }

            @Override
            public void onResponseLocal(String jsonResult) {

            }

            @Override
            public void onResult(String jsonResult) {
                OnResponse(jsonResult);
            }

            private void OnResponse(String response) {
                // A null result from getSuccess leaves the recipe list unchanged.
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {

                    try {
                        List list = new ArrayList<>();
                        // getJSONObject throws JSONException if data is missing. The catch below
                        // handles that and shows a parse-failure toast.
                        JSONObject data = json.getJSONObject("data");

                        String strData = mDataParser.getValue(response, "data", String.class);

                        // objectList is read as a string and parsed into RecipeBean items,
                        // independently of the JSONObject above.
                        String objectList = mDataParser.getValue(strData, "objectList", String.class);

                        list = mDataParser.parseList(objectList, RecipeBean.class);
                        dataLists.clear();
                        // Same four-item cap as the article list. The list is cleared only after
                        // parsing has succeeded.
                        for (int i = 0; i < Math.min(4, list.size()); i++) {
                            dataLists.add((RecipeBean) list.get(i));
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
     * Posts page 1 with page size 1 for the current person, so at most one record comes back. A
     * JSONException from put is only logged, and the request is still posted with whatever fields
     * were set.
     */
    private void rqUaLastData() {
        JSONObject json = new JSONObject();
        try {
            json.put("pageNo", 1);
            json.put("pageCount", 1);
            json.put("personIdNo", mUserManager.getPersonId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_uaData = new JsonRequestProxy(getActivity(),
                UricAcidURL.queryUricAcid(mUserManager.getToken(getActivity())));
        // Reusing uaDataListener sends every reading response through the same view update,
        // whether the trigger was onCreate, login, sync or a returned result.
        rq_uaData.setJsonResponseListener(uaDataListener);
        rq_uaData.post(json);
    }

    /**
     * GETs the reference range for the current person, with a new proxy and listener on each call.
     * On success the range shows as min~max, so a min of 150 and a max of 420 show as "150~420".
     */
    private void rqUaRange() {
        rq_uaRange = new JsonRequestProxy(getActivity(),
                UricAcidURL.queryUaRefVal(mUserManager.getPersonId()));
        rq_uaRange.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String jsonResult) {

            }

            @Override
            public void onResponseError(String errMsg) {

            }

            @Override
            public void onResponseLocal(String jsonResult) {

            }

            @Override
            public void onResult(String jsonResult) {
                String result = mDataParser.getValue(jsonResult, "result",
                        String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(jsonResult, "data",
                            String.class);
                    // uaRangeBean is replaced even when parsing yields null. In that case the text
                    // keeps its old value, but the measure screen receives null.
                    uaRangeBean = mDataParser.parseObject(data, UaRangeBean.class);
                    if (uaRangeBean != null) {
                        tvUaReference.setText("" + uaRangeBean.getMinValue() + "~" +
                                uaRangeBean.getMaxValue());
                    }
                }
            }
        });
        rq_uaRange.get();
    }

    /**
     * Cancels any pending article request, then posts page 1 of size 4 for a fixed column code.
     * Size 4 matches the four-item cap in infoResponse.
     */
    private void rqInfo() {
        rq_info.cancel();
        HashMap<String, String> map = new HashMap<>();
        map.put("pageCount", "4");
        map.put("pageNo", "1");
        map.put("columnCode", "00010");
        rq_info.post(map);
    }

    /**
     * 查询饮食食疗推荐
     */
    private void rqRecipe() {
        // Cancelling first means a repeated call replaces the pending recipe request instead of
        // adding a second one.
        rq_food.cancel();
        JSONObject json = new JSONObject();
        try {
            json.put("foodClass", "0516");
            json.put("pageNo", "1");
            json.put("pageCount", "4");

            // personIdNo is sent only outside guide mode.
            if (!AppConfig.isGuideMode()) {
                json.put("personIdNo", mUserManager.getPersonId());
            }

            // post is inside the try block, so a failed put skips the request entirely, unlike
            // rqUaLastData.
            rq_food.post(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true outside guide mode. In guide mode it shows a one-button prompt and returns
     * false at once. The button swaps in a fresh login receiver and opens the login screen for a
     * result with code 10001. onActivityResult has no branch for that code, so the page refreshes
     * through the broadcast.
     */
    private boolean isLogined() {
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(),
                    "登录后可使用完整功能！");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // Unregistering the previous receiver first keeps at most one receiver
                    // registered when the prompt is used more than once.
                    if (loginSuccessReceiver != null) {
                        getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
                    }
                    loginSuccessReceiver = new LoginSuccessReceiver();
                    loginReceiverFilter = new IntentFilter("action_login_success");
                    // registered on the application context, which onDestroy unregisters from
                    getActivity().getApplicationContext().registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    startActivityForResult(intent, 10001);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Handles every bound click by view id. An id without a case does nothing.
     */
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_mediction_log:
                intent.setClass(UricAcidActivity.this.getActivity(), MedicineRecordActivity.class);
                // The medicine screen receives the current user's member id, not
                // mUserManager.getPersonId().
                intent.putExtra("key_person_id", mUserManager.getCurrentUser().getMemberIdNo());
                startActivity(intent);
                break;
            case R.id.iv_measure:
                intent.setClass(UricAcidActivity.this.getActivity(), UricAcidMeasureActivity.class);
                // uaRangeBean is still null here if the range request has not returned yet or was
                // skipped in guide mode.
                intent.putExtra("uaRange", uaRangeBean);
                // The measure and manual entry screens are started for a result, so an OK return
                // reloads the latest reading.
                startActivityForResult(intent, REQ_CODE_REFRESH_DATA);
                break;
            case R.id.iv_ua_write:
                intent.setClass(getActivity(), InputUricAcidActivity
                        .class);
                startActivityForResult(intent, REQ_CODE_REFRESH_DATA);
                break;
            case R.id.iv_ua_log:
                intent.setClass(UricAcidActivity.this.getActivity(), UricAcidAnalysisActivity.class);

                startActivity(intent);
                break;
            case R.id.iv_ua_report:
                // The report page needs an id from the server first. getUUID opens the page once
                // the id arrives.
                getUUID();
                break;
            case R.id.tv_more_food:
                intent.setClass(getActivity(), LowerBPFoodActivity.class);
                intent.putExtra("title", "痛风食疗");
                intent.putExtra("foodClass", "0516");
                startActivity(intent);
                break;
            case R.id.tv_more_knowledge:
                intent.setClass(getActivity(), LowerBPInfoActivity.class);
                intent.putExtra("title", "痛风百科");
                intent.putExtra("columnCode", "00010");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog and GETs an id for the current person and token. On success it opens
     * the report web page with that id as the uuid query parameter. Both the error path and the
     * result path hide the dialog. A result other than "success" just closes the dialog and shows
     * nothing.
     */
    private void getUUID() {
        showProgressDialog("请稍等");
        rq_uuid = new JsonRequestProxy(getActivity(), UricAcidURL.
                getUuidByToken(mUserManager.getPersonId(), mUserManager.getToken(getActivity())));
        rq_uuid.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String jsonResult) {

            }

            @Override
            public void onResponseError(String errMsg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errMsg);
            }

            @Override
            public void onResponseLocal(String jsonResult) {

            }

            @Override
            public void onResult(String jsonResult) {
                hideProgressDialog();
                String result = mDataParser.getValue(jsonResult, "result", String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(jsonResult, "data", String.class);
                    Intent intent = new Intent(getActivity(),
                            ReportWebShareActivity.class);
                    String url = URL.getWebAppAPI() + "ghp/uaReport?uuid=" + data;
                    intent.putExtra("key_url", url);
                    intent.putExtra("key_title", "尿酸报告");
                    startActivity(intent);
                }
            }
        });
        rq_uuid.get();
    }

    /**
     * Builds a popup that is a third of the screen wide and a third high, under the anchor, and
     * dims the window to half opacity while it shows. On a 1080x1920 display, for example, the
     * popup is 360x640. The dismiss listener restores full opacity.
     */
    private void chooseMore(View anchor) {
        View root = getActivity().getLayoutInflater()
                .inflate(R.layout.bodyfat_popup_more, null);
        LinearLayout layoutMember = (LinearLayout) root
                .findViewById(R.id.layoutMember);
        LinearLayout layoutGoal = (LinearLayout) root
                .findViewById(R.id.layoutGoal);
        LinearLayout layoutRemind = (LinearLayout) root
                .findViewById(R.id.layoutRemind);
        LinearLayout layoutSync = (LinearLayout) root
                .findViewById(R.id.layoutSync);

        DisplayMetrics dm = new DisplayMetrics();
        getWindow()
                .getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        final PopupWindow mPopupWindow = new PopupWindow(root, dm.widthPixels / 3,
                dm.heightPixels / 3, false);
        mPopupWindow.setContentView(root);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // A background drawable is set together with outside-touchable and focusable so that
        // touching outside the popup or pressing back dismisses it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置点击空白处时，window消失
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.dismiss();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        mPopupWindow.showAsDropDown(anchor);

        // In guide mode jumpLogin shows the login prompt and returns true, so the popup just
        // closes and no member switch starts.
        layoutMember.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (jumpLogin()) {
                    mPopupWindow.dismiss();
                    return;
                }
                Intent intent = new Intent(getActivity(),
                        ExchangeMemberActivity.class);
                intent.putExtra("personIdNo", mUserManager.getPersonId());
                startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
                mPopupWindow.dismiss();
            }
        });
        layoutGoal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UricAcidTargetActivity.class);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
        layoutRemind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RemindInfoListsActivity.class);
                intent.putExtra("type", 5);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
        // The popup is dismissed first. The reading reloads only when isLogined returns true;
        // otherwise the guide-mode prompt appears.
        layoutSync.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (isLogined()) {
                    rqUaLastData();
                }
            }
        });
    }

    /**
     * 跳转登录
     *
     * @return 是否跳转
     */
    public boolean jumpLogin() {
        // Works like isLogined but with the opposite meaning of its return value: true means the
        // prompt was shown and the caller should stop. This prompt starts the login screen without
        // asking for a result, so only the broadcast refreshes the page.
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(),
                    "登录后可使用完整功能！");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("立即登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    if (loginSuccessReceiver != null) {
                        getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
                    }
                    loginSuccessReceiver = new LoginSuccessReceiver();
                    loginReceiverFilter = new IntentFilter("action_login_success");
                    getActivity().getApplicationContext().registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    startActivity(intent);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. The member branch reads data without a null check, so that
        // screen must return an intent that carries personName.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_EXCHANGE_MEMBER) {

                String personName = data.getStringExtra("personName");
                ctTitle.setTitle(personName);

                // A member switch changes the person, so both the range and the reading are
                // fetched again.
                rqUaRange();
                rqUaLastData();
            }
            if (requestCode == REQ_CODE_REFRESH_DATA) {
                rqUaLastData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the login receiver that either prompt put on the application context, so
        // that it does not outlive the activity.
        if (loginSuccessReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
        mUserManager.setCurrentUser(null);
    }
}
