/*
 * Hosts PickUpBySelfFragment under the title "自提地点", with a back button that closes the screen.
 * The right-side "完成" button asks the fragment to finish, which returns the chosen location or
 * shows a toast.
 */
package com.hk1949.gdp.product.pickupbyself;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class PickUpLocationActivity extends BaseFragmentActivity {

    PickUpBySelfFragment mPickUpBySelfFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("自提地点");
        setLeftImageButtonListener(finishActivity);
        setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPickUpBySelfFragment.onFinished();
            }
        });
    }

    @Override
    public Fragment getBindFragment() {
        // The fragment is kept in a field so the "完成" listener can reach it; a click before this
        // method has run would find the field null.
        mPickUpBySelfFragment = new PickUpBySelfFragment();
        return mPickUpBySelfFragment;
    }
}
