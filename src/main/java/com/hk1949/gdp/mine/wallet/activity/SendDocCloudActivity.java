/*
 * Hosts a DoctorCloudFragment as the bound fragment of BaseFragmentActivity. It sets the title and
 * back button, and reads a DoctorBean from the intent extra "bean" into doctorBean.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;
import com.hk1949.gdp.bean.DoctorBean;

public class SendDocCloudActivity extends BaseFragmentActivity {
    private DoctorBean doctorBean;
    DoctorCloudFragment mDoctorCloudFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doctorBean = (DoctorBean) getIntent().getSerializableExtra("bean");
        setTitle("送彩云");
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        mDoctorCloudFragment = new DoctorCloudFragment();
        return mDoctorCloudFragment;
    }
}
