/*
 * Shows the payment result and offers follow-up navigation chosen by the host intent's type, which
 * defaults to 1 here. Type 1 shows the description and both buttons, type 4 hides both buttons,
 * and every type other than 1 hides the description and the continue button. The order button
 * opens the order list that matches types 1 to 3, and continue returns to MainActivity with index
 * 3.
 */
package com.hk1949.gdp.pay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.doctor.PrivateDoctorOrderManagerActivity;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamOrderManagerActivity;
import com.hk1949.gdp.product.NewProductOrderManager;

public class PaySuccessFragment extends BaseFragment implements View.OnClickListener {
    Button btnOrder, btnContinue;
    TextView tvDescription;

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_pay_success);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnOrder = (Button) findViewById(R.id.btnOrder);
        btnOrder.setOnClickListener(this);
        int type = getType();
        switch (type) {
            case 1:
                // Only type 1 wires up the continue button; for every other type it is hidden
                // below.
                btnContinue.setOnClickListener(this);
                btnOrder.setVisibility(View.VISIBLE);
                btnContinue.setVisibility(View.VISIBLE);
                break;
            case 4: {
                btnOrder.setVisibility(View.GONE);
                btnContinue.setVisibility(View.GONE);
            }
            break;
        }
        // Runs after the switch for every type except 1, including 4, whose buttons were already
        // hidden.
        if (type != 1) {
            tvDescription.setVisibility(View.GONE);
            btnContinue.setVisibility(View.GONE);
        }
    }

    @Override
    public void initRQs() {
    }

    public int getType() {
        // Defaults to 1, whereas PaySuccessActivity defaults to -1, so with no extra this fragment
        // shows the product layout while the activity's back handling opens nothing.
        return getActivity().getIntent().getIntExtra("type", 1);// 1、健康产品，2、体检，3、签约
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes index 3 to MainActivity; clear-top brings an existing MainActivity
                // forward and removes the screens above it.
                intent.putExtra("index", 3);
                startActivity(intent);
                break;
            case R.id.btnOrder: {
                int type = getType();// 1、健康产品，2、体检，3、签约
                switch (type) {
                    case 1:
                        intent = new Intent(getActivity(), NewProductOrderManager.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(getActivity(), PhysicalExamOrderManagerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(getActivity(), PrivateDoctorOrderManagerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Only type 3 also finishes the host activity after opening its order
                        // list.
                        getActivity().finish();
                        break;
                }
            }
            break;
        }
    }
}
