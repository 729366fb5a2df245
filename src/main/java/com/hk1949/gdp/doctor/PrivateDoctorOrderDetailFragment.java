/*
 * Builds and submits a purchase order for a doctor's private service, optionally paying part of
 * the price with a cloud balance. The doctor and service come from the host activity's intent in
 * onCreate. initViews fills the screen and builds a CloudPayViewHolder. initRQs creates the order,
 * cloud-info, balance and department requests, which onActivityCreated then fires. The period
 * count, per-unit fee, cloud unit price and chosen member are shared fields that the steppers,
 * holder and order builder all read. The pay button posts the order, and its response opens either
 * the success screen or the payment screen.
 */
package com.hk1949.gdp.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.Department;
import com.hk1949.gdp.bean.DepartmentMap;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.DoctorServicePrivates;
import com.hk1949.gdp.event.UpdateDoctorData;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.member.activity.ChooseMemberActivity;
import com.hk1949.gdp.mine.wallet.activity.GetCloudBusiness;
import com.hk1949.gdp.pay.CommonPayActivity;
import com.hk1949.gdp.pay.PaySuccessActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.AddSubEditText;
import com.hk1949.request.JsonRequestProxy;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order screen for one doctor service; it also handles clicks on the pay button and the member
 * row.
 */
public class PrivateDoctorOrderDetailFragment extends BaseFragment implements
		View.OnClickListener {
	CloudPayViewHolder mCloudPayViewHolder;
	GetCloudBusiness mGetCloudBusiness;
	/**
	 * Number of units sent for service type "5", which ignores the month field.
	 */
	private static final int FAMILY_DOCTOR_SERVICENUM = 1;
	JsonRequestProxy rqGenerateOrder;

	/** 查询彩云数据 */
	private JsonRequestProxy rq_query;

	/**
	 * Cloud balance reported by GetCloudBusiness; negative reports are ignored. Checking the
	 * toggle applies this whole balance.
	 */
	double mCouldCount = 0.00;
	/** 彩云单价 */
	double cloudPrice = 0.0;


	/**
	 * -1 means no member is chosen; onCreate seeds it with the logged-in person. Only when it is
	 * not -1 does the order carry the serviceToPerson fields.
	 */
	int examPersonIdNo = -1;
	String examPersonAge = "";
	String examIDCardNo = "";
	String examPersonSex = "";
	String examPersonPhone = "";
	String examPersonName;
	private DoctorBean doctorBean;
	private DoctorServicePrivates service;
	private TextView tvDocName;
	private TextView tvHosName;
	private TextView tvTechnical;
	private TextView tvDocTypeName;
	private TextView tvServiceContent;
	private TextView tvServicePeriod;
	private TextView tvServiceUnite;

	Button btn_pay;
	TextView tv_user;
	private TextView tv_total_cost;
	View lay_cloud;
	View lay_choose_user;
	View lay_choose_month;
	ImageView img_doctor;
	private TextView tv_dep;
	/**
	 * Price of one unit, taken from the service in initViews; every total and stepper cap
	 * multiplies it by getServiceNum().
	 */
	double singleFee = 0;
	/**
	 * Used only to format the logged start and end dates.
	 */
	SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private TextView tvCloudDescribe;
	private TextView tv_fee;
	private LinearLayout layoutSelectTime;
	EditText et_value_time;
	Button btn_substract_time;
	Button btn_add_time;

	private JsonRequestProxy rq_deps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras must be present, because initViews, setDep and the order builder dereference
		// doctorBean and service.
		doctorBean = (DoctorBean) getActivity().getIntent().getSerializableExtra(
				"bean");
		service = (DoctorServicePrivates) getActivity().getIntent().
				getSerializableExtra("service");
		examPersonIdNo=mUserManager.getPersonId();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Depends on initRQs having already built mGetCloudBusiness, rq_query and rq_deps.
		mGetCloudBusiness.sendDefaultRQ();
		rqQuery();

		// The department map is static and shared, so a filled map skips the request.
		if (!DepartmentMap.departmentMap.isEmpty()) {
			setDep();
		} else {
			rqDeps();
		}

	}

	private void rqDeps() {
		JSONObject params = new JSONObject();
		rq_deps.post(params);
	}

	private void rqQuery() {
		// Cancelling first keeps only one cloud-info query in flight.
		rq_query.cancel();
		HashMap<String, String> params = new HashMap<String, String>();
		rq_query.post(params);
	}

	@Override
	public void initViews() {
		setRootView(inflate(R.layout.fragment_private_doctor_order));
		btn_pay = (Button) findViewById(R.id.btn_pay);
		tv_total_cost = (TextView) findViewById(R.id.tv_total_cost);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		lay_choose_user = findViewById(R.id.lay_choose_user);
		lay_cloud = findViewById(R.id.lay_cloud);
		tvCloudDescribe = (TextView) lay_cloud.findViewById(R.id.tv_cloud_describe);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_dep = (TextView) findViewById(R.id.tv_dep);
		tvDocName = (TextView) findViewById(R.id.tv_doctorname);
		tvHosName = (TextView) findViewById(R.id.tv_hospital_name);
		tvTechnical = (TextView) findViewById(R.id.tv_technical);
		tvDocTypeName = (TextView) findViewById(R.id.tv_doctor_type_name);
		tvServiceContent = (TextView) findViewById(R.id.tv_service_content);
		tvServicePeriod = (TextView) findViewById(R.id.tv_service_period);
		tvServiceUnite = (TextView) findViewById(R.id.tv_service_unite);
		layoutSelectTime = (LinearLayout) findViewById(R.id.layout_select_time);


		lay_choose_user.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		lay_choose_month = findViewById(R.id.lay_choose_month);

		et_value_time = (EditText) lay_choose_month.findViewById(R.id.et_value_time);
		btn_substract_time = (Button) lay_choose_month.findViewById(R.id.btn_substract_time);
		btn_add_time = (Button) lay_choose_month.findViewById(R.id.btn_add_time);
		btn_add_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stepper keeps the count within 1..100; for example, "100" becomes 101 and
				// the click returns with nothing changed.
				int number = getMonthCount();
				number++;
				if (number > 100) {
					return;
				}

				et_value_time.setText(number + "");
				et_value_time.setSelection(et_value_time.getText().length());
				updateTotalFee();
				// setTotalCouldCount recomputes the stepper cap from the new count. When the
				// credit is in use, the value is reset to the whole balance, and the discount and
				// total are refreshed.
				if (mCloudPayViewHolder.tb_colorcloud_checked.isChecked()) {
					mCloudPayViewHolder.addSubEditText.setEnabled(true);
					mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
					mCloudPayViewHolder.addSubEditText.setValue(mCouldCount);
					mCloudPayViewHolder.updateCloudDes();
				} else {
					mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
				}
			}

		});
		btn_substract_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int number = getMonthCount();
				number--;
				// The lower bound is 1, so "1" becomes 0 and the click returns with nothing
				// changed.
				if (number < 1) {

					return;
				}
				et_value_time.setText( number + "");
				et_value_time.setSelection(et_value_time.getText().length());
				updateTotalFee();
				if (mCloudPayViewHolder.tb_colorcloud_checked.isChecked()) {
					mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
					mCloudPayViewHolder.addSubEditText.setValue(mCouldCount);
					mCloudPayViewHolder.updateCloudDes();
				} else {
					mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
				}
			}
		});
		// singleFee must be set before the holder is built, because its cap uses singleFee times
		// getServiceNum().
		singleFee = service.getServiceFee();
		tv_total_cost.setText(NumberUtil.formatValue(singleFee));
		img_doctor = (ImageView) findViewById(R.id.img_doctor);
		ImageLoader.displayImage(doctorBean.getPicPath(), img_doctor,
				ImageLoader.getBigCommon(R.drawable.default_touxiang));
		tvDocName.setText(doctorBean.getPersonName());
		tvHosName.setText(doctorBean.getHospital().hospitalName);
		tvTechnical.setText(doctorBean.technicalTitle);
		tvDocTypeName.setText(service.getServiceName());
		if (!StringUtil.isNull(service.getServiceDescribe())) {
			tvServiceContent.setText("服务描述:" + service.getServiceDescribe());
		} else {
			tvServiceContent.setText("购买期内不限次数咨询");
		}
		// Type "4" lets the user change the unit count. Type "5" shows its fixed length in the
		// field and disables both buttons. Other types leave the buttons as the layout defines
		// them.
		if ("4".equals(service.getServiceType())) {  // 4表示按购买时间服务
            tv_fee.setText("¥"+ NumberUtil.formatValue(singleFee) +"元/"+service.getServiceUnits());
			btn_substract_time.setEnabled(true);
			btn_add_time.setEnabled(true);
		} else if ("5".equals(service.getServiceType())) { // 5按长时间服务
			tv_fee.setText("¥"+ NumberUtil.formatValue(singleFee) + "元/"+service.getServiceLength()+ service.getServiceUnits());
			et_value_time.setText(service.getServiceLength()+"");
			btn_substract_time.setEnabled(false);
			btn_add_time.setEnabled(false);
		}
		tvServicePeriod.setText(service.getServiceUnits());
		tvServiceUnite.setText(service.getServiceUnits());
		tvCloudDescribe.setText("可用彩云数(");
		examPersonName = mUserManager.getPersonName();
		setExamUserName();

		// The toggle stays disabled until the cloud-info query succeeds; the balance is 0 here, so
		// the stepper cap starts at 0.
		mCloudPayViewHolder = new CloudPayViewHolder();
		mCloudPayViewHolder.initViews(lay_cloud);
		mCloudPayViewHolder.setTBEnable(false);
		mCloudPayViewHolder.setTotalCouldCount(mCouldCount);

	}

	/**
	 * Groups the cloud toggle, stepper and labels. It reads the outer singleFee, cloudPrice and
	 * mCouldCount, and calls the outer updateTotalFee.
	 */
	public class CloudPayViewHolder{
		boolean isChecked = false;
		AddSubEditText addSubEditText;
		ToggleButton tb_colorcloud_checked;
		TextView tv_colorcloud_des;
		TextView tv_colorcloud_count;
		/**
		 * Last balance passed to setTotalCouldCount.
		 */
		double totalCount ;

		/**
		 * 设置彩云总个数
		 * @param count
		 */
		public void setTotalCouldCount(double count){
			totalCount = count;
			tv_colorcloud_count.setText(""+ NumberUtil.formatValue(totalCount));
			// The cap is the smaller of the balance and the full price; for example, balance 50,
			// fee 30 and count 2 give min(50, 60) = 50.
			addSubEditText.setMax(Math.min(totalCount,singleFee*getServiceNum()));
		}

		/**
		 * 彩云
		 */
		private void updateCloudDes() {
			// The discount is the unit price times the units used, capped at the total fee. For
			// example, price 1, 80 units and a total of 60 show a discount of 60. The payable
			// total is then recomputed.
			double count = cloudPrice * getCloudCount();
			if(count > getTotalFee()){
				count = getTotalFee();
			}
			tv_colorcloud_des.setText("抵用" + NumberUtil.formatValue(count) + "元");
			updateTotalFee();
		}

		/**
		 * 设置可用彩云Button
		 */
		public void setTBEnable(boolean b) {
			tb_colorcloud_checked.setEnabled(b);
		}

		/**
		 * 是否选中使用彩云
		 *
		 * @return
		 */
		public boolean isEnable() {
			return tb_colorcloud_checked.isChecked();
		}

		public double getCloudCount(){
			return addSubEditText.getValue();
		}
		/**
		 * 初始化Cloud控件
		 */
		public void initViews(View lay_cloud){
			addSubEditText = (AddSubEditText)lay_cloud.findViewById(R.id.add_sub_edittext);
			// totalCount is still 0 on the first call, so the cap stays 0 until a balance arrives.
			addSubEditText.setMax(Math.min(totalCount,singleFee*getServiceNum()));//当前最大
			tv_colorcloud_des = (TextView)lay_cloud.findViewById(R.id.tv_colorcloud_des);
			tv_colorcloud_count = (TextView)lay_cloud.findViewById(R.id.tv_colorcloud_count);
			tb_colorcloud_checked = (ToggleButton)lay_cloud.findViewById(R.id.tb_colorcloud_checked);

			setListener();
		}

		private void setListener(){
			tb_colorcloud_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isCheck) {
					// Checking applies the whole balance; unchecking zeroes and disables the
					// stepper, so the order then sends a cloudNum of 0.
					if (isCheck) {
						addSubEditText.setEnabled(true);
						addSubEditText.setValue(mCouldCount);
						updateCloudDes();
					} else {
						addSubEditText.setValue(0);
						addSubEditText.setEnabled(false);
						updateCloudDes();
					}
				}
			});
			// Every stepper change refreshes the discount text and the payable total.
			addSubEditText.setOnValueChangedListener(new AddSubEditText.OnValueChangedListener() {
				@Override
				public void onValueChanged(double value) {
					updateCloudDes();
				}
			});
		}
	}

	/** An empty or unparsable field counts as 1, the least the stepper buttons allow. */
	private int getMonthCount() {
		try {
			return Integer.parseInt(et_value_time.getText().toString());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private void setExamUserName() {
		if (!TextUtils.isEmpty(examPersonName)) {
            tv_user.setText(examPersonName);
        }
	}

	private double getCloudUsedCount() {
		return mCloudPayViewHolder.getCloudCount();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches chooseUser. A missing memberIdNo keeps the previous member and
		// all its fields.
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
			examPersonIdNo = data.getIntExtra("memberIdNo",-1);
			if(examPersonIdNo == -1){
				return;
			}
			examPersonAge = data.getStringExtra("age");
			examPersonSex = data.getStringExtra("sex");
			examIDCardNo = data.getStringExtra("idcardno");
			examPersonPhone = data.getStringExtra("phone");
			examPersonName = data.getStringExtra("name");
			setExamUserName();

		}
	}

	@Override
	public void initRQs() {

		// On success, a finalTotalPrice at or below 0 posts UpdateDoctorData and opens the success
		// screen; otherwise the payment screen gets the order id and price. The activity finishes
		// in both cases, and a JSON error only shows a toast.
		rqGenerateOrder = new JsonRequestProxy(URL.addNewPrivateDoctorOrder(mUserManager.getToken()));
		rqGenerateOrder.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
					@Override
					public void onResult(String result) {
					}

					@Override
					public void onResponseLocal(String response) {
					}

					@Override
					public void onResponseSuccess(String response) {
						hideProgressDialog();
						JSONObject success = JsonUtil.getSuccess(getActivity(), response);
						if(success != null){
							try {
                                JSONObject data = success.getJSONObject("data");
                                String serviceIdNo = data.getString("serviceIdNo");
                                JSONObject priceInfoObject = data.getJSONObject("priceInfo");
                                double finalTotalPrice = priceInfoObject.getDouble("finalTotalPrice");
                                if(finalTotalPrice <=0){
									EventBus.getDefault().post(new UpdateDoctorData());
                                    Intent intent=new Intent(getActivity(), PaySuccessActivity.class);
                                    intent.putExtra("type", 3);
                                    startActivity(intent);
                                }else {
                                    Intent intent = new Intent(getActivity(), CommonPayActivity.class);
                                    intent.putExtra("orderIdNo", serviceIdNo);
                                    intent.putExtra("finalTotalPrice", finalTotalPrice);
                                    intent.putExtra("hint", true);
                                    intent.putExtra("type", 3);
                                    startActivity(intent);
                                }
                                getActivity().finish();
							} catch (JSONException e) {
								e.printStackTrace();
								ToastFactory.showToast(getActivity(),"订单生成失败");
							}
						}

					}

					@Override
					public void onResponseError(String response) {
						hideProgressDialog();
					}
				});

		// The result is handled in onResult; a data object enables the toggle and sets the unit
		// price.
		rq_query = new JsonRequestProxy(URL.queryCloudInfo(1,mUserManager.getToken()));
		rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
					@Override
					public void onResult(String result) {
						queryResponse(result);
					}

					private void queryResponse(String response) {
						hideProgressDialog();

						JSONObject result = JsonUtil.getSuccess(getActivity(), response);
						if (result != null) {
							try {
								JSONObject jsonObject = result.getJSONObject("data");
								// getJSONObject throws when data is absent, so that case reaches
								// the catch, which disables the toggle.
								if (jsonObject != null) {
									mCloudPayViewHolder.setTBEnable(true);
									double virtualCurrencyValue = jsonObject
											.optDouble("virtualCurrencyValue");
									cloudPrice = virtualCurrencyValue;
									BigDecimal value = new BigDecimal(virtualCurrencyValue);
									mCloudPayViewHolder.setTBEnable(true);
								} else {
									mCloudPayViewHolder.setTBEnable(false);
								}
							} catch (Exception e) {
								mCloudPayViewHolder.setTBEnable(false);
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onResponseLocal(String response) {
					}

					@Override
					public void onResponseSuccess(String response) {
						hideProgressDialog();
					}

					@Override
					public void onResponseError(String response) {
					}
				});

		// A zero balance unchecks the toggle. A positive one checks it, applies the whole balance
		// and sets the unit price to 1.00 before refreshing the discount.
		mGetCloudBusiness = new GetCloudBusiness((BaseActivity)getActivity());
		mGetCloudBusiness.setListener(new GetCloudBusiness.IGetCloudCount() {

			@Override
			public void getCloudCount(double couldCount) {
				if(couldCount < 0){
					return;
				}
				mCouldCount = couldCount;
				mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
				if(mCouldCount == 0){
					// setChecked runs the toggle listener only when the state actually changes.
					mCloudPayViewHolder.tb_colorcloud_checked.setChecked(false);
				}else{
					mCloudPayViewHolder.tb_colorcloud_checked.setChecked(true);
					mCloudPayViewHolder.addSubEditText.setValue(mCouldCount);
					cloudPrice = 1.00;
					mCloudPayViewHolder.updateCloudDes();
				}
			}
		});

		// The department list is cached for 7 days; cached and network responses both go through
		// onResponse.
		rq_deps = new JsonRequestProxy(getActivity(), URL.queryDeps());
		rq_deps.setCache(true);
		rq_deps.setCacheTime(7 * 24 * 60 * 60 * 1000L); // 7天
		rq_deps.setCacheName("cache_departments");
		rq_deps.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResult(String result) {

			}

			@Override
			public void onResponseLocal(String response) {
				onResponse(response);
			}

			@Override
			public void onResponseSuccess(String response) {
				onResponse(response);
			}

			@Override
			public void onResponseError(String response) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), response);
			}

			private void onResponse(String response) {
				hideProgressDialog();
				JSONObject result = JsonUtil.getSuccess(getActivity(), response);
				if (result != null) {
					try {
						JSONArray array = result.getJSONArray("data");
						// Clearing before refilling drops codes the server no longer returns.
						DepartmentMap.departmentMap.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String deptCode = object.getString("deptCode");
							String deptName = object.getString("deptName");
							String parentCode = object.getString("parentCode");
							int codeLevel = object.getInt("codeLevel");
							Department department=new Department();
							department.deptCode = deptCode;
							department.deptName = deptName;
							department.parentCode = parentCode;
							department.codeLevel = codeLevel;
							// Only the code-to-name pair is kept in the shared map.
							DepartmentMap.departmentMap.put(department.deptCode,department.deptName);
						}
						setDep();
					} catch (JSONException e) {
						e.printStackTrace();
						ToastFactory.showToast(getActivity(), "解析失败");
					}
				}
			}
		});
	}

	private void setDep(){
		// The label keeps its layout text when the doctor's code is missing from the map.
		if (!TextUtils.isEmpty(DepartmentMap.departmentMap.get(doctorBean.deptCode))) {
			tv_dep.setText(DepartmentMap.departmentMap.get(doctorBean.deptCode));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A JSONException while building the parameters is only printed, so no order is sent.
			case R.id.btn_pay:
                try {
                    rqGenerateOrder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lay_choose_user:
				chooseUser();
		}
	}

	private void chooseUser() {
		Intent chooseIntent = new Intent(
				getActivity(),
				ChooseMemberActivity.class);
		// Request code 1 routes the chosen member back to onActivityResult.
		chooseIntent.putExtra("memberIdNo", examPersonIdNo);
		chooseIntent.putExtra("mobilephone", examPersonPhone);
		chooseIntent.putExtra("key_buy_doctor_order", true);//关联创建订单
		chooseIntent.putExtra("key_doctor_id", doctorBean.getDoctorIdNo());
		startActivityForResult(chooseIntent, 1);
	}

	/**
	 * The full price before any cloud discount; for example, fee 30 and 3 units give 90.
	 */
	public double getTotalFee(){
		return singleFee *getServiceNum();
	}
	/**
	 * BigDecimal.valueOf avoids double artifacts; the result is rounded half-up to 2 places and
	 * floored at 0. For example, a total of 90 with price 1 and 95.5 units gives -5.50, which is
	 * shown as 0.
	 */
	private void updateTotalFee() {
		double totalFee = getTotalFee();
		double wallet = cloudPrice * getCloudUsedCount();
		BigDecimal b1 = BigDecimal.valueOf(totalFee);
		BigDecimal b2 = BigDecimal.valueOf(wallet);
		double temp = b1.subtract(b2)
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		if (temp < 0) {
			temp = 0;
		}
		totalFee = temp;
		tv_total_cost.setText(NumberUtil.formatValue(totalFee));
	}

	/**
	 * Type "5" always counts as a single unit. Other types read the field, where an empty or
	 * unparsable value counts as 1.
	 */
	private int getServiceNum(){
		if("5".equals(service.getServiceType())){
			return FAMILY_DOCTOR_SERVICENUM;
		}else{
			return getMonthCount();
		}
	}

	private void rqGenerateOrder() throws JSONException {

		// The start is today's local midnight. The end is the start plus N months, plus one day,
		// minus 1 ms. For example, a start at 00:00 on day 10 with 2 months gives 23:59:59.999 on
		// day 10 two months later. The month count is read from the field, even for type "5".
		Calendar calendar=Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date date = calendar.getTime();
		long startDate = date.getTime();
		Logger.e("开始时间 " + dateFormat2.format(date));
		Logger.e("购买月数 " + getMonthCount());

		calendar.add(Calendar.MONTH, getMonthCount());
		calendar.add(Calendar.DAY_OF_YEAR,1);
		calendar.add(Calendar.MILLISECOND,-1);
		date = calendar.getTime();
		long endDate = date.getTime();
		Logger.e("结束时间 " + dateFormat2.format(date));

		JSONObject params = new JSONObject();
		params.put("doctorIdNo", doctorBean.doctorIdNo);
		params.put("hospitalIdNo", doctorBean.getHospital().hospitalIdNo);
		// personIdNo is always the logged-in user; the chosen member goes in serviceToPersonId.
		params.put("personIdNo", mUserManager.getPersonId());
		params.put("doctorName", doctorBean.getPersonName());
		params.put("hospitalName",doctorBean.getHospital().hospitalName);
		params.put("deptCode",doctorBean.deptCode);
		params.put("doctorServiceIdNo",service.getServiceIdNo());
		params.put("serviceStartDate", startDate);
		params.put("serviceEndDate", endDate);
		params.put("serviceNum", getServiceNum());
		params.put("cloudNum", getCloudUsedCount());
		Logger.e("examPersonIdNo " + examPersonIdNo);
		// Without a chosen member, none of the member fields are sent.
		if(examPersonIdNo != -1){
			params.put("serviceToPersonId", examPersonIdNo);
			params.put("personName", examPersonName);
			params.put("sex", examPersonSex);
			params.put("idNo", examIDCardNo);
			params.put("mobilephone", examPersonPhone);
		}
		sendRQ(rqGenerateOrder,params);
	}

}
