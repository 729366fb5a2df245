/*
 * Shows the screen for one column received as "item": an ad banner for that column and a tabbed
 * pager with one FoodListFragment per sub-column, with mDatas as the pager's data. Loading is
 * chained: onCreate asks for third-level columns, and that listener sets showClassMode before
 * asking for second-level columns. The second-level listener either only wires the class-list
 * button (mode 1) or fills the tabs (mode 2). The button opens FoodClassActivity with the
 * second-level items in mode 1 or the third-level items in mode 2. Without an "item" extra no
 * request is made and the pager stays empty.
 */
package com.hk1949.gdp.food.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.common.NetImageViewPagerProxy;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodGroupActivity extends BaseActivity {
    NetImageViewPagerProxy viewPagerProxy;
    ViewPager viewPager;
    CirclePageIndicator mCirclePageIndicator;
    ViewPager foodListPager;
    private TabLayout indicator;
    /**
     * The pager's pages, one ColumnItem per tab. When a level comes back empty, it holds only the
     * parent column.
     */
    ArrayList<FoodCureActivity.ColumnItem> mDatas = new ArrayList<FoodCureActivity.ColumnItem>();
    private FoodCureActivity.ColumnItem mColumnItem;
    /**
     * 1 when the third-level query returned nothing, 2 otherwise. The third-level listener sets it
     * before calling rqColumns, and the second-level listener reads it to choose a branch.
     */
    private int showClassMode = 1;
    FoodViewPagerAdapter mFoodViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_food_group);
        initViews();
        // Read after initViews. The adapter bound there reads only mDatas, so reading the extra
        // afterwards works.
        mColumnItem = (FoodCureActivity.ColumnItem) getIntent().getSerializableExtra("item");

        setLeftImageButtonListener(finishActivity);

        if (mColumnItem != null) {
            setTitle(mColumnItem.getClassName());
            // initRQs needs mColumnItem's class code, so it runs only inside this null check.
            // rqADs and rqColumns3rd then find their proxies already built.
            initRQs();
            rqADs();
            rqColumns3rd();
        }
    }

    private void initViews() {
        this.viewPagerProxy = new NetImageViewPagerProxy(getActivity());
        this.viewPager = (ViewPager)findViewById(R.id.viewPager);
        this.mCirclePageIndicator = (CirclePageIndicator)findViewById(R.id.indicator_temp);
        viewPagerProxy.setViewPager(viewPager);

        foodListPager = (ViewPager)findViewById(R.id.foodListPager);
        indicator = (TabLayout) findViewById(R.id.tab_indicator);
        mFoodViewPagerAdapter = new FoodViewPagerAdapter(getSupportFragmentManager());
        foodListPager.setAdapter(mFoodViewPagerAdapter);
        indicator.setupWithViewPager(foodListPager);
        Logger.e("initView over");
    }

    /*------------------------------------------------------------------*/
    /*------------------------querys------------------------------------*/
    private JsonRequestProxy requestADs;
    /**
     * Posts the banner request for this column. The URL already carries the class code, which
     * initRQs put there.
     */
    private void rqADs() {
        if (requestADs == null) {
            initRQs();
        }

        requestADs.cancel();
        requestADs.post();
    }

    private JsonRequestProxy request3rdColumns;
    /**
     * Asks for third-level columns under this column's class code. Both branches of its listener
     * go on to call rqColumns.
     */
    private void rqColumns3rd() {
        if (request3rdColumns == null) {
            initRQs();
        }

        request3rdColumns.cancel();

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("needChildren", false);
            jsonRequest.put("codeLevel", 3);
            jsonRequest.put("classCode", mColumnItem.getClassCode());
            request3rdColumns.post(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JsonRequestProxy request2ndColumns;
    /**
     * Asks for second-level columns under the same class code. Only the third-level listener calls
     * it, after showClassMode has been set.
     */
    private void rqColumns() {
        if (request2ndColumns == null) {
            initRQs();
        }

        request2ndColumns.cancel();

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("needChildren", false);
            jsonRequest.put("codeLevel", 2);
            jsonRequest.put("classCode", mColumnItem.getClassCode());
            request2ndColumns.post(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initRQs() {
        // The same banner query as in FoodCureActivity, but keyed by this column's class code.
        requestADs = new JsonRequestProxy(URL.queryFoodADs(mColumnItem.getClassCode()));
        requestADs.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        String[] paths = new String[data.length()];
                        for (int i = 0; i < data.length(); i++) {
                            paths[i] = data.getString(i);
                        }

                        viewPagerProxy.setPaths(paths);
                        mCirclePageIndicator.setViewPager(viewPager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Both column proxies use the same URL. They differ only in the codeLevel they post and in
        // their listeners.
        request3rdColumns = new JsonRequestProxy(URL.queryFoodColumns());
        request3rdColumns.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        mDatas.clear();
                        // This is the mode 1 path: the parent is the only page, so the pager shows
                        // the parent's own food list.
                        if (data.length() == 0) {
                            //数组为空时加入父项，并且对tabLayout隐藏
                            mDatas.add(mColumnItem);
                            indicator.setVisibility(View.GONE);
                            mFoodViewPagerAdapter.notifyDataSetChanged();

                            // The mode is set before rqColumns so that its listener takes the mode
                            // 1 branch.
                            showClassMode = 1;
                            rqColumns();
                        } else {
                            // The parsed third-level items are kept only for the class-list
                            // button, not for the pager. mDatas stays cleared until the
                            // second-level response arrives.
                            final ArrayList<FoodCureActivity.ColumnItem> items = new ArrayList<>();
                            Gson gson = new Gson();
                            for (int i = 0; i < data.length(); i++) {
                                FoodCureActivity.ColumnItem columnItem = gson.fromJson(data.getJSONObject(i).toString(), FoodCureActivity.ColumnItem.class);
                                items.add(columnItem);
                            }

                            showClassMode = 2;
                            mFoodViewPagerAdapter.notifyDataSetChanged();
                            // The listener reads showClassMode at tap time and sends these
                            // third-level items, so FoodClassActivity lists them.
                            setRightImg(R.drawable.fenlei, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), FoodClassActivity.class);
                                    intent.putExtra("mode", showClassMode);
                                    intent.putExtra("title", mColumnItem.getClassName());
                                    intent.putExtra("items", items);
                                    startActivity(intent);
                                }
                            });
                            rqColumns();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        request2ndColumns = new JsonRequestProxy(URL.queryFoodColumns());
        request2ndColumns.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        // The items go into a new list first, so mode 1 can hand it to the button
                        // without touching mDatas.
                        final ArrayList<FoodCureActivity.ColumnItem> newData = new ArrayList<>();
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            FoodCureActivity.ColumnItem columnItem = gson.fromJson(data.getJSONObject(i).toString(), FoodCureActivity.ColumnItem.class);
                            newData.add(columnItem);
                        }

                        //mode1需要显示分类图标，但是列表的显示内容不变。
                        if (showClassMode == 1) {
                            setRightImg(R.drawable.fenlei, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), FoodClassActivity.class);
                                    intent.putExtra("mode", showClassMode);
                                    intent.putExtra("title", mColumnItem.getClassName());
                                    // In mode 1 the class list shows these second-level columns,
                                    // while the pager keeps its single parent page.
                                    intent.putExtra("items", newData);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // Mode 2: the second-level columns become the tabs and replace
                            // whatever mDatas held.
                            mDatas.clear();
                            mDatas.addAll(newData);

                            // An empty second level falls back to the parent as the single page
                            // with tabs hidden, as in the third-level listener. Otherwise the tabs
                            // are shown.
                            if (mDatas.isEmpty()) {
                                mDatas.add(mColumnItem);
                                indicator.setVisibility(View.GONE);
                            } else {
                                indicator.setVisibility(View.VISIBLE);
                            }
                            // The pager is notified before viewWidthCompare so that the tabs the
                            // TabLayout builds from the pager match the new mDatas when they are
                            // measured.
                            mFoodViewPagerAdapter.notifyDataSetChanged();
                            Logger.e("tag ##3", " indicator.getTabCount()= " + indicator.getTabCount());
                            //动态设置tablayout显示模式
                            viewWidthCompare();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds a new FoodListFragment for each position, passing that column's class code as
     * "foodClass". Titles and count also come from mDatas, so mDatas must be updated before
     * notifyDataSetChanged.
     */
    class FoodViewPagerAdapter extends FragmentPagerAdapter{

        public FoodViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FoodListFragment listFragment = new FoodListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("foodClass", mDatas.get(position).getClassCode());
            listFragment.setArguments(bundle);
            return listFragment;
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

    /**
     * Chooses the tab mode from the tabs' natural width. It gets each tab's view from
     * TabLayout.Tab's private mView field by reflection, measures it with an unspecified width and
     * an exact height of 0, and sums the widths. If the sum is below the screen width, MODE_FIXED
     * spreads the tabs across the screen: four 200px tabs total 800 on a 1080px screen. At 1080 or
     * more, it switches to MODE_SCROLLABLE: six such tabs total 1200. If the field cannot be found
     * or read, the exception is printed and the mode is left unchanged.
     */
    private void viewWidthCompare() {
        int desireWidth = ScreenUtil.getScreenWidth(getActivity());
        try {
            Field mView = TabLayout.Tab.class.getDeclaredField("mView");
            mView.setAccessible(true);
            int width = 0;
            for (int i = 0; i < indicator.getTabCount(); i++) {
                View tab = (View) mView.get(indicator.getTabAt(i));
                tab.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                width += tab.getMeasuredWidth();
            }

            if (width < desireWidth) {
                indicator.setTabMode(TabLayout.MODE_FIXED);
            } else {
                indicator.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


    }
}
