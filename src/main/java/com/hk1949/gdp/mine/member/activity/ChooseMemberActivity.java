/*
 * Screen for choosing a person, hosting a ChooseMemberFragment. When it is not launched with
 * KEY_BUY_DOCTOR_ORDER set to true, it shows a right-hand "add friend" text action that opens
 * AddFriendsActivity.
 */
package com.hk1949.gdp.mine.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class ChooseMemberActivity extends BaseFragmentActivity {

    private ChooseMemberFragment mChooseMemberFragment;

    /**
     * Intent extra read in onCreate; putting true hides the add-friend action.
     */
    public static final String KEY_BUY_DOCTOR_ORDER = "key_buy_doctor_order";

    private boolean isBugDoctorOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLeftImageButtonListener(finishActivity);
        setTitle("选择人员");

        // A missing extra defaults to false, so the add-friend action appears unless a caller
        // passes true.
        isBugDoctorOrder = getIntent().getBooleanExtra(KEY_BUY_DOCTOR_ORDER, false);
        if (!isBugDoctorOrder){
            setRightText("添加好友", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AddFriendsActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public Fragment getBindFragment() {
        mChooseMemberFragment = new ChooseMemberFragment();
        return mChooseMemberFragment;
    }
}
