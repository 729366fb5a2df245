/*
 * Fetches the full province, city and county list from the server and turns the JSON reply into a
 * tree of Province objects holding City objects holding County objects, then hands the tree to a
 * registered callback. The base constructor calls initRQS, which calls initDefaultRQ, so the proxy
 * and its listener are built before this class's own field initializers run and before any caller
 * can call setCallBack. The listener only reads mIGetProvince and provinces when a reply arrives,
 * so a callback set any time before then is still reached. Replies are cached under a fixed name,
 * and the body posted is always an empty JSON object.
 */
package com.hk1949.gdp.basework;

import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.SingleNetworkBusiness;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.bean.County;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.data.model.Province;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：查询所有的地区
 */
public class RequestCitiesNetWork extends SingleNetworkBusiness {
    /**
     * Read only when a reply arrives. If it is null, a parsed tree stays in provinces alone and
     * errors show only a toast.
     */
    IGetProvince mIGetProvince;

    /**
     * The same list instance is cleared and refilled on every successful reply, so a callback that
     * keeps the reference sees later replies overwrite it.
     */
    private ArrayList<Province> provinces = new ArrayList<>();

    public RequestCitiesNetWork(BaseActivity activity) {
        super(activity);
    }

    @Override
    public JsonRequestProxy initDefaultRQ() {
        JsonRequestProxy jsonRQ = new JsonRequestProxy(getActivity(), URL.queryAllProvince());
        jsonRQ.setCache(true);
        // 1000 * 60 * 10080 ms = 604,800,000 ms, that is 10080 minutes or 7 days, which still fits
        // in an int.
        jsonRQ.setCacheTime(1000 * 60 * 10080);
        jsonRQ.setCacheName("cache_all_locations");
        jsonRQ.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                // All parsing goes through onResult. onResponseLocal and onResponseSuccess below
                // are left empty.
                onResponse(response);
            }

            private void onResponse(String response) {
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                // When getSuccess yields null, parsing stops and neither callback method runs.
                if(json == null){
                    return;
                }
                try {
                    JSONArray array = json.getJSONArray("data");
                    // Clearing first makes a reply replace the list rather than append to it. If a
                    // JSONException is thrown partway through, the provinces parsed before the
                    // failure stay in the list while the callback gets onError.
                    provinces.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String provinceCode = object.getString("provinceCode");
                        String provinceName = object.getString("provinceName");
                        Province pro = new Province();
                        pro.setProvinceCode(provinceCode);
                        pro.setProvinceName(provinceName);
                        // getString and getJSONArray throw JSONException for a missing key or a
                        // wrong type at any of the three levels, so one bad entry sends the whole
                        // reply to the catch block.
                        JSONArray citysArray = object.getJSONArray("citys");
                        ArrayList<City> citys = new ArrayList<>();
                        for (int j = 0; j < citysArray.length(); j++) {
                            JSONObject cityObject = citysArray.getJSONObject(j);
                            String cityCode = cityObject.getString("cityCode");
                            String cityName = cityObject.getString("cityName");
                            City city = new City();
                            city.setCityCode(cityCode);
                            city.setCityName(cityName);
                            // Each city stores its parent province's code, so it can be traced
                            // back without walking the tree.
                            city.setProvince(provinceCode);
                            JSONArray countyArray = cityObject.getJSONArray("countys");
                            ArrayList<County> countys = new ArrayList<>();
                            for (int k = 0; k < countyArray.length(); k++) {
                                JSONObject countyObject = countyArray.getJSONObject(k);
                                County county = new County();
                                county.setCountyName(countyObject.getString("countyName"));
                                county.setCountyCode(countyObject.getString("countyCode"));
                                countys.add(county);
                            }
                            city.setCountys(countys);
                            citys.add(city);
                        }
                        pro.setCitys(citys);
                        provinces.add(pro);
                    }
                    // The callback gets the list only after every level has parsed without an
                    // exception.
                    if (mIGetProvince != null) {
                        mIGetProvince.getProvinces(provinces);
                    }

                } catch (JSONException e) {
                    ToastFactory.showToast(getActivity(), "解析错误");
                    e.printStackTrace();
                    if (mIGetProvince != null) {
                        mIGetProvince.onError();
                    }
                }
            }

            @Override
            public void onResponseError(String message) {
                // On a request error, onError runs first and the toast with the message is shown
                // after it.
                if (mIGetProvince != null) {
                    mIGetProvince.onError();
                }
                ToastFactory.showToast(getActivity(), message);
            }

            @Override
            public void onResponseLocal(String response) {}

            @Override
            public void onResponseSuccess(String response) {}

        });
        return jsonRQ;
    }

    public interface IGetProvince {
        void getProvinces(ArrayList<Province> provincesList);

        void onError();
    }

    public void setCallBack(IGetProvince callBack) {
        this.mIGetProvince = callBack;
    }

    @Override
    public String getRequestParams() {
        // The endpoint is posted an empty JSON object because it takes no parameters.
        return "{}";
    }
}
