/*
 * Shows a paged, searchable list of doctors for a province and city, narrowed by hospital,
 * department and sort order. onCreate reads the location and any preselected hospital from the
 * intent, binds views, builds four JsonRequestProxy requests in initRQs and sends the first doctor
 * query. Each filter bar fetches its options on the first tap, and that response then opens the
 * popup. Picking an entry stores its code and selected index in fields, resets pageNo to 1 and
 * calls rqDoctors, which builds the query from those same fields. Tapping a doctor opens the
 * detail screen, or with a visitIdNo extra asks to authorize that doctor.
 */
package com.hk1949.gdp.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.bean.Department;
import com.hk1949.gdp.bean.DictionaryBean;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.disease.ui.activity.GrantAuthoActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.PopupWindowFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.global.data.net.HospitalUrl;
import com.hk1949.gdp.global.ui.activity.ChooseCityActivity;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.LoadMoreListView;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDoctorActivity extends BaseActivity implements OnClickListener {

	@BindView(R.id.filter_edit)
	ClearEditText filterEdit;
	@BindView(R.id.ptrlv_doctor_list)
	LoadMoreListView pullListView;
	/**
	 * The adapter holds the same ArrayList as doctorLists, so queryResponse only changes
	 * doctorLists and then calls notifyDataSetChanged.
	 */
	private MyAdapter adapter;
	private ArrayList<DoctorBean> doctorLists = new ArrayList<DoctorBean>();
	/**
	 * pageNo is the next page to request: rqDoctors sends it and queryResponse advances it after a
	 * page arrives. Every filter change resets it to 1, which also makes the next response replace
	 * the list rather than append to it.
	 */
	private int pageNo = 1, pageCount = 20;
	private SwipeRefreshLayout pullDownRefresh;
	private ArrayList<DoctorBean.DoctorServices> serviceLists;
	private String searchName;
	private JsonRequestProxy rq_query;
	/**
	 * The load-more controller compares this value with doctorLists.size() to decide whether
	 * another page exists.
	 */
	private int totalDoctorNumber;// 医生总数
	
	private JsonRequestProxy rq_hospital;
	private JsonRequestProxy rqDep;
	private JsonRequestProxy rqOrderType;


	@BindView(R.id.layHospital)
	ViewGroup layHospital;
	@BindView(R.id.layDepartment)
	ViewGroup layDepartment;
	@BindView(R.id.layOrderType)
	ViewGroup layOrderType;

	@BindView(R.id.tvDepartmentName)
	TextView tvDepartmentName;
	@BindView(R.id.tvOrderTypeName)
	TextView tvOrderTypeName;
	@BindView(R.id.tvHospitalName)
	TextView tvHospitalName;

	@BindView(R.id.ivHospital)
	ImageView ivHospital;
	@BindView(R.id.ivDepartment)
	ImageView ivDepartment;
	@BindView(R.id.ivOrder)
	ImageView ivOrder;

	@BindView(R.id.layLabels)
	ViewGroup layLabels;
	
	/**
	 * The location codes come from the intent or from HomeFragment's static fields, and they are
	 * sent with every doctor query and hospital request.
	 */
	String provinceCode = "";
	String cityCode = "";
	String cityName = "";
	/**
	 * -1 means no hospital filter: rqDoctors then omits hospitalIdNo, and rqDep requests
	 * departments with an empty ID.
	 */
	int hospitalId = -1;
	/**
	 * rqDoctors never sends a department code or order value of "-1". That is the code of the
	 * all-departments entry, and onActivityResult sets it after a city change.
	 */
	String departmentCode;
	String departmentName;
	String orderTypeValue;
	String hospitalName = "";
	String orderTypeName;
	
	View layEmpty;

	PopupWindowFactory popupWindowFactory;

	/**
	 * Indices point into the popup lists, where position 0 is the all/default entry that the
	 * response handlers put first. The default of 0 therefore highlights that entry until the user
	 * picks another one.
	 */
	int selectedHospitalIndex = 0;
	int selectedDepartmentIndex = 0;
	int selectedOrderIndex = 0;
	
	/**
	 * Cached option lists. Empty means not fetched yet, which showPopWindow uses to choose between
	 * requesting and showing. A city change clears the hospital and department lists so they are
	 * fetched again.
	 */
	private LinkedList<Department> depBeans = new LinkedList<>();
	private LinkedList<Hospital> hospitalLists = new LinkedList<>();
	private LinkedList<DictionaryBean> dictionaryBeans = new LinkedList<>();
	
	/**
	 * 判断是否带有就诊记录 visitIdNo，用于授权给医生
	 * @return visitIdNo 不为 -1 时返回 true，否则 false
	 */
	private boolean isFromReport() {
		return getIntent().getIntExtra("visitIdNo",-1) != -1;
	}

	/**
	 * Reads the same extra as isFromReport; the value is forwarded to GrantAuthoActivity together
	 * with the chosen doctor.
	 */
	private int getVisitIdNo(){
		return getIntent().getIntExtra("visitIdNo", -1);
	}
	
	
	@OnClick({R.id.layHospital, R.id.layDepartment, R.id.layOrderType})
	public void showPopWindow(final View clickedView) {
		// On the first tap a filter's list is empty, so only its request is sent; that request's
		// response handler opens the popup once data arrives. Later taps reuse the cached list.
		switch (clickedView.getId()) {
		case R.id.layDepartment:
			if (depBeans.isEmpty()) {
				rqDep();
			}else{
				showChooseDepartmentPopupWindow();
			}
			break;
		case R.id.layHospital:
			if (hospitalLists.isEmpty()) {
				rqHospital();
			}else{
				showChooseHospitalPopupWindow();
			}
			break;
		case R.id.layOrderType:
			if (dictionaryBeans.isEmpty()) {
				rqType();
			} else {
				showChooseOrderPopupWindow();
			}
			break;
		default:
			break;
		}
	}


	/**
	 * A new popup is built on each call and anchored on layLabels; a click on its content view
	 * outside the rows dismisses it. The row whose position equals selectedOrderIndex is drawn in
	 * red, all others in black.
	 */
	private void showChooseOrderPopupWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.popupwindow_choose_doctor, null, false);
		ListView listView = (ListView)contentView.findViewById(R.id.listView);
		final PopupWindow popupWindow = popupWindowFactory.getNewInstance(getActivity(),contentView,layLabels);
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return dictionaryBeans.size();
			}

			@Override
			public DictionaryBean getItem(int position) {
				return dictionaryBeans.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				if(convertView == null){
					convertView = getLayoutInflater().inflate(R.layout.item_choose_doctor,null,false);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				DictionaryBean dictionaryBean = getItem(position);
				viewHolder.tvOrderTypeName.setText(dictionaryBean.getLabel());
				if (selectedOrderIndex >= 0 && position == selectedOrderIndex) {
					viewHolder.tvOrderTypeName.setTextColor(getResources().getColor(R.color.red_1));
				} else {
					viewHolder.tvOrderTypeName.setTextColor(getResources().getColor(R.color.black_text));
				}

				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Label and value are stored first, and pageNo is reset before rqDoctors
						// so that the new query returns page 1 and replaces the current list.
						orderTypeName = dictionaryBeans.get(position).getLabel();
						orderTypeValue = dictionaryBeans.get(position).getValue();
						updateOrderTypeName();
						pageNo = 1;
						selectedOrderIndex = position;
						rqDoctors();
						popupWindow.dismiss();
					}
				});

				return convertView;
			}

			class ViewHolder{
				public TextView tvOrderTypeName;

				public ViewHolder(View view){
					// All three popups share the item_choose_doctor row layout, whose text view
					// has the ID tvHospitalName, so order and department labels are looked up
					// under that ID.
					tvOrderTypeName = (TextView) view.findViewById(R.id.tvHospitalName);
				}
			}
		});
	}

	/**
	 * Same popup pattern as the order popup, over depBeans. Choosing the first entry stores code
	 * "-1", which rqDoctors treats as no department filter.
	 */
	private void showChooseDepartmentPopupWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.popupwindow_choose_doctor, null, false);
		ListView listView = (ListView)contentView.findViewById(R.id.listView);
		final PopupWindow popupWindow = popupWindowFactory.getNewInstance(getActivity(),contentView,layLabels);
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return depBeans.size();
			}

			@Override
			public Department getItem(int position) {
				return depBeans.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				if(convertView == null){
					convertView = getLayoutInflater().inflate(R.layout.item_choose_doctor,null,false);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				Department department = getItem(position);
				viewHolder.tvDepartmentName.setText(department.getDeptName());

				if (selectedDepartmentIndex >= 0 && position == selectedDepartmentIndex) {
					viewHolder.tvDepartmentName.setTextColor(getResources().getColor(R.color.red_1));
				} else {
					viewHolder.tvDepartmentName.setTextColor(getResources().getColor(R.color.black_text));
				}

				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						departmentName = depBeans.get(position).getDeptName();
						departmentCode = depBeans.get(position).getDeptCode();
						updateDepartmentName();
						pageNo = 1;
						selectedDepartmentIndex = position;
						rqDoctors();
						popupWindow.dismiss();
					}
				});

				return convertView;
			}

			class ViewHolder{
				public TextView tvDepartmentName;

				public ViewHolder(View view){
					tvDepartmentName = (TextView) view.findViewById(R.id.tvHospitalName);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of steps matters: the intent is read before initViews because setRightText
		// shows cityName. bind must come before any use of the bound fields. initRQs must run
		// before rqDoctors, which uses rq_query.
		super.onCreate(savedInstanceState);
		popupWindowFactory = new PopupWindowFactory();
		getDataFromIntent();
		setContentView(R.layout.activity_choose_doctor);
		ButterKnife.bind(this);
		initViews();
		initListView();
		initRQs();
		updateLabels();

		rqDoctors();
	}

	private void updateLabels() {
		updateHospitalName();
		updateDepartmentName();
		updateOrderTypeName();
	}

	/**
	 * Same list pattern as the other popups over hospitalLists. No click listener is set on the
	 * content view here, so a row click is what dismisses it in this method.
	 */
	private void showChooseHospitalPopupWindow() {
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_choose_doctor, null);
		ListView listView = (ListView)contentView.findViewById(R.id.listView);
		final PopupWindow popupWindow = popupWindowFactory.getNewInstance(getActivity(),contentView,layLabels);
		listView.setAdapter(new BaseAdapter() {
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
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				if(convertView == null){
					convertView = getLayoutInflater().inflate(R.layout.item_choose_doctor,null,false);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				Hospital hospital = getItem(position);
				viewHolder.tvHospitalName.setText(hospital.getHospitalName());
				if (selectedHospitalIndex >= 0 && position == selectedHospitalIndex) {
					viewHolder.tvHospitalName.setTextColor(getResources().getColor(R.color.red_1));
				} else {
					viewHolder.tvHospitalName.setTextColor(getResources().getColor(R.color.black_text));
				}

				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Picking a hospital invalidates the department choice. It refetches
						// departments for the new hospitalId (that response opens the department
						// popup), resets the department selection to the first entry, and queries
						// doctors without a department code.
						hospitalName = hospitalLists.get(position).getHospitalName();
						hospitalId = hospitalLists.get(position).getHospitalIdNo();
						updateHospitalName();
						pageNo = 1;
						selectedHospitalIndex = position;
						rqDep();
						selectedDepartmentIndex = 0;
						departmentName = null;
						departmentCode = "";
						updateDepartmentName();
						rqDoctors();
						popupWindow.dismiss();
					}
				});

				return convertView;
			}

			class ViewHolder{
				public TextView tvHospitalName;

				public ViewHolder(View view){
					tvHospitalName = (TextView) view.findViewById(R.id.tvHospitalName);
				}
			}

		});
	}

	/**
	 * Each extra overrides a default. An empty or missing province code, city code or city name
	 * falls back to HomeFragment's static value. A missing hospitalId stays -1, meaning no filter,
	 * and a missing hospital name becomes "" rather than null.
	 */
	private void getDataFromIntent() {
		hospitalName = getIntent().getStringExtra("hospitalName");
		hospitalName = TextUtils.isEmpty(hospitalName)?"":hospitalName;
		hospitalId = getIntent().getIntExtra("hospitalId",-1);

		provinceCode = getIntent().getStringExtra("provinceCode");
		provinceCode = TextUtils.isEmpty(provinceCode)? HomeFragment.provinceCode:provinceCode;

		cityCode = getIntent().getStringExtra("cityCode");
		cityCode = TextUtils.isEmpty(cityCode)? HomeFragment.cityCode:cityCode;
		cityName = getIntent().getStringExtra("cityName");
		cityName = TextUtils.isEmpty(cityName)? HomeFragment.cityName:cityName;
	}

	private void updateHospitalName() {
		// An empty name is replaced in the field itself by the all-hospitals label, so later reads
		// of hospitalName return the label rather than "".
		if ( TextUtils.isEmpty(hospitalName) ) {
			hospitalName = "全部医院";
		}
		tvHospitalName.setText(hospitalName);
	}

	private void updateDepartmentName() {
		// As with the hospital name, the default label is written back into departmentName; this
		// sets only the label text and does not change departmentCode.
		if ( TextUtils.isEmpty(departmentName) ) {
			departmentName = "全部科室";
		}
		tvDepartmentName.setText(departmentName);
	}

	private void updateOrderTypeName() {
		// The default-sort label is written back into orderTypeName; orderTypeValue is left
		// untouched, so the query filter does not change.
		if ( TextUtils.isEmpty(orderTypeName) ) {
			orderTypeName = "默认排序";
		}
		tvOrderTypeName.setText(orderTypeName);
	}

	private void initViews() {
		pullDownRefresh = (SwipeRefreshLayout) findViewById(R.id.pull_down_refresh);
		pullDownRefresh.setColorSchemeResources(R.color.blue_3);

		setLeftImageButtonListener(finishActivity);
		setTitle("选择医生");

		// The right title shows the current city. Tapping it opens ChooseCityActivity with request
		// code 5, and the chosen city comes back in onActivityResult.
		setRightText(cityName, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ChooseCityActivity.class);
				intent.putExtra("remoteMedicineSign", true);
				getActivity().startActivityForResult(intent,5);
			}
		});
		getRightTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.dingwei,0,0,0);
		
		layEmpty = findViewById(R.id.layEmpty);
		TextView tvShowInfo = (TextView)layEmpty.findViewById(R.id.tvShowInfo);
		TextView tvShowInfo2 = (TextView)layEmpty.findViewById(R.id.tvShowInfo2);
		ImageView ivShowImg = (ImageView)layEmpty.findViewById(R.id.ivShowImg);
		ivShowImg.setImageResource(R.drawable.no_doctor);
		tvShowInfo.setText("暂无医生");
		tvShowInfo2.setText("暂时没有可供咨询的医生");
		// The list shows the no-doctor layout whenever the adapter is empty, including while a
		// page-1 query with no results is the latest one.
		pullListView.setEmptyView(layEmpty);

		searchEvent();

	}

	private void searchEvent() {
		filterEdit.setHint("请输入搜索的医生名称");
		filterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This runs on every edit, so each keystroke cancels the pending doctor query and
				// sends a new one from page 1. Clearing the box sends a query without a search
				// name, so the hospital, department and order filters apply again.
				searchName = filterEdit.getText().toString();
				pageNo = 1;
				if (s.length() > 0) {
					rqDoctors();
				} else {
					searchName = "";
					rqDoctors();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		filterEdit.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Either a key event with that key code or the IME search action counts as a
				// search. Empty text only resets searchName without sending a request. The
				// keyboard is hidden in both cases.
				if ((event != null && event.getKeyCode() == 84)
						|| (actionId == EditorInfo.IME_ACTION_SEARCH)) {
					searchName = filterEdit.getText().toString();
					pageNo = 1;
					if (!TextUtils.isEmpty(searchName)) {
						rqDoctors();
					} else {
						searchName = "";
					}
					KeyBoardUtil.hideKeyBoard(getActivity(), filterEdit);
					return true;
				}
				return false;
			}
		});
		filterEdit.requestFocus();
		KeyBoardUtil.showKeyBoard(getActivity(), filterEdit);
	}

	private void rqType() {
		showProgressDialog();
		// Any pending order-type request is cancelled first. The body is a JSON array holding the
		// dictionary key, and the response handler reads its list under that same key.
		rqOrderType.cancel();
		JSONArray array = new JSONArray();
		array.put("private_doctor_orderby_type");
		rqOrderType.post(array.toString());
	}

	public void rqHospital() {
		// Any pending hospital request is cancelled before the new one is posted. The progress
		// dialog is hidden again in onResult or onResponseError.
		rq_hospital.cancel();
		JSONObject jParam = new JSONObject();
		try {
			jParam.put("provinceCode", provinceCode);
			jParam.put("cityCode", cityCode);
			jParam.put("remoteMedicineSign", true);
			rq_hospital.post(jParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showProgressDialog();
	}

	private void rqDep() {
		// The URL is rebuilt on every call so that it carries the current hospitalId, or an empty
		// ID when hospitalId is -1.
		rqDep.setURL(URL.getDictDeptInfos( hospitalId != -1?hospitalId + "" :"") );
		rqDep.post();
		showProgressDialog();
	}

	private void initRQs() {
		
		rqOrderType = new JsonRequestProxy(URL.querySysDict());
		rqOrderType.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()){
			@Override
			public void onResponse(JSONObject response) {
				if(response != null){
					JSONObject data = response.optJSONObject("data");
					// The cached list is always cleared, and the popup opens even when nothing was
					// parsed. In that case it may be empty, because the default-sort entry with an
					// empty value is added at index 0 only when the server returned at least one
					// entry.
					dictionaryBeans.clear();
					JSONArray array = null;
					if(data != null){
						if(data != null){
							array =	data.optJSONArray("private_doctor_orderby_type");
							if(array != null && array.length() > 0){
								Gson gson = new Gson();
								for(int i = 0; i < array.length(); i++){
									try {
										// An entry that fails to parse is skipped, so indices
										// after it shift down by one.
										DictionaryBean dictionaryBean = gson.fromJson(array.getJSONObject(i).toString(),DictionaryBean.class);
										dictionaryBeans.add(dictionaryBean);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								DictionaryBean d = new DictionaryBean();
								d.setLabel("默认排序");
								d.setValue("");
								dictionaryBeans.addFirst(d);
							}
						}
					}
					showChooseOrderPopupWindow();
				}


			}
		});

		rqDep = new JsonRequestProxy(
				URL.getDictDeptInfos(""));
		rqDep.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
			@Override
			public void onResponse(JSONObject response) {
					// The department popup opens only when "data" is an array, and this handler
					// opens it whether the request came from a filter tap or from a hospital
					// change.
					if(response != null){
						JSONArray array = response.optJSONArray("data");
						depBeans.clear();

						if(array != null){
							int allDoctorNumber = 0;
							if( array != null && array.length() > 0){
								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++) {
									Department department = null;
									try {
										department = gson.fromJson(array.getJSONObject(i).toString(), Department.class);
										depBeans.add(department);
										// The counts of all parsed departments are summed for the
										// first entry; for example, departments with 3 and 5
										// doctors give it 8. Any exception for an entry is caught
										// and that entry is skipped.
										allDoctorNumber += department.getDoctorNumber();
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (Exception e) {

									}
								}
								
							}
							// The all-departments entry gets code "-1" so that selecting it
							// removes the department filter in rqDoctors.
							Department d = new Department();
							d.setDeptCode("-1");
							d.setDeptName("全部科室");
							d.setDoctorNumber(allDoctorNumber);
							depBeans.addFirst(d);

							showChooseDepartmentPopupWindow();
						}
						
					}
				
			}
		});


		rq_hospital = new JsonRequestProxy(getActivity(),
				HospitalUrl.getAllHospital());
		rq_hospital.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			
			@Override
			public void onResponseSuccess(String text) {
				
			}
			
			@Override
			public void onResponseLocal(String text) {
				
				
			}
			
			@Override
			public void onResponseError(String text) {
				ToastFactory.showToast(getActivity(), text);
				hideProgressDialog();
				
			}
			
			@Override
			public void onResult(String text) {
				// The dialog is hidden before parsing, so it closes even when the response is
				// rejected.
				hideProgressDialog();
				hospitalOnResponse(text);
				
			}

			private void hospitalOnResponse(String text) {
				JSONObject jResponse = JsonUtil.getSuccess(getActivity(),
						text);
				// When JsonUtil.getSuccess returns null, nothing is parsed and no popup is shown.
				if (jResponse != null) {
					try {
						hospitalLists.clear();
						JSONArray array = jResponse.optJSONArray("data");
						if(array != null){
							int allDoctorNumber = 0;
							for (int i = 0; i < array.length(); i++) {
								JSONObject jHospital = array.getJSONObject(i);
								// Unlike the optString calls, getInt throws when hospitalIdNo is
								// missing or not a number. That sends control to the parse-error
								// toast, and no popup is shown.
								int id = jHospital.getInt("hospitalIdNo");
								String code = jHospital.optString("hospitalCode");
								String name = jHospital.optString("hospitalName");
								String level = jHospital.optString("hospitalLevel");
								String type = jHospital.optString("hospitalType");
								String province = jHospital.optString("province");
								String city = jHospital.optString("city");
								String county = jHospital.optString("county");
								
								String picPath = jHospital.optString("picPath");
								Hospital h = new Hospital();
								h.picPath = picPath;
								h.setCity(city);
								h.setCounty(county);
								h.setProvince(province);
								h.setHospitalCode(code);
								h.setHospitalIdNo(id);
								h.setHospitalLevel(level);
								h.setHospitalName(name);
								h.setHospitalType(type);
								h.setAddress(jHospital.optString("address"));
								h.setDoctorNumber(jHospital.optString("doctorNumber"));

								// The index is i + 1 because the all-hospitals entry is inserted
								// at position 0 after the loop. A preselected hospital at array
								// index 2 therefore ends up at list index 3.
								if (id == hospitalId) {
									selectedHospitalIndex = i + 1;
								}

								// doctorNumber is stored as a string; a value that does not parse
								// as an int is left out of the total.
								try{
									allDoctorNumber += Integer.parseInt(h.getDoctorNumber());
								}catch (Exception e){

								}

								hospitalLists.add(h);
							}

							Hospital h = new Hospital();
							// A hospitalIdNo of -1 means that picking this entry sets hospitalId
							// to -1, which removes the hospital filter.
							h.hospitalIdNo = -1;
							h.hospitalName = "全部医院";
							h.setDoctorNumber(allDoctorNumber+"");
							hospitalLists.addFirst(h);
						}
						showChooseHospitalPopupWindow();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(),
								"解析错误");
						e.printStackTrace();
					} 
				}
		
					
			}
		});
		
		rq_query = new JsonRequestProxy(URL.queryAllDoctor());
		rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			
			@Override
			public void onResponseSuccess(String text) {
				
			}
			
			@Override
			public void onResponseLocal(String text) {
				
			}
			
			@Override
			public void onResponseError(String text) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), text);
				pullListView.loadComplete();
				pullDownRefresh.setRefreshing(false);
			}
			
			@Override
			public void onResult(String text) {
				queryResponse(text);
				
			}

			private void queryResponse(String text) {
				// Both loading indicators stop before the response is checked, so they also end
				// when the response is rejected.
				pullListView.loadComplete();
				pullDownRefresh.setRefreshing(false);
				JSONObject jResponse = JsonUtil.getSuccess(getActivity(),
						text);
				if (jResponse != null) {

					try {
						hideProgressDialog();
						JSONObject data = jResponse.getJSONObject("data");
						Gson gson = new Gson();
						int totalRecord = data.getInt("totalRecord");
						totalDoctorNumber = totalRecord;
						// The page count is rounded up: totalRecord 45 with pageCount 20 gives
						// 2.25, so 3 pages. pageNo is advanced only while it is below that count,
						// so it stays at 3 after the last page.
						double totalPage = totalRecord /(double)pageCount;
						int totalPageNumber = (int) Math.ceil(totalPage);
						// This check runs before pageNo is advanced, so it tests the page that
						// just arrived: page 1 replaces the list, later pages append.
						if (pageNo == 1) {
							doctorLists.clear();
						}
						if (pageNo < totalPageNumber) {
							pageNo = pageNo + 1;

						}
						JSONArray array = data.getJSONArray("objectList");
						for (int i = 0; i < array.length(); i++) {
							DoctorBean doctor = gson.fromJson(array
									.getJSONObject(i).toString(),
									DoctorBean.class);
							doctorLists.add(doctor);
						}

						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					} 
					
				}				
			}
		});

	}

	private void initListView() {
		adapter = new MyAdapter(doctorLists, getActivity());
		pullListView.setAdapter(adapter);
		pullListView.setLoadingView(getLoadingView());// 加载更多
		// Pull-to-refresh restarts from page 1 with the spinner shown. Load-more requests the
		// current pageNo without the spinner. haveMoreData stops load-more once the list holds
		// totalDoctorNumber entries.
		pullDownRefresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo = 1;
				rqDoctors();
			}
		});

		pullListView.setOnLoadListener(new LoadMoreListView.OnLoadListener() {
			@Override
			public void onLoadMore(ListView view) {
				rqDoctors(false);
			}
		});

		pullListView.setLoadController(new LoadMoreListView.LoadController() {
			@Override
			public boolean haveMoreData() {
				return doctorLists.size() < totalDoctorNumber;
			}
		});
	}

	public View getLoadingView() {
		TextView tv = new TextView(this);
		tv.setText("加载中...");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(getResources().getColor(R.color.blue_3));
		tv.setPadding(60, 60, 60, 60);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private class MyAdapter extends BaseAdapter {

		private ArrayList<DoctorBean> doctorLists = new ArrayList<DoctorBean>();

		private Context context;
		private LayoutInflater inflater;

		/**
		 * The constructor replaces the field's initial empty list with the activity's list, so
		 * changes made by queryResponse show up after notifyDataSetChanged.
		 */
		public MyAdapter(ArrayList<DoctorBean> doctorsList, Context context) {
			this.inflater = LayoutInflater.from(context);
			this.doctorLists = doctorsList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return doctorLists.size();
		}

		@Override
		public DoctorBean getItem(int position) {
			return doctorLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.choose_doctor_listview,
						null);
				holder = new ViewHolder();
				holder.initView(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DoctorBean bean = getItem(position);
			bean.getServiceLists();

			holder.tvName.setText(bean.getPersonName());

			String introduce = bean.selfIntroduction;
			if (StringUtil.isNull(introduce)) {
				holder.tvIntroduce.setText("");
			} else {
				holder.tvIntroduce.setText(introduce);
			}

			holder.tvPost.setText(bean.technicalTitle);


			if (bean.getHospital() != null && !TextUtils.isEmpty(bean.getHospital().hospitalName)) {
				holder.tvHosName.setText(bean.getHospital().hospitalName);
			} else {
				holder.tvHosName.setText("");
			}


			ImageLoader.displayImage(bean.getPicPath(), holder.ivDoctor,
					ImageLoader.getCommon(R.drawable.p_default_mine_pic,
							R.drawable.p_default_mine_pic,
							R.drawable.p_default_mine_pic));
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With a visitIdNo, a tap asks for confirmation and then starts
					// GrantAuthoActivity with request code 1; a RESULT_OK from it finishes this
					// screen. Otherwise the doctor bean is passed to the detail screen as the
					// "bean" extra.
					if (isFromReport()) {
						final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(),"确定授权给该医生?");
						dialog.setChoiceOneButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent intent = new Intent(getActivity(), GrantAuthoActivity.class);
								intent.putExtra("doctorIdNo", bean.doctorIdNo);
								intent.putExtra("visitIdNo", getVisitIdNo());
								startActivityForResult(intent,1);
							}
						});
						dialog.setChoiceTwoListener("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					} else {
						Intent intent = new Intent(getActivity(),
								NewDoctorDetailInfoActivity.class);
						Logger.e("dbg coming onclick", " getDoctorServicePrivateList size value " + bean.getDoctorServicePrivateList().size());
						intent.putExtra("bean", bean);
						startActivity(intent);
					}

				}
			});
			return convertView;
		}

		private class ViewHolder {
			private ImageView ivDoctor;
			private TextView tvDept;
			private TextView tvIntroduce;
			private TextView tvPost;
			private TextView tvName;
			private TextView tvHosName;
			private RelativeLayout doctorInfo;

			private void initView(View view) {
				ivDoctor = (ImageView) view.findViewById(R.id.img_doctor);
				tvDept = (TextView) view.findViewById(R.id.tv_dept);
				tvIntroduce = (TextView) view.findViewById(R.id.tv_introduce);
				tvPost = (TextView) view.findViewById(R.id.tv_post);
				tvName = (TextView) view.findViewById(R.id.tv_doctorname);
				tvHosName = (TextView) view
						.findViewById(R.id.tv_hospital_name);
				doctorInfo = (RelativeLayout) view
						.findViewById(R.id.layout_doctorinfo);
			}
		}
	}

	/**
	 * Filter changes, search and pull-to-refresh use this form, so the refresh spinner shows while
	 * the query runs.
	 */
	private void rqDoctors() {
		rqDoctors(true);
	}

	protected void rqDoctors(boolean showRefreshing) {
		if (showRefreshing) {
			pullDownRefresh.setRefreshing(true);
		}
		// The previous query is cancelled before posting, so a slow earlier request for other
		// filters does not add its page to the list.
		rq_query.cancel();
		JSONObject msg = new JSONObject();

		try {
			// pageNo and pageCount are sent as strings, while hospitalIdNo is sent as a number.
			msg.put("pageNo", pageNo + "");
			msg.put("pageCount", pageCount + "");
			JSONArray array = new JSONArray();
			array.put(4);
			array.put(5);
			msg.put("serviceTypes", array);

			JSONObject jLocation = new JSONObject();
			jLocation.put("provinceCode",provinceCode);
			jLocation.put("cityCode",cityCode);
			msg.put("location",jLocation);

			// A non-empty search overrides the filters: hospital, department and order are sent
			// only when searchName is empty. The location is always sent.
			if (!StringUtil.isEmpty(searchName)) {
				msg.put("search", searchName);
			}else{
				if (hospitalId != -1) {
					msg.put("hospitalIdNo", hospitalId );
				}
				if (!StringUtil.isNull(departmentCode)) {
					// "-1" is the placeholder code for all departments and the reset value after a
					// city change, so it is left out of the query.
					if( ! "-1".equals(departmentCode) )
						msg.put("dictDeptCode", departmentCode);
				}
				if (!StringUtil.isNull(orderTypeValue)) {
					if( ! "-1".equals(orderTypeValue) )
						msg.put("orderByType", orderTypeValue);
				}

			}
			rq_query.post(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the authorization flow started from a doctor row; once that succeeds,
		// this screen is closed.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
		} else if (requestCode == 3 && resultCode == RESULT_OK) {

		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			// 选择城市
			City city = (City) data.getSerializableExtra("city");
			// A city change invalidates every filter. The cached hospital and department lists are
			// cleared so the next tap refetches them for the new location. The labels revert to
			// their defaults, and the codes become -1 or "-1" so they are not sent. Page 1 is then
			// queried.
			if (city != null) {
				provinceCode = city.getProvince();
				cityCode = city.getCityCode();
				Logger.e("dbg onActivityResult cityCode", " cityCode value " + cityCode);
				getRightTextView().setText(city.getCityName());
				hospitalLists.clear();
				depBeans.clear();
				hospitalName = "";
				hospitalId = -1;
				selectedHospitalIndex = 0;
				selectedDepartmentIndex = 0;
				selectedOrderIndex = 0;
				updateHospitalName();
				departmentCode = "-1";
				departmentName = "";
				updateDepartmentName();
				orderTypeName = "";
				orderTypeValue = "-1";
				updateOrderTypeName();
				pageNo = 1;
				rqDoctors();
			}
		}
	}


}
