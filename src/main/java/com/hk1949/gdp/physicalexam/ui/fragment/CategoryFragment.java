/*
 * Hosts a ViewPager with a single page chosen from the defaultPage argument: 1 gives
 * AssortExamFragment, and any other value gives AssortAbnormalFragment. The tab indicator is
 * attached to the pager but kept hidden.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.Logger;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment {

    /**
     * Both page fragments are created on each initView, and only one of them is added to list.
     */
    private Fragment assortExamFragment, assortAbnormalFragment;
    private SortViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabPageIndicator indicator;
    private List<Fragment> list = new ArrayList<>();
    /**
     * Titles are looked up by pager position.
     */
    private static final String[] TITLE = {"体检项目解读", "异常项目解读"};

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_project_exception, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vPager);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        indicator.setVisibility(View.GONE);
        // The child fragment manager is used because the pages are nested inside this fragment.
        // The adapter holds the same list object, so the page added below is visible through
        // getCount.
        pagerAdapter = new SortViewPagerAdapter(getChildFragmentManager(), list);
        assortExamFragment = new AssortExamFragment();
        assortAbnormalFragment = new AssortAbnormalFragment();
        // Requires an arguments bundle; a missing one throws a NullPointerException here.
        if (getArguments().getInt("defaultPage") == 1) {
            list.add(assortExamFragment);
        } else {
            list.add(assortAbnormalFragment);
        }
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
    }

    public class SortViewPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> list = new ArrayList<>();

        public SortViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            // Replaces the adapter's own empty list with the caller's list, sharing it rather than
            // copying it.
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            Logger.e("rose", " -get fragment --" + list.get(position));
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Logger.e(" rose get title name " + TITLE[position]);
            // Returns the title at the same index as the page position.
            return TITLE[position];
        }
    }
}
