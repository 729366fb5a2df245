/*
 * Shows information columns as swipeable tabs. The first tab is always a single TopicFragment,
 * followed by one TypePageFragment for each column the server returns. onCreateView finds the
 * views, builds a cached request with initRQs and posts it. The result handler rebuilds typeLists,
 * creates a new pager adapter over it and only then shows the tab indicator, which is hidden until
 * that point.
 */
package com.hk1949.gdp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.InfoTypeBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.info.TypePageFragment;
import com.hk1949.gdp.topic.ui.fragment.TopicFragment;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//科普
public class EducationFragment extends BaseFragment {
    private ViewPager vPager;
    private JsonRequestProxy rq_type;
    /**
     * Created once in initListView and returned for every position-0 request, so the topic tab is
     * the same instance each time.
     */
    private TopicFragment topicFragment;
    private TabPageIndicator indicator;
    /**
     * Entry 0 is always the fixed topic tab with no columnCode; the adapter is given this same
     * list object.
     */
    private ArrayList<InfoTypeBean> typeLists = new ArrayList<InfoTypeBean>();
    private MyPagerFragment pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_education, null);
        initListView(view);
        initRQs();
        rqType();
        return view;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initRQs() {
        rq_type = new JsonRequestProxy(URL.queryInfoColumnList());
        // Turns on response caching under the name cache_info_type; the cache time of 604800000
        // equals 7*24*60*60*1000.
        rq_type.setCache(true);
        rq_type.setCacheName("cache_info_type");
        rq_type.setCacheTime(604800000L);
        rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String error) {
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResponseLocal(String cache) {

            }

            @Override
            public void onResult(String result) {
                // All parsing happens in onResult; onResponseSuccess and onResponseLocal do
                // nothing.
                typeResponse(result);
            }

            private void typeResponse(String result) {
                // A null here stops before typeLists is cleared, so existing tabs remain.
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), result);
                if (jsonObject == null)
                    return;
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    typeLists.clear();
                    // The topic entry is added first so that tab position 0 lines up with the
                    // check in getItem.
                    InfoTypeBean typeBean = new InfoTypeBean();
                    typeBean.columnName = "话题";
                    typeLists.add(typeBean);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject_type = jsonArray.getJSONObject(i);
                        // optString returns an empty string for a missing key instead of throwing.
                        String columnCode = jsonObject_type.optString("columnCode");
                        String columnName = jsonObject_type.optString("columnName");
                        typeBean = new InfoTypeBean();
                        typeBean.columnCode = columnCode;
                        typeBean.columnName = columnName;
                        typeLists.add(typeBean);
                    }
                    // The list is already rebuilt, but the adapter needs getChildFragmentManager,
                    // which requires the fragment to be attached.
                    if (!isAdded())
                        return;
                    pagerAdapter = new MyPagerFragment(getChildFragmentManager(), typeLists);
                    vPager.setAdapter(pagerAdapter);
                    indicator.setViewPager(vPager);
                    indicator.setVisibility(View.VISIBLE);
                    vPager.setCurrentItem(0);
                } catch (JSONException e) {
                    // A missing or malformed data array shows a parse-error toast, and typeLists
                    // may be left partly filled.
                    ToastFactory.showToast(getActivity(), "解析错误");
                    e.printStackTrace();
                }
            }
        });
    }

    // 查询信息类型
    private void rqType() {
        // Cancels any earlier type request before posting an empty parameter map.
        rq_type.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        rq_type.post(params);
    }

    private void initListView(View view) {
        topicFragment = new TopicFragment();
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        vPager = (ViewPager) view.findViewById(R.id.vPager);
        // Stays hidden until the first successful response attaches the pager.
        indicator.setVisibility(View.GONE);
    }

    public class MyPagerFragment extends FragmentPagerAdapter {

        public ArrayList<InfoTypeBean> typeLists = new ArrayList<InfoTypeBean>();

        public MyPagerFragment(FragmentManager fm, ArrayList<InfoTypeBean> typeLists) {
            super(fm);
            this.typeLists = typeLists;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the topic tab; every other position builds a page from its column
            // code.
            if (position == 0) {
                return topicFragment;
            }
            // FragmentPagerAdapter only calls getItem when it has no fragment for that position,
            // so a new instance is not made on every swipe.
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
