/*
 * Shows a tabbed drug list for five fixed drug classes, each a DrugsListFragment page in a
 * ViewPager with tabs from the TabLayout. A search box drives a keyword query on the fifth page.
 * onCreate binds the views, then initValue fills mDatas before building the adapter, because the
 * adapter reads its count, titles and fragment arguments from that list. The adapter keeps the
 * fifth page's fragment so the search handlers can call rqActivityDrugs on it. addDrugInfo turns a
 * chosen drug into a result Intent and closes the screen.
 */
package com.hk1949.gdp.home.medicine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.home.medicine.data.model.DrugBean;
import com.hk1949.gdp.home.medicine.data.model.MedicineRemindBean;
import com.hk1949.gdp.home.medicine.ui.fragment.DrugsListFragment;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;

/**
 * 用药字典
 */

public class MedicineDictionaryActivity extends NewBaseActivity {
    @Bind(R.id.ct_title)
    CommonTitle ctTitle;
    @Bind(R.id.tab_indicator)
    TabLayout tabIndicator;
    @Bind(R.id.foodListPager)
    ViewPager foodListPager;
    @Bind(R.id.et_search_content)
    EditText etSearchContent;
    @Bind(R.id.iv_search)
    ImageView ivSearch;
    @Bind(R.id.rl_search)
    RelativeLayout rlSearch;

    /**
     * Created in initValue. Both search listeners read its fifth-page fragment, so they rely on
     * initValue running before initEvent, as onCreate orders it.
     */
    FoodViewPagerAdapter mFoodViewPagerAdapter;
    /**
     * Gives the tab order, titles and class arguments. Index 4 is the searchable page that the
     * listeners and the adapter refer to by number.
     */
    ArrayList<DrugClassBean> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_dictionary);
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        // 标题栏
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    @Override
    protected void initValue() {
        mDatas.add(new DrugClassBean("11101", "降压药"));
        mDatas.add(new DrugClassBean("11102", "降脂药"));
        mDatas.add(new DrugClassBean("11107", "降糖药"));
        mDatas.add(new DrugClassBean("11109", "抗栓药"));
        // The fifth entry, index 4, has an empty class code; it is the page the search box
        // targets.
        mDatas.add(new DrugClassBean("", "药品库"));
        mFoodViewPagerAdapter = new FoodViewPagerAdapter(getSupportFragmentManager());
        foodListPager.setAdapter(mFoodViewPagerAdapter);
        // Called after setAdapter so the tabs are built from the adapter's page titles, one tab
        // per mDatas entry.
        tabIndicator.setupWithViewPager(foodListPager);
    }

    @Override
    protected void initEvent() {
        etSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Queries the fifth page with the current text only when StringUtil.isNull accepts
                // that text and tab 4 is selected. Other edits do nothing here, so a typed keyword
                // is sent only through the search icon.
                if (StringUtil.isNull(etSearchContent.getText().toString())
                        && tabIndicator.getSelectedTabPosition() == 4
                        && mFoodViewPagerAdapter.getFoodListFragment() != null) {
                    mFoodViewPagerAdapter.getFoodListFragment()
                            .rqActivityDrugs(etSearchContent.getText().toString());
                }
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtil.hideKeyboard(MedicineDictionaryActivity.this.getActivity());
                // If a fifth tab exists, a tap first switches to it. It then either shows a prompt
                // asking for a keyword or, once the fifth fragment exists, queries it with the
                // text.
                if (tabIndicator.getTabAt(4) != null) {
                    tabIndicator.getTabAt(4).select();
                    if(StringUtil.isNull(etSearchContent.getText().toString())){
                        Toast.makeText(MedicineDictionaryActivity.this, "请输入药品关键字", Toast.LENGTH_SHORT).show();
                    }else if (mFoodViewPagerAdapter.getFoodListFragment() != null) {
                        mFoodViewPagerAdapter.getFoodListFragment()
                                .rqActivityDrugs(etSearchContent.getText().toString());
                    }
                }
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    private class FoodViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * The fifth page's fragment, set by whichever of getItem or instantiateItem runs for
         * position 4. It stays null until that page is first created, which both listeners check.
         */
        DrugsListFragment allFragment;

        public DrugsListFragment getFoodListFragment() {
            return allFragment;
        }

        public FoodViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can reuse a fragment that the FragmentManager already holds,
            // for example after the activity is recreated, without calling getItem. Capturing the
            // instance here keeps allFragment pointing at the fragment actually shown.
            Object item = super.instantiateItem(container, position);
            if (position == 4) {
                allFragment = (DrugsListFragment) item;
            }
            return item;
        }

        @Override
        public DrugsListFragment getItem(int position) {
            // Each page gets the code and name of the mDatas entry at its index as the
            // drugClassCode and drugClassName arguments. For position 4 these are the empty code
            // and the fifth name.
            DrugsListFragment fragment = new DrugsListFragment();
            Bundle args = new Bundle();
            args.putString("drugClassCode", mDatas.get(position).getClassCode());
            args.putString("drugClassName", mDatas.get(position).getClassName());

            fragment.setArguments(args);
            if (position == 4) {
                allFragment = fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mDatas.get(position).getClassName();
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

    }

    class DrugClassBean extends DataModel {
        private String classCode;
        private String className;

        public DrugClassBean(String classCode, String className) {
            this.classCode = classCode;
            this.className = className;
        }

        public String getClassCode() {
            return classCode;
        }

        public void setClassCode(String classCode) {
            this.classCode = classCode;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }

    // 返回选中的药品
    public void addDrugInfo(DrugBean drugBean) {
        // Only the id, name, use amount and units of the chosen drug are carried over; the
        // DrugBean's units go into the drug-use unit field.
        MedicineRemindBean.MonitorDrugUseBeansBean monitorDrugUseBeansBean = new MedicineRemindBean.MonitorDrugUseBeansBean();
        monitorDrugUseBeansBean.setDrugIdNo(drugBean.getDrugIdNo());
        monitorDrugUseBeansBean.setDrugName(drugBean.getDrugName());
        monitorDrugUseBeansBean.setDrugUseAmount(drugBean.getDrugUseAmount());
        monitorDrugUseBeansBean.setDrugUseUnit(drugBean.getUnits());
        Intent data = new Intent();
        data.putExtra("medic", monitorDrugUseBeansBean);
        // The result reaches the activity that started this one for a result, under the extra key
        // medic, and finish closes the picker right after.
        setResult(RESULT_OK, data);
        finish();
    }
}
