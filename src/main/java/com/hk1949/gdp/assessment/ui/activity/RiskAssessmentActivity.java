/*
 * Loads the assessment types from the server as soon as the screen is created and lists them;
 * tapping one opens AssessmentDetailActivity with that type. The types list is created once and
 * shared with the adapter, so the request callback refills it in place and then notifies the
 * adapter. Pending requests are cancelled when the screen is destroyed.
 */
package com.hk1949.gdp.assessment.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.business.request.AssessRequester;
import com.hk1949.gdp.assessment.business.response.OnGetAssessTypeListener;
import com.hk1949.gdp.assessment.data.model.AssessType;
import com.hk1949.gdp.assessment.ui.adapter.AssessmentListAdapter;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 评估问卷选题列表
 */
public class RiskAssessmentActivity extends NewBaseActivity {
    private CommonTitle commonTitle;
    //列表
    private ListView lvList;
    //列表适配器
    private AssessmentListAdapter assessmentListAdapter;
    //列表数据
    private List<AssessType> types = new ArrayList<>();
    /**
     * Created in initRequest; used by requestAssessType and cancelled in onDestroy.
     */
    private AssessRequester assessRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_assessment);
        initView();
        initValue();
        initEvent();
        initRequest();
        // The request is sent last because it needs assessRequester from initRequest and the
        // adapter from initValue.
        requestAssessType();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvList = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    protected void initValue() {
        assessmentListAdapter = new AssessmentListAdapter(getActivity(), types);
        lvList.setAdapter(assessmentListAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AssessmentDetailActivity.class);
                // position indexes types directly, which holds because the adapter renders this
                // same list.
                intent.putExtra("key_assess_type", (Serializable) types.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        assessRequester = new AssessRequester();
    }

    //查询评估问卷列表请求
    private void requestAssessType() {
        showProgressDialog("加载中...");
        assessRequester.queryAssessType(new OnGetAssessTypeListener() {
            @Override
            public void onGetByFilterTypeSuccess(List<AssessType> typeList) {
                hideProgressDialog();
                // clear then addAll keeps the list object the adapter holds; assigning a new list
                // to the field would leave the adapter showing the old one.
                types.clear();
                types.addAll(typeList);
                assessmentListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetByFilterTypeFail(Exception e) {
                hideProgressDialog();
                // On failure the list keeps whatever it held before, empty on the first load.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending type query so its callback does not run after the screen is gone.
        if (assessRequester != null) {
            assessRequester.cancelAllRequest();
        }
    }
}
