/*
 * A standalone checkout screen that keeps four payment radio buttons mutually exclusive by hand.
 * It records the choice in selectedPay as a code: 1 account balance, 2 bank, 3 weixin, 4 alipay.
 * It also listens for WeiXinNotify events on the EventBus. Code 0 triggers an order query and
 * closes the screen with RESULT_OK, while other codes only hide the progress dialog and show a
 * toast. onCreate builds the request proxy from the user token before it sets up the views and the
 * event subscription.
 */
package com.hk1949.gdp.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.event.WeiXinNotify;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.request.JsonRequestProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {
    Button btn_confirm;
    RadioButton rb_account_balance;
    RadioButton rb_alipay;
    RadioButton rb_weixin;
    RadioButton rb_bank;
    TextView tv_account;
    TextView tv_total_price;
    TextView tv_good_name;
    TextView tv_good_count;

    /**
     * Starts at 1, which matches account balance. It changes only when a radio button becomes
     * checked.
     */
    public int selectedPay = 1;
    String orderIdNo;
    JsonRequestProxy rq_weixin_order_query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Created before the EventBus registration, so a notify handled later always finds the
        // proxy.
        rq_weixin_order_query = new JsonRequestProxy(URL.getWeiXinOrderQuery(mUserManager.getToken()));
        initViews();
        setLeftImageButtonListener(finishActivity);
        setTitle("确认付款");
        // The registration lasts until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void rqWeiXinOrderQuery() {
        // Sends nothing while orderIdNo is null or empty.
        if (TextUtils.isEmpty(orderIdNo)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("out_trade_no", orderIdNo);
            jsonObject.put("trade_type", "APP");
            jsonObject.put("attach", 1001);
            rq_weixin_order_query.post(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify msg) {
        switch (msg.notify) {
            case 0: {
                // Every branch hides the progress dialog, and only code 0 finishes the activity.
                hideProgressDialog();
                rqWeiXinOrderQuery();
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                // An empty Intent goes with RESULT_OK, so the caller receives a non-null data
                // intent that has no extras.
                setResult(RESULT_OK, new Intent());
                finish();
            }
            break;
            case -1: {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
            }
            break;
            case -2: {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "已取消支付");
            }
            break;
            case -1000: {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "未知错误1");
            }
            break;
            default: {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "未知错误5");
            }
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
        // One listener instance serves all four buttons and tells them apart by view id.
        RadioButtonCheckListener currentListener = new RadioButtonCheckListener();
        rb_account_balance.setOnCheckedChangeListener(currentListener);
        rb_alipay.setOnCheckedChangeListener(currentListener);
        rb_weixin.setOnCheckedChangeListener(currentListener);
        rb_bank.setOnCheckedChangeListener(currentListener);
    }

    /**
     * 重置RadioButton
     *
     * @param payWay 保持选中的支付方式
     */
    public void resetRadioButton(int payWay) {
        // Unchecking a button fires the shared listener with isChecked false, which it ignores, so
        // these calls do not loop back. For example, payWay 3 keeps rb_weixin and clears the other
        // three.
        if (payWay != 1) {
            rb_account_balance.setChecked(false);
        }
        if (payWay != 4) {
            rb_alipay.setChecked(false);
        }
        if (payWay != 3) {
            rb_weixin.setChecked(false);
        }
        if (payWay != 2) {
            rb_bank.setChecked(false);
        }
    }


    private class RadioButtonCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a button turning on updates selectedPay and clears the others. An unknown id
            // leaves selectedPay unchanged, but still clears every button except the current
            // choice.
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.rb_account_balance:
                        selectedPay = 1;
                        break;
                    case R.id.rb_bank:
                        selectedPay = 2;
                        break;
                    case R.id.rb_weixin:
                        selectedPay = 3;
                        break;
                    case R.id.rb_alipay:
                        selectedPay = 4;
                        break;
                    default:
                        break;
                }
                resetRadioButton(selectedPay);
            }
        }
    }
}
