/*
 * Shows likely diseases for a symptom chosen in SymptomListFragment, plus a grid of related
 * symptoms the user can select to refine the result. The first request sends the symptom id from
 * the intent, and its listener fills both the disease list and the symptom grid. Each confirm tap
 * collects the adapter's selection and sends it again. When something is selected, a second
 * listener refreshes only the disease list. Both lists are shared by reference with their
 * adapters, and each response clears and refills them before notifying.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.SymptomResultAdapter;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.SymptomResultBean.DiseaseBean;
import com.hk1949.gdp.bean.SymptomResultBean.SymptomBean;
import com.hk1949.gdp.doctor.ChooseDoctorActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymptomResultFragment extends BaseFragment implements View.OnClickListener{

	private TextView tvConsult, tvConfirm, tvDetailInfo;

	private SymptomResultAdapter adapter;
	private DiseaseAdapter diseaseAdapter;
	private ListView listView;
	private GridView gridView;

	private ArrayList<DiseaseBean> diseaseLists = new ArrayList<>();
	private ArrayList<SymptomBean> sysptomLists = new ArrayList<>();
	/**
	 * Read from the intent in initViews, defaulting to 0, and sent as the only id in the first
	 * request.
	 */
	private static int symptomIdNo; // 症状ID
	/**
	 * Filled from adapter.getSelected on each confirm tap.
	 */
	private ArrayList<SymptomBean> selectedBeans;
	private String sexValue;
	private String symName;
	private String partName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRootView(inflate(R.layout.fragment_symptom_result));
		initViews();
		initRQs();
		
		// sysptomLists is still empty here, so rqDisease takes the first-request branch. The
		// response listeners notify adapter and diseaseAdapter, which gridView and diseaseListView
		// create only after this call.
		rqDisease(sysptomLists);   // 相当于第一次提交数据
		
		gridView();
		diseaseListView();
		setListeners();
	}

	@Override
	public void initViews() {
		Intent intent = getActivity().getIntent();
		symptomIdNo = intent.getIntExtra("symptomIdNo", 0);
		sexValue = intent.getStringExtra("sexValue");
		symName = intent.getStringExtra("symName");
		partName = intent.getStringExtra("partName");
		
		tvConsult = (TextView) findViewById(R.id.tv_consult);
		tvConfirm = (TextView) findViewById(R.id.tv_confirm);
		tvDetailInfo = (TextView) findViewById(R.id.tvDetailInfo);
		gridView = (GridView) findViewById(R.id.gv_gridview);
		
		// partName is absent when the user reached the symptom without tapping a part, so the
		// header becomes sex > symptom instead of sex > part > symptom.
		if (StringUtil.isNull(partName)) {
			tvDetailInfo.setText(sexValue + "性>" + symName);
		}
		else {
			tvDetailInfo.setText(sexValue + "性>" + partName + ">" + symName);
		}
	}

	@Override
	public void initRQs() {
		// No listener is set here; rqDisease picks one before each post.
		rq_disease = new JsonRequestProxy(URL.queryDiseaseDict());
	}

	private void setListeners() {
		tvConsult.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}

	/**
	 * 请求疾病列表(首次请求与之后的请求各用一个ResponseListener)
	 */
	private JsonRequestProxy.JsonResponseListener diseaseJsonResponseListener = new JsonRequestProxy.JsonResponseListener() {

		@Override
		public void onResult(String response) {
			onResponse(response);
		}

		@Override
		public void onResponseSuccess(String response) {
			
		}

		@Override
		public void onResponseError(String error) {
			hideProgressDialog();
			ToastFactory.showToast(getActivity(), error);
		}

		@Override
		public void onResponseLocal(String local) {
			
		}

		private void onResponse(String response) {
			hideProgressDialog();

			JSONObject jsonObject = JsonUtil.getSuccess(getActivity(),
					response);
			if (jsonObject == null) 
				return;
			try {
				// Cleared before parsing, so a JSONException part-way leaves only the diseases
				// read so far.
				diseaseLists.clear();

				JSONObject data = jsonObject.getJSONObject("data");
				JSONArray jsonArray = data.getJSONArray("diseaseBean");
				Gson gson = new Gson();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					DiseaseBean diseaseBean = gson.fromJson(object.toString(),
							DiseaseBean.class);
					diseaseLists.add(diseaseBean);
				}
				diseaseAdapter.notifyDataSetChanged();

			} catch (JSONException e) {
				ToastFactory.showToast(getActivity(),"解析错误");
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Used for a request with no selection; it replaces both the disease list and the symptom grid
	 * from the same response.
	 */
	private JsonRequestProxy.JsonResponseListener firstJsonResponseListener = new JsonRequestProxy.JsonResponseListener() {
		
		@Override
		public void onResult(String response) {
			onResponse(response);
		}

		@Override
		public void onResponseSuccess(String response) {
			
		}

		@Override
		public void onResponseError(String error) {
			hideProgressDialog();
			ToastFactory.showToast(getActivity(), error);
		}

		@Override
		public void onResponseLocal(String local) {
		}

		private void onResponse(String response) {
			hideProgressDialog();

			JSONObject jsonObject = JsonUtil.getSuccess(getActivity(),
					response);
			if (jsonObject == null)
				return;
			try {
				diseaseLists.clear();
				sysptomLists.clear();
				
				JSONObject data = jsonObject.getJSONObject("data");
				JSONArray jsonArray = data.getJSONArray("diseaseBean");
				JSONArray jsonSymptomBeanArray = data.getJSONArray("symptomBean");
				Gson gson = new Gson();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					DiseaseBean diseaseBean = gson.fromJson(object.toString(),
							DiseaseBean.class);
					diseaseLists.add(diseaseBean);
				}
				
				for (int i = 0; i < jsonSymptomBeanArray.length(); i++) {
					JSONObject object = jsonSymptomBeanArray.getJSONObject(i);
					SymptomBean symptomBean = gson.fromJson(object.toString(),
							SymptomBean.class);
					sysptomLists.add(symptomBean);
				}
				
				diseaseAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				

			} catch (JSONException e) {
				ToastFactory.showToast(getActivity(),"解析错误");
				e.printStackTrace();
			}
		}
	};
	

	private JsonRequestProxy rq_disease; // 疾病列表

	/**
	 * The listener is chosen by whether seleBeans is empty, because the two replies are handled
	 * differently.
	 */
	private void rqDisease(ArrayList<SymptomBean> seleBeans) {
		showProgressDialog();
		rq_disease.cancel();
		
		JSONObject jsonObject = new JSONObject();
		JSONArray sysptomJsonArray = new JSONArray();
		try {
			// Confirming with nothing selected also lands here, which resends symptomIdNo and
			// rebuilds the grid, clearing its contents.
			if (seleBeans.isEmpty()) {
				rq_disease.setJsonResponseListener(firstJsonResponseListener);
				sysptomJsonArray.put(symptomIdNo);  // 第一次请求症状ID
			}
			else {
				rq_disease.setJsonResponseListener(diseaseJsonResponseListener);
				for (int i = 0; i < seleBeans.size(); i++) {
					// Each selected bean contributes its getDiseaseIdNo value to the symptomIdList
					// array.
					sysptomJsonArray.put(seleBeans.get(i).getDiseaseIdNo());  // 后面请求疾病ID
				}
			}
			
			jsonObject.put("symptomIdList", sysptomJsonArray);
			rq_disease.post(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void gridView() {
		adapter = new SymptomResultAdapter(getActivity(), sysptomLists);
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
		case R.id.tv_confirm:
			// updateResult must run first so that selectedBeans holds the current grid selection.
			updateResult();
			rqDisease(selectedBeans);
			break;
		case R.id.tv_consult:
			Intent toConsult = new Intent(getActivity(),
					ChooseDoctorActivity.class);
			startActivity(toConsult);
			break;
		default:
			break;
		}
	}

	private void updateResult() {
		selectedBeans = adapter.getSelected();
		for (SymptomBean symptomBean : selectedBeans) {
		}
	}

	/**
	 * Renders each disease with its name and its weight as a percentage on a progress bar.
	 */
	public class DiseaseAdapter extends BaseAdapter {

		public Context context;
		public LayoutInflater inflater;

		public ArrayList<DiseaseBean> diseaseLists = new ArrayList<>();

		public DiseaseAdapter(Context context, ArrayList<DiseaseBean> diseases) {
			this.context = context;
			// Keeps the fragment's list instance, so the clear and add calls in the listeners show
			// up after notifyDataSetChanged.
			this.diseaseLists = diseases;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row and its holder only when no recycled view is supplied; otherwise it
			// reuses the holder stored in the tag.
			ViewHolder viewHolder;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.symptom_result_item,
						null);
				viewHolder = new ViewHolder();

				viewHolder.initView(convertView);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			DiseaseBean disease = getItem(position);
			viewHolder.tvName.setText(disease.getDisease().getDiseaseName());
			
			// 计算百分比
			double weight = disease.getWeight();
			double injuryProbability = weight * 100;
			int value = (int) injuryProbability;
			viewHolder.tvValue.setText(value + "%可能性");
			viewHolder.progressBar.setSecondaryProgress(value);
			

			return convertView;
		}

		public class ViewHolder {
			public TextView tvName;
			public TextView tvValue;
			public ProgressBar progressBar;

			public void initView(View view) {
				tvName = (TextView) view.findViewById(R.id.tv_name);
				tvValue = (TextView) view.findViewById(R.id.tv_value);
				progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			}
		}
	}
	
}
