/*
 * Shows the amount to pay and three payment options, checks the order extras when the views are
 * built, and starts the chosen payment. The WeiXin path posts the order to the server, builds a
 * PayReq from the returned fields and hands it to WeiXinPayUtil. The outcome comes back later as a
 * WeiXinNotify event on the EventBus. The Yinlian path posts the order and then launches
 * UPPayAssistEx with the returned tn. The Ali path uses AliPayUtil with a callback. Each outcome
 * ends in paySuccess or payFailed, which open the result screens with the intent's type;
 * CommonPayActivity also calls both for results it receives.
 */
package com.hk1949.gdp.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.event.WeiXinNotify;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.im.data.RefreshDoctorList;
import com.hk1949.gdp.pay.ali.AliPayUtil;
import com.hk1949.gdp.pay.weixin.WeiXinPayUtil;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.IPUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPayFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_amount;
    View lay_alipay;
    View lay_weixinpay;
    View lay_yinlianpay;
    /**
     * Passed unchanged as the last argument of UPPayAssistEx.startPayByJAR. onCreate sets it again
     * to the same value.
     */
    private String mMode = "00";
    /**
     * The three proxies are built in initRQs from the user token, so every method that sends a
     * request depends on initRQs having run first.
     */
    JsonRequestProxy rq_weixin_order_query;
    JsonRequestProxy rq_pay_weixin;
    JsonRequestProxy rq_pay_yinlian;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered for the fragment's whole lifetime, so a WeiXinNotify posted after the
        // external payment returns can still reach it. onDestroy unregisters so that no events are
        // delivered to a destroyed fragment.
        EventBus.getDefault().register(this);
        mMode = "00";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify msg) {
        // Closes the progress dialog that was opened just before sendPayRequest, whatever the
        // outcome.
        hideProgressDialog();
        switch (msg.notify) {
            // Code 0 counts as paid: it asks the server to query the order, returns RESULT_OK to
            // the caller, finishes the host activity and opens the success screen. Code -2 only
            // shows a cancel toast. Codes -1 and -1000, and any other code, open the failure
            // screen.
            case 0: {
                rqWeiXinOrderQuery();
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                paySuccess();
            }
            break;
            case -1: {
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                payFailed();
            }
            break;
            case -2: {
                ToastFactory.showToast(getActivity(), "已取消支付");
            }
            break;
            case -1000: {
                ToastFactory.showToast(getActivity(), "未知错误1");
                payFailed();
            }
            break;
            default: {
                ToastFactory.showToast(getActivity(), "未知错误5");
                payFailed();
            }
            break;
        }
    }

    public int getType() {
        // Defaults to 1 when the type extra is missing.
        return getActivity().getIntent().getIntExtra("type", 1);
    }

    public void paySuccess() {
        Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
        intent.putExtra("type", getType());
        // Type 3 also posts a RefreshDoctorList event to the EventBus before the success screen is
        // started.
        if (getType() == 3) {
            //发送信息
            EventBus.getDefault().post(new RefreshDoctorList());
        }
        startActivity(intent);
    }

    public void payFailed() {
        Intent intent = new Intent(getActivity(), PayFailedActivity.class);
        intent.putExtra("type", getType());
        startActivity(intent);
    }

    private void rqWeiXinOrderQuery() {
        // Without an order number, no query is sent.
        if (TextUtils.isEmpty(getOrderIdNo())) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("out_trade_no", getOrderIdNo());
            jsonObject.put("trade_type", "APP");
            jsonObject.put("attach", 1001);
            rq_weixin_order_query.post(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.fragment_common_pay));
        // Finishes the host activity when orderIdNo is null or empty. The price is checked for
        // sign separately below.
        if (TextUtils.isEmpty(getOrderIdNo()) || TextUtils.isEmpty(String.valueOf(getFinalTotalPrice()))) {
            ToastFactory.showToast(getActivity(), "参数错误");
            getActivity().finish();
            return;
        }
        try {
            // The double is converted to BigDecimal and compared with zero. A negative price such
            // as -1.0 is turned into an exception, so it shares the catch path that shows the
            // error toast and finishes. Zero passes, so a missing price extra, read as 0, still
            // shows the screen.
            if (new BigDecimal(getFinalTotalPrice()).compareTo(BigDecimal.valueOf(0)) < 0) {
                throw new Exception("金额小于0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误2");
            getActivity().finish();
            return;
        }
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        lay_alipay = findViewById(R.id.lay_alipay);
        lay_weixinpay = findViewById(R.id.lay_weixinpay);
        lay_yinlianpay = findViewById(R.id.lay_yinlianpay);
        lay_alipay.setOnClickListener(this);
        lay_weixinpay.setOnClickListener(this);
        lay_yinlianpay.setOnClickListener(this);
        // append keeps any text the layout already gives tv_amount and adds the formatted amount
        // after it.
        tv_amount.append(NumberUtil.formatValue(getFinalTotalPrice()));
    }

    @Override
    public void initRQs() {
        rq_weixin_order_query = new JsonRequestProxy(URL.getWeiXinOrderQuery(this.mUserManager.getToken()));
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(this.mUserManager.getToken()));
        // The cast throws ClassCastException unless the host activity is a BaseActivity. The same
        // holds for the listener further down.
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                // When JsonUtil.getSuccess returns null for the response, nothing further happens
                // here.
                JSONObject resp = JsonUtil.getSuccess(getActivity(), response);
                if (resp != null) {
                    try {
                        JSONObject data = resp.getJSONObject("data");
                        // Uppercasing lets success match in any letter case. A missing
                        // return_code, or any missing field read below, throws JSONException and
                        // shows the parse-error toast.
                        String returnCode = data.getString("return_code").toUpperCase();
                        if ("SUCCESS".equals(returnCode)) {
                            PayReq req = new PayReq();
                            // The server's appid is stored in the static WeiXinPayUtil.WEIXIN_ID
                            // before the request is built, so every reader of that field sees the
                            // latest value.
                            WeiXinPayUtil.WEIXIN_ID = data.getString("appid");
                            req.appId = WeiXinPayUtil.WEIXIN_ID;
                            req.partnerId = data.getString("mch_id");//微信支付分配的商户号
                            req.prepayId = data.getString("prepay_id");//微信返回的支付交易会话ID
                            req.nonceStr = data.getString("nonce_str");//微信返回的随机字符串
                            req.timeStamp = data.getString("timestamp");//微信返回的时间戳
                            req.packageValue = "Sign=WXPay";//固定值Sign=WXPay
                            req.sign = data.getString("sign");
                            WeiXinPayUtil iweiXinPayUtil = new WeiXinPayUtil(getActivity());
                            // This dialog stays up until onWeiXinNotify hides it.
                            showProgressDialog("支付中");
                            iweiXinPayUtil.sendPayRequest(req);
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
            public void onResponseLocal(String response) {
            }
        });
        rq_pay_yinlian = new JsonRequestProxy(URL.getUnionPayOrder(this.mUserManager.getToken()));
        rq_pay_yinlian.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                JSONObject resp = JsonUtil.getSuccess(getActivity(), response);
                if (resp != null) {
                    try {
                        hideProgressDialog();
                        JSONObject data = resp.getJSONObject("data");
                        String respCode = data.getString("respCode");
                        Log.e("WR", "银联respCode：" + respCode);
                        // Only respCode 00 yields a tn. The tn and mMode are then passed to
                        // UPPayAssistEx.startPayByJAR, with the host activity as context.
                        if ("00".equals(respCode.toUpperCase())) {
                            String tn = data.getString("tn");
                            Log.e("WR", "银联tn：" + tn);
                            UPPayAssistEx.startPayByJAR(getActivity(), com.unionpay.uppay.PayActivity.class, null, null, tn, mMode);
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
            public void onResponseLocal(String response) {
            }
        });
    }

    private String getOrderIdNo() {
        return getActivity().getIntent().getStringExtra("orderIdNo");
    }

    private double getFinalTotalPrice() {
        return getActivity().getIntent().getDoubleExtra("finalTotalPrice", 0);
    }

    private String getOrderName() {
        return getActivity().getIntent().getStringExtra("orderName");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_alipay: {
                payByAli();
            }
            break;
            case R.id.lay_weixinpay: {
                payByWeixin();
            }
            break;
            case R.id.lay_yinlianpay: {
                try {
                    payByYinlian();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    private void payByWeixin() {
        String orderNo = getOrderIdNo();//订单编号
        double totalFee = getFinalTotalPrice();//支付金额
        // When orderName is null or empty, the description falls back to a fixed prefix followed
        // by the order number.
        String description = TextUtils.isEmpty(getOrderName()) ? "订单编号:" + getOrderIdNo() : getOrderName();//支付产品描述
        String ipAddress = IPUtil.getIP(getActivity());//客户端IP
        try {
            rqPayForWeiXin(description, orderNo, totalFee, ipAddress, "APP");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误请重试");
        }
    }

    private void payByAli() {
        // Shown before the Ali flow starts, and hidden in both callbacks below.
        showProgressDialog("等待支付");
        AliPayUtil aliPayUtil = new AliPayUtil(
                getActivity(),
                TextUtils.isEmpty(getOrderName()) ? "订单编号:" + getOrderIdNo() : getOrderName(),
                TextUtils.isEmpty(getOrderName()) ? "订单编号:" + getOrderIdNo() : getOrderName(),
                getFinalTotalPrice(),
                getOrderIdNo());
        // On success the caller gets RESULT_OK. On failure the activity finishes with no result
        // set, and failedCode is not used. In both cases the result screen is started after finish
        // has been called on the host activity.
        aliPayUtil.setCallBack(new AliPayUtil.AliPayCallBack() {
            @Override
            public void success() {
                hideProgressDialog();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                paySuccess();
            }

            @Override
            public void failed(int failedCode) {
                hideProgressDialog();
                getActivity().finish();
                payFailed();
            }
        });
        aliPayUtil.pay();
    }

    private void payByYinlian() throws JSONException {
        String orderNo = getOrderIdNo();//订单编号
        // Converts the price to an integer count of hundredths. Rounding matters: 19.99 * 100 is
        // 1998.9999999999998 in double arithmetic, which Math.round turns into 1999, whereas a
        // plain cast would give 1998.
        int totalFee = (int) Math.round(getFinalTotalPrice() * 100);//支付金额,单位分,必须是整型
        JSONObject jsonObject = new JSONObject();
        // Sent as a string, for example "1999".
        jsonObject.put("txnAmt", "" + totalFee);
        jsonObject.put("orderId", orderNo);
        sendRQ(rq_pay_yinlian, jsonObject);
    }

    private void rqPayForWeiXin(String body, String orderNo, double totalFee, String ipAddress, String tradeType) //APP
            throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("body", body);//支付产品描述
        jsonObject.put("out_trade_no", orderNo);//订单编号
        // Price times 100, rounded to a long, so 19.99 becomes 1999.
        jsonObject.put("total_fee", Math.round(totalFee * 100));//支付金额
        jsonObject.put("spbill_create_ip", ipAddress);//客户端IP
        jsonObject.put("trade_type", tradeType);//APP
        jsonObject.put("attach", "1001");
        sendRQ(rq_pay_weixin, jsonObject);
    }
}
