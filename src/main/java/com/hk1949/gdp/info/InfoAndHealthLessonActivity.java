/*
 * Hosts two tab fragments in one container and switches between an information page and a lesson
 * page. onCreate first looks up any fragments already restored by tag after recreation, then shows
 * the page named by the "defaultPage" extra, which is 1 when the extra is absent. Each tab click
 * goes through setTabSelection. In one transaction it hides whichever fragments exist, adds the
 * chosen one the first time or shows it again later, and sets the title.
 */
package com.hk1949.gdp.info;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.InfoTypeBean;

import java.util.ArrayList;

/**
 * 健康资讯和 健康课堂 页面
 */
public class InfoAndHealthLessonActivity extends BaseActivity implements View.OnClickListener {
    private static int selectIndex;

    private ArrayList<InfoTypeBean> typeLists = new ArrayList<InfoTypeBean>();
    private ArrayList<View> fViews = new ArrayList<View>();
    private FragmentManager fragmentManager;
    private InfoFragment infoFragment;
    private VedioFragment vedioFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutri_control);
        initView();

        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already re-added the fragments, so they are
        // found by the same tags used in add; without this, setTabSelection would add a second
        // copy on top of the restored one.
        if (savedInstanceState != null) {
            infoFragment = (InfoFragment) fragmentManager.findFragmentByTag("infoFragment");
            vedioFragment = (VedioFragment) fragmentManager.findFragmentByTag("vedioFragment");
        }
        int defaultPage = getIntent().getIntExtra("defaultPage", 1);
        setTabSelection(defaultPage);
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        findViewById(R.id.tv_tab_info).setOnClickListener(this);
        findViewById(R.id.tv_tab_lesson).setOnClickListener(this);
    }

    /**
     * 根据传入的下标显示对应的Fragment：1 为健康资讯，2 为健康课堂
     */
    private void setTabSelection(int index) {
        // Hiding, adding and showing all go into this one transaction, so a tab switch is
        // committed as a single step.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // Any index other than 1 or 2 only hides both fragments, which leaves the container empty
        // and the title unchanged.
        switch (index) {
            case 1:
                // 健康资讯
                setTitle("健康资讯");
                if (null == infoFragment) {
                    // 如果InfoFragment为空则创建一个并添加到界面上
                    infoFragment = new InfoFragment();
                    // This tag must match the one looked up in onCreate for the fragment to be
                    // found again after recreation.
                    transaction.add(R.id.tabframe, infoFragment, "infoFragment");
                } else {
                    transaction.show(infoFragment);
                }
                break;
            case 2:
                // 健康课堂
                setTitle("健康课堂");
                if (null == vedioFragment) {
                    // 如果VedioFragment为空则创建一个并添加到界面上
                    vedioFragment = new VedioFragment();
                    // Same tag rule as above: "vedioFragment" is the name onCreate searches for.
                    transaction.add(R.id.tabframe, vedioFragment, "vedioFragment");
                } else {
                    transaction.show(vedioFragment);
                }
                break;
        }

        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_info:
                setTabSelection(1);
                break;
            case R.id.tv_tab_lesson:
                setTabSelection(2);
                break;
            default:
                break;
        }
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (infoFragment != null) {
            transaction.hide(infoFragment);
        }
        if (vedioFragment != null) {
            transaction.hide(vedioFragment);
        }
    }
}
