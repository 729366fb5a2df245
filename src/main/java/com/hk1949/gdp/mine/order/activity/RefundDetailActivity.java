/*
 * Shows a refund-detail screen. onCreate inflates the layout and then calls initViews, which wires
 * the title bar's back button to finishActivity, sets the title and looks up three text views.
 */
package com.hk1949.gdp.mine.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;

public class RefundDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvChangeRequest, tvRevocationApplication, tvApplicationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        // initViews must run after setContentView, because its findViewById lookups search the
        // layout inflated there.
        initViews();
    }
    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        setTitle("退款详情");
        tvChangeRequest = (TextView) findViewById(R.id.tv_change_request);
        tvRevocationApplication = (TextView) findViewById(R.id.tv_application_revocation);
        tvApplicationService = (TextView) findViewById(R.id.tv_application_service);
    }

    @Override
    public void onClick(View v) {
    }
}
