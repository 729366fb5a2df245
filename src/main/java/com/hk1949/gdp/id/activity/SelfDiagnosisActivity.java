/*
 * Screen titled "自我诊断" whose content is a SelfDiagnosisFragment. Each call to getBindFragment
 * builds a new fragment and keeps it in a field, and onDestroy asks the VM to collect garbage
 * after teardown.
 */
package com.hk1949.gdp.id.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

/**
 * 自我诊断
 */
public class SelfDiagnosisActivity extends BaseFragmentActivity {

    SelfDiagnosisFragment mSelfDiagnosisFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImageButtonListener(finishActivity);
        setTitle("自我诊断");
    }

    @Override
    public Fragment getBindFragment() {
        mSelfDiagnosisFragment = new SelfDiagnosisFragment();
        return mSelfDiagnosisFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

}
