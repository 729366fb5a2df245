/*
 * Lets the user apply for a refund on one product order by typing a reason and submitting it. The
 * order arrives as a serializable extra under KEY_ORDER, and the screen closes if it is absent.
 * Submission is blocked while the reason is empty. On success the screen returns RESULT_OK to its
 * caller and finishes; on failure it shows the error message and stays open for another try.
 */
package com.hk1949.gdp.product.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.ProductOrderBean;
import com.hk1949.gdp.product.business.request.ProductRequester;
import com.hk1949.gdp.product.business.response.OnProductOrderRefundListener;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.widget.CommonTitle;

/**
 * 订单退款
 */
public class ProductOrderRefundActivity extends NewBaseActivity {

    /**
     * Intent extra key for the ProductOrderBean whose order id is sent with the refund.
     */
    public static final String KEY_ORDER = "key_order";

    private CommonTitle title;
    private EditText reasonEditText;
    private View submitButton;

    private ProductOrderBean orderBean;

    private ProductRequester productRequester = new ProductRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_order_refund);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(this, "启动参数缺失", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        orderBean = (ProductOrderBean) getIntent().getSerializableExtra(KEY_ORDER);
        return orderBean != null;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        reasonEditText = (EditText) findViewById(R.id.refund_reason);
        submitButton = findViewById(R.id.submit);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog opens only after validation passes and is hidden in both
                // refund callbacks.
                if (checkInput()) {
                    showProgressDialog("提交...");
                    refund();
                }
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    private boolean checkInput() {
        // TextUtils.isEmpty only rejects a zero-length string, so a reason made of spaces passes.
        if (TextUtils.isEmpty(reasonEditText.getText().toString())) {
            Toast.makeText(this, "请填写申请退款原因", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        // Hides the soft keyboard on every call to finish, including the one after a successful
        // refund.
        super.finish();
        KeyBoardUtil.hideKeyboard(this);
    }


    private void refund() {
        // Sends the user token, the order id and the reason text exactly as typed.
        productRequester.productOrderRefund(mUserManager.getToken(), orderBean.getOrderIdNo(),
                reasonEditText.getText().toString(), new OnProductOrderRefundListener() {
                    @Override
                    public void onProductOrderRefundSuccess() {
                        hideProgressDialog();
                        Toast.makeText(ProductOrderRefundActivity.this, "申请退款成功", Toast.LENGTH_SHORT).show();
                        // RESULT_OK is set before finish so the launching screen can tell that a
                        // refund was applied.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onProductOrderRefundFail(Exception e) {
                        hideProgressDialog();
                        Toast.makeText(ProductOrderRefundActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
