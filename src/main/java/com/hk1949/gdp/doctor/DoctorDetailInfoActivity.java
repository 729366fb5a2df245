/*
 * Shows one doctor's detail screen, built from the DoctorBean passed in the "bean" extra. It fills
 * the profile views and fetches (with a cache) a department code-to-name list so the doctor's
 * department can be shown. It sorts the doctor's enabled private services into a consultation
 * group (type "4") and a family-doctor group (type "5"), shown under two labels in one list. A
 * favourite checkbox is driven by three requests: a state query made on every resume, a collect
 * and a cancel; each response updates the checkbox or falls back to another state query. In guide
 * mode a buy tap opens the login screen and registers a receiver that, once login succeeds,
 * rebuilds the requests and continues the purchase.
 */
package com.hk1949.gdp.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.Department;
import com.hk1949.gdp.bean.DepartmentMap;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.DoctorServicePrivates;
import com.hk1949.gdp.bean.ServiceBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper;
import com.hk1949.gdp.mine.wallet.activity.SendDocCloudActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.NoScrollListView;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDetailInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvDocName; //名字
	private TextView tvHosName; //医院名
	private TextView tvTechnical; //职称
    private TextView tvIntroduce; //介绍
    private View layoutDoctorInfo; //个人信息
    private ImageView ivIcon;
	/**
	 * The list that actually receives MyPrivateDoctorAdapter in initListView.
	 */
	private ListView mLvService;
	
	private Intent intent;
	/**
	 * Service picked by the last buy tap; it is kept in a field so jumpToBuyService can still
	 * reach it when called later from LoginReceiver.
	 */
	private DoctorServicePrivates waitForBuyService;
	
	private NoScrollListView listConsultDoctor;
    private NoScrollListView listFamilyDoctor;
	private MyPrivateDoctorAdapter mMyPrivateDoctorAdapter;

    /**
     * Whole consultation and family sections; getDatas hides each one when its group has no
     * enabled service.
     */
    private LinearLayout layoutConsultDoctor;
    private LinearLayout layoutFamilyDoctor;
    private TextView tvConsultDoctor;
    private TextView tvFamilyDoctor;
    
    private TextView tv_rec,tv_service,tv_dep;
    private Button btnSendCloud ;
    CheckBox cb_collection ;
    private MyAdapter adapter;
    ArrayList<ServiceBean> services = new ArrayList<ServiceBean>();
    private JsonRequestProxy rq_myservice;
    private JsonRequestProxy rq_deps;
    DoctorBean doctorBean;
    /**
     * Taken from doctorBean in onCreate; getDatas loops over it directly, so the bean must carry a
     * non-null list.
     */
    ArrayList<DoctorServicePrivates> privateServices ;
    /**
     * Filled only by getDatas; MyPrivateDoctorAdapter copies both lists into its flat list when it
     * is built, so they must be complete before initListView runs.
     */
    ArrayList<DoctorServicePrivates> consultServices = new ArrayList<>();
    ArrayList<DoctorServicePrivates> familyServices = new ArrayList<>();
    private IntentFilter loginReceiverFilter;
    /**
     * Registered on a guide-mode buy tap and unregistered in onDestroy or before it is replaced.
     */
    private BroadcastReceiver loginSuccessReceiver;
    JsonRequestProxy rq_collect , rq_cancel_collect,rq_is_collected;
    /**
     * Same codes as updateCollected: 0 state unknown or failed, 1 already collected, 2 not
     * collected.
     */
    int collectedStat = 0 ;
    /**
     * Favourite record id from the state query or the collect response; reset to -1 after a cancel
     * succeeds.
     */
    int dataId = -1 ;
    /**
     * Overwritten each time getDataView binds a row, so it holds whichever service row was bound
     * last.
     */
    private DoctorServicePrivates currentOperateService;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail_info);
		intent = getIntent();
		intent.getStringExtra("docName");
        // Precondition: the caller must put a DoctorBean under "bean"; the next line dereferences
        // it with no null check.
        doctorBean = (DoctorBean) intent.getSerializableExtra("bean");
        privateServices = doctorBean.getDoctorServicePrivateList();
		initViews();
        initCollectRQs();
		initRQs();
        rqDeps();
        initDatas();
        getDatas();
        initListView();
	}

    /**
     * Builds the three favourite requests. The collect and state-query URLs embed the current
     * token and person id when they are built, which is why LoginReceiver calls this again after a
     * login.
     */
    private void initCollectRQs() {
        //收藏
        rq_collect = new JsonRequestProxy(URL.collect(CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Doctor), mUserManager.getToken()));
        rq_collect .setJsonResponseListener(commonCollectResponse);

        //取消收藏
        rq_cancel_collect  = new JsonRequestProxy("");
        rq_cancel_collect .setJsonResponseListener(commonCancelCollectResponse);

        //是否收藏
        rq_is_collected  = new JsonRequestProxy(URL.isDoctorCollected(mUserManager.getPersonId()+"",doctorBean.getDoctorIdNo()+"",mUserManager.getToken()));
        rq_is_collected.setJsonResponseListener(commonIsCollectedResponse);
    }

    /**
     * Re-queries the favourite state on every resume, so the checkbox is refreshed when the user
     * comes back from another screen; guide mode skips the query.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!AppConfig.isGuideMode()){
            rqIsCollected();
        } 
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unregisters when a buy tap in guide mode actually registered a receiver.
        if (loginSuccessReceiver != null) unregisterReceiver(loginSuccessReceiver);
    }

    /**
     * Posts an empty body; with caching on, the answer may arrive through onResponseLocal instead
     * of onResponseSuccess.
     */
    private void rqDeps() {
        JSONObject jsonObject = new JSONObject();

        rq_deps.post(jsonObject);
    }

    private void initRQs() {
        rq_deps = new JsonRequestProxy(getActivity(), URL.queryDeps());
        rq_deps.setCache(true);
        // 604800000 ms is 7 days (604800000 / 1000 / 3600 / 24 = 7), how long the cached
        // department list is reused.
        rq_deps.setCacheTime(604800000L);
        rq_deps.setCacheName("cache_departments");
        rq_deps.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                // Fresh and cached responses both go through the same parser below.
                onResponse(result);
            }

            // Turns the "data" array into code-to-name entries in the shared DepartmentMap, then
            // shows this doctor's department. If any element fails to parse, the map keeps only
            // the entries added before that element and setDep is skipped.
            private void onResponse(String result) {
                hideProgressDialog();
                JSONObject dataJO = JsonUtil.getSuccess(getActivity(), result);
                if (dataJO != null) {
                    try {
                        JSONArray array = dataJO.getJSONArray("data");
                        // Cleared only after the "data" array was read, so a response without that
                        // array leaves the old map untouched.
                        DepartmentMap.departmentMap.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            String deptCode = jo.getString("deptCode");
                            String deptName = jo.getString("deptName");
                            String parentCode = jo.getString("parentCode");
                            int codeLevel = jo.getInt("codeLevel");

                            Department department = new Department();
                            department.deptCode = deptCode;
                            department.deptName = deptName;
                            department.parentCode = parentCode;
                            department.codeLevel = codeLevel;

                            // Only code and name go into the shared map; the parent code and level
                            // read above are not kept.
                            DepartmentMap.departmentMap.put(department.deptCode,department.deptName);
                        }

                        // Runs only after every element parsed, so tv_dep is never filled from a
                        // half-built map.
                        setDep();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析失败");
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {
                onResponse(result);
            }

            @Override
            public void onResponseError(String tips) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), tips);
            }

            @Override
            public void onResult(String result) {

            }
        });
    }

    private void getDatas() {
        // Only services whose serviceStatus is true are kept. For example, [type 4 on, type 4 off,
        // type 5 on, type 1 on] gives one consultation entry and one family entry; types other
        // than 4 and 5 are dropped.
        for (DoctorServicePrivates doctorServicePrivate : privateServices) {
            if ("4".equals(doctorServicePrivate.getServiceType())&&doctorServicePrivate.serviceStatus){
                tvConsultDoctor.setText("医生咨询");
                consultServices.add(doctorServicePrivate);
            }else if ("5".equals(doctorServicePrivate.getServiceType())&&doctorServicePrivate.serviceStatus){
                familyServices.add(doctorServicePrivate);
                tvFamilyDoctor.setText("家庭医生");
            }
        }
        Logger.e("xyz consultServices", " consultServices size value " + consultServices.size());
        // A group with no enabled service hides its whole section, so no empty header is left on
        // screen.
        if (consultServices.isEmpty()){
            layoutConsultDoctor.setVisibility(View.GONE);
        }
        if (familyServices.isEmpty()){
            layoutFamilyDoctor.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // The top-left back area finishes the activity through BaseActivity's finishActivity
        // listener.
        findViewById(R.id.iv_top_left_layout).setOnClickListener(finishActivity);
        layoutDoctorInfo = findViewById(R.id.layout_doctor_info);

        setTitle("医生详情");
        setRightImg(R.drawable.icon_shoucang2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tvDocName = (TextView)findViewById(R.id.tv_doctorname); //医生名字
        tvHosName = (TextView)findViewById(R.id.tv_hospital_name);
        tvTechnical = (TextView)findViewById(R.id.tv_technical);
        tvIntroduce = (TextView)findViewById(R.id.tv_introduce);
        ivIcon = (ImageView)findViewById(R.id.img_doctor);
        tv_rec = (TextView)findViewById(R.id.tv_rec);
        tv_service = (TextView)findViewById(R.id.tv_service);
        tv_dep = (TextView)findViewById(R.id.tv_dep);
        btnSendCloud = (Button)findViewById(R.id.btn_send_cloud);
        cb_collection = (CheckBox) findViewById(R.id.cb_collection);

        tvConsultDoctor = (TextView) findViewById(R.id.tv_consult_doctor);
        tvFamilyDoctor = (TextView) findViewById(R.id.tv_family_doctor);

        layoutFamilyDoctor = (LinearLayout) findViewById(R.id.layout_family_doctor);
        layoutConsultDoctor = (LinearLayout) findViewById(R.id.layout_consult_doctor);

        btnSendCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When refuseGuide() returns true the tap stops here and the send screen is not
                // opened.
                if(refuseGuide()){
                    return;
                }
                Intent intent = new Intent(getActivity(),SendDocCloudActivity.class);
                intent.putExtra("bean",doctorBean);
                startActivity(intent);
            }
        });

        // Found here but only given its adapter in initListView, which onCreate calls last.
        mLvService = (ListView) findViewById(R.id.lv_service);

        // Tapping the profile block opens the full introduction, passing the same bean under
        // "key_doctor_info".
        layoutDoctorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DoctorIntroduceActivity.class);
                intent.putExtra("key_doctor_info",doctorBean);
                startActivity(intent);
            }
        });
	}

    @Override
    public void onClick(View v) {
    }
	/**
	 * Fills the profile from doctorBean. getHospital() must return non-null, and missing optional
	 * text is shown as an empty string or "--".
	 */
	private void initDatas() {
	    tvDocName.setText(doctorBean.getPersonName());
        tvHosName.setText(doctorBean.getHospital().hospitalName);
        tvTechnical.setText(doctorBean.technicalTitle);
	    // A null introduction becomes an empty string so the view never shows stale text.
	    if (StringUtil.isNull(doctorBean.selfIntroduction)) {
            tvIntroduce.setText("");
        } else {
            tvIntroduce.setText(doctorBean.selfIntroduction);
        }
        // The same default avatar drawable is passed for all three image options.
        ImageLoader.displayImage(doctorBean.picPath, ivIcon, ImageLoader.getCommon(R.drawable.default_touxiang,R.drawable.default_touxiang,R.drawable.default_touxiang));
        // A recommend index of 0 is shown as "--"; any other value, e.g. 4, is shown as "4".
        if (doctorBean.getRecommendIndex() == 0){
            tv_rec.setText("--");
        }else{
            tv_rec.setText(""+doctorBean.getRecommendIndex());
        }
        if (StringUtil.isNull(doctorBean.serviceQuality)){
            tv_service.setText("--");
        }else{
            tv_service.setText(doctorBean.serviceQuality);
        }
	}

    /**
     * Writes the department name only when the map has a non-empty name for the doctor's deptCode;
     * otherwise tv_dep keeps its layout text. It can run twice, once for a cached response and
     * once for a fresh one.
     */
    private void setDep() {
        if (!TextUtils.isEmpty(DepartmentMap.departmentMap.get(doctorBean.deptCode))) {
            tv_dep.setText(DepartmentMap.departmentMap.get(doctorBean.deptCode));
        }
    }

    /**
     * The adapter takes a snapshot of both groups when it is built, so services added to them
     * later would not appear.
     */
    private void initListView() {
        listConsultDoctor = (NoScrollListView) findListView(R.id.list_consult_doctor);
        listFamilyDoctor = (NoScrollListView) findListView(R.id.list_family_doctor);
        //设置适配器
        mMyPrivateDoctorAdapter = new MyPrivateDoctorAdapter(this, consultServices, familyServices);

        mLvService.setAdapter(mMyPrivateDoctorAdapter);
    }

    /**
     * Cancels any pending state query before posting, so only one answer drives the checkbox; the
     * progress dialog shown here is hidden in onResponseError or onResult.
     */
    private void rqIsCollected() {
        showProgressDialog();
        rq_is_collected.cancel();
        JSONObject json = new JSONObject();

        rq_is_collected.post(json);
    }
    /**
     * Only onResponseError and onResult act; the success and local callbacks are left empty.
     */
    private JsonRequestProxy.JsonResponseListener commonIsCollectedResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseSuccess(String result) {

        }

        @Override
        public void onResponseLocal(String result) {

        }

        @Override
        public  void onResponseError(String tips) {
            hideProgressDialog();
            collectedStat = 0;
            updateCollected(collectedStat);
            ToastFactory.showToast(getActivity(), tips, "网络异常");
        }

        @Override
        public void onResult(String result) {
            hideProgressDialog();
            JSONObject dataObject = JsonUtil.getSuccess(getActivity(), result);
            if (dataObject != null) {
                try {
                    dataId = dataObject.getInt("data");
                    collectedStat = 1;
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    collectedStat = 2;
                    updateCollected(collectedStat);
                }
            } else {
                collectedStat = 0;
                updateCollected(collectedStat);
            }
        }
    };

    /**
         *
         * @param type 0:数据不正常，1：已收藏，点击取消收藏；2：未收藏，点击收藏
         */
        private void updateCollected(int type) {
            // The box is checked or unchecked first and only then given a one-shot listener for
            // the opposite action. The next listener is attached only when a response calls
            // updateCollected again, so one tap sends at most one request.
            if (type == 1) {
                cb_collection.setChecked(true);

                cb_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener removes itself before sending, so more taps while the
                        // request is in flight send nothing.
                        cb_collection.setOnCheckedChangeListener(null);
                        rqCancelCollect();
                    }
                });
            } else if (type == 2) {
                cb_collection.setChecked(false);

                cb_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        cb_collection.setOnCheckedChangeListener(null);
                        rqCollect();
                    }
                });
            } else {
                // State 0 removes the checkbox from the layout and shows a generic error toast.
                cb_collection .setVisibility(View.GONE);
                ToastFactory.showToast(getActivity(), "未知错误");
            }
        }


    //收藏
    private void rqCollect() {
        // Cancels any earlier collect request so an older response cannot arrive after the new
        // one.
        showProgressDialog();
        rq_collect.cancel();

        JSONObject json = new JSONObject();
        try {
            // The body holds the doctor id, the current time in milliseconds and the person id; if
            // building it throws, a toast is shown and nothing is posted.
            json.put("doctorIdNo", doctorBean.getDoctorIdNo());
            json.put("modifyDateTime",System.currentTimeMillis());
            json.put("personIdNo",mUserManager.getPersonId());
            rq_collect.post(json);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    /**
     * Every failed or unreadable outcome triggers a new state query. The tap already removed the
     * checkbox listener, so only updateCollected can make the box work again.
     */
    private JsonRequestProxy.JsonResponseListener commonCollectResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseSuccess(String result) {

        }

        @Override
        public void onResponseLocal(String result) {

        }

        @Override
        public void onResponseError(String tips) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), tips, "网络异常");
        }

        @Override
        public void onResult(String result) {
            hideProgressDialog();
            JSONObject dataJO = JsonUtil.getSuccess(getActivity(), result);
            if (dataJO != null) {
                try {
                    JSONObject data = dataJO.getJSONObject("data");
                    // The new favourite id is read from data.favroriteIdNo; if that object or
                    // field is missing, the catch block re-queries the state.
                    dataId = data.getInt("favroriteIdNo");
                    collectedStat = 1;
                    ToastFactory.showToast(getActivity(), "收藏成功");
                    updateCollected(collectedStat);

                } catch (JSONException e) {
                    e.printStackTrace();
                    rqIsCollected();
                }
            } else {
                rqIsCollected();
            }
        }
    };

    //取消收藏
    private void rqCancelCollect() {
        showProgressDialog();

        // The cancel URL is rebuilt on each call so it always carries the current person id,
        // doctor id and token.
        rq_cancel_collect.setURL(URL.cancelCollectDoctor(mUserManager.getPersonId()+"",doctorBean.getDoctorIdNo()+"",mUserManager.getToken()));
        rq_cancel_collect.cancel();
        JSONObject json = new JSONObject();

        rq_cancel_collect.post(json);
    }

    /**
     * Same recovery pattern as the collect listener: errors and unreadable results fall back to a
     * new state query.
     */
    private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseSuccess(String result) {

        }

        @Override
        public void onResponseLocal(String result) {

        }

        @Override
        public void onResponseError(String tips) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), tips, "网络异常");
        }

        @Override
        public void onResult(String result) {
            hideProgressDialog();
            JSONObject dataJO = JsonUtil.getSuccess(getActivity(), result);
            // Any non-null success result counts as cancelled; the body is not inspected further.
            if (dataJO != null) {
                dataId = -1;
                collectedStat = 2;
                updateCollected(collectedStat);
                ToastFactory.showToast(getActivity(), "已取消收藏");
            } else {
                rqIsCollected();
            }
        }
    };
    
	/**
	 * Adapter over a list of services, drawing one row per service with a type icon and a price.
	 * Types "4" and "5" get a row click that opens BuyPrivateDoctorActivity when the service is
	 * enabled.
	 */
	public class MyAdapter extends BaseAdapter{
		public ArrayList<DoctorServicePrivates> privateLists = new ArrayList<>();
		public LayoutInflater inflater;
		public Context context;
		public MyAdapter(Context context,ArrayList<DoctorServicePrivates> services){
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.privateLists = services;
		}

		@Override
		public int getCount() {
			return privateLists.size();
		}

		@Override
		public DoctorServicePrivates getItem(final int position) {
			return privateLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View.OnClickListener ol = null;
			if (convertView == null){
				// Inflated with a null parent, so the row is created without layout parameters
				// taken from the list.
				convertView = getLayoutInflater().inflate(R.layout.doctor_service_item, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final DoctorServicePrivates servicePrivate = getItem(position);
			holder.tvInfo.setText(servicePrivate.getServiceDescribe());
			// Price text is the yen sign, the fee, then "/" and the units only when units are
			// present; e.g. fee 30.0 with units "次" gives "¥30.0/次", and without units gives
			// "¥30.0".
			holder.tvMoney.setText("\u00A5" + servicePrivate.getServiceFee()+(StringUtil.isNull(servicePrivate.getServiceUnits())?"":("/"+servicePrivate.getServiceUnits())));
			
			String serviceType = servicePrivate.getServiceType();
			//按服务类型选择图标
			int iconId = -1;
			switch (serviceType) {
			case "1":
				iconId = R.drawable.icon_big_faxian_xianshang;
				break;
			case "2":
				iconId = R.drawable.icon_big_faxian_dianhua;
				break;
			case "3":
				iconId = R.drawable.icon_big_faxian_guahao;
				break;
			case "4":
				iconId = R.drawable.icon_big_faxian_vip;
				break;
			case "5":
				iconId = R.drawable.icon_big_faxian_vip;
				break;
			}
			
			//只有类型4和5可以点击购买
			switch (serviceType) {
			case "5":
				ol = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (servicePrivate.serviceStatus){
							Intent intent = new Intent(getActivity(),BuyPrivateDoctorActivity.class);
							intent.putExtra("bean",doctorBean);
							intent.putExtra("service",getItem(position));
							startActivity(intent);
						}else{
							ToastFactory.showToast(getActivity(),"暂未开放此服务");
						}
					}
				};
				break;
			case "4":
				ol = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (servicePrivate.serviceStatus){
							Intent intent = new Intent(getActivity(),BuyPrivateDoctorActivity.class);
							intent.putExtra("bean",doctorBean);
							intent.putExtra("service",servicePrivate);
							startActivity(intent);
						}else{
							ToastFactory.showToast(getActivity(),"暂未开放此服务");
						}
					}
				};
				break;
			}
			holder.tvOnline.setText(servicePrivate.getServiceTypeLable());
			holder.ivIcon.setImageResource(iconId);
			convertView.setOnClickListener(ol);
			return convertView;
		}

		/**
		 * Row views for this adapter's layout; inside MyAdapter this nested class hides the outer
		 * ViewHolder of the same name.
		 */
		public class ViewHolder{
			public TextView tvOnline;
			public TextView tvInfo;
			public TextView tvMoney;
			public TextView tvHave;
			public TextView tvNum;
			public ImageView ivIcon;
			
			public void initView(View parent){
				tvOnline = (TextView) parent.findViewById(R.id.tv_online);
				tvInfo = (TextView) parent.findViewById(R.id.tv_info);
				tvMoney = (TextView) parent.findViewById(R.id.tv_money);
				tvHave = (TextView) parent.findViewById(R.id.tv_have);
				tvNum = (TextView) parent.findViewById(R.id.tv_num);
				ivIcon = (ImageView) parent.findViewById(R.id.iv_icon);
			}
		}
	}


    /**
     * Ordinals give the list's two view types: LABEL is 0, DATA is 1, and getViewTypeCount returns
     * 2.
     */
    enum Type {
        LABEL, DATA;
    }

    /**
     * Flattens the two service groups into one list with a label placeholder in front of each
     * group, and reports label and data rows as separate view types so recycled views are never
     * mixed between them.
     */
    public class MyPrivateDoctorAdapter extends BaseAdapter {
        private Handler mHandler = new Handler();
        private Context context;
        private LayoutInflater mInflater;
        private List<DoctorServicePrivates> doctorConsults;  //医生咨询
        private List<DoctorServicePrivates> familyDoctors;   //家庭医生
        private List<DoctorServicePrivates> allService;
        private List<Integer> labelPosition;

        public MyPrivateDoctorAdapter(Context context, List<DoctorServicePrivates> doctorConsults, List<DoctorServicePrivates> familyDoctors) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.doctorConsults = doctorConsults;
            this.familyDoctors = familyDoctors;
            allService = new ArrayList<>();

            labelPosition = new ArrayList<>();

            createAllService();
        }

        /**
         * Builds the flat list once, at construction. With 2 consultation and 3 family services it
         * gives [label, c1, c2, label, f1, f2, f3] and label positions [0, 3]. With no
         * consultation services the positions are [0, 1].
         */
        private void createAllService() {
            allService.clear();
            allService.add(new DoctorServicePrivates());  //医生咨询标签
            allService.addAll(doctorConsults);
            allService.add(new DoctorServicePrivates());  //家庭医生标签
            allService.addAll(familyDoctors);

            // The labels are always present, even for an empty group; getLabelView hides the
            // content of an empty group's label instead.
            labelPosition.add(0);
            labelPosition.add(doctorConsults.size()+1);
        }

        @Override
        public int getCount() {
            return allService.size();
        }

        @Override
        public DoctorServicePrivates getItem(int position) {
            return allService.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return Type.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            // A position is a label only when it is one of the two positions recorded in
            // createAllService.
            return labelPosition.contains(position) ? Type.LABEL.ordinal() : Type.DATA.ordinal();
        }

        /**
         * Only two view types exist, so one of the two branches always returns and the final null
         * is not reached.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == Type.DATA.ordinal()) {
                return getDataView(position, convertView, parent);
            } else if (getItemViewType(position) == Type.LABEL.ordinal()) {
                return getLabelView(position, convertView, parent);
            }
                return null;
        }

        private View getLabelView(int position, View convertView, ViewGroup parent) {
            LabelViewHolder labelVH;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.inflate_doctor_service_item_label, parent, false);
                labelVH = new LabelViewHolder();
                labelVH.initViews(convertView);
                convertView.setTag(labelVH);
            } else {
                labelVH = (LabelViewHolder) convertView.getTag();
            }

            // Reset to visible first because a recycled label view may have been hidden for the
            // other group.
            labelVH.layConsultDoctor.setVisibility(View.VISIBLE);
            // Position 0 is always the consultation label; any other label position is the family
            // label.
            if (position == 0) {
                labelVH.labelName.setText("医生咨询");
                if (doctorConsults.isEmpty()) {
                    labelVH.layConsultDoctor.setVisibility(View.GONE);
                }
            } else {
                labelVH.labelName.setText("家庭医生");
                if (familyDoctors.isEmpty()) {
                    labelVH.layConsultDoctor.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        private View getDataView(final int position, View convertView, ViewGroup parent) {
            ViewHolder dataVH;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.inflate_doctor_service_item, parent, false);
                dataVH = new ViewHolder();
                dataVH.initViews(convertView);
                convertView.setTag(dataVH);
            } else {
                dataVH = (ViewHolder) convertView.getTag();
            }
            // Ellipsizing and line limit are reset because a recycled row may carry other
            // settings.
            dataVH.tvServiceDescribe.setEllipsize(null);
            dataVH.tvServiceDescribe.setMaxLines(Integer.MAX_VALUE);
            final DoctorServicePrivates servicePrivate = allService.get(position);
            currentOperateService = allService.get(position);
            //设置ui
            dataVH.tvServicePeriod.setText(servicePrivate.getServiceUnits());
            dataVH.tvServiceName.setText(servicePrivate.getServiceName());

            if (StringUtil.isNull(servicePrivate.getServiceDescribe())) {
                dataVH.tvServiceDescribe.setText("服务描述:"+"无");
            } else {
                dataVH.tvServiceDescribe.setText("服务描述:"+servicePrivate.getServiceDescribe());
            }

            // Sets "免费" for a zero fee; for types 4 and 5 the lines below replace it with the
            // formatted price.
            if(servicePrivate.getServiceFee() == 0.0){
                dataVH.tvServiceFee.setText("免费");
            }

            if ("4".equals(servicePrivate.getServiceType())) {
                // Type 4 shows the formatted fee, "元/" and the units.
                dataVH.tvServiceFee.setText(NumberUtil.formatValue(servicePrivate.getServiceFee()) + "元/" + servicePrivate.getServiceUnits());
            } else if ("5".equals(servicePrivate.getServiceType())) {
                // Type 5 also puts the length before the units, e.g. fee 300, length 3 and units
                // "个月" give the formatted fee followed by "元/3个月".
                dataVH.tvServiceFee.setText(NumberUtil.formatValue(servicePrivate.getServiceFee()) + "元/" + servicePrivate.getServiceLength() + servicePrivate.getServiceUnits());
            }


            //点击事件
            dataVH.tvBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The service is stored before the branch so the purchase can resume from
                    // LoginReceiver after a login.
                    waitForBuyService = allService.get(position);
                    if (AppConfig.isGuideMode()) {
                        // Any receiver from an earlier tap is unregistered before being replaced,
                        // so repeated taps never leave two receivers registered.
                        if (loginSuccessReceiver != null) getActivity().unregisterReceiver(loginSuccessReceiver);
                        loginSuccessReceiver = new LoginReceiver();
                        // Listens only for the "action_login_success" broadcast, which
                        // LoginReceiver checks again.
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        getActivity().registerReceiver(loginSuccessReceiver, loginReceiverFilter);

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                        startActivity(intent);
                    } else {
                        jumpToBuyService();
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Data-row views used by MyPrivateDoctorAdapter; the ViewHolder nested in MyAdapter is a
     * different class.
     */
    public class ViewHolder{
        TextView tvServicePeriod;
        TextView tvServiceName;
        TextView tvServiceDescribe;
        TextView tvServiceFee;
        TextView tvBuy;
        private TextView tvIsSpread;

        public void initViews(View parent) {
            tvServicePeriod = (TextView) parent.findViewById(R.id.tv_service_period);
            tvServiceName = (TextView) parent.findViewById(R.id.tv_service_name);
            tvServiceDescribe = (TextView) parent.findViewById(R.id.tv_service_describe);
            tvServiceFee = (TextView) parent.findViewById(R.id.tv_service_fee);
            tvBuy = (TextView) parent.findViewById(R.id.tv_buy);
            tvIsSpread = (TextView) parent.findViewById(R.id.tv_is_spread);
        }
    }

    /**
     * Label-row views; layConsultDoctor is the part hidden when the label's group is empty.
     */
    public class LabelViewHolder{
        TextView labelName;
        private LinearLayout layConsultDoctor;

        public void initViews(View parent) {
            labelName = (TextView) parent.findViewById(R.id.tv_label_name);
            layConsultDoctor = (LinearLayout) parent.findViewById(R.id.layout_consult_doctor);
        }
    }


    /**
     * Requires waitForBuyService to have been set by a buy tap. An enabled service opens
     * PrivateDoctorOrderDetailActivity with the doctor and the service; a disabled one only shows
     * a toast.
     */
    private void jumpToBuyService() {
        if (waitForBuyService.serviceStatus) {
            Intent intent = new Intent(DoctorDetailInfoActivity.this, PrivateDoctorOrderDetailActivity.class);
            intent.putExtra("bean", doctorBean);
            intent.putExtra("service",waitForBuyService);
            startActivity(intent);
        } else {
            ToastFactory.showToast(DoctorDetailInfoActivity.this, "暂未开放此服务");
        }
    }

    /**
     * After a login broadcast it rebuilds the requests so their URLs carry the new token and
     * person id, then resumes the purchase the user started. It stays registered until the next
     * buy tap replaces it or onDestroy.
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                initCollectRQs();
                // Only rebuilds rq_deps; no department request is posted again here.
                initRQs();

                jumpToBuyService();
            }
        }
    }
}
