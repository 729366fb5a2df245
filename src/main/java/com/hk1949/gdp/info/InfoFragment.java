/*
 * Loads a list of columns from the server and shows one tab page per column in a ViewPager with a
 * tab indicator. onCreateView finds the views, builds the request proxy and posts the request, and
 * the indicator stays hidden until a response is parsed. Each parsed entry becomes an
 * InfoTypeBean. A new adapter over that list is then set on the pager, and it creates a
 * TypePageFragment for each column code and uses the column name as the tab title.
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
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends Fragment {
    private ViewPager vPager;
    private MyPagerFragment pagerAdapter;
    private TabPageIndicator indicator;
    private ArrayList<InfoTypeBean> typeLists = new ArrayList<>();
    private JsonRequestProxy rq_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pull_health_items, null);
        // The views must be found before the request is posted, because the response handler
        // writes to vPager and indicator.
        initListView(rootView);
        initRQs();
        rqType();
        return rootView;
    }

    private void initRQs() {
        rq_type = new JsonRequestProxy(URL.queryInfoColumnList());
        // The column list is cached under its own name for one week: 7 × 24 × 3600 × 1000 =
        // 604800000 ms.
        rq_type.setCache(true);
        rq_type.setCacheName("cache_info_type");
        // 一周（毫秒）
        rq_type.setCacheTime(604800000L);
        rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                typeResponse(result);
            }

            private void typeResponse(String result) {
                // getSuccess returns null for a result it does not accept, and in that case
                // nothing on screen changes and the indicator stays hidden.
                JSONObject data = JsonUtil.getSuccess(getActivity(), result);
                if (data != null) {
                    try {
                        JSONArray jsonArray = data.getJSONArray("data");
                        // Clearing first keeps a repeated response, for example a cached one
                        // followed by a fresh one, from appending duplicate columns.
                        typeLists.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // optString gives an empty string instead of throwing when a key is
                            // missing, so an entry without a code or name still gets a tab.
                            String columnCode = object.optString("columnCode");
                            String columnName = object.optString("columnName");
                            new InfoTypeBean();
                            InfoTypeBean bean = new InfoTypeBean();
                            bean.columnCode = columnCode;
                            bean.columnName = columnName;
                            typeLists.add(bean);
                        }
                        // A fresh adapter is built on every response. The child fragment manager
                        // is used because the pages live inside this fragment.
                        pagerAdapter = new MyPagerFragment(getChildFragmentManager(), typeLists);
                        vPager.setAdapter(pagerAdapter);
                        // The indicator takes its tab titles from the pager's adapter, so it is
                        // bound only after the adapter is set and is then made visible.
                        indicator.setViewPager(vPager);
                        indicator.setVisibility(View.VISIBLE);
                        vPager.setCurrentItem(0);
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResponseLocal(String result) {
            }

            @Override
            public void onResponseError(String errorMsg) {
                ToastFactory.showToast(getActivity(), errorMsg);
            }
        });
    }

    private void rqType() {
        // The proxy's earlier request is cancelled, then the request is posted with an empty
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

    public class MyPagerFragment extends FragmentPagerAdapter {

        public ArrayList<InfoTypeBean> typeLists = new ArrayList<>();

        public MyPagerFragment(FragmentManager fm,
                               ArrayList<InfoTypeBean> typeLists) {
            super(fm);
            // The adapter keeps a reference to the fragment's own list, not a copy, so whoever
            // changes that list must also refresh or replace the adapter.
            this.typeLists = typeLists;
        }

        @Override
        public Fragment getItem(int position) {
            // Position i maps to the i-th column's code; getPageTitle below returns the same
            // column's name.
            return TypePageFragment.newInstance(typeLists.get(position).columnCode);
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
