/*
 * Hosts a sort view and a category view in R.id.tabframe, switched by the title bar's right-hand
 * text, with one shown and the other hidden. The "defaultPage" extra (default 1) picks the title
 * and is passed to each fragment as an argument. Each fragment is created and added with a tag on
 * its first selection, then only shown or hidden. After a restart the fragments are found again by
 * tag, so they are not added twice.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.physicalexam.ui.fragment.CategoryFragment;
import com.hk1949.gdp.physicalexam.ui.fragment.SortFragment;
import com.hk1949.gdp.utils.Logger;

public class ProjectInterpreteActivity extends BaseActivity {
    private Fragment sortExamFragment;
    private Fragment sortAbnormalFragment;

    private Fragment assortExamFragment;
    private Fragment assortAbnormalFragment;

    private SortFragment sort;
    private CategoryFragment category;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_interprete);
        initView();
        // Must be set before setTabSelection, which opens a transaction on it.
        fragmentManager = getSupportFragmentManager();
        // After state restore the FragmentManager has already re-added the fragments; recovering
        // them by tag keeps sort and category non-null so setTabSelection shows them instead of
        // adding duplicates.
        if (savedInstanceState != null) {
            sort = (SortFragment) fragmentManager.findFragmentByTag("sort");
            category = (CategoryFragment) fragmentManager.findFragmentByTag("category");
        }
        // Starts on the sort page on every create, including after a restore.
        setTabSelection(1);
    }

    private void initView() {
        setLeftImageButtonListener(this.finishActivity);
        int defaultPage = getIntent().getIntExtra("defaultPage", 1);
        // 1 gives the "体检解读" title; any other value gives "异常解读".
        if (defaultPage == 1) {
            setTitle("体检解读");
        } else {
            setTitle("异常解读");
        }
        setRightText(0);
    }

    /**
     * Type 0 shows "按分类", which opens the category page; any other type shows "按排序", which returns
     * to sort. Each click sets the opposite label, so the text names the page not currently shown.
     */
    private void setRightText(int type) {
        if (type == 0) {
            setRightText("按分类", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setRightText(1);
                    setTabSelection(2);
                }
            });
        } else {
            setRightText("按排序", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setRightText(0);
                    setTabSelection(1);
                }
            });
        }

    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。1表示排序，2表示分类。
     */
    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // 1 selects sort and 2 selects category; any other index only hides both fragments.
        switch (index) {
            case 1:
                if (sort == null) {
                    // 如果sort为空，则创建一个并添加到界面上
                    sort = new SortFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("defaultPage", getIntent().getIntExtra("defaultPage", 1));
                    sort.setArguments(bundle);
                    // The "sort" tag must match the lookup in onCreate for restore to find it.
                    transaction.add(R.id.tabframe, sort, "sort");
                } else {
                    // 如果sort不为空，则直接将它显示出来
                    transaction.show(sort);
                }
                break;
            case 2:
                Logger.e("setTabSelection", "按分类获取信息");
                if (category == null) {
                    // 如果category为空，则创建一个并添加到界面上
                    category = new CategoryFragment();

                    Bundle bundle = new Bundle();
                    // Category gets the same defaultPage value as sort, read again from the
                    // Intent.
                    bundle.putInt("defaultPage", getIntent().getIntExtra("defaultPage", 1));
                    category.setArguments(bundle);
                    transaction.add(R.id.tabframe, category, "category");
                } else {
                    // 如果category不为空，则直接将它显示出来
                    transaction.show(category);

                    Logger.e("setTabSelection", "else");
                }
                break;
            default:
                break;
        }
        // The hides and the add or show all go into this one transaction, so only one fragment
        // ends up visible.
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Null checks are needed because each fragment exists only after its page has been
        // selected once or restored.
        if (sort != null) {
            transaction.hide(sort);
        }
        if (category != null) {
            transaction.hide(category);
        }
    }
}
