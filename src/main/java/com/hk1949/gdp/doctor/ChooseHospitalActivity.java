/*
 * Lists the hospitals in the chosen province and city and lets the user pick one to go on to
 * doctor selection. onCreate takes the province and city codes from HomeFragment's static fields
 * and builds both request proxies in initRQs. It then sends the hospital query and the dictionary
 * query. The hospital reply refills hospitalLists, and the dictionary reply refills typeMap and
 * levelMap; both refresh the same adapter, so rows pick up type and level labels whichever reply
 * lands last. Pulling down re-runs the hospital query, picking a city through ChooseCityActivity
 * (request code 2) replaces the codes and queries again, and tapping a row opens
 * ChooseDoctorActivity and closes this screen.
 */
package com.hk1949.gdp.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.global.data.net.HospitalUrl;
import com.hk1949.gdp.global.ui.activity.ChooseCityActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseHospitalActivity extends BaseActivity {

    /**
     * Backing list read directly by the adapter; it is cleared and refilled on each successful
     * hospital reply.
     */
    private ArrayList<Hospital> hospitalLists = new ArrayList<>();

    PullToRefreshListView ptrListView;
    HospitalListAdapter listAdapter;

    private JsonRequestProxy rq_hospital;

    /**
     * Codes sent with every hospital query; onActivityResult replaces them when a new city is
     * picked.
     */
    private String provinceCode;
    private String cityCode;

    /**
     * Maps a hospital type code (the dictionary "value") to its display "label"; rows look up each
     * hospital's type here and show empty text when the code is missing.
     */
    HashMap<String, String> typeMap = new HashMap<>();
    /**
     * Same lookup as typeMap, for hospital level codes.
     */
    HashMap<String, String> levelMap = new HashMap<>();

    JsonRequestProxy rqDict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_hospital2);

        // Starts from the location already chosen on the home screen, so the first query matches
        // the city shown in the title bar.
        provinceCode = HomeFragment.provinceCode;
        cityCode = HomeFragment.cityCode;

        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        listAdapter = new HospitalListAdapter();
        ptrListView.setAdapter(listAdapter);
        // Only pull-down does anything; it reloads the whole list for the current codes.
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqHospital();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        setTitle("咨询医生");
        setLeftImageButtonListener(finishActivity);
        getRightTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.dingwei, 0, 0, 0);
        // The right title text shows the current city; its request code 2 is the one
        // onActivityResult checks for.
        setRightText(HomeFragment.cityName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChooseCityActivity.class);
                intent.putExtra("remoteMedicineSign", true);
                intent.putExtra("physicalServiceSign", false);
                getActivity().startActivityForResult(intent, 2);
            }
        });

        // initRQs must run first, because rqHospital and rqTypeAndLevel post through the proxies
        // it creates.
        initRQs();
        rqHospital();
        rqTypeAndLevel();

    }

    /**
     * Asks for two dictionaries at once by posting their keys as a JSON array, e.g.
     * ["hospital_type","hospital_level"]; the reply is read back under data using the same two
     * keys.
     */
    private void rqTypeAndLevel(){
        JSONArray array = new JSONArray();
        array.put("hospital_type");
        array.put("hospital_level");
        rqDict.post(array.toString());
    }

    private void initRQs() {
        rqDict = new JsonRequestProxy(URL.getClinicalPics());
        rqDict.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()){
            @Override
            public void onResponse(JSONObject response) {
                if(response != null) {
                    try {
                        JSONObject job = response.getJSONObject("data");
                        JSONArray jsonArray = job.getJSONArray("hospital_type");
                        String value, label;
                        // Cleared before refilling so labels from an earlier reply don't linger;
                        // entries missing either value or label are skipped.
                        typeMap.clear();
                        for(int i = 0; i < jsonArray.length(); i ++){
                            JSONObject j = jsonArray.getJSONObject(i);
                            value = j.optString("value");
                            label = j.optString("label");
                            if(!StringUtil.isNull(label) && !StringUtil.isNull(value))
                                typeMap.put(value, label);
                        }
                        // If hospital_level is absent, getJSONArray throws here, after typeMap has
                        // been refilled, leaving levelMap unchanged and the adapter unnotified.
                        jsonArray = job.getJSONArray("hospital_level");
                        levelMap.clear();
                        for(int i = 0; i < jsonArray.length(); i ++){
                            JSONObject j = jsonArray.getJSONObject(i);
                            value = j.optString("value");
                            label = j.optString("label");
                            if(!StringUtil.isNull(label) && !StringUtil.isNull(value))
                                levelMap.put(value, label);
                        }
                        // Redraws rows that may already be showing hospitals, so their type and
                        // level texts switch from empty to the new labels.
                        listAdapter.notifyDataSetChanged();
                        Logger.e("refresh");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String err) {
                super.onResponseError(err);
            }
        });
        rq_hospital = new JsonRequestProxy(this.getActivity(),
                HospitalUrl.getAllHospital());
        rq_hospital.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResponseLocal(String result) {
            }

            // Stops the progress dialog and the pull-to-refresh spinner before parsing, so both
            // end even when parsing fails.
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                ptrListView.onRefreshComplete();
                hospitalOnResponse(result);
            }

            private void hospitalOnResponse(String result) {
                // JsonUtil.getSuccess returns null for a reply it does not accept, in which case
                // the current list and rows are left as they are.
                JSONObject json = JsonUtil.getSuccess(getActivity(), result);
                if (json != null) {
                    try {
                        // The list is emptied before parsing; if a JSONException hits partway, the
                        // hospitals parsed so far stay, a toast shows, and the adapter is still
                        // notified.
                        hospitalLists.clear();
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ObjTag = jsonArray.getJSONObject(i);
                                // getInt throws when hospitalIdNo is missing, which ends the loop;
                                // the other fields use optString and fall back to empty strings.
                                int hospitalIdNo = ObjTag.getInt("hospitalIdNo");
                                String hospitalCode = ObjTag.optString("hospitalCode");
                                String hospitalName = ObjTag.optString("hospitalName");

                                String hospitalLevel = ObjTag.optString("hospitalLevel");
                                String hospitalType = ObjTag.optString("hospitalType");

                                String province = ObjTag.optString("province");
                                String city = ObjTag.optString("city");
                                String county = ObjTag.optString("county");

                                String picPath = ObjTag.optString("picPath");

                                Hospital hospital = new Hospital();
                                hospital.picPath = picPath;
                                hospital.setCity(city);
                                hospital.setCounty(county);
                                hospital.setProvince(province);
                                hospital.setHospitalCode(hospitalCode);
                                hospital.setHospitalIdNo(hospitalIdNo);
                                hospital.setHospitalLevel(hospitalLevel);
                                hospital.setHospitalName(hospitalName);
                                hospital.setHospitalType(hospitalType);
                                hospital.setAddress(ObjTag.optString("address"));

                                hospitalLists.add(hospital);
                            }
                        }
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
                    listAdapter.notifyDataSetChanged();
                }
            }

            // On error the old list stays, and the dialog and refresh spinner are stopped just as
            // in onResult.
            @Override
            public void onResponseError(String error) {
                ToastFactory.showToast(getActivity(), error);
                hideProgressDialog();
                ptrListView.onRefreshComplete();
            }
        });
    }

    /**
     * Cancels any in-flight hospital query first, so a slow reply for an earlier city cannot
     * overwrite the list for a newer one; the body carries the current codes plus
     * remoteMedicineSign true.
     */
    public void rqHospital() {
        rq_hospital.cancel();
        JSONObject json = new JSONObject();

        try {
            json.put("provinceCode", provinceCode);
            json.put("cityCode", cityCode);
            json.put("remoteMedicineSign", true);
            rq_hospital.post(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgressDialog();
    }

    /**
     * Row count and items come straight from hospitalLists; getItemId returns 0 for every row.
     */
    private class HospitalListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hospitalLists.size();
        }

        @Override
        public Hospital getItem(int position) {
            return hospitalLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate the layout once and cache their views in a ViewHolder tag; recycled
            // rows reuse it.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_hospital_listview, null);
                holder = new ViewHolder();
                holder.tvHosName = (TextView) convertView
                        .findViewById(R.id.tvHosName);
                holder.tvRank = (TextView) convertView.findViewById(R.id.tvRank);
                holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Hospital bean = getItem(position);

            ImageLoader.displayImage(bean.getPicPath(), holder.ivPic, R.drawable.default_shangpin);
            holder.tvHosName.setText(bean.getHospitalName());
            Logger.e("type " + (StringUtil.isNull(typeMap.get(bean.getHospitalType())) ? "" : typeMap.get(bean.getHospitalType())));
            Logger.e("rank " + (StringUtil.isNull(levelMap.get(bean.getHospitalLevel())) ? "" : levelMap.get(bean.getHospitalLevel())));
            // Type and level codes are translated through the dictionary maps; an unknown code or
            // an empty label gives empty text instead of the raw code.
            holder.tvType.setText(StringUtil.isNull(typeMap.get(bean.getHospitalType())) ? "" : typeMap.get(bean.getHospitalType()));
            holder.tvRank.setText(!StringUtil.isNull(levelMap.get(bean.getHospitalLevel())) ? levelMap.get(bean.getHospitalLevel()) : "");
            holder.tvAddress.setText(bean.getAddress());

            // The listener is set again on each getView so a recycled row opens the hospital now
            // at its position, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            ChooseDoctorActivity.class);

                    // The city name is read from the title text, which onActivityResult updates,
                    // so it matches cityCode and provinceCode.
                    intent.putExtra("cityName", getRightTextView().getText());
                    intent.putExtra("cityCode", cityCode);
                    intent.putExtra("provinceCode", provinceCode);
                    intent.putExtra("hospitalId", bean.getHospitalIdNo());
                    intent.putExtra("hospitalName", bean.getHospitalName());
                    intent.putExtra("hospitalCode", bean.getHospitalCode());
                    startActivity(intent);
                    // This screen closes after handing off, so backing out of the doctor list
                    // skips past it.
                    finish();
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView tvHosName;
            public TextView tvRank;
            public TextView tvType;
            public TextView tvAddress;
            public ImageView ivPic;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 2 with a non-null city changes the location
        // and triggers a new query.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            City city = (City) data.getSerializableExtra("city");
            if (city != null) {
                provinceCode = city.getProvince();
                cityCode = city.getCityCode();
                getRightTextView().setText(city.getCityName());
                rqHospital();
            }
        }
    }


}
