/*
 * Shows a three-wheel province, city and county picker whose data comes from one request started
 * in the constructor. The response is parsed into a Provinces tree of Province, City and County
 * objects. Only after that does the dialog inflate its layout and wire the wheels, so it has no
 * content until data arrives. Each wheel's adapter reads the shared tree by the indexes of the
 * wheels above it: changing the province rebuilds the city and county adapters, and changing the
 * city rebuilds the county adapter. The confirm button reads the three current items and reports
 * their names and codes to the registered listener.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.byl.datepicker.wheelview.OnWheelChangedListener;
import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.AbstractWheelTextAdapter;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityDialog2 extends Dialog {
    private BaseActivity mContext;
    private OnDataChangedListener mOnDataChangedListener;
    private LayoutInflater inflater;
    private Button btn_no;
    private Button btn_yes;
    /**
     * Holds the parsed tree; its list stays null until a response is parsed, and every adapter and
     * the confirm handler read through it.
     */
    private Provinces provinces = new Provinces();
    /**
     * These hold the last confirmed names and codes; each level is reset to an empty string when
     * it can't be read from the tree.
     */
    private String province = "";
    private String city = "";
    private String zone = "";

    private String provinceCode = "";
    private String cityCode = "";
    private String zoneCode = "";
    /**
     * True while the province wheel is being dragged or flung, so per-step change events don't
     * rebuild the lower wheels mid-scroll; the rebuild then happens once in onScrollingFinished.
     */
    private boolean province_scrolling;
    /**
     * Same guard for the city wheel; only the city change listener reads it.
     */
    private boolean city_scrolling;
    private WheelView wvProvince;
    private WheelView wvCity;
    private WheelView wvZone;

    public ChooseCityDialog2(BaseActivity context, int theme) {
        super(context, theme);
        mContext = context;
        // initRQs must run first, because rqLocations cancels and posts on rq_location, which
        // stays null until initRQs builds it.
        initRQs();
        rqLocations();
    }

    private void rqLocations() {
        // The progress dialog is hidden again in onResult or onResponseError.
        mContext.showProgressDialog();
        rq_location.cancel();
        // Posts with an empty parameter map; the endpoint is fixed when the proxy is built in
        // initRQs.
        HashMap<String, String> params = new HashMap<String, String>();
        rq_location.post(params);
    }

    private JsonRequestProxy rq_location;

    private void initRQs() {
        rq_location = new JsonRequestProxy(getContext(), URL.queryAllProvince());
        rq_location.setCache(true);
        // Cache lifetime of one week in milliseconds: 3600 × 24 × 7 × 1000 = 604,800,000.
        rq_location.setCacheTime(3600 * 24 * 7 * 1000L);
        rq_location.setCacheName("cache_all_locations");
        rq_location
                .setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
                    @Override
                    public void onResult(String response) {
                        mContext.hideProgressDialog();
                        onResponse(response);
                    }

                    @Override
                    public void onResponseSuccess(String response) {

                    }

                    @Override
                    public void onResponseError(String desc) {
                        mContext.hideProgressDialog();
                        ToastFactory.showToast(getContext(), desc);
                    }

                    @Override
                    public void onResponseLocal(String content) {

                    }

                    private void onResponse(String response) {
                        // A null result skips parsing, so provinces keeps its previous list and no
                        // view is built.
                        JSONObject json = JsonUtil.getSuccess(mContext, response);
                        if (json != null) {
                            // Any missing key or wrong type raises JSONException, which abandons
                            // the whole parse; provinces is replaced only after every entry has
                            // been read, so a partial tree is never installed.
                            try {
                                // The expected shape is a data array of provinces, each with
                                // provinceCode, provinceName and a citys array, each city with
                                // cityCode, cityName and a countys array of countyName and
                                // countyCode objects.
                                JSONArray data = json.getJSONArray("data");
                                ArrayList<Province> pros = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject d = data.getJSONObject(i);

                                    String provinceCode = d.getString("provinceCode");
                                    String provinceName = d.getString("provinceName");

                                    Province province = new Province();
                                    province.setCode(provinceCode);
                                    province.setProvince(provinceName);

                                    JSONArray citys = d.getJSONArray("citys");
                                    ArrayList<City> cips = new ArrayList<>();
                                    for (int k = 0; k < citys.length(); k++) {
                                        JSONObject j = citys.getJSONObject(k);

                                        String cityCode = j.getString("cityCode");
                                        String cityName = j.getString("cityName");

                                        City city = new City();
                                        city.setCode(cityCode);
                                        city.setCity(cityName);

                                        JSONArray countys = j.getJSONArray("countys");
                                        ArrayList<County> coys = new ArrayList<>();
                                        for (int l = 0; l < countys.length(); l++) {
                                            JSONObject county = countys.getJSONObject(l);
                                            County cy = new County();
                                            cy.setName(county.getString("countyName"));
                                            cy.setCode(county.getString("countyCode"));
                                            coys.add(cy);
                                        }

                                        city.setCityList(coys);
                                        cips.add(city);
                                    }

                                    province.setCityList(cips);
                                    pros.add(province);
                                }

                                // The tree must be installed before initView, because the adapters
                                // created there read their counts and texts from it.
                                provinces.setProvinces(pros);
                                initView();

                            } catch (JSONException e) {
                                ToastFactory.showToast(getContext(), "解析错误");
                                e.printStackTrace();
                            }
                        }


                    }
                });
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.mOnDataChangedListener = onDataChangedListener;
    }

    private void initView() {
        inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_choose_city, null);
        setContentView(view, new WindowManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // For example, on a 1080-pixel-wide screen the dialog becomes 972 pixels wide.
        p.width = (int) (dm.widthPixels * 0.9); // 宽度为屏幕宽度的0.9
        getWindow().setAttributes(p);

        btn_no = (Button) view.findViewById(R.id.btn_no);
        btn_yes = (Button) view.findViewById(R.id.btn_yes);

        // Both buttons share one listener type that branches on the clicked view's id.
        btn_no.setOnClickListener(new MyListeners());
        btn_yes.setOnClickListener(new MyListeners());

        initWheel(view);
    }

    private void initWheel(View view) {
        wvProvince = (WheelView) view.findViewById(R.id.wv_province);
        wvCity = (WheelView) view.findViewById(R.id.wv_city);
        wvZone = (WheelView) view.findViewById(R.id.wv_zone);

        wvProvince.setViewAdapter(new ProvinceAdapter(mContext));
        // Both lower wheels start at index 0, so they first show the first province's cities and
        // that province's first city's counties.
        wvCity.setViewAdapter(new CityAdapter(mContext, 0));
        wvZone.setViewAdapter(new ZoneAdapter(mContext, 0, 0));

        wvProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Fires on each step of a scroll; during a drag it is skipped so the city and
                // county wheels are rebuilt only once, when scrolling stops.
                if (!province_scrolling) {
                    updateCities(newValue);

                    // Reads the city wheel after updateCities has reset it to 0, so the counties
                    // shown are those of the first city.
                    updateZones(wvProvince.getCurrentItem(), wvCity.getCurrentItem());
                }
            }
        });

        wvCity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!city_scrolling) {

                    // The county wheel always follows the current province and city indexes.
                    updateZones(wvProvince.getCurrentItem(), wvCity.getCurrentItem());
                }
            }
        });

        wvProvince.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                province_scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                province_scrolling = false;


                // The rebuild is done here with the index the wheel settled on, resetting the city
                // wheel to its first item.
                updateCities(wvProvince.getCurrentItem());

                updateZones(wvProvince.getCurrentItem(), wvCity.getCurrentItem());
            }
        });

        wvCity.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                city_scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                city_scrolling = false;
                Logger.e("is province scrolling " + province_scrolling);
                // When the province wheel is still moving, its own finish handler rebuilds both
                // lower wheels, so the county update is left to it.
                if (!province_scrolling) {
                    updateZones(wvProvince.getCurrentItem(), wvCity.getCurrentItem());
                }
            }
        });
    }

    /**
     * Replaces the city adapter with one bound to the given province index and resets the
     * selection. Example: moving the province from 0 to 3 shows the fourth province's cities with
     * index 0 selected.
     */
    private void updateCities(int provinceIndex) {
        wvCity.setViewAdapter(new CityAdapter(mContext, provinceIndex));
        wvCity.setCurrentItem(0);
    }

    /**
     * Updates the zones wheel
     */
    private void updateZones(int provinceIndex, int cityIndex) {
        // A fresh adapter is needed because each adapter captures its indexes when it is
        // constructed; the selection then goes back to the first county.
        wvZone.setViewAdapter(new ZoneAdapter(mContext, provinceIndex, cityIndex));
        wvZone.setCurrentItem(0);
    }

    /**
     * Lists province names in list order, so wheel index i maps directly to
     * provinces.getProvinces().get(i).
     */
    private class ProvinceAdapter extends AbstractWheelTextAdapter {

        protected ProvinceAdapter(Context context) {
            super(context);
            setTextSize(20);
            setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            return provinces.getProvinces().size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return provinces.getProvinces().get(index).getProvince();
        }

    }

    /**
     * Bound to one province index fixed at construction; a null city list counts as zero items.
     */
    private class CityAdapter extends AbstractWheelTextAdapter {

        private int index;

        protected CityAdapter(Context context, int index) {
            super(context);
            this.index = index;
            setTextSize(20);
            setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            return provinces.getProvinces().get(index).getCityList() == null ? 0 :
                    provinces.getProvinces().get(index).getCityList().size();
        }

        @Override
        protected CharSequence getItemText(int cityIndex) {
            return provinces.getProvinces().get(index).getCityList().get(cityIndex).getCity();
        }
    }

    /**
     * Bound to a province and city index pair. It reports zero items when the city list is null or
     * empty, when the city entry is null, or when that city's county list is null.
     */
    private class ZoneAdapter extends AbstractWheelTextAdapter {

        private int province_index, city_index;

        protected ZoneAdapter(Context context, int province, int city) {
            super(context);
            this.province_index = province;
            this.city_index = city;
            setTextSize(20);
            setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            List<City> cityList = provinces.getProvinces().get(province_index).getCityList();
            if (cityList == null)
                return 0;
            if (provinces.getProvinces().get(province_index).getCityList().isEmpty())
                return 0;
            if (provinces.getProvinces().get(province_index).getCityList().get(city_index) == null) {
                return 0;
            } else {
                if (provinces.getProvinces()
                        .get(province_index)
                        .getCityList()
                        .get(city_index)
                        .getCityList() == null) {
                    return 0;
                } else
                    return provinces.getProvinces()
                            .get(province_index)
                            .getCityList()
                            .get(city_index)
                            .getCityList().size();
            }
        }

        @Override
        protected CharSequence getItemText(int index) {
            return provinces.getProvinces()
                    .get(province_index)
                    .getCityList()
                    .get(city_index)
                    .getCityList().get(index).getName();
        }
    }

    /**
     * Receives a confirmed selection in two calls, names through onDataChanged first and then
     * codes through onCodeChanged; a level that couldn't be read arrives as an empty string.
     */
    public interface OnDataChangedListener {
        void onDataChanged(String province, String city, String zone);

        void onCodeChanged(String provinceCode, String cityCode, String zoneCode);
    }

    private final class MyListeners implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.btn_no:
                    if (isShowing()) {
                        dismiss();
                    }
                    break;

                case R.id.btn_yes:
                    // The dialog is dismissed before the listener is told about the selection.
                    if (isShowing()) {
                        dismiss();
                    }
                    if (mOnDataChangedListener != null) {
                        // Each level is read in its own try block, so a failure such as a null
                        // list or an out-of-range index empties only that level's name and code.
                        // Example: a city with an empty county list gives empty zone and zoneCode
                        // while province and city are still reported.
                        try {
                            province = provinces.getProvinces().get(wvProvince.getCurrentItem()).getProvince();
                            provinceCode = provinces.getProvinces().get(wvProvince.getCurrentItem()).getCode();
                        } catch (Exception e) {
                            province = "";
                            provinceCode = "";
                        }
                        try {
                            city = provinces.getProvinces()
                                    .get(wvProvince.getCurrentItem())
                                    .getCityList()
                                    .get(wvCity.getCurrentItem()).getCity();
                            cityCode = provinces.getProvinces()
                                    .get(wvProvince.getCurrentItem())
                                    .getCityList()
                                    .get(wvCity.getCurrentItem()).getCode();
                        } catch (Exception e) {
                            city = "";
                            cityCode = "";
                        }
                        try {
                            zone = provinces.getProvinces()
                                    .get(wvProvince.getCurrentItem())
                                    .getCityList()
                                    .get(wvCity.getCurrentItem())
                                    .getCityList()
                                    .get(wvZone.getCurrentItem())
                                    .getName();
                            zoneCode = provinces.getProvinces()
                                    .get(wvProvince.getCurrentItem())
                                    .getCityList()
                                    .get(wvCity.getCurrentItem())
                                    .getCityList()
                                    .get(wvZone.getCurrentItem())
                                    .getCode();
                        } catch (Exception e) {
                            zone = "";
                            zoneCode = "";
                        }

                        mOnDataChangedListener.onDataChanged(province, city, zone);
                        mOnDataChangedListener.onCodeChanged(provinceCode, cityCode, zoneCode);
                    }
                    break;
            }
        }
    }

    /**
     * Serializable wrapper around the province list; setProvinces stores the list it is given.
     */
    public static class Provinces implements Serializable {
        private List<Province> provinces;

        public List<Province> getProvinces() {
            return provinces;
        }

        public void setProvinces(List<Province> provinces) {
            this.provinces = provinces;
        }
    }

    /**
     * getProvince and setProvince read and write the name field, and cityList holds this
     * province's cities.
     */
    public static class Province implements Serializable {
        private String code;
        private String name;
        private List<City> cityList;

        public String getCode() {
            return code;
        }

        public void setCode(String province_code) {
            this.code = province_code;
        }

        public String getProvince() {
            return name;
        }

        public void setProvince(String province) {
            this.name = province;
        }

        public List<City> getCityList() {
            return cityList;
        }

        public void setCityList(List<City> cityList) {
            this.cityList = cityList;
        }

    }

    /**
     * getCityList here returns this city's County entries, which ZoneAdapter and the confirm
     * handler walk for the third wheel.
     */
    public static class City implements Serializable {
        private String code;
        private String city;
        private List<County> cityList;

        public String getCode() {
            return code;
        }

        public void setCode(String city_code) {
            this.code = city_code;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public List<County> getCityList() {
            return cityList;
        }

        public void setCityList(List<County> cityList) {
            this.cityList = cityList;
        }
    }

    /**
     * Leaf of the tree: a county's name and code, read from countyName and countyCode.
     */
    public static class County implements Serializable {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String zone_code) {
            this.code = zone_code;
        }

        public String getName() {
            return name;
        }

        public void setName(String zone) {
            this.name = zone;
        }
    }

}
