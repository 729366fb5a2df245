/*
 * Shows the current user's product orders in a pull-to-refresh list with four filter tabs.
 * rqAllOder posts the query. Its listener parses data.objectList with Gson into mDatas, keeping
 * only the statuses that have row layouts, and updateDataByType copies the selected tab's subset
 * into mDatas2, which MyAdapter renders. Each row's buttons depend on the order's status and lead
 * to payment, cancel, refund, confirm receipt, evaluation or delete. A successful server action,
 * or RESULT_OK from the payment or refund screen, triggers a full reload. EventBus events from
 * evaluation update held orders in place, between the register in onCreate and the unregister in
 * onDestroy.
 */
package com.hk1949.gdp.product;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.bean.ProductOrderBean;
import com.hk1949.gdp.bean.ProductOrderDetailBean;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.fragment.MessageFragment;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.im.business.request.UpdateDoctorsListRequest;
import com.hk1949.gdp.pay.CommonPayActivity;
import com.hk1949.gdp.product.business.request.ProductRequester;
import com.hk1949.gdp.product.business.response.OnConfirmProductListener;
import com.hk1949.gdp.product.ui.activity.GoodsOrderEvaluateActivity;
import com.hk1949.gdp.product.ui.activity.ProductOrderRefundActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品订单管理页面
 */
public class ProductOrderManager extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for ProductOrderRefundActivity; onActivityResult reloads the list when that
     * screen returns RESULT_OK.
     */
    private static final int REQ_CODE_REFUND = 1001;
    /**
     * Number of tabs. The underline's width and each tab's left margin are multiples of
     * screenWidth / num.
     */
    private static final int num = 4;
    /**
     * Every order from the last query whose status passed the listener's filter. The tab lists are
     * derived from it, so reloads and order events replace entries here rather than in mDatas2.
     */
    ArrayList<ProductOrderBean> mDatas = new ArrayList<ProductOrderBean>();
    private LinearLayout lay_right_text;
    private TextView tv_right_text;
    private PullToRefreshListView pullListView;
    private TextView tvAll, tvNonPay;
    private TextView tv_no_diliver, tv_take_diliver;
    //下划线
    private ImageView ivTabline;
    private int screenWidth;
    private MyAdapter adapter;
    /**
     * The current tab's subset of mDatas. The adapter holds this same list object, so
     * updateDataByType refills it in place and a notify redraws it; assigning a new list to this
     * field would leave the adapter showing the old one.
     */
    List<ProductOrderBean> mDatas2 = new ArrayList<ProductOrderBean>();
    UpdateDoctorsListRequest updateDoctorsListRequest;
    /**
     * Each proxy is built once in initRQs and reused. The cancel, refund and delete methods set
     * the URL for the chosen order before every send.
     */
    JsonRequestProxy rqCancel, rq_refund, rq_all_order, rq_delete;
    /**
     * Selected tab: 0 shows every held order, and 1 to 3 show only orders whose current status
     * equals this value.
     */
    int type = 0;
    /**
     * Request codes for the payment and comment screens; a RESULT_OK return with either code
     * reloads the order list.
     */
    protected int PAYING = 11;
    protected int COMMENT = 12;
    private View layEmpty;
    /**
     * The order whose evaluate button was tapped last. Product evaluation events update the
     * details inside this object.
     */
    private ProductOrderBean evaluateOrder;
    /**
     * Sends the confirm-receipt request, and its pending requests are cancelled in onDestroy.
     */
    private ProductRequester productRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_order_manager);
        // Registering here pairs with the unregister in onDestroy, so the @Subscribe methods
        // receive events only while this activity exists.
        EventBus.getDefault().register(this);
        // The order matters. initView finds ivTabline before initTabLine sizes it, and
        // initViewList creates the adapter before any response can call notifyDataSetChanged.
        // initRQs also builds rq_all_order before the first rqAllOder sends it.
        initView();
        initTabLine();
        initViewList();
        initRQs();
        initRequest();
        try {
            // First load. A JSONException can only come from building the request body; it is
            // printed and no request goes out.
            rqAllOder();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds mDatas2 from mDatas for the current type. For example, with held statuses [1, 3, 3,
     * 9] and type 3, two orders remain, while type 0 keeps all four. A type outside 0 to 3 leaves
     * the list empty. Callers must notify the adapter afterwards.
     */
    private void updateDataByType() {
        mDatas2.clear();
        for (ProductOrderBean order : mDatas) {
            boolean add = false;
            switch (type) {
                case 0:
                    add = true;
                    break;
                case 1:
                    add = order.getCurrentStatus() == 1;
                    break;
                case 2:
                    add = order.getCurrentStatus() == 2;
                    break;
                case 3:
                    add = order.getCurrentStatus() == 3;
                    break;
            }
            if (add) {
                mDatas2.add(order);
            }
        }
    }

    private void rqDeleteOrder(String orderIdNo) {
        // The delete proxy gets this order's URL and an empty JSON body; its listener toasts and
        // reloads on success.
        rq_delete.setURL(URL.deleteProductOrder(orderIdNo, getToken()));
        sendRQ(rq_delete, new JSONObject());
    }

    private void rqRefundOrder(String orderId) throws JSONException {
        // Reached only from the refund confirmation dialog; the body is empty because the order id
        // travels in the URL.
        rq_refund.setURL(URL.refundProductOrder(orderId, mUserManager.getToken()));
        JSONObject jsonObject = new JSONObject();
        sendRQ(rq_refund, jsonObject);

    }

    private void rqCancelOrder(String orderId) {
        // Reached from the cancel dialog after the user confirms; the order id travels in the URL.
        rqCancel.setURL(URL.closeProductOder(orderId, mUserManager.getToken()));
        sendRQ(rqCancel, new JSONObject());
    }

    private void initRequest() {
        productRequester = new ProductRequester();
    }

    private void initRQs() {
        // Each success listener below acts only when getSussessJSON returns a non-null object. An
        // unsuccessful reply therefore takes no action in these listeners and leaves the list as
        // it was.
        rqCancel = new JsonRequestProxy(URL.closeProductOder("", mUserManager.getToken()));
        rqCancel.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String json) {
                JSONObject sussessJSON = getSussessJSON(json);
                if (sussessJSON != null) {
                    ToastFactory.showToast(getActivity(), "已取消订单");
                    try {
                        // A full reload rather than a local edit, so the cancelled order shows
                        // whatever status the server now reports.
                        rqAllOder();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String json) {

            }
        });
        rq_refund = new JsonRequestProxy(URL.refundProductOrder("", mUserManager.getToken()));
        rq_refund.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String json) {
                JSONObject sussessJSON = getSussessJSON(json);
                if (sussessJSON != null) {
                    ToastFactory.showToast(getActivity(), "已申请退款");
                    try {
                        // Reloads so the order shows the status the server gives it after the
                        // refund request.
                        rqAllOder();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String json) {

            }
        });
        rq_delete = new JsonRequestProxy(URL.deletePrivateDoctorOrder("", getToken()));
        rq_delete.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String json) {
                JSONObject sussessJSON = getSussessJSON(json);
                if (sussessJSON != null) {
                    ToastFactory.showToast(getActivity(), "已删除订单");
                    try {
                        // Reloads so the deleted order disappears if the server no longer returns
                        // it.
                        rqAllOder();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String json) {

            }
        });
        // The URL embeds the token read at this moment; later sends reuse it.
        rq_all_order = new JsonRequestProxy(URL.queryProductOrder(getToken()));

        rq_all_order.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String json) {
                JSONObject sussessJSON = getSussessJSON(json);
                if (sussessJSON != null) {
                    try {
                        // Expects data.objectList as an array of orders. A missing key throws
                        // before mDatas is cleared, so the previous list stays and the parse error
                        // is shown.
                        JSONObject object = sussessJSON.getJSONObject("data");
                        //解析数据
                        JSONArray jsonArray = object.getJSONArray("objectList");
                        Gson gson = new Gson();
                        mDatas.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ProductOrderBean order = gson.fromJson(jsonArray.getJSONObject(i).toString(), ProductOrderBean.class);
                            // && binds tighter than ||, so the kept statuses are 1 to 6 plus 9, 10
                            // and 11; an order with status 0 or 7 is dropped. These are exactly
                            // the statuses that getLayoutIdByStatus maps to a layout.
                            if (order.getCurrentStatus() >= 1 && order.getCurrentStatus() <= 6
                                    || order.getCurrentStatus() == 9
                                    || order.getCurrentStatus() == 10
                                    || order.getCurrentStatus() == 11) {
                                mDatas.add(order);
                            }
                        }
                        // The tab subset is rebuilt from the refilled list, so the selected tab
                        // survives a reload.
                        updateDataByType();
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showJsonAnalysisError();
                    }
                }
            }

            @Override
            public void onResponseLocal(String json) {

            }
        });
    }

    /**
     * 查询订单
     *
     * @throws JSONException
     */
    private void rqAllOder() throws JSONException {
        // Asks for page 1 with a page size of 100000, so no further pages are ever requested.
        // Pull-down, pull-up and every reload send this same body.
        JSONObject jo = new JSONObject();
        jo.put("personIdNo", this.mUserManager.getPersonId());
        jo.put("pageNo", 1);
        jo.put("pageCount", 100000);
        this.sendRQ(rq_all_order, jo);
    }

    /**
     * 初始化view
     */
    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("商品订单");
        tvAll = (TextView) findViewById(R.id.tv_all);
        tvNonPay = (TextView) findViewById(R.id.tv_nonpay);
        tv_no_diliver = (TextView) findViewById(R.id.tv_no_diliver);
        tv_take_diliver = (TextView) findViewById(R.id.tv_take_diliver);
        ivTabline = (ImageView) findViewById(R.id.iv_bottom_line);
        pullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_order_list);
        lay_right_text = (LinearLayout) findViewById(R.id.lay_right_text);
        tv_right_text = (TextView) findViewById(R.id.tv_right_text);

        // The list shows this empty layout whenever the adapter has no rows, for example on a tab
        // with no matching orders.
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo1 = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_order);
        tvShowInfo1.setText("没有相应的订单");
        tvShowInfo2.setText("记得下完订单再回来找我哦");
        pullListView.setEmptyView(layEmpty);
        // The right header text is the customer service entry; its click reaches onClick and then
        // jumpToMsgCustomer.
        tv_right_text.setText("客服");
        lay_right_text.setVisibility(View.VISIBLE);
        setListeners();
    }

    /**
     * 初始化下划线
     */
    private void initTabLine() {
        // The underline is a quarter of the screen width: 1080 px gives 270 px. Integer division
        // drops any remainder, so 1082 px also gives 270 px.
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline
                .getLayoutParams();
        lp.width = screenWidth / num;
        ivTabline.setLayoutParams(lp);
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        tvAll.setOnClickListener(this);
        tvNonPay.setOnClickListener(this);
        tv_no_diliver.setOnClickListener(this);
        tv_take_diliver.setOnClickListener(this);
        tv_right_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab click sets the underline's leftMargin to the tab index times screenWidth / num,
        // which on a 1080 px screen gives 0, 270, 540 or 810. It then switches the filter through
        // setType.
        switch (v.getId()) {
            case R.id.tv_right_text:
                jumpToMsgCustomer();
                break;
            case R.id.tv_all:
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline
                        .getLayoutParams();
                lp.width = screenWidth / num;
                lp.leftMargin = 0;
                ivTabline.setLayoutParams(lp);
                setType(0);
                break;
            case R.id.tv_nonpay:
                lp = (LinearLayout.LayoutParams) ivTabline
                        .getLayoutParams();
                lp.width = screenWidth / num;
                lp.leftMargin = screenWidth / num;
                ivTabline.setLayoutParams(lp);
                setType(1);
                break;
            case R.id.tv_no_diliver:
                lp = (LinearLayout.LayoutParams) ivTabline
                        .getLayoutParams();
                lp.width = screenWidth / num;
                lp.leftMargin = (screenWidth / num) * 2;
                ivTabline.setLayoutParams(lp);
                setType(2);
                break;
            case R.id.tv_take_diliver:
                lp = (LinearLayout.LayoutParams) ivTabline
                        .getLayoutParams();
                lp.width = screenWidth / num;
                lp.leftMargin = (screenWidth / num) * 3;
                ivTabline.setLayoutParams(lp);
                setType(3);
                break;
            default:
                break;
        }
    }

    private void setType(int status) {
        // Tapping the tab that is already selected returns here, skipping the refilter and redraw.
        if (type == status) return;
        type = status;
        updateDataByType();
        adapter.notifyDataSetChanged();
    }

    private void jumpToMsgCustomer() {
        // Takes the first customer service entry held by MessageFragment, so that list must
        // contain at least one entry or get(0) throws. The chat opens with the convertor's
        // customer service id and that entry's doctor info as the chat person.
        PrivateDoctorOrderBean cs = MessageFragment
                .getCustomerServices().get(0);
        IMFactoryProxy.getInstance()
                .getIMProxy(getActivity())
                .startCustomerServiceTextSingleChat(
                        IMFactoryProxy.getInstance()
                                .getIDConvertor()
                                .getCustomerServiceId(),
                        IMUtil.getChatPersonInfo(cs.getDoctorInfo()));
    }

    private void initViewList() {
        // The adapter gets mDatas2 by reference, which is what lets updateDataByType drive the
        // rows.
        adapter = new MyAdapter(getActivity(), mDatas2);
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Sends the query, then hides the spinner after a fixed 1000 ms whether or not the
                // reply has arrived. The rows change only when the query listener handles the
                // response.
                try {
                    rqAllOder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullListView.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                try {
                    rqAllOder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Pull-up sends the same full request as pull-down. This delayed runnable
                // redraws the rows already held and closes the spinner.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        pullListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Renders each order with a layout chosen by its status. convertView is not reused: every call
     * inflates a fresh layout, so appended text and added images start from the layout's own
     * content.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ProductOrderBean> datas;
        private Context context;

        public MyAdapter(Context context, List<ProductOrderBean> datas) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        private boolean isSingle(int position) {
            // An order is single only when its detail list has exactly one entry. Two or more
            // entries, or an empty list, go through the multiple-product branch.
            return getItem(position).getProductOrderDetailList().size() == 1;
        }

        @Override
        public ProductOrderBean getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private ImageView getProductImageView() {
            // Inflated with no parent, so the caller supplies LayoutParams when adding the view.
            return (ImageView) inflater.inflate(R.layout.product_order_detail_imageview, null, false);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            final ProductOrderBean bean = getItem(position);
            // The status picks the layout, and the ViewHolder then finds whichever views that
            // layout contains. Views a layout lacks stay null, which is why the button code below
            // checks for null.
            int layoutId = getLayoutIdByStatus(bean.getCurrentStatus());
            convertView = getLayoutInflater().inflate(layoutId, null);
            viewHolder.initView(convertView);

            // Single-product rows hide the multiple section and show the first detail's picture,
            // name and money line. The picture loads only for a non-empty URL; otherwise the
            // layout's own image stays.
            if (isSingle(position)) {
                viewHolder.lay_order_multi.setVisibility(View.GONE);
                if (bean.getProductOrderDetailList().get(0) != null
                        && !TextUtils.isEmpty(bean.getProductOrderDetailList().get(0).getProductPic())) {
                    ImageLoader.displayImage(bean.getProductOrderDetailList().get(0).getProductPic(),
                            viewHolder.iv_pic,
                            ImageLoader.getCommon(R.drawable.default_shangpin));
                }
                viewHolder.tv_name.setText(bean.getProductOrderDetailList().get(0).getProductName());
                // The whole "¥" plus formatted charge is coloured red_1, and "元" follows
                // uncoloured. With details buying 2 and 1 items, the line reads "共3件商品 实付款:" then
                // the red amount then "元".
                SpannableString ms = new SpannableString("¥" + NumberUtil.formatValue(bean.getCharge()));
                ms.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_1)),
                        0, ms.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString ms2 = new SpannableString("元");
                // append works instead of setText because tv_money comes from a freshly inflated
                // layout on every call, so earlier rows' text cannot accumulate.
                viewHolder.tv_money.append("共" + getProductCountOfOrder(bean) + "件商品" + " 实付款:");
                viewHolder.tv_money.append(ms);
                viewHolder.tv_money.append(ms2);
            } else {
                    // Multiple-product rows hide the single section and add one 50 dp image per
                    // detail, with 10 dp margins on every side, into lay_products. Tapping any
                    // image opens the same detail screen as tapping the row. The total line is
                    // plain text with no colour span.
                    viewHolder.lay_order_single.setVisibility(View.GONE);
                    for (ProductOrderDetailBean bean1: bean.getProductOrderDetailList()) {
                        ImageView imageView = getProductImageView();
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ProductOrderManager.this.getActivity(), ProductOrderInfoActivity.class);
                                intent.putExtra("bean", getItem(position));
                                startActivity(intent);
                            }
                        });
                        ImageLoader.displayImage(bean1.getProductPic(), imageView, R.drawable.default_shangpin);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) DensityUtil.fromDpToPx(50), (int) DensityUtil.fromDpToPx(50));
                        lp.leftMargin = (int) DensityUtil.fromDpToPx(10);
                        lp.bottomMargin = (int) DensityUtil.fromDpToPx(10);
                        lp.rightMargin = (int) DensityUtil.fromDpToPx(10);
                        lp.topMargin = (int) DensityUtil.fromDpToPx(10);
                        viewHolder.lay_products.addView(imageView, lp);
                    }
                    viewHolder.tv_money_total.setText("共" + getProductCountOfOrder(bean) + "件商品" + " 实付款:" + "¥" + NumberUtil.formatValue(bean.getCharge()) + "元");
            }

            // Status 1 rows get pay and cancel. Pay opens CommonPayActivity with the charge, order
            // id and type 1 for result PAYING, so a successful payment reloads the list. Cancel
            // asks for confirmation first.
            if (bean.getCurrentStatus() == 1) {//未支付
                //付款
                if (viewHolder.tv_pay != null)
                    viewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            //跳入支付界面
                            Intent intent = new Intent(getActivity(),
                                    CommonPayActivity.class);
                            intent.putExtra("finalTotalPrice", bean.getCharge());
                            intent.putExtra("orderIdNo", bean.getOrderIdNo());
                            intent.putExtra("type", 1);
                            startActivityForResult(intent, PAYING);

                        }
                    });
                //取消
                if (viewHolder.tv_cancel != null) {
                    viewHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            showCancelDialog(bean.getOrderIdNo());
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == 2) {
                if (viewHolder.tv_refund != null) {
                    viewHolder.tv_refund.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ProductOrderRefundActivity.class);
                            intent.putExtra("key_order", bean);
                            startActivityForResult(intent, REQ_CODE_REFUND);
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == 3) {
                if (viewHolder.tv_refund != null) {
                    viewHolder.tv_refund.setVisibility(View.VISIBLE);
                    viewHolder.tv_refund.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ProductOrderRefundActivity.class);
                            intent.putExtra("key_order", bean);
                            startActivityForResult(intent, REQ_CODE_REFUND);
                        }
                    });
                }
                if (viewHolder.tvConfirm != null) {
                    viewHolder.tvConfirm.setVisibility(View.VISIBLE);
                    viewHolder.tvConfirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showConfirmDialog(bean);
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == 4) { //确认收货
                // Status 4 rows get evaluate. The order is stored in evaluateOrder before the
                // screen starts, so later evaluation events update it. The screen starts without a
                // request code, so updates arrive only through EventBus.
                if (viewHolder.tv_evaluate != null) {
                    viewHolder.tv_evaluate.setVisibility(View.VISIBLE);
                    viewHolder.tv_evaluate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            evaluateOrder = datas.get(position);
                            Intent intent = new Intent(ProductOrderManager.this, GoodsOrderEvaluateActivity.class);
                            intent.putExtra("key_order", evaluateOrder);
                            startActivity(intent);
                        }
                    });
                }
            } else if (bean.getCurrentStatus() == 5) {

            } else {
                if (bean.getCurrentStatus() == 6) { //已完成
                    if (viewHolder.tv_evaluate != null) {
                        // On completed orders, evaluate is hidden once orderEvalauted reports that
                        // every product has been evaluated; otherwise it behaves as for status 4.
                        if (orderEvalauted(datas.get(position))) {
                            viewHolder.tv_evaluate.setVisibility(View.GONE);
                        } else {
                            viewHolder.tv_evaluate.setVisibility(View.VISIBLE);
                        }
                        viewHolder.tv_evaluate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                evaluateOrder = datas.get(position);
                                Intent intent = new Intent(ProductOrderManager.this, GoodsOrderEvaluateActivity.class);
                                intent.putExtra("key_order", evaluateOrder);
                                startActivity(intent);
                            }
                        });
                    }

                } else if (bean.getCurrentStatus() == 9) {  //订单已关闭
                    // Closed orders get delete, which sends the request only after the dialog is
                    // confirmed.
                    if (viewHolder.tv_delete != null) {
                        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showDeleteDialog(bean.getOrderIdNo());
                            }
                        });
                    }
                } else if (bean.getCurrentStatus() == 10) {

                } else if (bean.getCurrentStatus() == 11) {

                }
            }
            // Set after the status branches so every row, whatever its status, opens
            // ProductOrderInfoActivity with the order under the key "bean".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProductOrderManager.this.getActivity(), ProductOrderInfoActivity.class);
                    intent.putExtra("bean", bean);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private void showCancelDialog(final String orderIdNo) {
            // Nothing is sent until "确定" is tapped; that button dismisses and then closes the
            // order, while "取消" only dismisses.
            final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
            dialog.setTextViewContent("确认取消该商品订单？");
            dialog.setChoiceTwoListener("确定", new View.OnClickListener() {

                @Override
                public void onClick(View button1) {
                    dialog.dismiss();
                    rqCancelOrder(orderIdNo);
                }
            });
            dialog.setChoiceOneButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View button2) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        private void showDeleteDialog(final String orderIdNo) {
            // Same two-button pattern as the cancel dialog, but confirmation sends the delete
            // request.
            final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
            dialog.setTextViewContent("确认删除该商品订单？");
            dialog.setChoiceTwoListener("确定", new View.OnClickListener() {

                @Override
                public void onClick(View button1) {
                    dialog.dismiss();
                    rqDeleteOrder(orderIdNo);
                }
            });
            dialog.setChoiceOneButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        public void show(final ProductOrderBean bean) {
            // Refund confirmation built by DialogFactory; confirming dismisses the dialog and
            // sends rqRefundOrder with the order's id.
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确认退款?");
            dialog.setChoiceTwoListener("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        rqRefundOrder(bean.getOrderIdNo());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.setChoiceOneButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        private void showConfirmDialog(final ProductOrderBean order) {
            // Confirm receipt: only the confirm button's listener is set here, and it dismisses
            // the dialog before calling requestConfirmProduct.
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确认收货?");
            dialog.setChoiceTwoListener("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestConfirmProduct(order.getOrderIdNo());
                }
            });

        }

        public int getResId(String variableName, String resName) {
            // Resolves a resource id by name and type within this app's package;
            // Resources.getIdentifier returns 0 when nothing matches.
            String pkName = getActivity().getApplicationInfo().packageName;
            return getActivity().getResources().getIdentifier(variableName, resName, pkName);
        }

        /**
         * Holds the views of one inflated row. The status layouts contain different subsets of
         * these views, so any field may be null.
         */
        private class ViewHolder {
            LinearLayout lay_products;
            private TextView tv_unpass_verify, tv_pay, tv_cancel, tv_count, tv_refund_complete, tv_refund
                    , tv_delete, tv_evaluate, tvConfirm, tv_detail, tv_name, tv_money, tv_money_total;
            private View lay_order_single, lay_order_multi;
            private ImageView iv_pic;

            private void initView(View v) {
                tv_pay = (TextView) v.findViewById(R.id.tv_pay);
                tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
                tv_refund = (TextView) v.findViewById(R.id.tv_refund);
                tv_delete = (TextView) v.findViewById(R.id.tv_delete);
                tv_evaluate = (TextView) v.findViewById(R.id.tv_evaluate);
                tv_detail = (TextView) v.findViewById(R.id.tv_detail);
                tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                tv_unpass_verify = (TextView) v.findViewById(R.id.tv_unpass_verify);
                tv_refund_complete = (TextView) v.findViewById(R.id.tv_refund_complete);
                //订单按钮风格
                setButtonStyle(tv_evaluate);
                setButtonStyle(tv_delete);
                setButtonStyle(tv_pay);
                setButtonStyle(tv_cancel);
                setButtonStyle(tv_refund);
                setButtonStyle(tvConfirm);
                if (tv_detail != null) {
                    tv_detail.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, getResources().getColor(R.color.gray_text)));
                }

                // Both sections are looked up on every layout, and getView hides whichever one the
                // order does not use.
                initLayOrderSingle(v);
                initLayOrderMultiple(v);

            }

            private void initLayOrderMultiple(View v) {
                lay_order_multi = v.findViewById(R.id.layout_order_multiple);
                lay_products = (LinearLayout) v.findViewById(R.id.lay_products);
                tv_money_total = (TextView) v.findViewById(R.id.tv_money_total);
            }

            private void initLayOrderSingle(View v) {
                lay_order_single = v.findViewById(R.id.lay_order_single);
                iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
                tv_name = (TextView) v.findViewById(R.id.tv_name);
                tv_money = (TextView) v.findViewById(R.id.tv_money);
                tv_count = (TextView) v.findViewById(R.id.tv_count);
            }

            private void setButtonStyle(TextView textView) {
                if (textView != null) {
                    textView.setBackgroundDrawable(getButtonBG());
                }
            }

            private Drawable getButtonBG() {
                return DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, getResources().getColor(R.color.blue_1));
            }

            private ColorStateList getButtonTextColorList() {
                // Builds a colour state list from #333333 and white through DrawableFactory.
                return DrawableFactory.makeColorStateList(Color.parseColor("#333333"), Color.WHITE);
            }
        }


        private int getLayoutIdByStatus(int status) {
            // Statuses without a case leave 0. The query listener keeps only statuses that have a
            // case here.
            int layoutId = 0;
            switch (status) {
                case 1: //未支付
                    layoutId = R.layout.product_order_status_1;
                    break;
                case 2:
                    layoutId = R.layout.product_order_status_2;
                    break;
                case 3:
                    layoutId = R.layout.product_order_status_3;
                    break;
                case 4:
                    layoutId = R.layout.product_order_status_4;
                    break;
                case 5:
                    layoutId = R.layout.product_order_status_5;
                    break;
                case 6: //订单完成
                    layoutId = R.layout.product_order_status_6;
                    break;
                case 9: //订单关闭
                    layoutId = R.layout.product_order_status_9;
                    break;
                case 10:
                    layoutId = R.layout.product_order_status_10;
                    break;
                case 11:
                    layoutId = R.layout.product_order_status_11;
                    break;
            }
            return layoutId;
        }

    }

    private int getProductCountOfOrder(ProductOrderBean order) {
        // 商品总数
        int productCount = 0;
        // Sums buyNum across the details, so details buying 2 and 3 give 5. A null order or a null
        // detail list gives 0, and so does an empty list.
        if (order != null && order.getProductOrderDetailList() != null) {
            for (int i = 0; i < order.getProductOrderDetailList().size(); i++) {
                productCount = productCount + order.getProductOrderDetailList().get(i).getBuyNum();
            }
        } else {
            return 0;
        }
        return productCount;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after a payment or comment screen returns RESULT_OK; any other result leaves the
        // list unchanged.
        if (RESULT_OK == resultCode && (requestCode == PAYING || requestCode == COMMENT)) {
            try {
                rqAllOder();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A refund screen that returns RESULT_OK triggers a reload so the order shows its new
        // status.
        if (requestCode == REQ_CODE_REFUND && resultCode == RESULT_OK) {
            try {
                rqAllOder();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending confirm requests are cancelled, and the EventBus registration from onCreate is
        // removed, so this activity stops receiving callbacks and events.
        if (productRequester != null) {
            productRequester.cancelAllRequest();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, where the adapter may be notified directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductEvaluateSuccess(ProductOrderDetailBean e) {
        updateProducts(e);
    }

    private void updateProducts(ProductOrderDetailBean product) {
        // Requires that evaluateOrder was set by an evaluate tap and that the posted detail equals
        // one of its entries, so indexOf is not -1. evaluateOrder came from the adapter's list, so
        // the change shows on the next redraw without refiltering.
        int index = evaluateOrder.getProductOrderDetailList().indexOf(product);
        evaluateOrder.getProductOrderDetailList().set(index, product);
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives a whole updated order and hands it to updateOrders, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvaluateSuccess(ProductOrderBean order) {
        updateOrders(order);
    }

    private void updateOrders(ProductOrderBean order) {
        // Replaces the matching entry in mDatas, found through ProductOrderBean equality, and
        // rebuilds the visible list from it. An order that is not held is ignored.
        int index = mDatas.indexOf(order);
        if (index >= 0) {
            mDatas.set(index, order);
            updateDataByType();
        }
        adapter.notifyDataSetChanged();
    }

    private boolean orderEvalauted(ProductOrderBean order) {
        // Returns true only for status 6 with every detail at status 1. Details at statuses 1 and
        // 0 give false, so evaluate stays visible. A null or empty detail list leaves the result
        // to the order status alone.
        if (order.getProductOrderDetailList() == null) {
            return order.getCurrentStatus() == 6;
        } else {
            for (int i = 0; i < order.getProductOrderDetailList().size(); i++) {
                if (order.getProductOrderDetailList().get(i).getCurrentStatus() != 1) {
                    return false;
                }
            }
            return order.getCurrentStatus() == 6;
        }
    }

    private void requestConfirmProduct(String orderId) {
        // On success, a toast appears and the list reloads so the order moves to its next status.
        // On failure, only the exception's message is toasted and the list is left as it was.
        productRequester.ConfirmProductOrder(orderId, mUserManager.getToken(), new OnConfirmProductListener() {
            @Override
            public void onConfirmProductSuccess() {
                try {
                    Toast.makeText(getActivity(), "确认收货成功", Toast.LENGTH_SHORT).show();
                    rqAllOder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onConfirmProductFail(Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
