/*
 * Checkout screen for one product order: it reads the order number, product and quantity from the
 * launching intent, computes the total as deal price times count plus postage, and shows it beside
 * a shipping address. On start it asks the server for the user's addresses and preselects the
 * first one only if it is flagged default; tapping the address row opens a picker whose result
 * replaces it. The confirm button dispatches on selectedPay, which the radio listener keeps in
 * step with the checked button. Balance pay posts a payment and, on success, updates the order
 * with the consignee and status 2. WeChat pay requests a prepay order, hands the signed PayReq to
 * the SDK and gets the outcome back as a WeiXinNotify event, while Alipay reports through
 * AliPayUtil callbacks. Each successful route sets RESULT_OK and finishes.
 */
package com.hk1949.gdp.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.AddressEntity;
import com.hk1949.gdp.bean.ProductBean;
import com.hk1949.gdp.event.WeiXinNotify;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.address.activity.MyAddressActivity;
import com.hk1949.gdp.pay.ali.AliPayUtil;
import com.hk1949.gdp.pay.weixin.WeiXinPayUtil;
import com.hk1949.gdp.product.business.process.ProductProcessor;
import com.hk1949.gdp.pub.Drawable;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.IPUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayProduct extends BaseActivity {
    TextView tv_good_name;// 商品名称
    TextView tv_good_count;// 商品数量
    TextView tv_total_price;// 合计
    TextView tv_account;// 账户余额

    RadioButton rb_account_balance;// 账户余额
    RadioButton rb_alipay;// 支付宝支付
    RadioButton rb_weixin;// 微信
    RadioButton rb_bank;//银行卡支付

    Button btn_confirm;// 确认支付
    /**
     * Payment method code read by the confirm button and written by RadioButtonCheckListener: 1
     * account balance, 2 bank card, 3 WeChat, 4 Alipay. It starts at 1, so the balance route runs
     * even if no radio button is ever touched.
     */
    public int selectedPay = 1;// 默认选中账户余额

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    String orderIdNo;//订单编号
    ProductBean bean;//产品实体类
    int count;//商品数量
    /**
     * Set once in onCreate and never recomputed; it is sent as-is in the balance request and to
     * AliPayUtil, and is converted to integer cents only for the WeChat prepay request.
     */
    double total_fee;//订单总金额
    long startTime;//订单生成时间
    long endTime;//订单失效时间

    JsonRequestProxy rq_pay;//支付的rq
    JsonRequestProxy rq_update;


    /**
     * Null until the address query finds a default first entry or the picker returns one. rqPay
     * refuses to start while it is null, and rqUpdateOrder is reached only after rqPay passed that
     * check, so it reads the fields directly.
     */
    private AddressEntity selectedAddress;

    private JsonRequestProxy rq_address;

    View lay_address;


    TextView tv_person_name;

    TextView tv_mobilephone;

    TextView tv_address;

    /**
     * wei xing
     */
    JsonRequestProxy rq_pay_weixin;

    JsonRequestProxy rq_weixin_order_query;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so the bus stops delivering WeiXinNotify
        // events to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 每次被选中时需重置
     *
     * @param notToReset
     */
    public void resetRadioButton(int notToReset) {
        // Unchecks every method button except the one whose code equals notToReset, which makes
        // the four buttons mutually exclusive. Each uncheck fires the listener with isChecked
        // false, which it ignores, so the calls do not recurse.
        if (notToReset != 1)
            rb_account_balance.setChecked(false);
        if (notToReset != 4)
            rb_alipay.setChecked(false);
        if (notToReset != 3)
            rb_weixin.setChecked(false);
        if (notToReset != 2)
            rb_bank.setChecked(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request can start, so the WeChat result event, delivered on the
        // main thread, always has a subscriber to reach.
        EventBus.getDefault().register(this);
        orderIdNo = getIntent().getStringExtra("orderIdNo");
        bean = (ProductBean) getIntent().getSerializableExtra("bean");
        // Defaults to -1 when the extra is absent; init and the order description show no quantity
        // text for any count of 0 or less.
        count = getIntent().getIntExtra("count", -1);
        double price = ProductProcessor.getDealPrice(bean);
        // For example, a deal price of 10.5, a count of 2 and a postage of 5 give 10.5 * 2 + 5 =
        // 26.0.
        total_fee = price * count+bean.getPostage();
        setContentView(R.layout.activity_pay_with_address);
        initViews();
        setLeftImageButtonListener(finishActivity);
        setTitle("确认付款");
        // initRQs must run before init and rqAddress, because rqAddress posts immediately on
        // rq_address and the confirm button set up by init uses the other proxies; initViews must
        // already have run, since init fills those views.
        initRQs();
        init();
        rqAddress();
    }

    private void rqAddress() {
        showProgressDialog();
        // Cancelling first ensures that only the latest address query can update the screen.
        rq_address.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        // The body is empty because the person id and the token are already carried in the URL
        // built in initRQs.
        rq_address.post(params);
    }

    private void setSelectedAddress() {
        // Joins province, city, county and street with no separators, the same string later sent
        // as consigneeAddr; with no address all three labels are blanked.
        if (selectedAddress != null) {
            tv_person_name.setText("收货人: " + selectedAddress.getName());
            tv_mobilephone.setText(selectedAddress.getPhone());
            tv_address.setText(selectedAddress.getProvince() + selectedAddress.getCity() + selectedAddress.getCounty() + selectedAddress.getAddress());
        } else {
            tv_person_name.setText("");
            tv_mobilephone.setText("");
            tv_address.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify notify) {
        // The code carries the WeChat pay result: 0 success, -1 failure, -2 cancelled by the user;
        // -1000 and every other value are reported as unknown errors. Every branch hides the "支付中"
        // dialog shown when the pay request was sent.
        int what = notify.notify;
        switch (what) {
            case -1000:
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "未知错误1");
                break;
            case 0:
                hideProgressDialog();
                // The order query is posted, and the screen then closes with RESULT_OK at once,
                // without waiting for the query's reply.
                rqWeiXinOrderQuery();
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case -1:
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                //下单失败
                break;
            case -2:
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "已取消支付");
                //用户在支付过程中取消支付
                break;
            default:
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "未知错误5");
                break;
        }
    }

    private void initViews() {
        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        tv_good_count = (TextView) findViewById(R.id.tv_good_count);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_account = (TextView) findViewById(R.id.tv_account);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        rb_account_balance = findRadioButton(R.id.rb_account_balance);
        rb_alipay = findRadioButton(R.id.rb_alipay);
        rb_weixin = findRadioButton(R.id.rb_weixin);
        rb_bank = findRadioButton(R.id.rb_bank);
        RadioButtonCheckListener listener = new RadioButtonCheckListener();
        rb_account_balance.setOnCheckedChangeListener(listener);
        rb_alipay.setOnCheckedChangeListener(listener);
        rb_weixin.setOnCheckedChangeListener(listener);
        rb_bank.setOnCheckedChangeListener(listener);

        tv_mobilephone = (TextView) findViewById(R.id.tv_mobilephone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_person_name = (TextView) findViewById(R.id.tv_person_name);
        lay_address = findViewById(R.id.lay_address);
        // Opens the address list in choose mode; request code 10 is the one matched in
        // onActivityResult.
        lay_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAddressActivity.class);
                intent.putExtra("choose", true);
                startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 10 with RESULT_OK is handled; a cancelled picker or a null entity leaves
        // the current address unchanged.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            AddressEntity addressEntity = (AddressEntity) data.getSerializableExtra("addressEntity");
            if (addressEntity == null) Logger.e("null");
            else {
                Logger.e(addressEntity.getAddress() + " ");
                selectedAddress = addressEntity;
                setSelectedAddress();
            }
        }
    }

    /**
     * 付款
     */
    private void rqPay() throws JSONException {
        // The order update that follows a successful payment needs the consignee fields, so
        // payment is blocked here until an address is chosen.
        if (selectedAddress == null) {
            ToastFactory.showToast(getActivity(), "请选择收货地址");
            return;
        }
        showProgressDialog();
        rq_pay.cancel();
        JSONObject param = new JSONObject();
        // The amount is total_fee exactly as shown on screen; a successful response to this post
        // leads to rqUpdateOrder in rq_pay's listener.
        param.put("transactionAmount", total_fee);
        param.put("personIdNo", mUserManager.getPersonId());
        rq_pay.post(param);
    }

    /**
     * 更新订单
     *
     * @throws JSONException
     */
    private void rqUpdateOrder() throws JSONException {
        showProgressDialog();
        rq_update.cancel();
        JSONObject param = new JSONObject();
        param.put("consignee", selectedAddress.getName());
        param.put("consigneeAddr", selectedAddress.getProvince() + selectedAddress.getCity() + selectedAddress.getCounty() + selectedAddress.getAddress());
        param.put("consigneePhone", selectedAddress.getPhone());
        // currentStatus 2 is sent only from this path, which runs after the balance payment
        // succeeded.
        param.put("currentStatus", 2);
        param.put("orderIdNo", orderIdNo);
        param.put("personIdNo", mUserManager.getPersonId());
        rq_update.post(param);
    }

    /**
     * 微信支付
     *
     * @param body       商品描述
     * @param outTradeNo 商户订单号
     * @param totalFee   标价金额(元)
     * @param spbillIp   用户端ip
     * @param tradeType  交易类型
     * @throws JSONException
     */
    private void rqPayForWeiXin(String body, String outTradeNo, double totalFee, String spbillIp, String tradeType) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("body", body);
        param.put("out_trade_no", outTradeNo);
        // WeChat takes the fee as an integer number of cents: 26.0 becomes 2600, and Math.round
        // absorbs floating error, so 0.29 * 100 = 28.999999999999996 is sent as 29.
        param.put("total_fee", Math.round(totalFee * 100));
        param.put("spbill_create_ip", spbillIp);
        param.put("trade_type", tradeType);
        param.put("attach", "1001");
        sendRQ(rq_pay_weixin, param);
    }

    /**
     * 查询当前订单的微信支付结果
     */
    private void rqWeiXinOrderQuery() {
        JSONObject param = new JSONObject();
        try {
            // The order number is used as out_trade_no here too, so the query targets the same
            // trade the prepay request created.
            param.put("out_trade_no", orderIdNo);
            param.put("trade_type", "APP");
            param.put("attach", 1001);
            rq_weixin_order_query.post(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initRQs() {
        rq_weixin_order_query = new JsonRequestProxy(URL.getWeiXinOrderQuery(mUserManager.getToken()));
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                // A null result skips all handling in this callback, and no dialog is shown at
                // this point to hide.
                JSONObject success = PayProduct.this.getSussessJSON(response);
                if (success != null) {
                    try {
                        JSONObject data = success.getJSONObject("data");
                        String resultCode = data.getString("return_code");
                        // return_code is upper-cased before the comparison, so the match ignores
                        // case; any other value reports that the order could not be created.
                        if ("SUCCESS".equals(resultCode.toUpperCase())) {//订单生成成功
                            PayReq request = new PayReq();
                            String app_id_param = "appid";
                            // The server-supplied app id is written to the static
                            // WeiXinPayUtil.WEIXIN_ID as well as to the request itself.
                            WeiXinPayUtil.WEIXIN_ID = data.getString(app_id_param);
                            request.appId = WeiXinPayUtil.WEIXIN_ID;
                            request.partnerId = data.getString("mch_id");
                            request.prepayId = data.getString("prepay_id");
                            request.nonceStr = data.getString("nonce_str");
                            request.timeStamp = data.getString("timestamp");
                            // "Sign=WXPay" is the fixed package value that a WeChat in-app pay
                            // request carries; the other fields come straight from the server's
                            // signed response.
                            request.packageValue = "Sign=WXPay";
                            request.sign = data.getString("sign");
                            WeiXinPayUtil wp = new WeiXinPayUtil(PayProduct.this.getActivity());
                            // This dialog stays up until onWeiXinNotify hides it when the WeChat
                            // result event arrives.
                            PayProduct.this.showProgressDialog("支付中");
                            wp.sendPayRequest(request);
                        } else {
                            ToastFactory.showToast(PayProduct.this.getActivity(), "订单生成失败，请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(PayProduct.this.getActivity(), "订单解析错误");
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });
        rq_update = new JsonRequestProxy(URL.updateProductOrder(mUserManager.getToken()));
        // For this proxy the work happens in onResult: any response hides the dialog, and a
        // success closes the screen with RESULT_OK, while a null from JsonUtil.getSuccess leaves
        // it open.
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                hideProgressDialog();
                JSONObject success = JsonUtil.getSuccess(getActivity(), response);
                if (success != null) {
                    ToastFactory.showToast(getActivity(), "购买成功，请到订单列表查看。");
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }

            @Override
            public void onResponseError(String errorInfo) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errorInfo, "网络异常");
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseSuccess(String response) {

            }
        });
        rq_pay = new JsonRequestProxy(URL.payByAccount(mUserManager.getToken()));
        rq_pay.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {

            }

            @Override
            public void onResponseError(String errorInfo) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errorInfo, "网络异常");
            }

            @Override
            public void onResponseSuccess(String response) {
                // The dialog is hidden here and shown again by rqUpdateOrder, so payment and order
                // update are two separate server calls run one after the other.
                hideProgressDialog();
                JSONObject obj = JsonUtil.getSuccess(getActivity(), response);
                if (obj != null) {
                    try {
                        rqUpdateOrder();
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });

        // The person id and the token travel in this URL, which is why rqAddress posts an empty
        // map.
        rq_address = new JsonRequestProxy(URL.queryAllAddress(String
                .valueOf(mUserManager.getPersonId()),
                mUserManager.getToken()));

        rq_address
                .setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

                    @Override
                    public void onResult(String response) {
                        hideProgressDialog();
                        JSONObject json = JsonUtil.getSuccess(
                                getActivity(), response);
                        if (json != null) {
                            JSONArray data;
                            try {
                                data = json.getJSONArray("data");
                                // Only the first returned address is considered, and it is adopted
                                // only when its defaultSign is true; otherwise the field keeps
                                // whatever it held before.
                                if (data.length() > 0) {
                                    // This local variable shadows the field, which is why the
                                    // assignment below goes through PayProduct.this.
                                    AddressEntity selectedAddress;
                                    JSONObject obj = data.getJSONObject(0);
                                    String id = String.valueOf(obj.getInt("addressIdNo"));
                                    String consignee = obj.getString("consignee");
                                    String province = obj.getString("province");
                                    String city = obj.getString("city");
                                    String county = obj.getString("county");
                                    String streetAddress = obj.getString("streetAddress");
                                    String zipCode = obj.getString("zipCode");
                                    String mobilePhone = obj.getString("mobilePhone");
                                    Boolean defaultSign = obj.getBoolean("defaultSign");
                                    selectedAddress = new AddressEntity();
                                    selectedAddress.address = streetAddress;
                                    selectedAddress.phone = mobilePhone;
                                    selectedAddress.province = province;
                                    selectedAddress.city = city;
                                    selectedAddress.county = county;
                                    selectedAddress.zipcode = zipCode;
                                    selectedAddress.name = consignee;
                                    selectedAddress.id = id;
                                    selectedAddress.defaultSign = defaultSign;
                                    if (defaultSign) {
                                        PayProduct.this.selectedAddress = selectedAddress;
                                    }
                                }
                                // Runs even when the list is empty or has no default, so the
                                // labels always match the current field value.
                                setSelectedAddress();
                            } catch (JSONException e) {
                                // Any missing or wrongly typed key in the first entry lands here,
                                // and the address is then left unchanged.
                                ToastFactory.showToast(getActivity(), "请求失败！");
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponseError(String errorInfo) {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), errorInfo, "请求失败!");
                    }

                    @Override
                    public void onResponseLocal(String response) {
                    }

                    @Override
                    public void onResponseSuccess(String response) {

                    }
                });
    }

    private void init() {
        tv_good_name.setText(bean.getProductName());
        // A count of 0 or less shows an empty label instead of a quantity.
        tv_good_count.setText(count > 0 ? count + "件" : "");
        // The double is shown unformatted, so a total of 26.0 renders as "¥26.0".
        tv_total_price.setText("¥" + total_fee);
        btn_confirm.setTextColor(Drawable.getButtonYellowText(getActivity()));
        btn_confirm.setBackgroundDrawable(Drawable.getButtonYellow(getActivity()));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the code last set by RadioButtonCheckListener, or on the default 1
                // if no button was ever checked.
                switch (selectedPay) {
                    case 1:
                        try {
                            rqPay();
                        } catch (JSONException e) {
                            ToastFactory.showToast(getActivity(), "请求失败");
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        break;
                    case 3:
                        String orderId = orderIdNo;
                        double money = total_fee;
                        // The WeChat body is the product name followed by the quantity label, e.g.
                        // the name plus "2件" for a count of 2.
                        String detail = bean.getProductName() + (count > 0 ? count + "件" : "");
                        String ipStr = IPUtil.getIP(getActivity());
                        try {
                            rqPayForWeiXin(detail, orderId, money, ipStr, "APP");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastFactory.showToast(getActivity(), "参数错误请重试");
                        }
                        break;
                    case 4:
                        // Alipay gets the same text as subject and body, the total and the order
                        // number; on failure it closes with RESULT_CANCELED, while the balance and
                        // WeChat routes leave the screen open when they fail.
                        showProgressDialog("等待支付...");
                        AliPayUtil aliPayUtil = new AliPayUtil(getActivity(),
                                bean.getProductName() + (count > 0 ? count + "件" : ""),
                                bean.getProductName() + (count > 0 ? count + "件" : ""),
                                total_fee, orderIdNo + "");
                        aliPayUtil.setCallBack(new AliPayUtil.AliPayCallBack() {
                            @Override
                            public void success() {
                                hideProgressDialog();
                                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }

                            @Override
                            public void failed(int errorCode) {
                                hideProgressDialog();
                                ToastFactory.showToast(getActivity(), "支付失败。");
                                setResult(RESULT_CANCELED, new Intent());
                                finish();
                            }
                        });
                        aliPayUtil.pay();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Maps each radio id to its method code and then unchecks the other three buttons. Events with
     * isChecked false, including those caused by that unchecking, change nothing.
     */
    private class RadioButtonCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.rb_account_balance:
                        selectedPay = 1;
                        break;
                    case R.id.rb_alipay:
                        selectedPay = 4;
                        break;
                    case R.id.rb_bank:
                        selectedPay = 2;
                        break;
                    case R.id.rb_weixin:
                        selectedPay = 3;
                        break;
                }
                resetRadioButton(selectedPay);
            }
        }
    }
}
