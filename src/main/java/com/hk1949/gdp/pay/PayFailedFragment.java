/*
 * Shows the payment-failure screen and sends the user onward based on the integer "type" extra on
 * the hosting activity's intent. initViews shows or hides the description and both buttons by
 * type. onClick then opens either the main screen or the order list that matches that type. Any
 * click on a wired button finishes the hosting activity after the new screen starts, so this
 * failure screen closes once the user moves on.
 */
package com.hk1949.gdp.pay;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.doctor.PrivateDoctorOrderManagerActivity;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamOrderManagerActivity;
import com.hk1949.gdp.product.NewProductOrderManager;

public class PayFailedFragment extends BaseFragment implements View.OnClickListener {
    TextView tvDescription;
    Button btnContinue;
    Button btnOrder;
    @Override
    public void initViews() {
        setRootView(R.layout.fragment_pay_failed);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnOrder = (Button) findViewById(R.id.btnOrder);

        // The order button is wired for every type, but the continue button only for type 1. For
        // other types it has no listener even if the layout shows it.
        btnOrder.setOnClickListener(this);
        switch (getType()){
            case 1:
                btnContinue.setOnClickListener(this);
                btnOrder.setVisibility(View.VISIBLE);
                btnContinue.setVisibility(View.VISIBLE);
                break;
            // Type 4 hides both buttons, then falls through so the default branch also hides the
            // description. That leaves no visible actions.
            case 4:
                btnOrder.setVisibility(View.GONE);
                btnContinue.setVisibility(View.GONE);
                // falls through
            default:
                tvDescription.setVisibility(View.GONE);
                btnContinue.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 1：在线商城
     * 2：体检
     * 3：医生
     */
    public int getType(){
        // A missing extra yields 1, so callers that omit "type" get the online-store layout and
        // routing.
        return getActivity().getIntent().getIntExtra("type", 1);
    }
    @Override
    public void initRQs() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnContinue:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP closes any activities above an existing MainActivity in the task
                // instead of stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("index", 3);
                startActivity(intent);
                break;
            case R.id.btnOrder:
                // Types other than 1, 2 and 3, such as 4, start nothing here, yet the activity is
                // still finished below.
                switch (getType()){
                    case 1:
                        //在线商城订单管理
                        intent = new Intent(getActivity(), NewProductOrderManager.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 2:
                        //体检订单管理
                        Log.i("O_O", "pay failed ");
                        intent = new Intent(getActivity(), PhysicalExamOrderManagerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 3:
                        //医生订单管理
                        intent = new Intent(getActivity(), PrivateDoctorOrderManagerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                }
                break;
        }
        getActivity().finish();
    }
}
