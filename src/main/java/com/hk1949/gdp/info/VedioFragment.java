/*
 * Loads lesson column categories from the server and turns each one into a tab of a ViewPager,
 * with one VideoPageFragment per column. onCreateView binds and hides the tab indicator, builds
 * the cached request and then posts it. The response listener parses the "data" array and keeps
 * only columns with a two-character code. Only after that does it build the adapter, attach the
 * indicator and show it. The adapter is handed the fragment's typeLists list itself, so both read
 * the same column entries.
 */
package com.hk1949.gdp.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.InfoTypeBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频讲座
 */
public class VedioFragment extends Fragment {

    private TabPageIndicator indicator;
    private ViewPager vPager;
    private MyPagerFragment pagerAdapter;
    private JsonRequestProxy rq_type;
    private ArrayList<InfoTypeBean> typeLists = new ArrayList<InfoTypeBean>();


    /**
     * Order matters here: the views must be bound before a response can reach vPager and
     * indicator, and rq_type must exist before rqType calls cancel on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pull_health_items, container, false);

        initListView(rootView);

        initRQs();

        rqType();
        return rootView;
    }

    private void initRQs() {
        rq_type = new JsonRequestProxy(URL.queryLessonColumns());
        rq_type.setCache(true);
        rq_type.setCacheName("cache_info_type");
        // 604800 is the number of seconds in seven days; multiplied by 1000 it gives 604800000,
        // which stays below Integer.MAX_VALUE, so the int product does not overflow.
        rq_type.setCacheTime(604800 * 1000);
        rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String result) {
                typeResponse(result);
            }

            @Override
            public void onResponseSuccess(String cache) {

            }

            @Override
            public void onResponseLocal(String cache) {

            }

            @Override
            public void onResponseError(String result) {
                ToastFactory.showToast(getActivity(), result);
            }

            // Does nothing when JsonUtil.getSuccess returns null; otherwise it rebuilds typeLists
            // and recreates the pager adapter from it.
            private void typeResponse(String response) {
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), response);
                if (jsonObject != null) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Cleared first so a repeated response replaces the tabs instead of
                        // appending duplicates.
                        typeLists.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            String columnCode = jo.optString("columnCode");
                            String columnName = jo.optString("columnName");
                            InfoTypeBean bean = new InfoTypeBean();
                            // Only columns whose code is exactly two characters become tabs; for
                            // example "01" is kept and "0101" is skipped.
                            if (columnCode.length() == 2) {
                                bean = new InfoTypeBean();
                                bean.columnCode = columnCode;
                                bean.columnName = columnName;
                                typeLists.add(bean);
                            }

                            Logger.e("rose", "--type name--" + bean.columnName);
                        }

                        Logger.e("rose", "--typeLists size()--" + typeLists.size());
                        // Uses the child fragment manager so the page fragments are nested inside
                        // this fragment rather than in the activity.
                        pagerAdapter = new MyPagerFragment(getChildFragmentManager(), typeLists);
                        vPager.setAdapter(pagerAdapter);
                        indicator.setViewPager(vPager);
                        // The indicator was hidden in initListView and is only shown once there
                        // are tabs to display.
                        indicator.setVisibility(View.VISIBLE);
                        vPager.setCurrentItem(0);
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * 课程栏目类别请求
     */
    private void rqType() {
        // Cancels any pending request on this proxy before posting a new one with an empty
        // parameter map.
        rq_type.cancel();
        HashMap<String, String> params = new HashMap<String, String>();

        rq_type.post(params);
    }

    private void initListView(View rootView) {

        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        vPager = (ViewPager) rootView.findViewById(R.id.vPager);
        indicator.setVisibility(View.GONE);
    }

    /**
     * Maps each pager position to an entry of typeLists: the page fragment is created from its
     * columnCode, the tab title is its columnName, and the page count is the list size.
     */
    public class MyPagerFragment extends FragmentPagerAdapter {

        public ArrayList<InfoTypeBean> typeLists = new ArrayList<InfoTypeBean>();

        public MyPagerFragment(FragmentManager fm) {
            super(fm);
        }

        public MyPagerFragment(FragmentManager fm, ArrayList<InfoTypeBean> typeLists) {
            super(fm);
            this.typeLists = typeLists;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position exists yet in
            // the fragment manager.
            return VideoPageFragment.newInstance(typeLists.get(position).columnCode);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return typeLists.get(position).columnName;
        }

        @Override
        public int getCount() {
            return typeLists.size();
        }
    }
}
