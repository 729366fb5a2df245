/*
 * Shows the diseases that match a set of symptoms for one person, and lets the user refine the set
 * by choosing symptoms in a grid. onCreate reads the starting symptom id, age and sex from the
 * intent and posts a first query with only that id; its handler fills both the disease list and
 * the symptom grid. Confirm sends the symptoms picked in the grid, and that reply's handler
 * replaces only the disease list. Both handlers refill lists that the adapters hold by reference
 * and then notify them, and tapping a disease row opens its detail page in a web viewer.
 */
package com.hk1949.gdp.id.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.SysptomAdapter;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.DiseaseBean;
import com.hk1949.gdp.bean.Symptom;
import com.hk1949.gdp.doctor.ChooseDoctorActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailDiagnosisActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvConsult;
    private TextView tvConfirm;
    private ListView listView;//疾病列表
    private GridView gridView;//症状列表
    private DiseaseAdapter diseaseAdapter;
    private SysptomAdapter adapter; //症状列表适配器
    private JsonRequestProxy rq_disease;
    /**
     * Static, so it is shared by every instance of this activity and overwritten by each
     * initViews; it is 0 when the intent lacks the extra.
     */
    private static int symptomIdNo; //症状的id
    private TextView tvSex;
    private TextView tvAge;
    private int personAge;
    private String personSex;
    /**
     * Null until the first confirm click, when updateResult fills it from the grid adapter.
     */
    private ArrayList<Symptom> selectedBeans; //存放选中的症状
    /**
     * These lists are handed to the adapters once and afterwards only cleared and refilled in
     * place, so the adapters keep seeing the current data.
     */
    private ArrayList<DiseaseBean> diseaseLists = new ArrayList<DiseaseBean>();
    private ArrayList<DiseaseBean> selectedDiseaseLists = new ArrayList<DiseaseBean>();
    private ArrayList<Symptom> sysptomLists = new ArrayList<Symptom>();

    private UserManager mUserManager;
    private int choice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_diagnosis);
        mUserManager = UserManager.getInstance(getActivity());
        initViews();
        initRQs();
        // The first query goes out with the still-empty symptom list, which routes it to
        // firstJsonResponseListener; the adapters that handler notifies are created by the next
        // two calls.
        rqDisease(sysptomLists);
        gridView();
        diseaseListView();
        setListeners();
    }

    private void initViews() {
        setLeftImageButtonListener(finishActivity);

        Intent intent = getIntent();
        symptomIdNo = intent.getIntExtra("symptomIdNo", 0);
        personAge = intent.getIntExtra("personAge", 0);
        personSex = intent.getStringExtra("personSex");
        String name = intent.getStringExtra("name");

        tvConsult = (TextView) findViewById(R.id.tv_consult);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvAge = (TextView) findViewById(R.id.tv_age);
        // With personAge 35 this shows 35岁; a missing extra shows 0岁.
        tvAge.setText(personAge + "岁");
        tvSex.setText(personSex);
        gridView = (GridView) findViewById(R.id.gv_gridview);

        // The title keeps its default unless a non-empty name was passed.
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }
    }

    private void setListeners() {
        tvConsult.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    private void initRQs() {
        rq_disease = new JsonRequestProxy(URL.queryDiseases());
    }

    /**
     * The proxy is shared, so its listener is swapped on each call. An empty list selects the
     * first-load handler and sends only the starting symptomIdNo, while a non-empty list sends
     * each selected id. For ids 3 and 7 the body is {"symptomIdList":[3,7]}.
     */
    private void rqDisease(ArrayList<Symptom> selectedBeans) {
        showProgressDialog();
        rq_disease.cancel();
        JSONObject jObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // An empty selection from confirm also lands here, so the grid is rebuilt from the
            // reply for the starting symptom.
            if (selectedBeans.isEmpty()) {
                rq_disease.setJsonResponseListener(firstJsonResponseListener);
                array.put(symptomIdNo);
            } else {
                rq_disease.setJsonResponseListener(diseaseJsonResponseListener);
                for (int i = 0; i < selectedBeans.size(); i++) {
                    array.put(selectedBeans.get(i).symptomIdNo);
                }
            }
            jObject.put("symptomIdList", array);

            rq_disease.post(jObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gridView() {
        adapter = new SysptomAdapter(getActivity(), sysptomLists);
        gridView.setAdapter(adapter);
    }

    private void diseaseListView() {
        listView = (ListView) findViewById(R.id.listview);
        diseaseAdapter = new DiseaseAdapter(getActivity(), diseaseLists);
        listView.setAdapter(diseaseAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_consult:
                Intent intent = new Intent(getActivity(), ChooseDoctorActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_confirm:
                // updateResult must run first so that rqDisease sends the latest grid selection.
                updateResult();
                rqDisease(selectedBeans);
                break;

            default:
                break;
        }
    }

    private void updateResult() {
        // getSelected comes from SysptomAdapter; the loop only logs each chosen name.
        selectedBeans = adapter.getSelected();
        for (Symptom bean : selectedBeans) {
            Logger.e("rose", "bean name " + bean.symptomName);
        }
    }

    /**
     * Handles replies to confirm queries. On success the work happens in onResult, which rebuilds
     * the disease list and leaves the symptom grid untouched; onResponseSuccess and
     * onResponseLocal do nothing.
     */
    private JsonRequestProxy.JsonResponseListener diseaseJsonResponseListener = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResponseSuccess(String result) {
        }

        @Override
        public void onResponseLocal(String result) {

        }

        @Override
        public void onResponseError(String result) {
            // The error path hides the progress dialog and shows the raw result text as a toast.
            hideProgressDialog();
            ToastFactory.showToast(getActivity(), result);
        }

        @Override
        public void onResult(String result) {
            onResponse( result);
        }

        private void onResponse(String str) {
            hideProgressDialog();

            // A null from JsonUtil.getSuccess ends handling here, after the dialog is already
            // hidden, and the list keeps its previous contents.
            JSONObject jsonObject = JsonUtil.getSuccess( getActivity(), str);
            if (null == jsonObject) {
                return;
            }

            try {
                // The list is cleared before parsing. If parsing fails partway, the rows parsed so
                // far stay in the list and the adapter is notified of them.
                diseaseLists.clear();
                // Expects data.diseaseBean to be an array of objects, each of which Gson maps to a
                // DiseaseBean.
                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("diseaseBean");
                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    DiseaseBean disease =
                            gson.fromJson(array.getJSONObject(i).toString(), DiseaseBean.class);
                    diseaseLists.add(disease);
                }
                diseaseAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                diseaseAdapter.notifyDataSetChanged();
                Logger.e("JSONException", "JSONException==" + e.getMessage());
                ToastFactory.showToast(getActivity(), "解析错误");
                e.printStackTrace();
            }
        }

    };

    /**
     * Handles the first-load reply, which carries both the matching diseases and the symptoms
     * offered in the grid.
     */
    private JsonRequestProxy.JsonResponseListener firstJsonResponseListener = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResponseSuccess(String result) {
        }

        @Override
        public void onResponseLocal(String result) {

        }

        @Override
        public void onResponseError(String result) {
            hideProgressDialog();
            ToastFactory.showToast(getActivity(), result);
        }

        @Override
        public void onResult(String result) {
            onResponse( result);
        }

        private void onResponse(String str) {
            hideProgressDialog();

            JSONObject jsonObject = JsonUtil.getSuccess( getActivity(), str);
            if (null == jsonObject) {
                return;
            }

            try {
                // Both lists are cleared up front, so a failure partway leaves them partly filled;
                // the catch still notifies both adapters so the views match the lists.
                diseaseLists.clear();
                sysptomLists.clear();

                JSONObject diseasObject = jsonObject.getJSONObject("data");
                JSONArray array = diseasObject.getJSONArray("diseaseBean");
                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    DiseaseBean disease =
                            gson.fromJson(array.getJSONObject(i).toString(), DiseaseBean.class);
                    diseaseLists.add(disease);
                }

                // Symptoms are built by hand from symptomIdNo and symptomName. A missing key makes
                // getInt or getString throw, which stops the loop at that entry.
                JSONArray array2 = diseasObject.getJSONArray("symptomBean");
                for (int i = 0; i < array2.length(); i++) {
                    JSONObject obj = array2.getJSONObject(i);
                    int symptomId = obj.getInt("symptomIdNo");
                    String symptomName = obj.getString("symptomName");

                    Symptom bean = new Symptom();
                    bean.symptomIdNo = symptomId;
                    bean.symptomName = symptomName;
                    Logger.e("TAG", "症状名称： symptomName== " + symptomName);

                    sysptomLists.add(bean);
                }

                // Both adapters hold these same list objects, so notifying them is enough to
                // redraw.
                diseaseAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                diseaseAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                Logger.e("JSONException", "JSONException==" + e.getMessage());
                ToastFactory.showToast(getActivity(), "解析错误");
                e.printStackTrace();
            }
        }

    };


    /**
     * Adapts the activity's disease list by reference, so the clears and adds done by the response
     * handlers appear after notifyDataSetChanged.
     */
    public class DiseaseAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;
        /**
         * The constructor replaces this initial empty list with the one passed in. Inside the
         * adapter, this field hides the activity field of the same name.
         */
        public ArrayList<DiseaseBean> diseaseLists = new ArrayList<DiseaseBean>();

        public DiseaseAdapter(Context context,
                              ArrayList<DiseaseBean> diseaseLists) {
            this.context = context;
            this.diseaseLists = diseaseLists;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return diseaseLists.size();
        }

        @Override
        public DiseaseBean getItem(int position) {
            return diseaseLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sysptom_disease_listview,
                        null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DiseaseBean bean = getItem(position);

            // A new click listener is set on each bind, so a recycled row captures the bean for
            // its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                    // The viewer gets the collection type for diseases, the disease id, and the
                    // detail URL built from that id.
                    intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Disease));
                    intent.putExtra("id", bean.getDiseaseIdNo());
                    intent.putExtra("URL", URL.getDiseaseDetailURL(bean.getDiseaseIdNo()));
                    startActivity(intent);
                }
            });
            // weight is treated as a fraction and truncated, not rounded: 0.756 gives 75, shown as
            // 75%可能性.
            int value = (int) (bean.getWeight() * 100.0);
            holder.tvName.setText(bean.getDiseaseName());
            holder.tvValue.setText(value + "%可能性");
            return convertView;
        }

        public class ViewHolder {
            public TextView tvName;
            public TextView tvValue;

            public void initView(View convertView) {
                tvName = (TextView) convertView.findViewById(R.id.tv_name);
                tvValue = (TextView) convertView.findViewById(R.id.tv_value);
            }
        }
    }


}
