/*
 * Shows FileGetReportFragment under a titled screen whose back button closes the activity;
 * getBindFragment builds a new fragment on each call and keeps the latest one in
 * mFileGetReportFragment.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;
import com.hk1949.gdp.physicalexam.ui.fragment.FileGetReportFragment;

public class FileGetReportActivity1 extends BaseFragmentActivity {

    FileGetReportFragment mFileGetReportFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("获取体检报告");

        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        mFileGetReportFragment = new FileGetReportFragment();
        return mFileGetReportFragment;
    }
}
