/*
 * Hosts CommonPayFragment as the payment-method screen and handles the activity-level parts: the
 * title and back button, an optional order-center shortcut, a confirm dialog on back, and payment
 * results that arrive through onActivityResult. The values it reads (orderIdNo, type, hint) come
 * from the launching intent's extras, so the caller must set them before starting it. Results
 * received here are forwarded to the fragment's paySuccess or payFailed. That is why the fragment
 * reference is kept.
 */
package com.hk1949.gdp.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragmentActivity;
import com.hk1949.gdp.doctor.PrivateDoctorOrderManagerActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamOrderManagerActivity;
import com.hk1949.gdp.product.NewProductOrderManager;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ViewBackgroupUtil;
import com.hk1949.gdp.widget.NormalTitleContentDialog;

public class CommonPayActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Set only in getBindFragment. onActivityResult relies on it being non-null when a success or
     * fail result arrives.
     */
    CommonPayFragment mCommonPayFragment;

    @Override
    public Fragment getBindFragment() {
        // Creates the fragment and keeps a reference so payment results received by the activity
        // can be handed to it.
        mCommonPayFragment = new CommonPayFragment();
        return mCommonPayFragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another launch of this activity delivers its intent here. The new intent is not stored
        // with setIntent, so getOrderIdNo still returns the order already being paid and the
        // screen stays on it. A different order number only gets a warning toast, and the same
        // order number is ignored silently.
        if (!intent.getStringExtra("orderIdNo").equals(getOrderIdNo())) {
            ToastFactory.showWarnToast(getActivity(), "请先完成当前订单支付");
        }
    }

    private String getOrderIdNo() {
        return getActivity().getIntent().getStringExtra("orderIdNo");
    }

    private String getOrderName() {
        return getActivity().getIntent().getStringExtra("orderName");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("支付方式");
        setLeftImageButtonListener(this);
        // Calls the private no-argument overload below, not the base class setRightText(String,
        // OnClickListener).
        setRightText();
    }

    private void setRightText() {
        // Only types 1, 2 and 3 get an order-center button. A missing type extra reads as 0 and
        // leaves the title bar without it.
        if (getType() > 3 || getType() < 1) {
            return;
        }
        setRightText("订单中心", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (getType()) {
                    case 1:
                        Intent intent = new Intent(getActivity(), NewProductOrderManager.class);
                        // CLEAR_TOP brings an existing instance of the order manager to the front
                        // and closes the activities above it, rather than stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 2:
                        Intent intent2 = new Intent(getActivity(), PhysicalExamOrderManagerActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(getActivity(), PrivateDoctorOrderManagerActivity.class);
                        intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent3);
                        // Only the type 3 branch finishes this screen explicitly after opening its
                        // order list.
                        finish();
                        break;
                }
            }
        });
    }

    public int getType() {
        return getActivity().getIntent().getIntExtra("type", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // setLeftImageButtonListener(this) in onCreate routes the top-left button here, so it
            // behaves exactly like the system back key.
            case R.id.iv_top_left_layout:
                onBackPressed();
                break;
        }
    }

    public boolean needBackHint() {
        return getIntent().getBooleanExtra("hint", false);
    }

    @Override
    public void onBackPressed() {
        // Without the hint extra, back leaves at once. With it, the user has to choose in a
        // dialog, and only the give-up button finishes the activity.
        if (!needBackHint()) {
            super.onBackPressed();
        } else {
            final NormalTitleContentDialog dialog = DialogFactory.showTitleContentDialog(getActivity());
            dialog.setTitle("确定要放弃付款?");
            dialog.setContent("该订单将在生成起7天内被取消,请尽快完成支付");
            dialog.getButton1().setText("继续支付");
            ViewBackgroupUtil.setReverseCornerBackGroup(dialog.getButton1(), Color.WHITE, getResources().getColor(R.color.gray_4), DensityUtil.fromDpToPx(5));
            dialog.getButton1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getButton2().setText("放弃付款");
            ViewBackgroupUtil.setReverseCornerBackGroup(dialog.getButton2(), getResources().getColor(R.color.blue_1), Color.WHITE, DensityUtil.fromDpToPx(5));
            dialog.getButton2().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent is ignored, for example when the launched screen returns without a
        // result.
        if (data == null) {
            return;
        }
        String payResult = data.getExtras().getString("pay_result");
        // The comparisons ignore case, so SUCCESS and success both match. Cancel only shows a
        // toast and opens no result screen. Any value other than success, fail or cancel does
        // nothing.
        if (payResult.equalsIgnoreCase("success")) {
            ToastFactory.showToast(getActivity(), "支付成功！");
            mCommonPayFragment.paySuccess();
        } else if (payResult.equalsIgnoreCase("fail")) {
            ToastFactory.showToast(getActivity(), "支付失败！");
            mCommonPayFragment.payFailed();
        } else if (payResult.equalsIgnoreCase("cancel")) {
            ToastFactory.showToast(getActivity(), "已取消支付");
        }
    }
}
