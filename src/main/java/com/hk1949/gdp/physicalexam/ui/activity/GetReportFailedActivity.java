/*
 * Shows a fixed list of reasons why a report lookup found nothing, under a title that uses the
 * base class's default click listener. It sends no requests: initRequest is empty and onCreate
 * does not call it.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.physicalexam.ui.adapter.ReportFailReasonsAdapter;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetReportFailedActivity extends NewBaseActivity {

    private CommonTitle commonTitle;
    private ListView lvReasons;
    private ReportFailReasonsAdapter reasonsAdapter;
    private List<String> reasons = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_report_failed);
        initView();
        initValue();
        initEvent();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvReasons = (ListView) findViewById(R.id.lv_reasons);
    }

    @Override
    protected void initValue() {
        // The three fixed reasons are copied into the ArrayList the adapter holds, because
        // Arrays.asList returns a fixed-size list.
        List<String> reasonList = Arrays.asList("医院未授予本平台提供电子报告查询服务；","您在体检中心登记时未预留手机号；","体检登记时预留手机号码填写错误；");
        reasons.addAll(reasonList);
        reasonsAdapter = new ReportFailReasonsAdapter(getActivity(),reasons);
        lvReasons.setAdapter(reasonsAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {

    }
}
