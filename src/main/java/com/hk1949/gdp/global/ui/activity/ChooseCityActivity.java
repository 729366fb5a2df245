/*
 * Lets the user pick a city. The list shows previously chosen cities loaded from a cache, followed
 * by the cities returned by the searchCities request, which is re-sent on every change in the
 * search box. In parallel it locates the device, then matches the located city name against the
 * province list from RequestCitiesNetWork to find its province and city codes. Picking either the
 * located city or a list entry writes the choice into HomeFragment's static fields, returns it
 * under the "city" extra with RESULT_OK, and finishes. List picks also update and cache the
 * history.
 */
package com.hk1949.gdp.global.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.basework.RequestCitiesNetWork;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.bean.CityHistory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.data.model.Province;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.CacheUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.map.GetLocationAmap;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends BaseActivity {
    ListView listView;
    EditText et_search;
    CityListAdapter mCityListAdapter;

    /**
     * Filled from the searchCities response and shared by reference with the adapter, so replacing
     * its contents and notifying the adapter is enough to refresh the list.
     */
    private ArrayList<City> allCities = new ArrayList<>();
    /**
     * Ordered most recent first and capped at 10 after a list pick. LinkedList provides addFirst
     * and removeLast. It is also shared with the adapter.
     */
    private LinkedList<City> historyCities = new LinkedList<>();
    /**
     * Cache key used both when initData loads the history and when a pick saves it. Changing it
     * leaves previously saved history unread.
     */
    private final static String CITY_HISTORY_CHACHE_NAME = "cache_city_history";

    private JsonRequestProxy rqAllCities;

    GetLocationAmap mGetLocationAmap;
    RequestCitiesNetWork mRequestCitiesNetWork;
    private TextView tvLocCity;
    private String locatedCityName;
    private String provinceCode;//定位到的城市对应的provinceCode
    private String cityCode;//定位到的城市对应的cityCode

    boolean physicalServiceSign;
    boolean remoteMedicineSign;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        // When the extras are missing, only remote-medicine cities are requested. Each flag is
        // sent in the request body only when it is true.
        remoteMedicineSign = getIntent().getBooleanExtra("remoteMedicineSign", true);
        physicalServiceSign = getIntent().getBooleanExtra("physicalServiceSign", false);
        // The order matters: history must be loaded before initViews hands the list to the
        // adapter, initRQs must create the proxy before rqAllCities uses it, and initViews must
        // create tvLocCity before the location callbacks touch it.
        initData();
        initRQs();
        initViews();
        initLocCity();
        rqAllCities("");
    }

    @Override
    protected void onDestroy() {
        // Stops the locator and drops its listener, so a late location result cannot update the
        // views of a destroyed screen.
        if (mGetLocationAmap != null) {
            mGetLocationAmap.stopAndClearListener();
        }
        super.onDestroy();
    }

    private void initData() {
        CityHistory mCityHistory = (CityHistory) CacheUtil.getInstance(getActivity()).readObject(CITY_HISTORY_CHACHE_NAME);
         Logger.e("mCityHistory is null?" + (mCityHistory == null));
        if (mCityHistory != null) {
            Logger.e("mCityHistory size " + mCityHistory.mHistory.size());
            historyCities.addAll(mCityHistory.mHistory);
        }
    }

    /**
     * 获取所有城市
     */
    private void rqAllCities(String search) {
        try {
            JSONObject data = new JSONObject();
            if (!TextUtils.isEmpty(search)) {
                data.put("search", search);
            }
            if (physicalServiceSign) {
                data.put("physicalServiceSign", physicalServiceSign);
            }
            if (remoteMedicineSign) {
                data.put("remoteMedicineSign", remoteMedicineSign);
            }
            // Each keystroke triggers a call here, so the request left over from the previous call
            // is cancelled before the new one is posted.
            rqAllCities.cancel();
            rqAllCities.post(data);
        } catch (Exception e) {
        }
    }

    private void initRQs() {
        rqAllCities = new JsonRequestProxy(getActivity(), URL.searchCities());
        rqAllCities.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String paramString) {

            }
            @Override
            public void onResult(String paramString) {
                hideProgressDialog();
                // The list changes only when JsonUtil.getSuccess returns a non-null object.
                // Otherwise the current cities stay on screen.
                JSONObject jb = JsonUtil.getSuccess(getActivity(), paramString);
                if (jb != null) {
                    try {
                        JSONArray ja = jb.getJSONArray("data");
                        Gson mGson = new Gson();
                        // Cleared before parsing, so each response replaces the previous results.
                        // A parse error part-way through leaves only the cities read before it.
                        allCities.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            City city = mGson.fromJson(ja.getJSONObject(i).toString(), City.class);
                            allCities.add(city);
                        }
                        Collections.sort(allCities);
                        mCityListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析错误");
                    }

                }
            }



            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }


            @Override
            public void onResponseLocal(String paramString) {

            }
        });
    }

    private void initViews() {
        setTitle("选择城市");
        setLeftImageButtonListener(finishActivity);
        listView = (ListView) findViewById(R.id.listView);
        tvLocCity = (TextView) findViewById(R.id.tvLocCity);
        mCityListAdapter = new CityListAdapter(getActivity(), historyCities, allCities);
        listView.setAdapter(mCityListAdapter);
        et_search = (EditText) findViewById(R.id.etSearch);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change re-sends the request, including deletions down to an empty box. An
                // empty string omits the search field, the same as the first request in onCreate.
                rqAllCities(s.toString());
            }

            private void filterAndNotifyDataChange(CharSequence s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvLocCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the result from the located name and the codes found by getProvinces. If
                // matching has not finished or found nothing, the codes are still null. This path
                // does not add the city to the history.
                Intent intent = new Intent();
                City city = new City();
                city.setCityName(locatedCityName);
                city.setCityCode(cityCode);
                city.setProvince(provinceCode);
                HomeFragment.cityCode = cityCode;
                HomeFragment.cityName = locatedCityName;
                HomeFragment.provinceCode = provinceCode;
                intent.putExtra("city", city);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * Shows history rows followed by all-city rows in one ListView, with a section header above
     * the first row of each part.
     */
    private class CityListAdapter extends BaseAdapter {

        Context mContext;
        ArrayList<City> mDatas;
        LinkedList<City> history;

        public CityListAdapter(Context context, LinkedList<City> history, ArrayList<City> datas) {
            this.mContext = context;
            this.history = history;
            this.mDatas = datas;

        }

        @Override
        public int getCount() {
            return history.size() + mDatas.size();
        }

        @Override
        public City getItem(int position) {
            // Positions below history.size() are history rows, and the rest index into the city
            // list. With 3 history cities, position 3 is mDatas[0] and position 7 is mDatas[4].
            if (position < history.size()) {
                return history.get(position);
            } else {
                return mDatas.get(position - history.size());
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, null);
                holder = new ViewHolder();
                holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
                holder.lay_catalog = convertView.findViewById(R.id.lay_catalog);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The header is shown on position 0 and on the first all-city row. When the history is
            // empty these are the same row, and it gets only the all-cities title.
            if (position == 0 || position == history.size()) {
                holder.lay_catalog.setVisibility(View.VISIBLE);
            } else {
                holder.lay_catalog.setVisibility(View.GONE);
            }
            if (position == 0 && !history.isEmpty()) {
                holder.catalog.setText("最近选择");
            } else if (position == 0 && history.isEmpty()) {
                holder.catalog.setText("所有城市");
            } else if (position == history.size()) {
                holder.catalog.setText("所有城市");
            }
            holder.title.setText(getItem(position).getCityName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), ChooseHospitalActivity.class);
                    intent.putExtra("city",getItem(position));
                    getActivity().setResult(RESULT_OK,intent);
                    final City city = getItem(position);
                    HomeFragment.cityCode = city.getCityCode();
                    HomeFragment.cityName = city.getCityName();
                    HomeFragment.provinceCode = city.getProvince();
                    // temps collects history entries without a name, so they are removed after the
                    // loop rather than during iteration.
                    LinkedList<City> temps = new LinkedList<>();
                    for (City cat : historyCities) {
                        if (cat.getCityName() == null) {
                            temps.add(cat);
                        } else if (cat.getCityName().equals(getItem(position).getCityName())) {
                            // Removing the earlier copy of the chosen city moves it to the front
                            // instead of duplicating it. The immediate break stops iteration
                            // before the changed list would be iterated again and throw
                            // ConcurrentModificationException. Nameless entries after the match
                            // are therefore not collected.
                            historyCities.remove(cat);
                            break;
                        }
                    }
                    historyCities.removeAll(temps);
                    // Keeps the history at 10. With 10 entries and a new city, the oldest is
                    // dropped before the new one is added. Reselecting a listed city first removes
                    // it, leaving 9, so nothing is dropped.
                    if (historyCities.size() >= 10) {
                        historyCities.removeLast();
                    }
                    historyCities.addFirst(city);
                    // The whole list is saved under the cache key, so initData restores it in this
                    // order next time.
                    CityHistory mCacheCityHistory = new CityHistory();
                    mCacheCityHistory.mHistory = historyCities;
                    // 缓存当前的选择
                    CacheUtil.getInstance().saveObject(mCacheCityHistory, CITY_HISTORY_CHACHE_NAME);
                    finish();
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView catalog;
            public View lay_catalog;
            public TextView title;
        }
    }

    /**
     * 检测定位结果，拿取定位到的城市的provinceCode和cityCode
     */
    private void initLocCity(){
        mRequestCitiesNetWork = new RequestCitiesNetWork(getActivity());
        // Runs after a location fix calls sendDefaultRQ. It scans every city of every province and
        // stops at the first whose name contains, or is contained in, the located name. For
        // example, a located "Hangzhou City" matches a list entry "Hangzhou". With no match, both
        // codes stay null.
        mRequestCitiesNetWork.setCallBack(new RequestCitiesNetWork.IGetProvince() {
            @Override
            public void getProvinces(ArrayList<Province> provinces) {
                hideProgressDialog();
                Iterator<Province> i=provinces.iterator();
                while (i.hasNext()){
                    Province tempProvince=i.next();
                    for (City city:tempProvince.getCitys()){
                        if (city.getCityName().contains(locatedCityName)||locatedCityName.contains(city.getCityName())){
                            provinceCode=tempProvince.getProvinceCode();
                            cityCode=city.getCityCode();
                            Logger.e("匹配到城市 " + city.getCityName() + " " + city.getCityCode());
                            return;
                        }
                    }
                }
            }

            @Override
            public void onError() {
                // When the province request fails, no codes can be found, so the located-city row
                // is hidden and cannot be picked.
                tvLocCity.setVisibility(View.GONE);
                hideProgressDialog();
            }
        });

        mGetLocationAmap = new GetLocationAmap(getActivity());
        mGetLocationAmap.setOnGetLocation(new GetLocationAmap.OnGetLocation() {

            @Override
            public void onSuccess(AMapLocation aMapLocation) {
                tvLocCity.setVisibility(View.VISIBLE);
                locatedCityName=aMapLocation.getCity();
                tvLocCity.setText(locatedCityName + "(当前位置)");
                Logger.e("WR", "定位到城市 " + locatedCityName);
                // The province request is sent only once the name is known, because getProvinces
                // matches against it. The locator is then stopped, so only this first fix is used.
                mRequestCitiesNetWork.sendDefaultRQ();
                mGetLocationAmap.stopAndClearListener();
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
            }

            @Override
            public void onStart() {
            }
        });

        // Locating starts only after GetLocationAmap.permissions are granted. If they are refused,
        // no location request is made.
        checkPermissionForAndroidM(GetLocationAmap.permissions, new PermissionCallBack() {
            @Override
            public void onSuccess() {
                mGetLocationAmap.startLocating();
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
            }
        });
    }
}
