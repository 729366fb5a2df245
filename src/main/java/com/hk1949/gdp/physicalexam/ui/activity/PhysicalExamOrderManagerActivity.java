/*
 * Shows the signed-in user's physical exam orders as a paged list with four filter tabs. Pages
 * fetched through PhysicalExamOrderRequester build up in orders; updateDataByType copies the rows
 * that match the selected tab into mDatas, the list the adapter was built on, and the adapter is
 * then notified. clearAndReload starts again from page 1 and sets needClear so the next result
 * replaces the cache, while load-more moves to the next page and appends. The list reloads on
 * create, on every resume, after a delete or cancel, after an OK result from payment, and on
 * RefreshExamOrder events. Row actions from the adapter open other order screens or ask for
 * confirmation before cancelling or deleting.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.event.RefreshExamOrder;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.fragment.MessageFragment;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.gdp.physicalexam.business.response.OnCancelExamOrderListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetOrderListListener;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.PageQueryParam;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalOrderManagerAdapter;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.widget.LoadMoreListView;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PhysicalExamOrderManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab count; the underline width is the screen width divided by it, e.g. 1080 px gives 270 px.
     */
    private static final int num = 4;
    private int screenWidth;
    private TextView tvAll, tvNonPay, tv_noservice, tv_nocomment;
    private ImageView ivTabline;
    private SwipeRefreshLayout physicalOrderRefresh;
    /**
     * One query object serves both refresh and load-more; its page number is changed in place by
     * both flows and by the failure rollback.
     */
    private PageQueryParam queryParams = new PageQueryParam();
    private LoadMoreListView orderListView;
    private PhysicalOrderManagerAdapter physicalOrderManagerAdapter;
    //是否需要清除数据
    private boolean needClear;
    /**
     * Server-reported total, compared with orders.size() in haveMoreData to decide whether another
     * page exists.
     */
    private long totalPhysicalOrderRecords;
    private PhysicalExamOrderRequester physicalExamOrderRequester;
    private View layEmpty;
    /**
     * Filtered rows for the current tab; the adapter is built with this list in initValue, and
     * updateDataByType refills it in place instead of assigning a new list.
     */
    List<NewPhysicalExamOrder> mDatas;
    /**
     * Every order fetched so far across all loaded pages, unfiltered.
     */
    List<NewPhysicalExamOrder> orders = new ArrayList<NewPhysicalExamOrder>();
    /**
     * Selected tab index from 0 to 3; it starts at 0, which matches the all tab and the
     * underline's initial position.
     */
    int type = 0;
    /**
     * Request codes checked in onActivityResult; PAYING is used when the pay screen is started.
     */
    protected int PAYING = 11;
    protected int COMMENT = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so onOrderManager receives
        // RefreshExamOrder events only while the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_package_order_manager);
        // Order matters: initView finds the views, initValue creates the adapter that initEvent
        // attaches listeners to, and initRequest must run before clearAndReload uses the
        // requester.
        initView();
        initValue();
        initEvent();
        initRequest();
        initTabLine();
        initRQs();
        clearAndReload();
    }

    /**
     * Rebuilds mDatas from orders: tab 0 keeps every order, and tabs 1, 2 and 3 keep status 1, 2
     * and 5. Any other type keeps none. For example, statuses [1,5,2,1] on tab 1 give two rows.
     */
    private void updateDataByType() {
        // Cleared first so that repeated calls do not add the same order twice.
        mDatas.clear();
        for (NewPhysicalExamOrder order : orders) {
            boolean flag;
            if (type == 0) {
                flag = true;
            } else if (type == 1) {
                flag = order.getCurrentStatus() == 1;
            } else if (type == 2) {
                flag = order.getCurrentStatus() == 2;
            } else if (type == 3) {
                flag = order.getCurrentStatus() == 5;
            } else {
                flag = false;
            }
            if (flag) {
                mDatas.add(order);
            }
        }
    }
    /**
     * Created once in initRQs; rqDeleteOrder only swaps its URL, so it relies on initRQs having
     * run.
     */
    JsonRequestProxy rq_delete;
    private void rqDeleteOrder(String cfgNo) {
        rq_delete.setURL(URL.deleteNewPhysicalOrder(cfgNo,getToken()));
        // Sends an empty JSON body; the result is handled by the listener set in initRQs.
        sendRQ(rq_delete, new JSONObject());
    }
    private void initRequest() {
        physicalExamOrderRequester = new PhysicalExamOrderRequester();
    }
    private void initRQs() {
        rq_delete = new JsonRequestProxy(URL.deletePrivateDoctorOrder("",getToken()));
        rq_delete.setJsonResponseListener(new CommonJsonResponseListener(getActivity()){

            @Override
            public void onResponseSuccess(String jsonString) {
                // A non-null result from getSussessJSON counts as success: a toast is shown and
                // the list reloads from page 1.
                if(getSussessJSON(jsonString)!=null){
                    ToastFactory.showToast(getActivity(),"已删除订单");
                    //删除成功后，重新获取订单列表，重新渲染。
                    clearAndReload();
                }
            }

            @Override
            public void onResponseLocal(String jsonString) {

            }
        });
    }
    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("体检预约订单");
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

        ivTabline = ((ImageView) findViewById(R.id.iv_bottom_line));
        physicalOrderRefresh = (SwipeRefreshLayout) findViewById(R.id.physical_order_refresh);
        physicalOrderRefresh.setColorSchemeResources(R.color.blue_3);
        orderListView = (LoadMoreListView) findViewById(R.id.physical_orders);
        // More pages exist while the cached count is below the server total, e.g. 40 cached of 45
        // returns true; it counts all orders, not just the filtered rows.
        orderListView.setLoadController(new LoadMoreListView.LoadController() {
            @Override
            public boolean haveMoreData() {
                return orders.size() < totalPhysicalOrderRecords;
            }
        });
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_order);
        tvShowInfo.setText("没有相应的订单");
        tvShowInfo2.setText("记得下完订单再回来找我哦");
        // The empty layout also appears when orders are cached but none match the selected tab,
        // because the adapter only sees mDatas.
        orderListView.setEmptyView(layEmpty);
        tv_noservice.setText("待体检");
        setListeners();
    }

    private void initValue() {
        orderListView.setLoadingView(getLoadingView());
        queryParams.setPersonIdNo(mUserManager.getPersonId());
        queryParams.setPageCount(20);
        queryParams.setPageNo(1);
        mDatas = new ArrayList<>();
        physicalOrderManagerAdapter = new PhysicalOrderManagerAdapter(getActivity(), mDatas);
        orderListView.setAdapter(physicalOrderManagerAdapter);
    }

    private void initTabLine() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
        // Sets only the width here; onClick later moves the underline by changing its left margin.
        lp.width = screenWidth / num;
        ivTabline.setLayoutParams(lp);
    }

    private void setListeners() {
        tvAll.setOnClickListener(this);
        tvNonPay.setOnClickListener(this);
        tv_noservice.setOnClickListener(this);
        tv_nocomment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab sets the underline to a quarter of the screen and its left margin to tab index
        // times a quarter, e.g. 1080 px on tv_noservice gives a margin of 540.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
        switch (v.getId()) {
            case R.id.tv_all:
                lp.width = screenWidth / 4;
                lp.leftMargin = 0;
                ivTabline.setLayoutParams(lp);
                setType(0);
                break;
            case R.id.tv_nonpay:
                lp.width = screenWidth / 4;
                lp.leftMargin = screenWidth / 4;
                ivTabline.setLayoutParams(lp);
                setType(1);

                break;
            case R.id.tv_noservice:
                lp.width = screenWidth / 4;
                lp.leftMargin = (screenWidth / 4) * 2;
                ivTabline.setLayoutParams(lp);
                setType(2);
                break;
            case R.id.tv_nocomment:
                lp.width = screenWidth / 4;
                lp.leftMargin = (screenWidth / 4) * 3;
                ivTabline.setLayoutParams(lp);
                setType(3);
                break;
        }
    }

    private void setType(int type1) {
        // Tapping the tab that is already selected does nothing. Switching tabs filters the cached
        // orders locally and sends no request.
        if (type == type1) {
            return;
        }
        type = type1;
        updateDataByType();
        physicalOrderManagerAdapter.notifyDataSetChanged();
    }

    private void initEvent() {
        physicalOrderManagerAdapter.setLookDetailListener(new PhysicalOrderManagerAdapter.LookDetailListener() {
            @Override
            public void clickItem(NewPhysicalExamOrder order) {
                if (order.getPhysicalInfo() != null) {
                    Intent intent = new Intent(PhysicalExamOrderManagerActivity.this, ExamOrderDetailActivity.class);
                    intent.putExtra("key_exam_order", order);
                    startActivity(intent);
                }
            }

            @Override
            public void delete(NewPhysicalExamOrder order) {
                // Delete is offered only for statuses 5, 6, 7 and 10; rows with any other status
                // ignore the request.
                switch (order.getCurrentStatus()){
                    case 5:
                    case 6:
                    case 7:
                    case 10:
                        // The order id is passed as cfgNo, which rqDeleteOrder puts into the
                        // delete URL.
                        showDeleteDialog(order.getOrderIdNo(), order.getCurrentStatus());
                        break;
                }
            }

            @Override
            public void cancel(String orderIdNo) {
                showCancelDialog(orderIdNo);
            }

            @Override
            public void applyRefund(NewPhysicalExamOrder order) {
                if (order.getPhysicalInfo() != null) {
                    Intent intent = new Intent(getActivity(),ApplyRefundActivity.class);
                    intent.putExtra("key_exam_order", order);
                    startActivity(intent);
                }
            }

            @Override
            public void evaluate(NewPhysicalExamOrder order) {
                if (order.getPhysicalInfo() != null) {
                    Intent intent = new Intent(getActivity(), OrderServiceEvaluateActivity.class);
                    intent.putExtra("key_exam_order",order);
                    startActivity(intent);
                }
            }

            @Override
            public void buyAgain(NewPhysicalExamOrder order) {
                if (order.getPhysicalInfo() != null) {
                    Intent intent = new Intent(PhysicalExamOrderManagerActivity.this, PhysicalHospitalDetailActivity.class);
                    intent.putExtra("key_hospital", order.getPhysicalInfo().getHospitalBasicInfo());
                    startActivity(intent);
                }
            }

            @Override
            public void pay(NewPhysicalExamOrder order, boolean isAllPaid, int position) {
                if (order.getPhysicalInfo() != null) {
                    Intent intent = new Intent(getActivity(), PhysicalOrderPayActivity.class);
                    intent.putExtra("orderIdNo", order.getOrderIdNo());
                    intent.putExtra("type", 2);
                    intent.putExtra("finalTotalPrice", order.getFactCharge());
                    intent.putExtra("hint", true);
                    intent.putExtra("type_order_manager", true);
                    intent.putExtra("key_exam_order", order);
                    // Started for a result so that RESULT_OK with PAYING makes onActivityResult
                    // reload the list.
                    startActivityForResult(intent, PAYING);
                }
            }
        });
        physicalOrderRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearAndReload();
            }
        });
        orderListView.setOnLoadListener(new LoadMoreListView.OnLoadListener() {

            @Override
            public void onLoadMore(ListView list) {
                // Clears needClear so the new page is appended, and advances the page before the
                // request so the failure handler can step it back.
                needClear = false;
                int pageNo = queryParams.getPageNo() + 1;
                queryParams.setPageNo(pageNo);
                requestQueryOrder();
            }

        });

    }

    /**
     * Uses queryParams as they stand at call time, so callers set the page number and needClear
     * before calling; both callbacks stop the load-more and swipe indicators.
     */
    private void requestQueryOrder() {
        physicalExamOrderRequester.queryPhysicalOrderList(mUserManager.getToken(), queryParams, new OnGetOrderListListener() {

            @Override
            public void onGetOrderListSuccess(long totalPhysicalOrderRecords, List<NewPhysicalExamOrder> orders) {
                orderListView.loadComplete();
                physicalOrderRefresh.setRefreshing(false);
                // On success the server total is stored, the cache is replaced or extended
                // depending on needClear, and the tab filter is applied again before the adapter
                // is notified.
                PhysicalExamOrderManagerActivity.this.totalPhysicalOrderRecords = totalPhysicalOrderRecords;
                if (needClear) {
                    PhysicalExamOrderManagerActivity.this.orders.clear();
                }
                PhysicalExamOrderManagerActivity.this.orders.addAll(orders);
                updateDataByType();
                physicalOrderManagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetOrderListFail(Exception e) {
                // Only a failed load-more past page 1 steps the page back, so the next scroll asks
                // for the same page again; e.g. if page 3 fails the page returns to 2, and the
                // next load-more requests 3.
                if (!needClear && queryParams.getPageNo() > 1) {
                    queryParams.setPageNo(queryParams.getPageNo() - 1);
                }
                orderListView.loadComplete();
                physicalOrderRefresh.setRefreshing(false);
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    private void requestCancelOrder(final String orderId) {
        physicalExamOrderRequester.cancelOrder(orderId, mUserManager.getToken(), new OnCancelExamOrderListener() {

            @Override
            public void onCancelExamOrderSuccess() {
                hideProgressDialog();
                // After a successful cancel, opens OrderCancelActivity with the cancelled id and
                // reloads the list behind it.
                Intent intent = new Intent(PhysicalExamOrderManagerActivity.this, OrderCancelActivity.class);
                intent.putExtra("key_exam_order_id", orderId);
                startActivity(intent);
                clearAndReload();
            }

            @Override
            public void onCancelExamOrderFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });

    }

    private void showCancelDialog(final String orderId) {
        // The second choice confirms and sends the cancel request; the first only closes the
        // dialog.
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认取消该预约订单？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestCancelOrder(orderId);
            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private void showDeleteDialog(final String cfgNo, final int currentStatus) {
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认删除该预约订单？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Statuses 4, 5, 6, 7 and 10 send the delete request; any other status only shows
                // a toast.
                if (currentStatus == 5 || currentStatus == 6 || currentStatus == 7 || currentStatus==10 || currentStatus == 4) {
                    rqDeleteOrder(cfgNo);//删除订单
                }else {
                    ToastFactory.showToast(getActivity(), "该订单不能被删除");
                }

            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
     @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Only RESULT_OK from the payment or comment request codes triggers a reload; other
         // results are ignored.
         if (RESULT_OK == resultCode) {
             if (requestCode == PAYING || requestCode == COMMENT) {
                 clearAndReload();
             }
         }
     }

    /**
     * Delivered on the main thread, so the handler can start the reload and touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderManager(RefreshExamOrder refreshOrder) {
        //刷新订单管理列表
        clearAndReload();
    }

    private void jumpToMsgCustomer() {
        // Uses the first entry of MessageFragment's customer-service list and opens a single text
        // chat with the customer-service id, using that entry's doctor info for the chat partner.
        PrivateDoctorOrderBean pdob = MessageFragment.getCustomerServices().get(0);
        IMFactoryProxy.getInstance().getIMProxy(getActivity())
                .startCustomerServiceTextSingleChat(IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId()
                , IMUtil.getChatPersonInfo(pdob.getDoctorInfo()));
    }

    public static final String phoneNum = "400-000-0000";
    @Override
    protected void onResume() {
        // Reloads on every resume, so returning from the detail, refund, evaluation or other order
        // screens shows fresh data.
        super.onResume();
        clearAndReload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; the requester is then asked to cancel any
        // requests it still has open.
        EventBus.getDefault().unregister(this);
        if (physicalExamOrderRequester != null) {
            physicalExamOrderRequester.cancelAllRequest();
        }
    }

    /**
     * 获取加载中View
     *
     * @return View
     */
    public View getLoadingView() {
        // Built as a plain TextView: 16 sp blue text, centred, with 15 dp padding converted to
        // pixels by DensityUtil.
        TextView tv = new TextView(this);
        tv.setText("加载中...");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(getResources().getColor(R.color.blue_3));
        int padding = (int) DensityUtil.fromDpToPx(15);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }


    /**
     * 清除所有的数据后重新加载
     */
    private void clearAndReload() {
        // Marks the next result as a replacement, goes back to page 1 and shows the swipe spinner
        // before the request is sent.
        needClear = true;
        queryParams.setPageNo(1);
        physicalOrderRefresh.setRefreshing(true);
        requestQueryOrder();
    }
}
