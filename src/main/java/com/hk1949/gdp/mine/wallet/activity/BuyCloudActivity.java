/*
 * Lets the user buy an amount of cloud currency. onCreate wires views and listeners, creates the
 * ColorfulCloudRequester, then asks for the user's cloud count and the unit price. Only the price
 * reply calls initValue, which fills the price label and a default amount. The amount field is
 * edited directly or with the add and reduce buttons, and a text watcher limits it to two
 * decimals. Buying builds a CloudDetailBean from the field, posts it with buyCloud and, on
 * success, opens CommonPayActivity with the returned order id and charge.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.CloudDetailBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.pay.CommonPayActivity;
import com.hk1949.gdp.physicalexam.business.request.ColorfulCloudRequester;
import com.hk1949.gdp.physicalexam.business.response.OnBuyCloudListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetCloudNumListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetCloudPriceListener;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

/**
 * 购买彩云
 *
 */
public class BuyCloudActivity extends NewBaseActivity {


    /**
     * Passed to CommonPayActivity as the type extra.
     */
    private final static int PAY_TYPE = 4;
    private CommonTitle commonTitle;
    private Button btnBuy;
    private TextView tvAdd, tvReduce, tvPerCloudPrice;
    private EditText etCount;
    /**
     * Last amount set by the add or reduce button; the buy path reads the field text, not this
     * value.
     */
    private double count = 1;
    private double perCloudPrice;
    private CloudDetailBean cloud;
    /**
     * Cloud count reported by queryCloudCount, stored when that reply arrives.
     */
    private double mCouldCount = 0;
    private ColorfulCloudRequester colorfulCloudRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_cloud);
        initView();
        initEvent();
        initRequest();
        requestCloudCount();
        requestCloudPrice();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        tvPerCloudPrice = (TextView) findViewById(R.id.tv_per_cloud_price);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        tvReduce = (TextView) findViewById(R.id.tv_reduce);
        etCount = (EditText) findViewById(R.id.et_count);
        btnBuy = (Button) findViewById(R.id.btn_buy);
    }

    @Override
    protected void initValue() {
        tvPerCloudPrice.setText("¥" + NumberUtil.formatValue(perCloudPrice) + "元/朵");
        // Fills 1.00 only when StringUtil.isNull accepts the current text, so an amount typed
        // before the price reply is kept.
        if (StringUtil.isNull(etCount.getText().toString())){
            etCount.setText("1.00");
        }
        setCursorPos();
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only warns about more than 7 characters; the increment below still happens.
                limitCloudNum();
                // The field text goes through NumberUtil.formatValue before parsing, and the
                // button adds exactly 1, so 2.5 becomes 3.5 before being formatted back into the
                // field.
                count = Double.parseDouble(NumberUtil.formatValue(etCount.getText().toString())) + 1;
                etCount.setText(NumberUtil.formatValue(count));
                setCursorPos();
            }
        });
        // 减按钮设置主监听
        tvReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard and the new value both use the current field value.
                String text = etCount.getText().toString();
                if (StringUtil.isNull(text) || text.equals(".")) {
                    return;
                }
                count = Double.parseDouble(text);
                // Amounts of 1 or less are left as they are: 1.00 parses to 1 and returns here,
                // and 0.5 fails the count > 1 test. An amount of 3.25 becomes 2.25.
                if (count == 1) {
                    return;
                }
                if (count > 1) {
                    count = count - 1;
                    etCount.setText(NumberUtil.formatValue(count));
                    setCursorPos();
                }
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text and a lone dot are the inputs rejected here; either would make
                // Double.parseDouble in setCloudValue throw.
                if (etCount.getText().toString().equals("") || etCount.getText().toString().equals(".")) {
                    Toast.makeText(BuyCloudActivity.this, "请输入彩云数量", Toast.LENGTH_SHORT).show();
                } else {
                    requestBuyCloud();
                }
            }
        });

        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    // Each edit moves the cursor to the end of the text.
                    setCursorPos();
                    int posDot = s.toString().indexOf(".");
                    // No dot (index -1) or a leading dot (index 0) skips the trim, so .123 stays
                    // as typed.
                    if (posDot <= 0) return;
                    // More than two digits after the dot removes the third one. For 12.345 the dot
                    // is at 2 and the length is 6, so the character at 5 is deleted, giving 12.34.
                    // The delete re-enters this watcher, which repeats until exactly two decimals
                    // remain.
                    if (s.toString().length() - posDot > 3) {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });
    }

    private void setCursorPos() {
        etCount.setSelection(etCount.getText().toString().length());
    }

    @Override
    protected void initRequest() {
        colorfulCloudRequester = new ColorfulCloudRequester();
    }

    private void requestCloudCount() {
        // The person id is sent as a string by appending it to an empty string.
        colorfulCloudRequester.queryCloudCount(mUserManager.getToken(), mUserManager.getPersonId() + "",
                new OnGetCloudNumListener() {
                    @Override
                    public void onGetCloudSuccess(double cloudCount) {
                        hideProgressDialog();
                        mCouldCount = cloudCount;
                    }

                    @Override
                    public void onGetCloudFail(Exception e) {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), e.getMessage());
                    }
                });
    }

    private void requestCloudPrice() {
        colorfulCloudRequester.pricePerCloud(mUserManager.getToken(), new OnGetCloudPriceListener() {
            @Override
            public void onGetCloudSuccess(double cloudPrice) {
                hideProgressDialog();
                perCloudPrice = cloudPrice;
                initValue();
            }

            @Override
            public void onGetCloudFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }


    private void limitCloudNum() {
        if (etCount.getText().toString().length() > 7) {
            Toast.makeText(getActivity(), "请输入长度小于8的数", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new bean is built for each purchase, holding the person id, the amount parsed from the
     * field, currency code 1 and the current time in milliseconds as the order time.
     */
    private void setCloudValue() {
        cloud = new CloudDetailBean();
        cloud.setPersonIdNo(mUserManager.getPersonId());
        cloud.setVirtualCurrencyNum(Double.parseDouble(etCount.getText().toString()));
        cloud.setVirtualCurrencyCode("1");
        cloud.setOrderDateTime(System.currentTimeMillis());
    }

    /**
     * 请求购买彩云
     */
    private void requestBuyCloud() {
        showProgressDialog("加载中...");
        setCloudValue();
        colorfulCloudRequester.buyCloud(mUserManager.getToken(), cloud, new OnBuyCloudListener() {
            @Override
            public void onGetCloudSuccess(CloudDetailBean cloud) {
                hideProgressDialog();
                Intent intent = new Intent(getActivity(), CommonPayActivity.class);
                intent.putExtra("type", PAY_TYPE);
                intent.putExtra("orderIdNo", cloud.getOrderIdNo());
                intent.putExtra("finalTotalPrice", cloud.getCharge());
                intent.putExtra("hint", true);
                startActivity(intent);
            }

            @Override
            public void onGetCloudFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the requester to cancel its outstanding requests as the screen closes.
        if (colorfulCloudRequester != null) {
            colorfulCloudRequester.cancelAllRequest();
        }
    }

}
