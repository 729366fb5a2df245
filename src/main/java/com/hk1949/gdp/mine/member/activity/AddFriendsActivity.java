/*
 * Screen for adding friends that hosts a MemberFragment. It supplies the fragment through
 * getBindFragment, and its left button closes the screen.
 */
package com.hk1949.gdp.mine.member.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class AddFriendsActivity extends BaseFragmentActivity {

    private MemberFragment memberFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucent = false;
        super.onCreate(savedInstanceState);
        setLeftImageButtonListener(finishActivity);
        setTitle("新增好友");
    }

    @Override
    public Fragment getBindFragment() {

        // A new fragment is created on each call and also kept in the field.
        memberFragment = new MemberFragment();
        return memberFragment;
    }
}
