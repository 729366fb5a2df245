/*
 * Shows the signed-in user's private-doctor service orders in a pull-to-refresh list with four
 * tabs, and lets each order be paid, cancelled, refunded, started, chatted about, commented on or
 * deleted, depending on its status. On creation it builds the views, sizes the tab underline,
 * binds the adapter and sets up one request object per server operation. It then loads every order
 * in a single page. The order response fills mDatas with orders whose status is 1 to 8, and
 * updateDataByType copies the current tab's subset into mDatas2, which the adapter renders
 * directly, so both lists are only cleared and refilled in place. Every action that changes an
 * order reloads the whole list on success, as does a RESULT_OK return from payment or commenting,
 * while department names come from a shared static map that is filled, from cache or network, only
 * when it is empty.
 */
package com.hk1949.gdp.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.Department;
import com.hk1949.gdp.bean.DepartmentMap;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.bean.RemovedDoctors;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.fragment.MessageFragment;
import com.hk1949.gdp.im.IM;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.im.business.request.UpdateDoctorsListRequest;
import com.hk1949.gdp.pay.CommonPayActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.CacheUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so the four tab labels share the single handler in
 * onClick.
 */
public class PrivateDoctorOrderManagerActivity extends BaseActivity implements View.OnClickListener{
    // number of tabs
    private static final int num = 4;
    /**
     * The list's empty view is layEmpty, so the placeholder appears whenever the current tab's
     * mDatas2 has no entries.
     */
    private PullToRefreshListView pullListView;
    private MyAdapter adapter;
    /**
     * Request objects are created once in initRQs. Cancel, delete and start-service carry the
     * order number in the URL, so they are built with an empty number and get the real URL through
     * setURL just before each send.
     */
    JsonRequestProxy rqCancel;
    JsonRequestProxy rq_refund;
    JsonRequestProxy rq_delete;
    JsonRequestProxy rq_all_order;
    JsonRequestProxy rq_deps;
    /**
     * Every order from the last list response whose status lies between 1 and 8; only the
     * rq_all_order listener rebuilds it.
     */
    ArrayList<PrivateDoctorOrderBean> mDatas = new ArrayList<>();
    /**
     * Subset of mDatas for the selected tab. The adapter holds this very list instance, so it must
     * be refilled in place and never replaced with a new list.
     */
    ArrayList<PrivateDoctorOrderBean> mDatas2 = new ArrayList<>();
    /**
     * Selected tab: 0 all, 1 awaiting payment, 2 in service, 3 awaiting comment, matching both the
     * filter in updateDataByType and the underline slots in onClick.
     */
    int type = 0;
    /**
     * Display width in pixels, read once in initTabLine and divided by num to size and place the
     * tab underline.
     */
    private int screenWidth;
    private TextView tvAll;
    private TextView tvNonPay;
    private TextView tv_noservice;
    private TextView tv_nocomment;

    private ImageView ivTabline;
    private View layEmpty;
    /**
     * Request codes for the payment and comment screens; onActivityResult reloads the orders when
     * either one returns RESULT_OK.
     */
    protected int PAYING = 11;
    protected int COMMENT = 12;
    JsonRequestProxy rqStartService;

    /**
     * Its rqContacts call is made after a service starts, and when a chat button finds the doctor
     * in the cached removed list.
     */
    UpdateDoctorsListRequest updateDoctorsListRequest;
    /**
     * One formatter serves every row. It is only used in getView on the UI thread, so the
     * non-thread-safe SimpleDateFormat is never shared across threads.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * IM proxy fetched in onCreate and used by the row chat buttons; jumpToMsgCustomer fetches its
     * own proxy instead.
     */
    private IM mIMProxy;

    /**
     * The order of calls matters. initView finds the views that initTabLine and initViewList use,
     * and initViewList creates the adapter that the response listeners notify. initRQs must run
     * before rqPrivateOder sends rq_all_order. Departments are only requested when the static map
     * is still empty, so a map filled by an earlier screen is reused.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_order_manager);
        mIMProxy = IMFactoryProxy.getInstance().getIMProxy(this);
        initView();
        initTabLine();
        initViewList();
        initRQs();
        try {
            rqPrivateOder();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DepartmentMap.departmentMap.isEmpty()) {
            rqDeps();
        }
    }

    /**
     * Posts an empty body. rq_deps has caching switched on, and both its network and local replies
     * go through the same parser in its listener.
     */
    private void rqDeps() {
        JSONObject jsonObject = new JSONObject();
        rq_deps.post(jsonObject);
    }

    /**
     * Rebuilds mDatas2 from mDatas for the current type, keeping the original order. For example,
     * with statuses WAIT_TO_PAY, SERVICING, WAIT_TO_PAY and type 1, mDatas2 gets the first and
     * third orders; type 0 copies all three. Callers notify the adapter afterwards.
     */
    private void updateDataByType() {
        mDatas2.clear();
        for (PrivateDoctorOrderBean bean : mDatas) {
            boolean need = false;
            switch (type) {
                case 0:
                    need = true;//全部
                    break;
                case 1:
                    need = bean.getCurrentStatus() == PrivateDoctorOrderBean.WAIT_TO_PAY;//待付款
                    break;
                case 2:
                    need = bean.getCurrentStatus() == PrivateDoctorOrderBean.SERVICING;
                    break;
                case 3:
                    need = bean.getCurrentStatus() == PrivateDoctorOrderBean.WAIT_TO_COMMENT;//待评价
                    break;
            }
            if (need) {
                mDatas2.add(bean);
            }
        }
    }

    /**
     * The order number travels in the URL, so the body is an empty JSON object; on success the
     * rq_delete listener reloads the whole list.
     */
    private void rqDeleteOrder(String orderNo) {
        rq_delete.setURL(URL.deletePrivateDoctorOrder(orderNo,getToken()));
        sendRQ(rq_delete, new JSONObject());
    }

    /**
     * Unlike cancel and delete, a refund goes to a fixed URL and carries the order number and the
     * user's person id in the JSON body.
     */
    private void rqRefundOrder(String orderNo) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("serviceIdNo", orderNo);
        jsonObject.put("personIdNo", mUserManager.getPersonId());
        sendRQ(rq_refund, jsonObject);
    }

    /**
     * Re-targets rqCancel at this order's URL and sends an empty body; on success the listener
     * toasts and reloads.
     */
    private void rqCancelOrder(String orderNo) {
        rqCancel.setURL(URL.cancelPrivateDoctorOrder(orderNo,mUserManager.getToken()));
        sendRQ(rqCancel, new JSONObject());
    }

    /**
     * Builds the six request proxies and the contact-update request. For cancel, refund, delete
     * and start-service, a success toast is followed by rqPrivateOder so the list shows the new
     * status. Their onResponseLocal bodies are empty, so only network replies act.
     */
    private void initRQs() {
        rqCancel = new JsonRequestProxy(URL.cancelPrivateDoctorOrder("",mUserManager.getToken()));
        rqCancel.setJsonResponseListener(new CommonJsonResponseListener(getActivity()){
            @Override
            public void onResponseSuccess(String result) {
                // A null result from getSussessJSON skips both the toast and the reload, leaving
                // the list as it was.
                JSONObject success = getSussessJSON(result);
                if (success != null){
                    ToastFactory.showToast(getActivity(), "已取消订单");
                    try {
                        rqPrivateOder();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });
        rq_refund = new JsonRequestProxy(URL.refundPrivateDoctorOrder(getToken()));
        rq_refund.setJsonResponseListener(new CommonJsonResponseListener(getActivity()){
            @Override
            public void onResponseSuccess(String result) {
                JSONObject success = getSussessJSON(result);
                if (success != null){
                    ToastFactory.showToast(getActivity(), "已申请退款");
                    try {
                        rqPrivateOder();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });
        rq_delete = new JsonRequestProxy(URL.deletePrivateDoctorOrder("",getToken()));
        rq_delete.setJsonResponseListener(new CommonJsonResponseListener(getActivity()){
            @Override
            public void onResponseSuccess(String result) {
                JSONObject success = getSussessJSON(result);
                if (success != null){
                    ToastFactory.showToast(getActivity(), "已删除订单");
                    try {
                        rqPrivateOder();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });

        rq_all_order = new JsonRequestProxy(URL.queryPrivateOder(getToken()));
        rq_all_order.setJsonResponseListener(new CommonJsonResponseListener(getActivity()){

            @Override
            public void onResponseSuccess(String result) {
                // The orders sit under data.objectList, and each element is turned into a
                // PrivateDoctorOrderBean by Gson.
                JSONObject jsonObject = getSussessJSON(result);
                if (jsonObject != null) {
                    try {
                        JSONArray array = jsonObject.getJSONObject("data").getJSONArray("objectList");
                        Gson gson = new Gson();
                        // mDatas is cleared only after data.objectList has been found, so a reply
                        // missing either key keeps the previous list and shows the parse error
                        // instead.
                        mDatas.clear();
                        for (int i = 0; i < array.length(); i++) {
                            PrivateDoctorOrderBean orderBean = gson.fromJson(array.getJSONObject(i).toString(), PrivateDoctorOrderBean.class);
                            Logger.e("OrderList", "serivice id " + orderBean.getServiceIdNo());
                            // Only statuses 1 to 8 are kept; any other value is dropped here, so
                            // those orders never reach a tab or the adapter.
                            if (orderBean.getCurrentStatus() >= 1 && orderBean.getCurrentStatus() <= 8) {
                                mDatas.add(orderBean);
                            }
                        }
                        updateDataByType();
                        // The list is redrawn here; while departments are not loaded, the rq_deps
                        // response redraws it again once names exist.
                        adapter.notifyDataSetChanged();
                        // Asks for departments again if the map is still empty, for example when
                        // the first rq_deps call failed or has not yet answered.
                        if (DepartmentMap.departmentMap.isEmpty()) {
                            rqDeps();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showJsonAnalysisError();
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });

        // Unlike the other requests, this one is built with the activity and caches its reply
        // under cache_departments. Its listener implements JsonResponseListener directly, so it
        // hides the progress dialog and reports errors itself.
        rq_deps = new JsonRequestProxy(getActivity(),URL.queryDeps());
        rq_deps.setCache(true);
        rq_deps.setCacheTime(604800000L);
        rq_deps.setCacheName("cache_departments");
        rq_deps.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                onResponse(result);
            }

            // Shared by the network and local callbacks. It replaces the whole static map with
            // deptCode-to-deptName pairs, then notifies the adapter so rows drawn without a
            // department can show one.
            private void onResponse(String result) {
                hideProgressDialog();

                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), result);
                if (jsonObject != null) {
                    try {
                        JSONArray array = jsonObject.getJSONArray("data");
                        // The map is cleared before the loop, so a parse failure partway through
                        // leaves it partly filled. It is then non-empty, and the empty checks
                        // elsewhere do not request it again.
                        DepartmentMap.departmentMap.clear();
                        for (int i = 0; i < array.length(); i++) {
                            jsonObject = array.getJSONObject(i);
                            String deptCode = jsonObject.getString("deptCode");
                            String deptName = jsonObject.getString("deptName");
                            String parentCode = jsonObject.getString("parentCode");
                            int codeLevel = jsonObject.getInt("codeLevel");
                            // The Department object receives all four fields, but only its code
                            // and name go into the map.
                            Department d = new Department();
                            d.deptCode = deptCode;
                            d.deptName = deptName;
                            d.parentCode = parentCode;
                            d.codeLevel = codeLevel;
                            DepartmentMap.departmentMap.put(d.deptCode, d.deptName);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析失败");
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {
                onResponse(result);
            }

            // The error code itself becomes the toast text.
            @Override
            public void onResponseError(String errorCode) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errorCode);
            }

            @Override
            public void onResult(String result) {

            }
        });
        updateDoctorsListRequest = new UpdateDoctorsListRequest(getActivity());

        rqStartService = new JsonRequestProxy(URL.startPrivateDoctorService("",getToken()));
        rqStartService.setJsonResponseListener(new CommonJsonResponseListener(getActivity()){
            @Override
            public void onResponseSuccess(String result) {
                // On success, the orders reload and then the contact request is sent. If building
                // the order request throws, the contact refresh is skipped because it sits inside
                // the same outer try.
                JSONObject object = getSussessJSON(result);
                if (object != null) {
                    ToastFactory.showToast(getActivity(), "已开始私人医生服务");
                    try {
                        rqPrivateOder();
                        try {
                            updateDoctorsListRequest.rqContacts();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });
    }

    /**
     * Points rqStartService at this order's URL before sending an empty body; success reloads the
     * orders and the contacts.
     */
    private void startService(String orderNo) {
        rqStartService.setURL(URL.startPrivateDoctorService(orderNo,getToken()));
        sendRQ(rqStartService, new JSONObject());
    }

    /**
     * Requests page 1 with a page size of 100000, so all of the user's orders arrive in one reply
     * and no further pages are fetched.
     */
    private void rqPrivateOder() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("personIdNo", mUserManager.getPersonId());
        jsonObject.put("pageNo", 1);
        jsonObject.put("pageCount", 100000);
        sendRQ(rq_all_order, jsonObject);
    }

    /**
     * Sets the title, the customer-service button and the placeholder image and text, then
     * attaches the tab listeners. The placeholder is registered as the list's empty view.
     */
    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("医生服务订单");
        setRightText("客服", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMsgCustomer();
            }
        });
        tvAll = (TextView) findViewById(R.id.tv_all);
        tvNonPay = (TextView) findViewById(R.id.tv_nonpay);
        tv_noservice = (TextView) findViewById(R.id.tv_noservice);
        tv_nocomment = (TextView) findViewById(R.id.tv_nocomment);
        ivTabline = (ImageView) findViewById(R.id.iv_bottom_line);
        pullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_order_list);
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.p_no_order);
        tvShowInfo.setText("暂无订单");
        tvShowInfo2.setText("记得先去下单，再回来查看哦");
        pullListView.setEmptyView(layEmpty);
        setListeners();
    }

    /**
     * Sizes the underline to one tab's width. On a 1080-pixel screen, 1080 / 4 gives 270 pixels;
     * integer division drops any remainder, so 1081 pixels also gives 270.
     */
    private void initTabLine() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
        lp.width = screenWidth / num;
        ivTabline.setLayoutParams(lp);
    }

    private void setListeners() {
        tvAll.setOnClickListener(this);
        tvNonPay.setOnClickListener(this);
        tv_noservice.setOnClickListener(this);
        tv_nocomment.setOnClickListener(this);
    }

    /**
     * Opens a customer-service text chat, using the first entry of
     * MessageFragment.getCustomerServices() for the displayed contact details. It assumes that
     * list is non-empty.
     */
    private void jumpToMsgCustomer() {
        PrivateDoctorOrderBean customerService = MessageFragment.getCustomerServices().get(0);
        IM im = IMFactoryProxy.getInstance().getIMProxy(getActivity());
        im.startCustomerServiceTextSingleChat(IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId(), IMUtil.getChatPersonInfo(customerService.getDoctorInfo()));
    }

    /**
     * Each tab moves the underline to its slot, with leftMargin equal to the tab index times
     * screenWidth / num, and then switches the filter. On a 1080-pixel screen, the margins are 0,
     * 270, 540 and 810.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
                lp.width = screenWidth / num;
                lp.leftMargin = 0;
                ivTabline.setLayoutParams(lp);
                setType(0);
                break;
            case R.id.tv_nonpay:
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
                lp1.width = screenWidth / num;
                lp1.leftMargin = screenWidth / num;
                ivTabline.setLayoutParams(lp1);
                setType(1);
                break;
            case R.id.tv_noservice:
                LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
                lp5.width = screenWidth / num;
                lp5.leftMargin = screenWidth / num * 2;
                ivTabline.setLayoutParams(lp5);
                setType(2);
                break;
            case R.id.tv_nocomment:
                LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
                lp4.width = screenWidth / num;
                lp4.leftMargin = screenWidth / num * 3;
                ivTabline.setLayoutParams(lp4);
                setType(3);
                break;
        }
    }

    /**
     * Returns early when the tab is already selected, so tapping it again neither re-filters nor
     * redraws. Otherwise it refills mDatas2 and notifies the adapter, which reads that same list.
     */
    private void setType(int type) {
        if (this.type == type) {
            return;
        }
        this.type = type;
        updateDataByType();
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds the adapter to mDatas2 and makes both pull directions reload the full order list.
     */
    private void initViewList() {
        adapter = new MyAdapter(getActivity(), mDatas2);
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                try {
                    rqPrivateOder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The refresh indicator is closed after a fixed 1000 ms rather than when the reply
                // arrives, so it may stop before or after the list actually changes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullListView.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                try {
                    rqPrivateOder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Pull-up reloads the same single page. After 1000 ms it only notifies the
                // adapter; the list contents are replaced by the rq_all_order listener when its
                // reply arrives.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Renders the list passed in, which is mDatas2. Each row's layout depends on the order's
     * status, so getView inflates a fresh view on every call instead of reusing convertView.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<PrivateDoctorOrderBean> datas;

        public MyAdapter(Context context, ArrayList<PrivateDoctorOrderBean> datas) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public PrivateDoctorOrderBean getItem(int position) {
            return datas.get(position);
        }

        /**
         * The position doubles as the id, so ids shift whenever the list is reloaded or the tab
         * changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates the layout for the order's status, fills in the doctor, price, hospital,
         * department and dates, then wires only the buttons for that status. Every button id is
         * looked up in every layout, so buttons missing from the chosen layout are null; hence the
         * null check before each listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            PrivateDoctorOrderBean bean = getItem(position);
            // getLayoutIdByStatus returns 0 for unknown statuses, but mDatas keeps only statuses 1
            // to 8, so every row gets one of the first eight layouts.
            int resId = getLayoutIdByStatus(bean.getCurrentStatus());
            View view = inflater.inflate(resId, null);
            holder.initView(view);

            ImageLoader.displayImage(bean.getDoctorInfo().getPicPath(), holder.iv_touxiang, ImageLoader.getCommon(R.drawable.p_default_mine_pic));
            holder.tv_name.setText(bean.getDoctorInfo().getPersonName());
            // The served-to label is only ever made visible, never hidden. That works because each
            // row is newly inflated and starts from the layout's default.
            if (bean.getServiceToPersonId() != mUserManager.getPersonId()) {
                holder.tv_serveSb.setVisibility(View.VISIBLE);
                holder.tv_serveSb.setText("（服务于：" + bean.getPersonName() + ")");
            }

            // A missing or empty department name, as while the map is still loading, hides the
            // label with INVISIBLE so the row keeps its spacing. The rq_deps listener redraws the
            // list once names arrive.
            if (TextUtils.isEmpty(DepartmentMap.departmentMap.get(bean.getDoctorInfo().getDeptCode()))) {
                holder.tv_deparment.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_deparment.setVisibility(View.VISIBLE);
                holder.tv_deparment.setText(DepartmentMap.departmentMap.get(bean.getDoctorInfo().getDeptCode()));
            }
            // The charge is formatted by NumberUtil and wrapped with the yuan sign in front and
            // the yuan unit after.
            holder.tv_money.setText("¥" + NumberUtil.formatValue(bean.getCharge()) + "元");
            holder.tv_post.setText(bean.getDoctorInfo().getTechnicalTitle());
            holder.tv_hospital.setText(bean.getDoctorInfo().getHospital().getHospitalName());

            // Start and end values are taken as epoch milliseconds by Date and shown as start~end
            // in year/month/day form.
            String time1 = sdf.format(new Date(bean.getServiceStartDate()));
            String time2 = sdf.format(new Date(bean.getServiceEndDate()));
            holder.tv_timeVal.setText(time1 + "~" + time2);
            // Pay opens CommonPayActivity with the order number, charge, hint flag and type 3
            // under request code PAYING. Cancel sends its request at once, with no confirmation
            // dialog.
            if (bean.getCurrentStatus() == PrivateDoctorOrderBean.WAIT_TO_PAY) {//待付款
                if (holder.tv_pay != null) {
                    holder.tv_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), CommonPayActivity.class);
                            intent.putExtra("orderIdNo", bean.getServiceIdNo());
                            intent.putExtra("finalTotalPrice", bean.getCharge());
                            intent.putExtra("hint", true);
                            intent.putExtra("type", 3);
                            startActivityForResult(intent, PAYING);
                        }
                    });
                }
                if (holder.tv_cancel != null) {
                    holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rqCancelOrder(bean.getServiceIdNo());
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == PrivateDoctorOrderBean.WAIT_TO_SERVICE) {//已支付未开始服务
                // At this status, refund is sent straight away with no confirmation, unlike the
                // refund buttons of the later statuses. Start service calls startService.
                if (holder.tv_refund != null) {
                    holder.tv_refund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                rqRefundOrder(bean.getServiceIdNo());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                if (holder.tv_start_service != null) {
                    holder.tv_start_service.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startService(bean.getServiceIdNo());
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == PrivateDoctorOrderBean.SERVICING) {//服务中

                // While in service, refund goes through showApplyDialog, so the request is only
                // sent after the user confirms.
                if (holder.tv_refund != null) {
                    holder.tv_refund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showApplyDialog(bean);
                        }
                    });
                }
                // If the doctor's id is in the cached RemovedDoctors list, it is taken out and the
                // contact request is resent. The cached object is saved back even when nothing
                // changed, and then a text chat opens with the doctor's id converted for the IM
                // layer.
                if (holder.tv_chat != null) {
                    holder.tv_chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//点击聊天按钮就将该联系人移除数据库
                            RemovedDoctors mRemovedDoctors = (RemovedDoctors) CacheUtil.getInstance(getActivity()).readObject("removed_doctor_ids");
                            // A missing cache entry becomes an empty RemovedDoctors, which the
                            // save below then stores.
                            if (mRemovedDoctors == null) {
                                mRemovedDoctors = new RemovedDoctors();
                            }
                            if (mRemovedDoctors.doctorIds.contains(bean.getDoctorInfo().getDoctorIdNo())) {
                                // The Integer cast makes remove match the id as a value rather
                                // than treat it as a position, where both overloads exist.
                                mRemovedDoctors.doctorIds.remove((Integer) bean.getDoctorInfo().getDoctorIdNo());
                                Logger.e("恢复医生 doctorId " + bean.getDoctorInfo().getDoctorIdNo() + " name " + bean.getDoctorInfo().getPersonName());
                                try {
                                    updateDoctorsListRequest.rqContacts();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            CacheUtil.getInstance(getActivity()).saveObject(mRemovedDoctors, "removed_doctor_ids");
                            mIMProxy.startTextSingleChat(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(String.valueOf(bean.getDoctorInfo().getDoctorIdNo())), IMUtil.getChatPersonInfo(bean.getDoctorInfo()), true);
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == PrivateDoctorOrderBean.WAIT_TO_COMMENT) {//待评价
                // Awaiting comment: refund also needs confirmation, and evaluate passes the whole
                // bean to DoctorOrderCommentActivity under request code COMMENT.
                if (holder.tv_refund != null) {
                    holder.tv_refund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showApplyDialog(bean);
                        }
                    });
                }
                if (holder.tv_evaluate != null) {
                    holder.tv_evaluate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DoctorOrderCommentActivity.class);
                            intent.putExtra("bean", bean);
                            startActivityForResult(intent, COMMENT);
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == PrivateDoctorOrderBean.FINISHED) {//已完成
                // Finished orders, like the cancelled and expired ones below, only offer delete,
                // which asks for confirmation through showDeleteOrderDialog.
                if (holder.tv_delete != null) {
                    holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteOrderDialog(bean);
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == 7 || bean.getCurrentStatus() == 8) {//已取消或已过期
                if (holder.tv_delete != null) {
                    holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteOrderDialog(bean);
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == 9 || bean.getCurrentStatus() == 10 || bean.getCurrentStatus() == 11) {//申请退款中
                if (holder.tvLook != null) {
                    holder.tvLook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

            }

            // The long-press delete is attached for every status, on top of any delete button the
            // status layout has.
            initEvent(holder, bean);

            return view;
        }

        /**
         * Looks up a resource id by name and type in the app's own package through getIdentifier,
         * which yields 0 when no such resource exists.
         */
        public int getResId(String variableName, String resName) {
            String pkgName = getActivity().getApplicationInfo().packageName;
            return getActivity().getResources().getIdentifier(variableName, resName, pkgName);
        }

        /**
         * Long-pressing the order-info area offers deletion after confirmation. Returning false
         * leaves the long press unconsumed by this listener.
         */
        private void initEvent(ViewHolder holder, PrivateDoctorOrderBean bean) {
            holder.viewOrderInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDeleteOrderDialog(bean);
                    return false;
                }
            });
        }

        /**
         * Holds one row's views. A new holder is made on every getView call and is not stored on
         * the view.
         */
        private class ViewHolder {
            private ImageView iv_touxiang;
            private TextView tv_name;
            private TextView tv_post;
            private TextView tv_serveSb;
            private TextView tv_money;
            private TextView tv_hospital;
            private TextView tv_deparment;
            private TextView tv_timeVal;
            private TextView tv_status;
            private TextView tv_pay;
            private TextView tv_cancel;
            private TextView tv_chat;
            private TextView tv_start_service;
            private TextView tv_refund;
            private TextView tv_delete;
            private TextView tv_evaluate;
            private TextView tvLook;
            private View viewOrderInfo;

            /**
             * Looks up every field any status layout might contain; findViewById returns null for
             * ids the inflated layout lacks.
             */
            private void initView(View view) {
                iv_touxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_post = (TextView) view.findViewById(R.id.tv_post);
                tv_serveSb = (TextView) view.findViewById(R.id.tv_serveSb);
                tv_money = (TextView) view.findViewById(R.id.tv_money);
                tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
                tv_deparment = (TextView) view.findViewById(R.id.tv_deparment);
                tv_timeVal = (TextView) view.findViewById(R.id.tv_timeVal);
                tv_status = (TextView) view.findViewById(R.id.tv_status);
                tv_pay = (TextView) view.findViewById(R.id.tv_pay);
                tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                tv_chat = (TextView) view.findViewById(R.id.tv_chat);
                tv_start_service = (TextView) view.findViewById(R.id.tv_start_service);
                tv_refund = (TextView) view.findViewById(R.id.tv_refund);
                tv_delete = (TextView) view.findViewById(R.id.tv_delete);
                tv_evaluate = (TextView) view.findViewById(R.id.tv_evaluate);
                tvLook = (TextView) view.findViewById(R.id.tv_look);

                viewOrderInfo = view.findViewById(R.id.view_order_info);
            }

            /**
             * Skips null views, so it can be applied to buttons that only some status layouts
             * contain.
             */
            private void setButtonStyle(TextView tv) {
                if (tv != null) {
                    tv.setBackgroundDrawable(getButtonBG());
                }
            }

            private Drawable getButtonBG() {
                return DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, PrivateDoctorOrderManagerActivity.this.getResources().getColor(R.color.blue_1));
            }

            private ColorStateList getButtonTextColorList() {
                return DrawableFactory.makeColorStateList(Color.parseColor("#333333"), Color.WHITE);
            }
        }

        /**
         * Maps statuses 1 to 11 to one layout each and returns 0 for any other value. Callers only
         * pass statuses from mDatas, which are 1 to 8.
         */
        private int getLayoutIdByStatus(int status) {
            int layoutId = 0;
            switch (status) {
                case 1:
                    layoutId = R.layout.private_doctor_order_status_1;//待付款
                    break;
                case 2:
                    layoutId = R.layout.private_doctor_order_status_2;//待服务
                    break;
                case 3:
                    layoutId = R.layout.private_doctor_order_status_3;//退款审核
                    break;
                case 4:
                    layoutId = R.layout.private_doctor_order_status_4;//服务中
                    break;
                case 5:
                    layoutId = R.layout.private_doctor_order_status_5;//待评价
                    break;
                case 6:
                    layoutId = R.layout.private_doctor_order_status_6;//已完成
                    break;
                case 7:
                    layoutId = R.layout.private_doctor_order_status_7;//已取消
                    break;
                case 8:
                    layoutId = R.layout.private_doctor_order_status_8;//已过期
                    break;
                case 9:
                    layoutId = R.layout.private_doctor_order_status_9;//申请退款中
                    break;
                case 10:
                    layoutId = R.layout.private_doctor_order_status_10;//已退款未服务
                    break;
                case 11:
                    layoutId = R.layout.private_doctor_order_status_11;//已退款已服务
                    break;
            }
            return layoutId;
        }
    }

    /**
     * Asks for confirmation before a refund. Only the second choice, labelled 确认, dismisses the
     * dialog and sends rqRefundOrder from here.
     */
    public void showApplyDialog(final PrivateDoctorOrderBean bean) {
        final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确认退款?");
        dialog.setChoiceTwoListener("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    rqRefundOrder(bean.getServiceIdNo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for confirmation before deleting. The 确定 choice dismisses the dialog and sends
     * rqDeleteOrder; success then reloads the list.
     */
    public void showDeleteOrderDialog(final PrivateDoctorOrderBean bean) {
        final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确定删除该订单?");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rqDeleteOrder(bean.getServiceIdNo());
            }
        });
    }

    /**
     * Reloads the orders only when payment or commenting finished with RESULT_OK. Other results
     * and other request codes leave the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == PAYING || requestCode == COMMENT) {
                try {
                    rqPrivateOder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
