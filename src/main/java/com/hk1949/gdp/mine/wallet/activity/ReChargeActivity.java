/*
 * Sells units of a virtual currency, queried and bought through URL.queryCloudInfo and
 * URL.purchaseCloud. On creation the screen builds two JSON request proxies and at once fetches
 * the unit price for tvPerPrice. The user sets a quantity from 1 to 1000 with the add and reduce
 * controls, held in both the count field and the tvCount text. Pay posts an order for that
 * quantity. When the reply parses, the screen hands the order number and total to
 * CommonPayActivity and closes itself.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.pay.CommonPayActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReChargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvAdd, tvReduce, tvCount, tvPerPrice;
    private Button btnPay;
    private UserManager mUserManager;
    /**
     * Quantity to buy, kept between 1 and 1000 and mirrored in tvCount; rqPurchase sends this
     * field, not the text.
     */
    private int count = 1;
    private JsonRequestProxy rq_query, rq_charge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_charge);
        mUserManager = UserManager.getInstance();
        initView();
        initRQs();
        // Must run after initRQs, because rq_query is only created there.
        rqQuery();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("购买彩云");

        tvAdd = (TextView) findViewById(R.id.tv_add);
        tvReduce = (TextView) findViewById(R.id.tv_reduce);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvPerPrice = (TextView) findViewById(R.id.tv_per);
        btnPay = (Button) findViewById(R.id.btn_pay);
        tvCount.setText("1");
        tvAdd.setOnClickListener(this);
        tvReduce.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                // Reads the shown text rather than count; the two agree because the text is only
                // set from count. At 1000, next is 1001 and the tap is ignored.
                int next = Integer.parseInt(tvCount.getText().toString()) + 1;
                if (next > 1000) //1-1000t
                    return;
                count = next;
                tvCount.setText("" + count);
                break;
            case R.id.tv_reduce:
                // The lower bound is 1, so at 1 a tap on reduce changes nothing.
                if (count == 1) return;
                if (count > 1) {
                    count = Integer.parseInt(tvCount.getText().toString()) - 1;
                    tvCount.setText("" + count);
                }
                break;
            case R.id.btn_pay:
                rqPurchase();
                break;
        }
    }

    private void initRQs() {
        rq_query = new JsonRequestProxy(URL.queryCloudInfo(1, mUserManager.getToken()));
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String response) {

            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                // Closes the progress dialog opened in rqQuery, whatever the result.
                hideProgressDialog();
                queryResponse(response);
            }

            private void queryResponse(String response) {
                JSONObject success = JsonUtil.getSuccess(getActivity(), response);
                if (success != null) {
                    try {
                        // getJSONObject throws when "data" is absent or not an object, and the
                        // catch below then toasts and closes the screen, since no price can be
                        // shown.
                        JSONObject data = success.getJSONObject("data");
                        if (data != null) {
                            String price = data.optString("virtualCurrencyValue"); //彩云单价
                            tvPerPrice.setText("¥" + price + "元/朵");
                        } else {
                            ToastFactory.showToast(getActivity(), "解析失败");
                            finish();
                        }
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        finish();
                        e.printStackTrace();
                    }
                }
            }
        });

        rq_charge = new JsonRequestProxy(URL.purchaseCloud(mUserManager.getToken()));
        rq_charge.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String response) {
                // The error response text is shown to the user as it is.
                ToastFactory.showToast(getActivity(), response);
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                JSONObject success = JsonUtil.getSuccess(getActivity(), response);
                if (success != null) {
                    try {
                        JSONObject data = success.getJSONObject("data");
                        // A missing orderIdNo or charge throws, and the catch only logs it; the
                        // screen stays open and the user can try again.
                        String orderIdNo = data.getString("orderIdNo");//订单号
                        double finalTotalPrice = data.getDouble("charge"); //订单价格
                        Intent intent = new Intent(getActivity(), CommonPayActivity.class);
                        // The payment screen gets a fixed type of 4, the order number, the
                        // server's charge as the total, and a hint flag set to true.
                        intent.putExtra("type", 4);
                        intent.putExtra("orderIdNo", orderIdNo);
                        intent.putExtra("finalTotalPrice", finalTotalPrice);
                        intent.putExtra("hint", true);
                        startActivity(intent);
                        // Finishing after the start means back from the payment screen does not
                        // return to this one.
                        getActivity().finish(); //关闭当前界面
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastFactory.showToast(getActivity(), "解析失败");
                }
            }
        });
    }

    private void rqPurchase() {
        // Calls cancel on the proxy before each post, so repeated taps on pay send one request at
        // a time through rq_charge.
        rq_charge.cancel();
        HashMap<String, String> params = new HashMap<>();
        params.put("personIdNo", "" + mUserManager.getPersonId());
        params.put("virtualCurrencyNum", "" + count);
        // The currency code is fixed at "1", matching the 1 passed to queryCloudInfo.
        params.put("virtualCurrencyCode", "1");
        // Order time is sent as epoch milliseconds from the device clock.
        params.put("orderDateTime", "" + System.currentTimeMillis());
        rq_charge.post(params);
    }

    private void rqQuery() {
        showProgressDialog();
        rq_query.cancel();
        HashMap<String, String> params = new HashMap<>();
        // The query posts no parameters; the token and the 1 are already part of the URL.
        rq_query.post(params);
    }
}
