/*
 * Shows the details of one assessment type in three tabs and lets the user start its
 * questionnaire. The AssessType from the intent supplies the id for a detail request. The response
 * replaces that object and gets the launch hospital id copied back. Only then are the tab
 * fragments created, so the pager is empty until the request succeeds. The tab strip and the pager
 * share the fragments list through the inner adapter, and both are notified after it is filled.
 */
package com.hk1949.gdp.assessment.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.business.request.AssessRequester;
import com.hk1949.gdp.assessment.business.response.OnGetAssessDetailListener;
import com.hk1949.gdp.assessment.data.file.CacheAssessFactorManager;
import com.hk1949.gdp.assessment.data.model.AssessType;
import com.hk1949.gdp.assessment.ui.fragment.DiseaseScienceFragment;
import com.hk1949.gdp.assessment.ui.fragment.ExpertTeamFragment;
import com.hk1949.gdp.assessment.ui.fragment.ProjectIntroduceFragment;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.widget.CommonTitle;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AssessmentDetailActivity extends NewBaseActivity {

    /**
     * Also used as the argument key for the expert team fragment and as the extra for the question
     * screen.
     */
    public static final String KEY_ASSESS_TYPE = "key_assess_type";

    /**
     * Kept separately because the detail response replaces assessType; this value is written back
     * onto the new object.
     */
    private int hospitalIdNo;
    private AssessType assessType;

    private CommonTitle commonTitle;
    private TextView tvAssessment;
    private TabPageIndicator indicator;
    private ViewPager vPager;
    private List<NewBaseFragment> fragments = new ArrayList<>();
    private MyPagerFragment pagerAdapter;

    private AssessRequester assessRequester;
    private CacheAssessFactorManager factorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_detail);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestAssessDetail();
        } else {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // Reads the same key as KEY_ASSESS_TYPE; a missing value fails the launch before
        // hospitalIdNo is set.
        assessType = (AssessType) getIntent().getSerializableExtra("key_assess_type");
        if (assessType == null) {
            return false;
        }
        hospitalIdNo = assessType.getHospitalIdNo();
        return true;
    }

    /**
     * Tab order is project introduction, disease science, expert team; each call appends three
     * fragments, and it runs once per successful detail response.
     */
    private void initFragment() {
        fragments.add(getProjectIntroduceFragment());
        fragments.add(getDiseaseScienceFragment());
        fragments.add(getExpertTeamFragment());
    }

    /**
     * The expert team tab gets the whole AssessType, while the other two tabs get only a URL taken
     * from it.
     */
    private NewBaseFragment getExpertTeamFragment() {
        Bundle bundle = new Bundle();
        NewBaseFragment fragment = new ExpertTeamFragment();
        bundle.putString("key_team_title", "专家团队");
        bundle.putSerializable(KEY_ASSESS_TYPE, assessType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private NewBaseFragment getDiseaseScienceFragment() {
        Bundle bundle = new Bundle();
        NewBaseFragment fragment = new DiseaseScienceFragment();
        bundle.putString("key_disease_title", "疾病科普");
        bundle.putString("key_assess_introduce", assessType.getIntroductionUrl());
        fragment.setArguments(bundle);
        return fragment;
    }

    private NewBaseFragment getProjectIntroduceFragment() {
        Bundle bundle = new Bundle();
        NewBaseFragment fragment = new ProjectIntroduceFragment();
        bundle.putString("key_project_title", "项目简介");
        bundle.putString("key_assess_meaning", assessType.getMeaningUrl());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        tvAssessment = (TextView) findViewById(R.id.tv_assessment);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        vPager = (ViewPager) findViewById(R.id.vPager);

        // The adapter is bound before any fragments exist, so getCount is 0 until initFragment
        // runs.
        pagerAdapter = new MyPagerFragment(getSupportFragmentManager());
        vPager.setAdapter(pagerAdapter);
        indicator.setViewPager(vPager);
    }

    @Override
    protected void initValue() {
        factorManager = new CacheAssessFactorManager(getActivity());
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        tvAssessment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current assessType: the launch object until the detail arrives, and
                // afterwards the fetched one with hospitalIdNo restored.
                Intent it = new Intent(getActivity(), AssessmentQuestionActivity.class);
                it.putExtra(KEY_ASSESS_TYPE, assessType);
                startActivity(it);
            }
        });
    }

    @Override
    protected void initRequest() {
        assessRequester = new AssessRequester();
    }

    private void requestAssessDetail() {
        showProgressDialog("加载中...");
        assessRequester.getAssessDetail(assessType.getAssessTypeId(), new OnGetAssessDetailListener() {
            @Override
            public void onGetAssessDetailSuccess(AssessType type) {
                hideProgressDialog();
                assessType = type;
                // Puts the hospital id from the launch object onto the fetched type, overwriting
                // whatever value the response held.
                assessType.setHospitalIdNo(hospitalIdNo);
                initFragment();
                // Both are notified so the pager and the tab strip pick up the three new pages.
                pagerAdapter.notifyDataSetChanged();
                indicator.notifyDataSetChanged();
            }

            @Override
            public void onGetAssessDetailFail(Exception e) {
                hideProgressDialog();
                // On failure the tabs stay empty and only a toast is shown.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null when the launch parameters failed, because initRequest never ran.
        if (assessRequester != null) {
            assessRequester.cancelAllRequest();
        }
    }

    /**
     * Pages are backed directly by the fragments list: getItem returns the prebuilt instance, and
     * titles come from each fragment's getTitle.
     */
    private class MyPagerFragment extends FragmentPagerAdapter {
        public MyPagerFragment(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
