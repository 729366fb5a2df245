/*
 * Drives a three-level province, city and county picker. A click on one of the three layouts calls
 * chooseLocation for that level, which first loads the whole location tree through a cached POST
 * if it is not yet in memory. The response is parsed into Province, City and County objects held
 * in provinces, the first entry at each level is preselected, and the pending level's popup list
 * is then shown. Picking an item updates the selected beans and labels, resets lower levels to
 * their first child, and reports the selected codes to the listener. The rqType field carries the
 * pending level across the asynchronous request.
 */
package com.hk1949.gdp.product.pickupbyself;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseController;
import com.hk1949.gdp.factory.PopupWindowFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationController extends BaseController implements View.OnClickListener {
    /**
     * Assigned in initViews; the set and get methods below dereference them, so they must not be
     * called before initViews has run.
     */
    TextView tv_province, tv_city, tv_county;
    /**
     * Its list stays null until the first successful parse, and chooseLocation uses that null to
     * decide whether to send a request.
     */
    private Provinces provinces = new Provinces();
    /**
     * Created lazily by initRQs on the first rqLocations call and reused for every later request.
     */
    private JsonRequestProxy rqlocation;
    /**
     * Current selection at each level; doCallBack reports their codes, and initPopViews reads them
     * to pick which child list to show.
     */
    private ILocation selectedProvinceBean;
    private ILocation selectedCityBean;
    private ILocation selectedCountyBean;

    OnLocationChangeListener mOnLocationChangeListener;

    public LocationController(BaseActivity activity, View layView) {
        super(activity, layView);
    }

    /**
     * Level whose popup waits on the location request: 1 province, 2 city, 3 county, -1 none. It
     * is reset to -1 after every response and every error.
     */
    int rqType = -1;

    private void initRQs() {
        rqlocation = new JsonRequestProxy(getActivity(), URL.queryAllProvince());
        rqlocation.setCache(true);
        // one week
        rqlocation.setCacheTime(604800000L);
        rqlocation.setCacheName("cache_all_locations");
        rqlocation.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                // onResponse runs before rqType is cleared because it ends with
                // showPopWindow(rqType), which needs the level the user clicked.
                getActivity().hideProgressDialog();
                onResponse(response);
                rqType = -1;
            }

            private void onResponse(String response) {
                // When getSuccess returns null, nothing is parsed, the tree stays as it was, and
                // no popup opens.
                JSONObject jObj = JsonUtil.getSuccess(getActivity(), response);
                if (jObj != null) {
                    try {
                        // Expected shape: data is an array of provinces, each with provinceCode,
                        // provinceName and a citys array; each city has cityCode, cityName and a
                        // countys array of countyCode and countyName. Any missing key throws
                        // JSONException, which stops the parse before setProvinces, so an earlier
                        // tree stays in place.
                        JSONArray array = jObj.getJSONArray("data");
                        ArrayList<ILocation> allProvinces = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String provinceCode = object.getString("provinceCode");
                            String provinceName = object.getString("provinceName");

                            Province mProvince = new Province();
                            mProvince.setCode(provinceCode);
                            mProvince.setName(provinceName);

                            JSONArray cityArray = object.getJSONArray("citys");
                            ArrayList<ILocation> citys=new ArrayList<>();
                            for (int k = 0; k < cityArray.length(); k++) {
                                JSONObject cityObject = cityArray.getJSONObject(k);
                                String cityCode = cityObject.getString("cityCode");
                                String cityName = cityObject.getString("cityName");

                                City city = new City();
                                city.setCode(cityCode);
                                city.setName(cityName);
                                JSONArray countyArray = cityObject.getJSONArray("countys");

                                ArrayList<ILocation> countyList = new ArrayList<>();
                                for (int l = 0; l < countyArray.length(); l++) {
                                    JSONObject countyObject = countyArray.getJSONObject(l);
                                    County county = new County();
                                    county.setName(countyObject.getString("countyName"));
                                    county.setCode(countyObject.getString("countyCode"));
                                    countyList.add(county);
                                }

                                // Every city gets a list and every province gets a list, possibly
                                // empty, which the later calls to getCityList and getCountyList
                                // rely on when they skip a null check.
                                city.setCountyList(countyList);
                                citys.add(city);
                            }
                            mProvince.setCityList(citys);

                            allProvinces.add(mProvince);
                        }

                        // Replaces the whole tree. An empty data array gives a non-null empty
                        // list, so chooseLocation stops requesting and initPopViews returns
                        // without filling a list.
                        provinces.setProvinces(allProvinces);

                        // Preselects the first province, its first city and that city's first
                        // county, updating each label along the way. A level with no children
                        // leaves the lower beans and labels as they were.
                        if (!provinces.getProvinces().isEmpty()) {
                            selectedProvinceBean = provinces.getProvinces().get(0);
                            if (selectedProvinceBean != null) {
                                setProvince(selectedProvinceBean.getName());
                                if (selectedProvinceBean.getChilds() != null
                                        && !selectedProvinceBean.getChilds().isEmpty()) {
                                    selectedCityBean = selectedProvinceBean.getChilds().get(0);
                                    if (selectedCityBean != null) {
                                        setCity(selectedCityBean.getName());
                                        if (selectedCityBean.getChilds() != null
                                                && !selectedCityBean.getChilds().isEmpty()) {
                                            selectedCountyBean = selectedCityBean.getChilds().get(0);
                                            if (selectedCountyBean != null) {
                                                setCounty(selectedCountyBean.getName());

                                            }

                                        }
                                    }
                                }
                            }
                        }
                        // Reports the preselected codes before any pending popup opens.
                        doCallBack();
                        // Example: the user tapped the city layout with no tree loaded, so rqType
                        // is 2, and after parsing the first province's cities are listed.
                        showPopWindow(rqType);
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String error) {
                // No popup opens here. If no tree had loaded yet, provinces still holds null, so
                // the next click sends the request again.
                getActivity().hideProgressDialog();
                rqType = -1;
                ToastFactory.showToast(getActivity(), error);
            }
        });

    }


    /**
     * Shows a progress dialog, builds the request on first use, cancels the previous one, and
     * posts with an empty parameter map. Results arrive in the listener set by initRQs.
     */
    public void rqLocations() {
        getActivity().showProgressDialog("请稍等...", true);
        if (rqlocation == null) {
            initRQs();
        }
        rqlocation.cancel();
        HashMap<String, String> params = new HashMap<>();
        rqlocation.post(params);
    }


    @Override
    public void initViews() {
        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_county = (TextView) findViewById(R.id.tv_county);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.lay_province).setOnClickListener(this);
        findViewById(R.id.lay_city).setOnClickListener(this);
        findViewById(R.id.lay_county).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each layout to a level: 1 province, 2 city, 3 county.
        switch (v.getId()) {
            case R.id.lay_province:
                chooseLocation(v, 1);
                break;
            case R.id.lay_city:
                chooseLocation(v, 2);
                break;
            case R.id.lay_county:
                chooseLocation(v, 3);
                break;
        }
    }

    public void setProvince(String text) {
        tv_province.setText(text);

    }

    /**
     * Sends codes, not the displayed names. A level with no selected bean is sent as an empty
     * string, and nothing happens when no listener is set.
     */
    private void doCallBack() {
        Logger.e("doCallBack ");
        if (mOnLocationChangeListener != null) {
            String province = "";
            String city = "";
            String county = "";
            if (selectedProvinceBean != null) {
                province = selectedProvinceBean.getCode();
            }
            if (selectedCityBean != null) {
                city = selectedCityBean.getCode();
            }
            if (selectedCountyBean != null) {
                county = selectedCountyBean.getCode();
            }
            Logger.e("doCallBack onChanged ");
            mOnLocationChangeListener.onChanged(province, city, county);
        }

    }


    /**
     * Reads the label, not the bean, so it returns the shown name or whatever text was last set.
     */
    public String getProvince() {
        return tv_province.getText().toString();
    }

    public void setCity(String text) {
        tv_city.setText(text);

    }

    public String getCity() {
        return tv_city.getText().toString();
    }

    public void setCounty(String text) {
        tv_county.setText(text);
    }

    public String getCounty() {
        return tv_county.getText().toString();
    }


    /**
     * Each popup gets a freshly inflated single-list layout.
     */
    private View getPopupWindowView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        return inflater.inflate(R.layout.lay_single_listview, null);
    }

    /**
     * 选择地址层级
     *
     * @param layView
     * @param rqType  1:选择省份 2:选择城市 3：选择县/区
     */
    private void chooseLocation(View layView, int rqType) {
        // Stored before the check so that, if a request is needed, the response handler knows
        // which popup to open.
        this.rqType = rqType;
        // A null list means the tree never loaded. An empty list counts as loaded and is not
        // requested again.
        if (provinces.getProvinces() == null) {
            rqLocations();
        } else {
            // Cleared because the popup opens right now and the level is passed directly.
            this.rqType = -1;
            showPopWindow(rqType);
        }
    }


    private void showPopWindow(int rqType) {
        // rqType is -1 when the tree was loaded by an outside rqLocations call, so that load only
        // preselects and opens no popup.
        if (rqType <= 0) {
            return;
        }
        // The city list needs a selected city and the county list needs a selected county, which
        // exist only after preselection or an earlier pick; otherwise the click is ignored.
        if (rqType == 2 && selectedCityBean == null) {
            return;
        }
        if (rqType == 3 && selectedCountyBean == null) {
            return;
        }
        PopupWindowFactory mPopupWindowFactory = new PopupWindowFactory();
        final PopupWindow windows;
        View view = getPopupWindowView();
        // layView here is the inherited controller field, not the clicked layout that was passed
        // to chooseLocation.
        windows = mPopupWindowFactory.getNewInstance(getActivity(), view, layView);
        initPopViews(windows, view, rqType);

    }

    /**
     * Picks the list for the level: all provinces, the selected province's cities, or, for any
     * other level, the selected city's counties. The casts hold because the parser only stores
     * Province and City objects at those levels.
     */
    private void initPopViews(final PopupWindow windows, View view, final int rqType) {
        ListView listview = (ListView) view.findViewById(R.id.listview);
        ArrayList<ILocation> allLoactions = null;
        if (rqType == 1) {
            allLoactions = provinces.getProvinces();
        } else if (rqType == 2) {
            if (selectedProvinceBean != null) {
                if (((Province) selectedProvinceBean).getCityList() != null) {
                    allLoactions = ((Province) selectedProvinceBean).getCityList();
                }

            }
        } else {
            if (selectedCityBean != null) {
                if (((City) selectedCityBean).getCountyList() != null) {
                    allLoactions = ((City) selectedCityBean).getCountyList();
                }
            }
        }
        // A missing or empty list returns before any adapter or click handler is set.
        if (allLoactions == null || allLoactions.isEmpty()) {
            return;
        }
        final BaseAdapter mAdapter = new LocationListViewAdapter(allLoactions);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's class decides the level, so a province pick cascades down two levels,
                // a city pick one level, and a county pick only itself.
                ILocation mLocation = (ILocation) mAdapter.getItem(position);
                if (mLocation instanceof Province) {
                    selectedProvinceBean = mLocation;
                    setProvince(selectedProvinceBean.getName());
                    // getCityList is not null-checked; the parser always stores a list there, even
                    // when it is empty.
                    if (!((Province) selectedProvinceBean).getCityList().isEmpty()) {
                        selectedCityBean = ((Province) selectedProvinceBean).getCityList().get(0);
                        if (selectedCityBean == null) {
                            setCity("");
                        } else {
                            setCity(selectedCityBean.getName());
                        }

                    } else {
                        // With no cities, the city and county selections are cleared so that
                        // choices from another province are not reported.
                        selectedCityBean = null;
                        setCity("");
                    }
                    // Example: picking a province whose first city has counties A and B selects
                    // that city and A, and shows both names.
                    if (selectedCityBean != null &&
                            !((City) selectedCityBean).getCountyList().isEmpty()) {
                        selectedCountyBean = ((City) selectedCityBean).getCountyList().get(0);
                        if (selectedCountyBean != null) {
                            setCounty(selectedCountyBean.getName());
                        } else {
                            setCounty("");
                        }
                    } else {
                        selectedCountyBean = null;
                        setCounty("");
                    }
                } else if (mLocation instanceof City) {
                    // Only the city and county change; selectedProvinceBean is left as it was,
                    // because this list came from that province.
                    selectedCityBean = mLocation;
                    if (selectedCityBean == null) {
                        setCity("");
                    } else {
                        setCity(selectedCityBean.getName());
                    }
                    if (selectedCityBean != null &&
                            !((City) selectedCityBean).getCountyList().isEmpty()) {
                        selectedCountyBean = ((City) selectedCityBean).getCountyList().get(0);
                        if (selectedCountyBean != null) {
                            setCounty(selectedCountyBean.getName());
                        } else {
                            setCounty("");
                        }
                    } else {
                        selectedCountyBean = null;
                        setCounty("");
                    }
                } else {
                    selectedCountyBean = mLocation;
                    if (selectedCountyBean != null) {
                        setCounty(selectedCountyBean.getName());
                    } else {
                        setCounty("");
                    }
                }
                // Reports after every pick, even when the same item is chosen again, and then
                // closes the popup.
                doCallBack();
                windows.dismiss();
            }
        });


    }

    /**
     * Adapter over one level's list. Every item id is 0, and rows reuse convertView with a
     * ViewHolder tag so each row is inflated only once.
     */
    private class LocationListViewAdapter extends BaseAdapter {
        ArrayList<ILocation> mDatas;

        LocationListViewAdapter(ArrayList<ILocation> mDatas) {
            this.mDatas = mDatas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public ILocation getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.single_textview, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initViews(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            ILocation mLocation = getItem(position);
            mViewHolder.tvContent.setText(mLocation.getName());
            return convertView;
        }


        class ViewHolder {
            TextView tvContent;

            public void initViews(View layview) {
                tvContent = (TextView) layview.findViewById(R.id.tv_name);

            }
        }

    }

    /**
     * Called from doCallBack after the tree loads and after each list pick, always with codes.
     */
    public static interface OnLocationChangeListener {
        /**
         * 当 省、市、县/区某一个发生改变时触发
         *
         * @param province 省
         * @param city     市
         * @param county   县/区
         */
        public void onChanged(String province, String city, String county);
    }

    public void setOnLocationChangeListener(OnLocationChangeListener mOnLocationChangeListener) {
        this.mOnLocationChangeListener = mOnLocationChangeListener;
    }


    /**
     * A common view of the three levels, so the adapter and the selection fields can hold any of
     * them. getChilds returns the next level down, and County returns null.
     */
    public static interface ILocation {

        public String getCode();

        public void setCode(String code);

        public void setName(String name);

        public String getName();

        public ArrayList<ILocation> getChilds();
    }

    public static class Province implements Serializable, ILocation {
        private String code;
        private String name;
        /**
         * Null until setCityList is called; getChilds simply delegates to this list.
         */
        private ArrayList<ILocation> cityList;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }


        public ArrayList<ILocation> getCityList() {
            return cityList;
        }

        public void setCityList(ArrayList<ILocation> cityList) {
            this.cityList = cityList;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public ArrayList<ILocation> getChilds() {
            return getCityList();
        }
    }

    public static class City implements Serializable, ILocation {
        private String code;
        private String name;

        private ArrayList<ILocation> countyList;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public ArrayList<ILocation> getCountyList() {
            return countyList;
        }

        public void setCountyList(ArrayList<ILocation> countyList) {
            this.countyList = countyList;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public ArrayList<ILocation> getChilds() {
            return getCountyList();
        }
    }

    public static class County implements Serializable, ILocation {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public ArrayList<ILocation> getChilds() {
            return null;
        }
    }

    /**
     * Wraps the whole tree; its list being null is the not-yet-loaded signal that chooseLocation
     * checks.
     */
    public static class Provinces implements Serializable {
        private ArrayList<ILocation> provinces;

        public ArrayList<ILocation> getProvinces() {
            return provinces;
        }

        public void setProvinces(ArrayList<ILocation> provinces) {
            this.provinces = provinces;
        }
    }


}
