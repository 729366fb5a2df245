/*
 * Runs the checkout for a physical-exam package, using PayActivity's shared views (item name,
 * price, confirm button) and its selectedPay choice. onCreate reads the order id and package bean
 * before initRQs, because the order-update URL embeds that id. Tapping confirm takes one of three
 * paths. Balance payment goes through rq_pay and, on success, chains rqUpdateOrder to the
 * exam-order endpoint. WeChat sends a prepay request whose reply becomes an SDK PayReq. Alipay
 * uses success and failure callbacks. The balance and Alipay outcomes set the activity result and
 * finish.
 */
package com.hk1949.gdp.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hk1949.gdp.bean.PhysicalExamBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.pay.ali.AliPayUtil;
import com.hk1949.gdp.pay.weixin.WeiXinPayUtil;
import com.hk1949.gdp.pub.Drawable;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.IPUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPhysicalExam extends PayActivity {
    JsonRequestProxy rq_update;
    JsonRequestProxy rq_pay;
    String serviceIdNo;
    PhysicalExamBean bean;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    long startTime,endTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // serviceIdNo must be read before initRQs, which builds the update URL from it. The
        // inherited orderIdNo is given the same value.
        serviceIdNo = getIntent().getStringExtra("serviceIdNo");
        orderIdNo = serviceIdNo;
        bean = (PhysicalExamBean) getIntent().getSerializableExtra("bean");
        // initRQs runs before init, so all three proxies exist before the confirm handler can use
        // them.
        initRQs();
        init();
    }
    JsonRequestProxy rq_pay_weixin;
    private void rqPay(double totalCharge) throws JSONException {
        showProgressDialog();
        // Cancels any request still pending on this proxy before posting a new one.
        rq_pay.cancel();
        JSONObject body = new JSONObject();
        body.put("transactionAmount", totalCharge);
        // The body carries only the amount and the signed-in person id; the token is in the URL
        // built in initRQs.
        body.put("personIdNo", mUserManager.getPersonId());
        rq_pay.post(body);
    }
    private void rqUpdateOrder() throws JSONException {
        showProgressDialog();
        rq_update.cancel();
        JSONObject body = new JSONObject();
        // Posts an empty body, because the order id and token are already part of the URL from
        // URL.payExamOrder.
        rq_update.post(body);
    }
    private void rqPayForWeiXin(String body,String serviceIdNo,double totalCharge,String ip,String tradeType)
            throws JSONException {
        JSONObject data = new JSONObject();
        data.put("body", body);
        data.put("out_trade_no", serviceIdNo);
        // Converts the amount to an integer in the smallest currency unit, rounding away floating
        // error. For example, 0.29 * 100 is 28.999999999999996 as a double, and Math.round gives
        // 29 instead of 28.
        data.put("total_fee", Math.round(totalCharge*100));
        data.put("spbill_create_ip", ip);
        data.put("trade_type", tradeType);
        data.put("attach", "1001");
        // Uses the inherited sendRQ. Unlike rqPay, this method neither shows a progress dialog nor
        // cancels a pending request.
        sendRQ(rq_pay_weixin, data);
    }
    private void initRQs(){
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String result) {
                // getSussessJSON is inherited. A null result skips all handling, so this method
                // shows no toast in that case.
                JSONObject jsonObject = PayPhysicalExam.this.getSussessJSON(result);
                if (jsonObject != null) {
                    try {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        // return_code is upper-cased, so "success" in any case matches. getString
                        // throws if any key read below is missing, which lands in the catch and
                        // shows the parse-error toast.
                        if ("SUCCESS".equals(dataJson.getString("return_code").toUpperCase())) {
                            PayReq payReq = new PayReq();
                            // The server's app id goes into the static WeiXinPayUtil.WEIXIN_ID, so
                            // it stays set for the whole process, beyond this screen.
                            WeiXinPayUtil.WEIXIN_ID = dataJson.getString("appid");
                            payReq.appId = WeiXinPayUtil.WEIXIN_ID;
                            payReq.partnerId = dataJson.getString("mch_id");
                            payReq.prepayId = dataJson.getString("prepay_id");
                            payReq.nonceStr = dataJson.getString("nonce_str");
                            payReq.timeStamp = dataJson.getString("timestamp");
                            // "Sign=WXPay" is the fixed package value the WeChat SDK expects for
                            // in-app payments.
                            payReq.packageValue = "Sign=WXPay";
                            payReq.sign = dataJson.getString("sign");
                            WeiXinPayUtil weiXinPayUtil = new WeiXinPayUtil(getActivity());
                            showProgressDialog("支付中");
                            // This listener only hands the request to the SDK; the WeChat payment
                            // outcome is not handled here.
                            weiXinPayUtil.sendPayRequest(payReq);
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
            public void onResponseLocal(String localResult) {

            }
        });

        rq_update = new JsonRequestProxy(URL.payExamOrder(serviceIdNo, mUserManager.getToken()));
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                JSONObject jsonObject = 
                        JsonUtil.getSuccess(getActivity(), result);
                // A non-null result from JsonUtil.getSuccess counts as success. The caller then
                // gets RESULT_OK and this screen closes.
                if(jsonObject!=null){
                    ToastFactory.showToast(getActivity(), "购买成功，请到订单列表查看。");
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }
            @Override
            public void onResponseLocal(String localResult) {

            }
            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error, "网络异常");
            }
            @Override
            public void onResponseSuccess(String result) {

            }
        });

        rq_pay = new JsonRequestProxy(URL.payByAccount(mUserManager.getToken()));
        rq_pay.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {

            }

            @Override
            public void onResponseSuccess(String result) {
                // The dialog is hidden here and shown again by rqUpdateOrder. A successful balance
                // payment alone does not close the screen; only the update reply does.
                hideProgressDialog();
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), result);
                if(jsonObject!=null){
                    try {
                        rqUpdateOrder();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String localResult) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error, "网络异常");
            }
        });
    }
    private void init(){
        tv_good_name.setText(bean.getPackageName());
        tv_total_price.setText("¥"+bean.getPhysicalFee());
        btn_confirm.setTextColor(Drawable.getButtonYellowText(getActivity()));
        btn_confirm.setBackgroundDrawable(Drawable.getButtonYellow(getActivity()));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values of selectedPay other than 1, 3 and 4 make the tap do nothing.
                switch (selectedPay){
                    case 1:
                        //账户支付
                        try {
                            rqPay(bean.getPhysicalFee());
                        } catch (JSONException e) {
                            ToastFactory.showToast(getActivity(), "请求失败");
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        //微信
                        String ip = IPUtil.getIP(getActivity());
                        try {
                            rqPayForWeiXin(bean.getPackageName(), serviceIdNo, bean.getPhysicalFee(),ip,"APP");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastFactory.showToast(getActivity(), "参数错误请重试");
                        }
                        break;
                    case 4:
                        //支付宝
                        showProgressDialog("等待支付...");
                        // The package name fills both text arguments, and the order id is passed
                        // as a string.
                        AliPayUtil aliPayUtil = new AliPayUtil(getActivity(),bean.getPackageName(),bean.getPackageName(), bean.getPhysicalFee(),serviceIdNo + "");

                        aliPayUtil.setCallBack(new AliPayUtil.AliPayCallBack() {
                            @Override
                            public void success() {
                                hideProgressDialog();
                                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }

                            @Override
                            public void failed(int state) {
                                hideProgressDialog();
                                ToastFactory.showToast(getActivity(), "支付失败。");
                                setResult(RESULT_CANCELED, new Intent());
                                finish();
                            }

                        });
                        aliPayUtil.pay();
                        break;
                }
            }
        });
    }
}
