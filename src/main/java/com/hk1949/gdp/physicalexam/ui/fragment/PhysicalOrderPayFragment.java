/*
 * Shows a physical-exam order for payment and sends that payment through Alipay, WeChat Pay or
 * UnionPay. onCreate subscribes to EventBus and reads either a whole order or only an order id
 * from the launching Intent. initViews binds the views and wires the click handlers. It then uses
 * the passed order, or first loads the order by its id, and fetches the per-cloud price; that
 * price's success callback runs initValue, which checks the amount, fills in the prices, selects
 * Alipay by default and renders the order text. The pay button branches on the selected method,
 * and each outcome opens a success or failure screen.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.event.WeiXinNotify;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.im.data.RefreshDoctorList;
import com.unionpay.uppay.PayActivity;
import com.hk1949.gdp.pay.PayFailedActivity;
import com.hk1949.gdp.pay.ali.AliPayUtil;
import com.hk1949.gdp.pay.weixin.WeiXinPayUtil;
import com.hk1949.gdp.physicalexam.business.request.ColorfulCloudRequester;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetCloudPriceListener;
import com.hk1949.gdp.physicalexam.business.response.OnQueryPhysicalOrderListener;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalOrderPaySuccessActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.AgeUtil;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.IPUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalOrderPayFragment extends BaseFragment {
    /**
     * Intent extra holding a serialized NewPhysicalExamOrder; when it is present, the order is not
     * fetched from the server.
     */
    public static final String KEY_EXAM_ORDER = "key_exam_order";
    /**
     * Intent extra holding only the order id; it is used to query the order when KEY_EXAM_ORDER is
     * absent, and it is the fallback id for payment.
     */
    public static final String KEY_EXAM_ORDER_ID = "key_exam_order_id";
    private TextView tvOthersMessage;
    private View layoutPackageInfo;
    private TextView tvPackageName;
    private TextView tvOrderInfo;
    private TextView tvPayPrice;
    private ImageView ivPackage;
    private TextView tvRecommendProgram;
    /**
     * Tracks whether the package detail block is shown; the arrow icon click flips it.
     */
    private boolean expandPackage = false;
    private TextView tvPackagePrice;
    private TextView tvPostage;
    private TextView tvCloudPrice;

    TextView lay_alipay;
    TextView lay_weixinpay;
    TextView lay_yinlianpay;

    // 支付方式
    private int payType;
    private View payButton;

    private NewPhysicalExamOrder physicalExamOrder;
    /**
     * Stays 0 until the cloud price request succeeds; displayOrderAndLoadIfNoOrder treats 0 as
     * "not yet loaded".
     */
    private double perCloudPrice;
    private String orderIdNo;

    private ColorfulCloudRequester colorfulCloudRequester;
    private PhysicalExamOrderRequester physicalExamOrderRequester = new PhysicalExamOrderRequester();

    // 业务相关
    JsonRequestProxy rq_pay_weixin;
    JsonRequestProxy rq_pay_yinlian;
    private static final int PAY_TYPE_ZHIFUBAO = 1;// 支付宝
    private static final int PAY_TYPE_WEIXIN = 2;// 微信
    private static final int PAY_TYPE_YINLIAN = 3;// 银联支付
    private String billName = "";
    private String billAddress = "";
    // 微信订单查询
    JsonRequestProxy rq_weixin_order_query;

    /**
     * 银联支付参数 00-上线使用 01-测试使用
     * */
    private String mMode = "00";

    /**
     * The launch check runs right after registering with EventBus; if it fails, the activity is
     * finished and mMode is left untouched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (!getAndVerifyLaunchParams()) {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            getActivity().finish();
            return;
        }
        mMode = "00";
    }

    private boolean getAndVerifyLaunchParams() {
        Intent intent = getActivity().getIntent();
        physicalExamOrder = (NewPhysicalExamOrder) intent.getSerializableExtra(KEY_EXAM_ORDER);
        orderIdNo = intent.getStringExtra(KEY_EXAM_ORDER_ID);
        // Passes when at least one of the two extras is present, so an id-only launch is valid and
        // the order is loaded later.
        return physicalExamOrder != null || orderIdNo != null;
    }

    /***
     * 监听支付结果
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify event) {
        hideProgressDialog();
        // The WeChat result code decides the branch: 0 is success, -2 is a user cancel that only
        // shows a toast, and -1, -1000 and any other code open the failure screen.
        int revoke = event.notify;
        switch (revoke) {
            case -1000:
                ToastFactory.showToast(getActivity(), "未知错误1");
                payFailed();
                break;
            case -1:
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                payFailed();
                break;
            case -2:
                ToastFactory.showToast(getActivity(), "已取消支付");
                break;
            case 0:
                // On success, the backend order query goes out first; then the activity reports
                // RESULT_OK, finishes and launches the success screen.
                rqWeiXinOrderQuery();
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                paySuccess();
                break;
            default:
                ToastFactory.showToast(getActivity(), "未知错误5");
                payFailed();
                break;
        }
    }

    private void initRequest() {
        colorfulCloudRequester = new ColorfulCloudRequester();
    }

    private void requestCloudPrice() {
        // Both callbacks hide the progress dialog. On success the price is stored before initValue
        // runs, because initValue multiplies it by the order's cloud count.
        colorfulCloudRequester.pricePerCloud(mUserManager.getToken(),
                new OnGetCloudPriceListener() {
                    @Override
                    public void onGetCloudSuccess(double price) {
                        hideProgressDialog();
                        perCloudPrice = price;
                        initValue();
                    }

                    @Override
                    public void onGetCloudFail(Exception e) {
                        // On failure only a toast is shown; initValue does not run, so the prices
                        // and order text stay unfilled and no payment method is selected.
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), e.getMessage());
                    }
                });
    }

    private void setTotalCloudPrice() {
        // Shown as a deduction, for example a price of 2.0 per cloud and 30 clouds gives 60.0,
        // formatted by NumberUtil.formatValue after "-¥".
        tvCloudPrice.setText("-¥" + getTotalCloudPrice());
    }

    private String getTotalCloudPrice() {
        return NumberUtil.formatValue(perCloudPrice * physicalExamOrder.getCloudNum());
    }

    /**
     * The caller's "type" extra, defaulting to 1, is forwarded to the result screens; type 3 also
     * triggers a doctor-list refresh event on success.
     */
    public int getType() {
        return getActivity().getIntent().getIntExtra("type", 1);
    }

    public void paySuccess() {
        // Opens the success screen with the order id, the cloud count and a cash-payment flag;
        // RefreshDoctorList is posted before the screen starts, and only for type 3.
        Intent intent = new Intent(getActivity(), PhysicalOrderPaySuccessActivity.class);
        intent.putExtra("key_order_id", physicalExamOrder.getOrderIdNo());
        intent.putExtra("key_cloud_num", physicalExamOrder.getCloudNum());
        intent.putExtra("key_cash_pay", true);
        intent.putExtra("type", getType());
        if (getType() == 3) {
            EventBus.getDefault().post(new RefreshDoctorList());
        }
        startActivity(intent);
    }


    public void payFailed() {
        // Only the "type" extra is forwarded to the failure screen.
        Intent intent = new Intent(getActivity(), PayFailedActivity.class);
        intent.putExtra("type", getType());
        startActivity(intent);
    }

    /**
     * 微信向后台请求查询订单状态
     */
    private void rqWeiXinOrderQuery() {
        // Without an order id no query is sent; a JSON error is only logged.
        if (TextUtils.isEmpty(getOrderIdNo())) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("out_trade_no", getOrderIdNo());
            json.put("trade_type", "APP");
            // attach is sent here as the number 1000, while the prepay request sends the string
            // "1001".
            json.put("attach", 1000);
            rq_weixin_order_query.post(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        // Views must be bound before initEvent attaches listeners, and initRequest must create
        // colorfulCloudRequester before displayOrderAndLoadIfNoOrder can call requestCloudPrice.
        setRootView(inflate(R.layout.fragment_physical_order_pay));
        tvOthersMessage = (TextView) findViewById(R.id.tv_other_message);
        layoutPackageInfo = findViewById(R.id.layout_package_info);
        tvPackageName = (TextView) findViewById(R.id.tv_package_name);
        tvOrderInfo = (TextView) findViewById(R.id.tv_order_info);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        ivPackage = (ImageView) findViewById(R.id.iv_package);
        tvRecommendProgram = (TextView) findViewById(R.id.tv_recommend_program);

        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        tvPackagePrice = (TextView) findViewById(R.id.tv_package_price);
        tvPostage = (TextView) findViewById(R.id.tv_postage);
        tvCloudPrice = (TextView) findViewById(R.id.tv_cloud_price);

        // 支付
        lay_alipay = (TextView) findViewById(R.id.pay_zhifubao);
        lay_weixinpay = (TextView) findViewById(R.id.pay_weixin);
        lay_yinlianpay = (TextView) findViewById(R.id.pay_yinlian);
        payButton = findViewById(R.id.btn_pay);
        initEvent();
        initRequest();
        displayOrderAndLoadIfNoOrder();
    }

    private void displayOrderAndLoadIfNoOrder() {
        // With only an id, the order is queried first and the price request is chained from its
        // success. A failed query shows the error and closes the activity.
        if (physicalExamOrder == null) {
            showProgressDialog("加载中");
            physicalExamOrderRequester.queryOrderDetail(UserManager.getInstance().getToken(getActivity()),
                    orderIdNo, new OnQueryPhysicalOrderListener() {
                        @Override
                        public void onQuerySuccess(NewPhysicalExamOrder order) {
                            hideProgressDialog();
                            physicalExamOrder = order;
                            requestCloudPrice();
                        }

                        @Override
                        public void onQueryFail(Exception e) {
                            hideProgressDialog();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    });
        } else {
            // A passed-in order goes straight to the price request, unless a price is already held
            // from an earlier view creation.
            if (perCloudPrice == 0) {
                requestCloudPrice();
            }
        }
    }

    private void initValue() {
        // Payment reads the "orderIdNo" extra, falling back to KEY_EXAM_ORDER_ID. The screen
        // closes when both are missing, even if the order itself loaded.
        if (TextUtils.isEmpty(getOrderIdNo()) || physicalExamOrder == null) {
            ToastFactory.showToast(getActivity(), "参数错误");
            getActivity().finish();
            return;
        }
        // The payable amount is checked before anything is shown: a negative factCharge such as
        // -1.0 throws here, and a NaN or infinite value makes the BigDecimal constructor throw
        // NumberFormatException. Either way "参数错误2" is shown and the activity closes.
        try {
            BigDecimal b2 = new BigDecimal(getFinalTotalPrice());
            if (b2.compareTo(BigDecimal.valueOf(0)) < 0) {
                throw new Exception("金额小于0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误2");
            getActivity().finish();
            return;

        }
        tvPackagePrice.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getCharge()));
        tvPayPrice.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getFactCharge()));
        // Postage shows only when the report is to be posted; otherwise it reads ¥0.00.
        if (physicalExamOrder.isPostReportSign()) {
            tvPostage.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getPostage().doubleValue()));
        } else {
            tvPostage.setText("¥0.00");
        }
        setTotalCloudPrice();
        // Alipay becomes the default method here, which is what first gives payType a non-zero
        // value.
        payTypeALI();
        displayOrderDetailInfo();
    }

    @Override
    public void initRQs() {

        // 微信订单查询请求
        rq_weixin_order_query = new JsonRequestProxy(URL.getWeiXinOrderQuery(
                mUserManager.getToken()));

        // 微信支付
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        // The listener constructor takes a BaseActivity, so the host activity must be one or this
        // cast throws ClassCastException.
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity)getActivity()) {
            @Override
            public void onResponseSuccess(String json) {
                JSONObject jb = JsonUtil.getSuccess(getActivity(), json);
                if (jb != null) {
                    try {
                        JSONObject task_info = jb.getJSONObject("data");
                        String return_code = task_info.getString("return_code");
                        // return_code is upper-cased first, so "success" also passes; any other
                        // code only reports that the order could not be created.
                        if ("SUCCESS".equals(return_code.toUpperCase())) {

                            PayReq req = new PayReq();
                            // 使用后台返回的appid
                            WeiXinPayUtil.WEIXIN_ID = task_info.getString("appid");
                            req.appId = WeiXinPayUtil.WEIXIN_ID;
                            req.partnerId = task_info.getString("mch_id");
                            req.prepayId = task_info.getString("prepay_id");
                            req.nonceStr = task_info.getString("nonce_str");
                            req.timeStamp = task_info.getString("timestamp");
                            // For app payments the WeChat SDK expects this fixed package value;
                            // the other fields come unchanged from the backend's signed prepay
                            // data.
                            req.packageValue = "Sign=WXPay";
                            String sig = task_info.getString("sign");
                            req.sign = sig;
                            WeiXinPayUtil pay = new WeiXinPayUtil(getActivity());
                            // This dialog stays up until onWeiXinNotify hides it when the WeChat
                            // result event arrives.
                            showProgressDialog("支付中");
                            pay.sendPayRequest(req);
                        } else {
                            ToastFactory.showToast(getActivity(), "订单生成失败，请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "订单解析错误");
                    }

                }
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });
        // 银联支付下单
        rq_pay_yinlian = new JsonRequestProxy(URL.getUnionPayOrder(mUserManager.getToken()));
        rq_pay_yinlian.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity)getActivity()) {
            @Override
            public void onResponseSuccess(String json) {
                JSONObject jb = JsonUtil.getSuccess(getActivity(), json);
                if (jb != null) {
                    try {
                        // The dialog is hidden as soon as a successful response is parsed,
                        // whatever the UnionPay respCode turns out to be.
                        hideProgressDialog();
                        JSONObject task_info = jb.getJSONObject("data");
                        String return_code = task_info.getString("respCode");
                        Log.e("WR", "银联respCode：" + return_code);
                        // respCode "00" means the backend created the order; its transaction
                        // number tn then starts the UnionPay SDK in the mode held by mMode.
                        if ("00".equals(return_code.toUpperCase())) {
                            String tn = task_info.getString("tn");
                            Log.e("WR", "银联tn：" + tn);
                            // 参数为：上下文、自定义返回类(继承PayActivity)、可传null、可传null、流水号、接入模式
                            UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, tn,
                                    mMode);
                        } else {
                            ToastFactory.showToast(getActivity(), "订单生成失败，请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "订单解析异常");
                    }

                }
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });
    }

    private String getOrderIdNo() {
        // For example, an empty "orderIdNo" extra makes this return the field read from
        // KEY_EXAM_ORDER_ID, which may itself be null.
        String id = getActivity().getIntent().getStringExtra("orderIdNo");
        return TextUtils.isEmpty(id) ? orderIdNo : id;
    }

    /**
     * 最终需要支付的总价
     *
     */
    private double getFinalTotalPrice() {
        // Only the order's factCharge, in yuan, is charged; the package price, postage and cloud
        // deduction shown on screen are not recalculated here.
        return physicalExamOrder.getFactCharge();
    }

    /**
     * May be null; every caller checks it with TextUtils.isEmpty and falls back to "订单编号:" plus
     * the order id.
     */
    private String getOrderName() {
        return getActivity().getIntent().getStringExtra("orderName");
    }

    /**
     * Works like a radio group: all three options are cleared before the chosen view is selected.
     */
    private void changePaySelectStatus(View view) {
        lay_alipay.setSelected(false);
        lay_weixinpay.setSelected(false);
        lay_yinlianpay.setSelected(false);
        view.setSelected(true);
    }

    // ==========================
    private void payByWeixin() {
        // Builds the prepay request from the order id, the yuan amount, a display name and the
        // device IP from IPUtil. No dialog is shown until the backend's prepay reply arrives.
        String orderid = getOrderIdNo();
        double totalPrice = getFinalTotalPrice();
        String orderName;
        if (TextUtils.isEmpty(getOrderName())) {
            orderName = "订单编号:" + getOrderIdNo();
        } else {
            orderName = getOrderName();
        }
        String ip = IPUtil.getIP(getActivity());
        try {
            rqPayForWeiXin(orderName, orderid, totalPrice, ip, "APP");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误请重试");
        }
    }

    private void payByAli() {
        // The same display name is passed for both text arguments of AliPayUtil, and the amount
        // goes in yuan as a double.
        showProgressDialog("等待支付");
        AliPayUtil pay;
        pay = new AliPayUtil(getActivity(),
                TextUtils.isEmpty(getOrderName()) ? "订单编号:" + getOrderIdNo() : getOrderName(),
                TextUtils.isEmpty(getOrderName()) ? "订单编号:" + getOrderIdNo() : getOrderName(),
                // 填写实际支付的金额
                getFinalTotalPrice(), getOrderIdNo());
        pay.setCallBack(new AliPayUtil.AliPayCallBack() {
            @Override
            public void success() {
                hideProgressDialog();
                // Success reports RESULT_OK before finishing; the failure branch finishes without
                // setting a result. Both then open their result screen.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                paySuccess();
            }

            @Override
            public void failed(int errcode) {
                hideProgressDialog();
                getActivity().finish();
                payFailed();
            }
        });
        pay.pay();
    }

    private void payByYinlian() throws JSONException {
        String orderid = getOrderIdNo();
        // Converts yuan to fen with rounding, for example 12.34 * 100 gives 1233.9999999999998,
        // which Math.round turns into 1234, sent as the string "1234".
        double totalPrice = getFinalTotalPrice() * 100;
        JSONObject json = new JSONObject();
        // 交易金额，以分为单位
        json.put("txnAmt", "" + (int) Math.round(totalPrice));
        json.put("orderId", orderid);
        sendRQ(rq_pay_yinlian, json);
    }

    /**
     * 发送请求，请求微信下单
     *
     * @param body           商品详情
     * @param out_trade_no   订单号
     * @param total_fee      金额，以元为单位
     * @param spbill_create_ip 用户请求设备的IP地址
     * @param trade_type     交易类型： APP
     * @throws JSONException
     */
    private void rqPayForWeiXin(String body, String out_trade_no, double total_fee,
                                String spbill_create_ip, String trade_type) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("body", body);
        json.put("out_trade_no", out_trade_no);
        // The backend expects whole fen, e.g. 12.5 yuan is sent as 1250.
        json.put("total_fee", Math.round(total_fee * 100));// 后台需要的金额，以分为单位
        json.put("spbill_create_ip", spbill_create_ip);
        json.put("trade_type", trade_type);
        // attach is sent here as the string "1001", unlike the numeric 1000 in the order query.
        json.put("attach", "1001");
        sendRQ(rq_pay_weixin, json);
    }

    private void initEvent() {
        // Flips expandPackage, swaps the arrow icon and toggles the package detail block together
        // so the three stay in step.
        ivPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandPackage) {
                    expandPackage = false;
                    ivPackage.setImageResource(R.drawable.icon_downward);
                    layoutPackageInfo.setVisibility(View.GONE);
                } else {
                    expandPackage = true;
                    ivPackage.setImageResource(R.drawable.icon_upward);
                    layoutPackageInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        // 支付
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Alipay runs locally through its own callback, while WeChat and UnionPay first
                // post an order request through the proxies built in initRQs. A JSON error while
                // building the UnionPay request is only logged.
                if (payType == PAY_TYPE_WEIXIN) {
                    payByWeixin();
                } else if (payType == PAY_TYPE_ZHIFUBAO) {
                    payByAli();
                } else if (payType == PAY_TYPE_YINLIAN) {
                    try {
                        payByYinlian();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        lay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payTypeALI();
            }
        });
        lay_weixinpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePaySelectStatus(lay_weixinpay);
                payType = PAY_TYPE_WEIXIN;
            }
        });
        lay_yinlianpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePaySelectStatus(lay_yinlianpay);
                payType = PAY_TYPE_YINLIAN;
            }
        });
    }

    /**
     * Shared by the Alipay option's click handler and initValue's default selection.
     */
    private void payTypeALI() {
        changePaySelectStatus(lay_alipay);
        payType = PAY_TYPE_ZHIFUBAO;
    }

    private void displayOrderDetailInfo() {
        // Called once from initValue; the recommended items are appended to tvRecommendProgram,
        // not set, so a second call would list them again.
        tvPackageName.setText(physicalExamOrder.getPackageName());
        tvOrderInfo.setText(getOrderInfo());
        tvOthersMessage.setText(getOtherInfo());
    }

    private String getOrderInfo() {
        // Joins three blocks, each separated by a line holding "-": the person, the appointment
        // date and the exam items.
        return getPhysicalPersonInfo() + "\n" + "-\n" + getPhysicalInfo() + "\n"
                + "-\n" + getPhysicalItemsInfo();
    }

    private String getPhysicalPersonInfo() {
        // Prefers the attached Person record; without it, the name, sex, birth date and phone
        // stored on the order itself are used.
        Person person = physicalExamOrder.getPersonInfo();
        StringBuilder sb = new StringBuilder();
        if (person != null) {
            sb.append(person.getPersonName() + " ");
            sb.append(person.getSex() + " ");
            sb.append(getAge(person.getDateOfBirth()) + "岁" + " ");
            sb.append(person.getMobilephone());
        } else {
            sb.append(physicalExamOrder.getPersonName() + " ");
            sb.append(physicalExamOrder.getSex() + " ");
            sb.append(getAge(physicalExamOrder.getDateOfBirth()) + "岁" + " ");
            sb.append(physicalExamOrder.getMobilephone());
        }
        sb.append("\n");
        // Only orders of the young physical type add a school, grade and class line.
        if (physicalExamOrder.getPhysicalInfo().getPhysicalType().equals(PhysicalExamService.PHYSICAL_TYPE_YOUNG)) {
            sb.append(physicalExamOrder.getSchool() + " ");
            sb.append(physicalExamOrder.getGrade() + "年级" + " ");
            sb.append(physicalExamOrder.getClassInSchool() + "班");
        }
        return sb.toString();
    }

    private String getAge(Long dateOfBirth) {
        // A null birth date gives an empty age, so the line shows "岁" alone.
        return dateOfBirth == null ? "" : String.valueOf(AgeUtil.getAge(dateOfBirth));
    }

    private String getPhysicalInfo() {
        // Without an appointment date only the label is returned.
        if (physicalExamOrder.getAppointPhysicalDate() != null) {
            return "预约日期:"
                    + DateUtil.getFormatDate(physicalExamOrder.getAppointPhysicalDate(),
                    "yyyy-MM-dd");
        } else {
            return "预约日期:";
        }
    }

    private String getPhysicalItemsInfo() {
        StringBuilder sb = new StringBuilder();
        List<PhysicalItem> list = physicalExamOrder.getPhysicalOrderDetailList();
        if (list.isEmpty()) {
            sb.append("");
        } else {
            for (int i = 0; i < list.size(); i++) {
                // A recommended item is moved out of the returned text and appended to the
                // recommended-program view with its price, but only when the order has no group
                // id. Its promotional price is used when set, otherwise the sale price.
                if (list.get(i).isRecommendSign() && physicalExamOrder.getGroupIdNo() == null) {
                    double price = list.get(i).getPricePromote() == null ? list.get(i)
                            .getPriceSale() : list.get(i).getPricePromote();
                    tvRecommendProgram.append(list.get(i).getItemGroupName() + " "
                            + NumberUtil.formatValue(price) + "元" + "\n");
                } else {
                    sb.append(list.get(i).getItemGroupName() + "\n");
                }
            }
        }
        return sb.toString();
    }

    private String getOtherInfo() {
        String billing = "";
        // The invoice type is used when a billing record exists; a value that StringUtil.isNull
        // rejects becomes "发票:无".
        if (physicalExamOrder.getOrderBilling() != null) {
            billing = physicalExamOrder.getOrderBilling().getInvoiceType();
        }
        if (StringUtil.isNull(billing)) {
            billing = "发票:无";
        }
        String address = "";
        // The address line appears only when the report is posted; otherwise that line stays
        // empty.
        if (physicalExamOrder.isPostReportSign()) {
            address = "寄送报告\n" + "地址：" + physicalExamOrder.getExpressAddress();
        }
        String message = "留言:" + physicalExamOrder.getMessage();
        return "-\n" + billing + "\n" + address + "\n" + message;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate and cancels pending order and price requests.
        // colorfulCloudRequester is null when initViews never ran, hence the check.
        EventBus.getDefault().unregister(this);
        if (physicalExamOrderRequester != null) {
            physicalExamOrderRequester.cancelAllRequest();
        }
        if (colorfulCloudRequester != null) {
            colorfulCloudRequester.cancelAllRequest();
        }
    }
}
