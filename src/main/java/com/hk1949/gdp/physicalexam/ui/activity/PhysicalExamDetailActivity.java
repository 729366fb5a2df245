/*
 * Shows an exam package's details in four tabbed fragments, with a promoted price and a
 * struck-through original price, and hands the chosen package on to a person-info screen. The
 * package comes from the "phyHosInfo" extra or, when that is absent, is fetched by package id.
 * Only then are the business type resolved, the fragments built and the views bound. The pager
 * adapter reads the shared fragments list, which stays empty until that point. Commit goes
 * straight to the next screen, or in guide mode goes through login and resumes when a
 * login-success broadcast arrives.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.gdp.physicalexam.business.request.PhysicalPackageRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetPackageListener;
import com.hk1949.gdp.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.physicalexam.ui.fragment.ClinicalSignificanceFragment;
import com.hk1949.gdp.physicalexam.ui.fragment.PackageIntroductionFragment;
import com.hk1949.gdp.physicalexam.ui.fragment.PhysicalNoticeFragment;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.widget.NormalDialog;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExamDetailActivity extends BaseActivity {

    /**
     * Intent extra keys: the package id is used only when no package object is passed, and the
     * group id and business type are forwarded to the next screen.
     */
    public static final String KEY_PHYSICAL_PACKAGE_ID = "key_physical_package_id";
    public static final String KEY_GROUP_ID_NO = "key_group_id_no";
    public static final String KEY_PHYSICAL_BUSINESS_TYPE = "key_physical_business_type";
    private TabLayout indicator;
    private ViewPager vPager;
    private Button btnCommit;
    private TextView tvActualPrice;//优惠后价格
    private TextView tvOrignPrice;//原价，带删除线

    private PhysicalExamService bean;

    private PhysicalPackageRequester physicalPackageRequester;
    private String phyExamServiceId;

    private com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity.MyPagerFragment pagerAdapter;
    private int groupIdNo;
    /**
     * Serves as MyPagerFragment's data; it stays empty until init fills it, so the pager shows no
     * pages before the package is known.
     */
    private List<NewBaseFragment> fragments = new ArrayList<>();

    private PhysicalBusinessType physicalBusinessType;

    /**
     * Callback the introduction fragment invokes when its price changes, so the bottom bar can
     * recompute both prices from bean.
     */
    public interface OnPriceChangedMonitor{
        public void onPriceChanged();
    }

    private OnPriceChangedMonitor onPriceChangedMonitor = new OnPriceChangedMonitor() {
        @Override
        public void onPriceChanged() {
            // Prices are recomputed from bean on each call, repeating the formatting and
            // strike-through done in initViews.
            tvActualPrice.setText("¥"+ NumberUtil.formatValue(PhysicalExamProcessor.getPromotePrice(bean)));
            tvOrignPrice.setText("¥"+NumberUtil.formatValue(PhysicalExamProcessor.getOriginPrice(bean)));
            tvOrignPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvOrignPrice.getPaint().setAntiAlias(true);//抗锯齿
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phy_exam_pager_detail_activty);
        setLeftImageButtonListener(finishActivity);

        physicalPackageRequester = new PhysicalPackageRequester();
        // Launch params must be read before the bean check below decides between fetching and
        // displaying.
        getLaunchParams();

        indicator = (TabLayout) findViewById(R.id.tab_indicator);
        vPager = (ViewPager) findViewById(R.id.vPager);

        // The adapter is attached while fragments is still empty; initViews later calls
        // notifyDataSetChanged once the pages exist.
        pagerAdapter = new PhysicalExamDetailActivity.MyPagerFragment(getSupportFragmentManager());

        vPager.setAdapter(pagerAdapter);

        indicator.setupWithViewPager(vPager);

        if (bean == null) {
            requestPackageData();
        } else {
            displayPackageDetailInfo();
        }
    }


    /**
     * Tab order is fixed: package introduction, clinical significance, booking notice, then
     * reminder.
     */
    private void init() {
        fragments.add(getDetailFragment());
        fragments.add(getClinicalFragment());
        fragments.add(getNoticeFragment());
        fragments.add(getRemindFragment());
    }
    /**
     * Same fragment class as getNoticeFragment; only the content (the package's attention text)
     * and the title passed in differ.
     */
    private NewBaseFragment getRemindFragment() {
        NewBaseFragment noticeFragment = new PhysicalNoticeFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("key_physical_content", bean.getAttention());
        bundle2.putString("key_physical_title", "温馨提示");
        noticeFragment.setArguments(bundle2);
        return noticeFragment;
    }

    private NewBaseFragment getNoticeFragment() {
        NewBaseFragment noticeFragment = new PhysicalNoticeFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("key_physical_content", bean.getPhysicalFlow());
        bundle2.putString("key_physical_title", "预约须知");
        noticeFragment.setArguments(bundle2);
        return noticeFragment;
    }

    private NewBaseFragment getClinicalFragment() {
        NewBaseFragment clinicalFragment = new ClinicalSignificanceFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("key_physical_exam_service", bean);
        clinicalFragment.setArguments(bundle1);
        return clinicalFragment;
    }

    private NewBaseFragment getDetailFragment() {
        NewBaseFragment detailFragment = new PackageIntroductionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_physical_exam_service", bean);
        ((PackageIntroductionFragment) detailFragment).setOnPriceChangedMonitor(onPriceChangedMonitor);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }
    private void getLaunchParams() {
        Intent intent = getIntent();
        physicalBusinessType = (PhysicalBusinessType) intent.getSerializableExtra(KEY_PHYSICAL_BUSINESS_TYPE);
        // bean may be null here, in which case onCreate fetches it by phyExamServiceId; groupIdNo
        // falls back to 0 when the extra is absent.
        bean = (PhysicalExamService) intent.getSerializableExtra("phyHosInfo");
        phyExamServiceId = intent.getStringExtra(KEY_PHYSICAL_PACKAGE_ID);
        groupIdNo = intent.getIntExtra(KEY_GROUP_ID_NO, 0);
    }

    private void requestPackageData() {
        showProgressDialog();
        physicalPackageRequester.getPackageById(mUserManager.getToken(), phyExamServiceId, new OnGetPackageListener() {
            @Override
            public void onGetPackageSuccess(PhysicalExamService physicalExamService) {
                hideProgressDialog();
                // bean is replaced before displayPackageDetailInfo so the fragments and prices are
                // built from the fetched package; on failure nothing is built and the pager stays
                // empty.
                bean = physicalExamService;
                displayPackageDetailInfo();
            }

            @Override
            public void onGetPackageFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(PhysicalExamDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void displayPackageDetailInfo() {
        // A business type from the intent wins; otherwise a package for which isYoungPhysical
        // returns true becomes YOUNG and any other becomes NORMAL.
        if(physicalBusinessType == null) {
            if(PhysicalExamProcessor.isYoungPhysical(bean)) {
                physicalBusinessType = PhysicalBusinessType.YOUNG;
            } else {
                physicalBusinessType = PhysicalBusinessType.NORMAL;
            }
        }
        // Both processor calls run on bean before initViews, so the fragments and prices are built
        // from the processed package.
        PhysicalExamProcessor.autoCheckRecommendItem(bean);
        PhysicalExamProcessor.haveRecommend(bean);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only after a guide-mode commit, so it is unregistered only
        // when it exists.
        if (loginSuccessReceiver != null)
            unregisterReceiver(loginSuccessReceiver);
        physicalPackageRequester.cancelAllRequest();
    }

    private void initViews() {
        // init must run before notifyDataSetChanged so the adapter sees the four new pages.
        init();
        pagerAdapter.notifyDataSetChanged();
        setTitle(bean.getPackageName());
        btnCommit = (Button) findViewById(R.id.btnCommit);
        tvActualPrice = (TextView) findViewById(R.id.tvActualPrice);
        tvOrignPrice = (TextView) findViewById(R.id.tvOrignPrice);
        tvActualPrice.setText("¥"+ NumberUtil.formatValue(PhysicalExamProcessor.getPromotePrice(bean)));
        tvOrignPrice.setText("¥"+NumberUtil.formatValue(PhysicalExamProcessor.getOriginPrice(bean)));
        tvOrignPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvOrignPrice.getPaint().setAntiAlias(true);//抗锯齿
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In guide mode the user must log in first; the dialog hides its first button and
                // leaves a single acknowledge choice.
                if (AppConfig.isGuideMode()) {
                    final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
                    dialog.getBtn_choice1().setVisibility(View.GONE);
                    dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // Registered at most once, so repeated taps add no duplicate
                            // receivers; it stays registered until onDestroy.
                            if (loginSuccessReceiver == null) {
                                loginSuccessReceiver = new PhysicalExamDetailActivity.LoginReceiver();
                                loginReceiverFilter = new IntentFilter("action_login_success");
                                registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                            }
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                            // When the login-success broadcast arrives, LoginReceiver opens the
                            // next screen.
                            startActivityForResult(intent, REQ_CODE_LOGIN);
                        }
                    });
                } else {
                    jumpWithLoginSuccess();
                }
            }
        });
    }

    private void jumpWithLoginSuccess() {
        ArrayList<PhysicalItem> selectedExams = new ArrayList<>();
        // Only items flagged both recommended and selected are forwarded; when none match, an
        // empty list is still sent.
        for (PhysicalItem item : bean.getPhysicalPackageGroupList()) {
            if (item.isRecommendSign() && item.isSelected()) {
                selectedExams.add(item);
            }
        }


        Class dest = InputPersonInfoActivity.getInputPersonInfoActivity(physicalBusinessType);
        // A business type with no matching destination stops here with a toast, and nothing is
        // started.
        if(dest == null) {
            Toast.makeText(PhysicalExamDetailActivity.this, "体检类型错误", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent toDo = new Intent(PhysicalExamDetailActivity.this, dest);
        toDo.putExtra("phyHosInfo", bean);
        toDo.putExtra("selectedExams", selectedExams);
        toDo.putExtra(KEY_PHYSICAL_BUSINESS_TYPE, physicalBusinessType);
        toDo.putExtra(KEY_GROUP_ID_NO, groupIdNo);
        // School, grade and class are passed through from this screen's own intent; grade and
        // class default to 0 when absent.
        toDo.putExtra("school", getIntent().getSerializableExtra("school"));
        toDo.putExtra("grade", getIntent().getIntExtra("grade", 0));
        toDo.putExtra("class", getIntent().getIntExtra("class", 0));
        startActivity(toDo);
    }

    private BroadcastReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;

    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits delivery to this
            // action.
            if ("action_login_success".equals(intent.getAction())) {
                jumpWithLoginSuccess();
            }
        }
    }

    private class MyPagerFragment extends FragmentPagerAdapter {
        public MyPagerFragment(FragmentManager fm) {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab title comes from the fragment's own getTitle, so titles follow the order of
            // fragments.
            return fragments.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
