/*
 * Lets the user pick a hospital from one list that shows up to ten recently chosen hospitals,
 * loaded from a cache, followed by hospitals fetched from the server for the current province,
 * city and service flags. onCreate reads the intent extras, loads the history, builds the request,
 * builds the views and then posts an empty search. Every edit of the search box posts a new
 * request, and each response replaces the server list in place. Picking a city through the title
 * bar button resets both lists and fetches again. Tapping a row returns that hospital as the
 * result, moves it to the front of the history, saves the history and closes the screen.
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

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.bean.HospitalHistory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.global.data.net.HospitalUrl;
import com.hk1949.gdp.utils.CacheUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseHospitalActivity extends BaseActivity {
    /**
     * Cache key for the saved HospitalHistory; initData reads it and a row tap writes it.
     */
    private static final String HOSPITAL_HISTORY_CHACHE_NAME = "cache_hospital_history";
    private JsonRequestProxy rq_hospital;
    TextView tv_hospital, tv_location;
    EditText et_search;
    View layout_head;
    View layout_department;
    View layout_location;
    ListView listView;
    /**
     * 最近使用
     */
    private LinkedList<Hospital> historyHospitals = new LinkedList<Hospital>();
    /**
     * The adapter keeps these same two list instances, so both lists are only changed in place
     * with clear, add or addAll and are never reassigned; a new list object would not reach the
     * adapter.
     */
    private ArrayList<Hospital> hospitalLists = new ArrayList<Hospital>();

    HospitalListAdapter mHospitalListAdapter;
    private String cityName = "南京";
    String provinceCode;
    String cityCode;
    boolean remoteMedicineSign;
    boolean physicalServiceSign;
    int mode = 1;
    int flag;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provinceCode = getIntent().getStringExtra("provinceCode");
        cityCode = getIntent().getStringExtra("cityCode");
        remoteMedicineSign = getIntent().getBooleanExtra("remoteMedicineSign", false);
        physicalServiceSign = getIntent().getBooleanExtra("physicalServiceSign", false);
        flag = getIntent().getIntExtra("flag", -1);

        setContentView(R.layout.activity_choose_hospital);
        // Order matters: initData fills the history before initViews hands it to the adapter, and
        // initRQs must create rq_hospital before rqHospital or the TextWatcher uses it.
        initData();
        initRQs();
        initViews();

        mode = 1;
        rqHospital("");

        setRightText("南京市");
        setRightIcon(R.drawable.dingwei);
        // Opens city selection with request code 2, which onActivityResult checks for.
        setLayoutRight(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),ChooseCityActivity.class);
                intent.putExtra("remoteMedicineSign", false);
                intent.putExtra("physicalServiceSign", true);
                getActivity().startActivityForResult(intent,2);
            }
        });
    }

    public void rqHospital(String search) {
        // Every keystroke calls this, so any pending request is cancelled before a new one is
        // posted.
        rq_hospital.cancel();
        JSONObject jsObj = new JSONObject();
        try {

            jsObj.put("provinceCode",provinceCode);
            jsObj.put("cityCode",cityCode);
            // A null or empty search leaves the key out of the body instead of sending an empty
            // value.
            if(!TextUtils.isEmpty(search)) {
                jsObj.put("search", search);
            }
            // Each flag is sent only when true; a false flag is simply absent from the body.
            if(physicalServiceSign){
                jsObj.put("physicalServiceSign",physicalServiceSign);
            }
            if(remoteMedicineSign){
                jsObj.put("remoteMedicineSign",remoteMedicineSign);
            }

            rq_hospital.post(jsObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        HospitalHistory h = (HospitalHistory) CacheUtil.getInstance().readObject(HOSPITAL_HISTORY_CHACHE_NAME);
        // A null result means nothing was cached yet, and the history stays empty.
        if(h!=null){
            historyHospitals.addAll(h.mHistory);
        }
    }

    private void initRQs() {
        rq_hospital = new JsonRequestProxy(getActivity(), HospitalUrl.getAllHospital());
        // Timeout in milliseconds, so twenty seconds.
        rq_hospital.setTimeout(20 * 1000);
        rq_hospital.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResult(String result) {
                // Only onResult is handled; the success and local callbacks do nothing here.
                hospitalOnResponse(result);
            }

            @Override
            public void onResponseError(String result) {
                ToastFactory.showToast(getActivity(), result);
            }

            @Override
            public void onResponseLocal(String result) {
            }

        });
    }

    private void hospitalOnResponse(String resultStr) {
        JSONObject success = JsonUtil.getSuccess(getActivity(), resultStr);
        // When getSuccess yields null the current list is left as it is.
        if (success != null) {
            try {
                // Cleared first so each response replaces the previous results instead of adding
                // to them.
                hospitalLists.clear();
                JSONArray jsonArray = success.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsObj = jsonArray.getJSONObject(i);

                    // getInt throws if hospitalIdNo is missing, which goes to the parse-error
                    // toast; the other fields use optString and fall back to a default instead of
                    // throwing.
                    int hospitalIdNo = jsObj.getInt("hospitalIdNo");
                    String hospitalCode = jsObj.optString("hospitalCode");
                    String hospitalName = jsObj.optString("hospitalName");
                    String hospitalLevel = jsObj.optString("hospitalLevel");
                    String hospitalType = jsObj.optString("hospitalType");
                    String province = jsObj.optString("province");
                    String city = jsObj.optString("city");
                    String county = jsObj.optString("county");

                    Hospital hospital = new Hospital();
                    hospital.setCity(city);
                    hospital.setCounty(county);
                    hospital.setProvince(province);
                    hospital.setHospitalCode(hospitalCode);
                    hospital.setHospitalIdNo(hospitalIdNo);
                    hospital.setHospitalLevel(hospitalLevel);
                    hospital.setHospitalName(hospitalName);
                    hospital.setHospitalType(hospitalType);

                    hospitalLists.add(hospital);

                }
                // The adapter reads hospitalLists directly, so it only needs to be told that the
                // data changed.
                mHospitalListAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                ToastFactory.showToast(getActivity(), "解析错误");
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        setTitle("选择医院");
        setLeftImageButtonListener(finishActivity);

        listView = (ListView) findViewById(R.id.listView);
        mHospitalListAdapter = new HospitalListAdapter(getActivity(), historyHospitals, hospitalLists);

        listView.setAdapter(mHospitalListAdapter);
        et_search = (EditText) findViewById(R.id.etSearch);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change becomes a server query; nothing is filtered on the device.
                rqHospital(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            private void filterAndNotifyDataChange(CharSequence key) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful reply to the city request started from the title bar.
        if(requestCode == 2 && resultCode == RESULT_OK){
            City city = (City)data.getSerializableExtra("city");
            // Picking the same city code again changes nothing. A different city clears both lists
            // in memory, but the cached history file is not rewritten until the next row tap.
            if(!city.getCityCode().equals(cityCode)){
                cityCode = city.getCityCode();
                provinceCode = city.getProvince();

                cityName = city.getCityName();
                setRightText(cityName);

                historyHospitals.clear();
                hospitalLists.clear();
                mHospitalListAdapter.notifyDataSetChanged();
                rqHospital("");
            }
        }
    }

    /**
     * Shows two lists as one: rows 0 to history.size()-1 come from history and the rest come from
     * mDatas. For example, with 3 history entries and 5 results, getCount is 8 and position 4 maps
     * to mDatas index 1.
     */
    private class HospitalListAdapter extends BaseAdapter {
        LinkedList<Hospital> history;
        ArrayList<Hospital> mDatas;
        Context mContext;

        public HospitalListAdapter(Context mContext, LinkedList<Hospital> history, ArrayList<Hospital> mDatas) {
            this.mContext = mContext;
            this.history = history;
            this.mDatas = mDatas;
        }

        @Override
        public int getCount() {
            return history.size() + mDatas.size();
        }

        @Override
        public Hospital getItem(int position) {
            if (position < history.size()) {
                return history.get(position);
            } else {
                return mDatas.get(position - history.size());
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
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

            // 分组标题只在每组第一项显示
            if (position == 0 || position == history.size()) {
                holder.lay_catalog.setVisibility(View.VISIBLE);
            } else {
                holder.lay_catalog.setVisibility(View.GONE);
            }

            // A header shows at position 0 and at position history.size(). With 2 history entries,
            // row 0 is titled recent searches and row 2 is titled local hospitals. With an empty
            // history both positions are 0, so only one header shows and it is titled local
            // hospitals.
            if (position == 0 && !history.isEmpty()) {
                holder.catalog.setText("最近搜索");
            } else if (position == 0 && history.isEmpty()) {
                holder.catalog.setText("本地医院");
            } else if (position == history.size()) {
                holder.catalog.setText("本地医院");
            }

            holder.title.setText(getItem(position).getHospitalName());

            // Recycled views keep old listeners, so the listener is set again on each bind using
            // this call's final position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Hospital hospital = getItem(position);
                    intent.putExtra("hospital", hospital);
                    // The result is set before the history work, so the caller gets the hospital
                    // whatever the caching does.
                    setResult(RESULT_OK, intent);
                    // 保存搜索历史
                    for (Hospital hs : history) {
                        // Duplicates are matched by name, not by id. The loop breaks right after
                        // remove, so the iterator is never advanced after the list has been
                        // changed.
                        if (hs.getHospitalName().equals(hospital.getHospitalName())) {
                            history.remove(hs);
                            break;
                        }
                    }
                    // 超过最大保存的条数，删除最后一个
                    if (history.size() >= 10) {
                        // Runs after the duplicate is removed. With 10 entries and a new hospital,
                        // the last one is dropped to 9 and addFirst brings it back to 10, so the
                        // history never grows past 10.
                        history.removeLast();
                    }
                    // 按时间顺序保存，添加最新一个在开头
                    history.addFirst(hospital);
                    /**保存*/
                    HospitalHistory h = new HospitalHistory();
                    // Stores the adapter's live list itself, not a copy.
                    h.mHistory = history;
                    CacheUtil.getInstance().saveObject(h, HOSPITAL_HISTORY_CHACHE_NAME);
                    // Closes the screen so the result set above is delivered to the caller.
                    finish();
                }
            });

            return convertView;
        }

        /**
         * Holds the row's views in its tag so that recycled rows skip findViewById.
         */
        class ViewHolder {
            public View lay_catalog;
            public TextView catalog;
            public TextView title;
        }

    }
}
