/*
 * Shows the order screen for buying a doctor's private service package: the user picks the member
 * served and the package quantity, can apply a cloud-balance deduction, and submits the order.
 * Doctor and package come from the host activity's intent in onCreate. initViews fills and wires
 * the views, initRQs builds the two requests and the balance helper, and onActivityCreated fires
 * the balance and cloud-info queries. Quantity, cloud amount and cloudPrice all feed
 * updateTotalFee and CloudPayViewHolder, which both read getServiceNum and getTotalFee, so any
 * change is re-priced through updateCloudDes. Pressing pay sends a JSON order whose period runs
 * from the start of today, then opens either a success screen or the payment screen.
 */
package com.hk1949.gdp.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私人医生-订单详情
 */
public class NewPrivateDoctorOrderDetailFragment extends BaseFragment implements View.OnClickListener {

    TextView tv_user;
    private TextView tvDocName;
    private TextView tvOnline;
    private TextView tvServiceContent;
    TextView tvDeparment;
    private TextView tvCloudDescribe;
    TextView tvServiceTime;
    private TextView tvServiceUnite;
    TextView tvServiceName;
    TextView tvUnit;
    TextView tvOneInfo;
    TextView tvAllInfo;
    TextView tvOpen;
    TextView tvClose;
    TextView tvServicePrice;
    private LinearLayout layoutSelectTime;
    EditText et_value_time;
    Button btn_substract_time, btn_add_time;

    private long cloudStartTime, cloudEndTime;
    private TextView tv_total_cost;
    private static final int FAMILY_DOCTOR_SERVICENUM = 1;
    private DoctorBean doctorBean;
    private DoctorServicePrivates service;
    JsonRequestProxy rqGenerateOrder;
    private JsonRequestProxy rq_query;
    View lay_choose_month, lay_choose_user,lay_cloud;
    /**
     * Built at the end of initViews; the quantity buttons and the balance listener call into it,
     * so it must exist before either of them fires.
     */
    CloudPayViewHolder mCloudPayViewHolder;
    /**
     * Cloud balance reported by GetCloudBusiness. Negative reports are ignored, and this is the
     * value filled in when the toggle is switched on.
     */
    double mCouldCount = 0.0;
    /**
     * Yuan offset per cloud unit. It is set from the query's virtualCurrencyValue and overwritten
     * with 1 whenever a positive balance arrives, then multiplied by the cloud amount in
     * updateTotalFee and updateCloudDes.
     */
    double cloudPrice = 0.0;
    private int timeIdNo;//就医时间的sid
    private Integer countIdNo;//服务次数
    /**
     * Person the service is for. It starts as the logged-in person and is replaced by a chosen
     * member; -1 leaves the member fields out of the order.
     */
    int examPersonIdNo = -1;
    String examPersonName;
    String examPersonAge = "";
    String examIDCardNo = "";
    String examPersonSex = "";
    String examPersonPhone = "";

    ImageView img_doctor;
    Button btn_pay;

    GetCloudBusiness mGetCloudBusiness;
    /**
     * Unit fee from the package, set in initViews; every total and cap multiplies it by
     * getServiceNum.
     */
    double singleFee=0.00;//服务单价

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doctorBean = (DoctorBean) getActivity().getIntent().getSerializableExtra("bean");
        service = (DoctorServicePrivates) getActivity().getIntent().getSerializableExtra("service");
        examPersonIdNo = mUserManager.getPersonId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGetCloudBusiness.sendDefaultRQ();  //获取云豆
        rqQuery();  //查询彩云信息
        layoutSelectTime.setVisibility(View.VISIBLE);  //可选择就医时长

    }
    private void rqQuery() {
        // Cancels any pending cloud-info query before posting a new one with empty params, so only
        // one reply reaches queryResponse.
        rq_query.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        rq_query.post(params);

    }

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.fragment_new_private_doctor_order));
        btn_pay = (Button) findViewById(R.id.btn_pay);//支付
        tv_total_cost = (TextView) findViewById(R.id.tv_total_cost);
        lay_choose_user = findViewById(R.id.lay_choose_user);//选择成员
        lay_cloud = findViewById(R.id.lay_cloud);//彩云抵扣

        tvCloudDescribe = (TextView)lay_cloud.findViewById(R.id.tv_cloud_describe);

        tv_user = (TextView) findViewById(R.id.tv_user);//所选择成员
        tvDocName = (TextView) findViewById(R.id.tv_doctorname);//医生名称
        tvServiceContent = (TextView) findViewById(R.id.tv_service_content);//医生服务内容
        tvOnline = (TextView) findViewById(R.id.tv_online);//医生职称
        tvServicePrice = (TextView) findViewById(R.id.tv_service_price);//服务费用
        tvDeparment = (TextView) findViewById(R.id.tv_deparment);//科室信息
        tvServiceTime = (TextView) findViewById(R.id.tv_service_time);//就医时长
        tvServiceName = (TextView) findViewById(R.id.tv_service_name);//服务包名称
        tvUnit = (TextView) findViewById(R.id.tv_unit);//服务包小红点
        tvClose = (TextView) findViewById(R.id.tv_close);
        tvOpen = (TextView) findViewById(R.id.tv_open);
        tvAllInfo = (TextView) findViewById(R.id.tv_all_info);//介绍
        tvOneInfo = (TextView) findViewById(R.id.tv_one_info);
        layoutSelectTime = (LinearLayout) findViewById(R.id.layout_select_time);

        lay_choose_user.setOnClickListener(this);
        btn_pay.setOnClickListener(this);

        tvServiceUnite = (TextView)findViewById(R.id.tv_service_unite);
        lay_choose_month = findViewById(R.id.lay_choose_month);
        et_value_time = (EditText)lay_choose_month.findViewById(R.id.et_value_time);
        btn_substract_time = (Button)lay_choose_month.findViewById(R.id.btn_substract_time);
        btn_add_time = (Button)lay_choose_month.findViewById(R.id.btn_add_time);


        // Raises the quantity by one, up to 100; the field must hold an integer. After repricing,
        // the cloud cap is recomputed, e.g. a balance of 50 with a fee of 30 per unit goes from a
        // cap of 30 to 50 at quantity 2. If deduction is on, the box is re-filled with the full
        // balance under that cap.
        btn_add_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = Integer.parseInt(et_value_time.getText().toString());
                value += 1;
                if(value > 100){
                    return;
                }
                et_value_time.setText(""+value);
                et_value_time.setSelection(et_value_time.getText().length());
                updateTotalFee();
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
        // Lowers the quantity by one but not below 1, then reprices and recomputes the cloud cap
        // as the add button does; unlike that button, it does not re-enable the amount box.
        btn_substract_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = Integer.parseInt(et_value_time.getText().toString());
                value -= 1;
                if(value < 1){
                    return;
                }
                et_value_time.setText(""+value);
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

        // Swaps the one-line introduction for the full one; tvClose reverses the swap.
        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvOneInfo.setVisibility(View.GONE);
                tvOpen.setVisibility(View.GONE);
                tvAllInfo.setVisibility(View.VISIBLE);
                tvClose.setVisibility(View.VISIBLE);
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvOneInfo.setVisibility(View.VISIBLE);
                tvOpen.setVisibility(View.VISIBLE);
                tvAllInfo.setVisibility(View.GONE);
                tvClose.setVisibility(View.GONE);
            }
        });
        // Shows the undiscounted unit fee until updateTotalFee runs after a quantity or cloud
        // change.
        singleFee = service.getServiceFee();
        tv_total_cost.setText(NumberUtil.formatValue(singleFee));
        img_doctor = (ImageView)findViewById(R.id.img_doctor);
        ImageLoader.displayImage(doctorBean.getPicPath(), img_doctor, ImageLoader.getBigCommon(R.drawable.default_touxiang));
        tvDocName.setText(doctorBean.getPersonName());
        initService();

        tvOnline.setText(doctorBean.getTechnicalTitle());
        Department dept = doctorBean.getDeptInfo();
        // The department is optional; when none is set the hospital name is shown alone.
        if(dept != null){
            String deptName = dept.getDeptName();
            tvDeparment.setText(doctorBean.getHospitalBasicInfo().getHospitalName() + "丨" + deptName);
        }else{
            tvDeparment.setText(doctorBean.getHospitalBasicInfo().getHospitalName());
        }
        tvOneInfo.setText("简介：" + doctorBean.getSelfIntroduction());
        tvAllInfo.setText("简介：" + doctorBean.getSelfIntroduction());
        if(!StringUtil.isNull(service.getServiceDescribe())) {
            tvServiceContent.setText("服务描述:" + service.getServiceDescribe());
        }else{
            tvServiceContent.setText("购买期内不限次数咨询");
        }
        //哪种服务包
        if("4".equals(service.getServiceType())) {
            // Type "4" lets the user change the quantity. Type "5" fixes it to the package length
            // and locks both buttons. Other types leave the buttons untouched.
            btn_substract_time.setEnabled(true);
            btn_add_time.setEnabled(true);
        }else if("5".equals(service.getServiceType())) {
            et_value_time.setText(""+service.getServiceLength());
            btn_substract_time.setEnabled(false);
            btn_add_time.setEnabled(false);
        }

        tvServiceUnite.setText(service.getServiceUnits());
        tvCloudDescribe.setText("可用彩云数(");
        // Pre-selects the logged-in person as the member served, matching examPersonIdNo as set in
        // onCreate.
        examPersonName = mUserManager.getPersonName();
        setExamUserName();

        // The holder is built last because its initViews reads singleFee and getServiceNum for the
        // cap. The toggle stays disabled until the cloud-info query succeeds.
        mCloudPayViewHolder = new CloudPayViewHolder();
        mCloudPayViewHolder.initViews(lay_cloud);
        mCloudPayViewHolder.setTBEnable(false);
        mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
    }

    private void initService() {
        //设置小红点
        String unit = service.getServiceUnits();
        tvUnit.setText(unit);
        switch (unit){
            case "周":
                tvUnit.setBackgroundResource(R.drawable.bg_blue_3);
                break;
            case "月":
                tvUnit.setBackgroundResource(R.drawable.bg_green_3);
                break;
            case "次":
                tvUnit.setBackgroundResource(R.drawable.bg_yellow_3);
                break;
            case "年":
                tvUnit.setBackgroundResource(R.drawable.bg_red_3);
                break;
        }

        tvServiceName.setText(service.getServiceName());
        // The length shown is serviceLength for type "5" and 1 otherwise, e.g. 3 with unit 月 reads
        // "3月".
        String value = "";
        if ("5".equals(service.getServiceType())) {
            value = "" + service.getServiceLength();
        } else {
            value = "1";
        }
        tvServiceTime.setText(""+value+unit);
        tvServicePrice.setText(service.getServiceFee()+"元");
    }

    private int getMonthCount() {
        // Number of months in the order period, read straight from the quantity field. For type
        // "5" this is serviceLength, while serviceNum stays 1.
        return Integer.parseInt(et_value_time.getText().toString());
    }

    private void setExamUserName() {
        // An empty name leaves the previous text in place.
        if(!TextUtils.isEmpty(examPersonName)){
            tv_user.setText(examPersonName);
        }
    }

    private double getCloudUsedCount() {
        return mCloudPayViewHolder.getCloudCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches chooseUser. A reply without memberIdNo keeps the current person
        // and all member fields.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int memberIdNo = data.getIntExtra("memberIdNo", -1);
            if (memberIdNo == -1) return;
            examPersonIdNo = memberIdNo;
            examPersonAge = data.getStringExtra("age");
            examPersonSex = data.getStringExtra("sex");
            examIDCardNo = data.getStringExtra("idcardno");
            examPersonPhone = data.getStringExtra("phone");
            examPersonName = data.getStringExtra("name");

            setExamUserName();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initRQs() {
        // Order submission. On success, the data object must carry serviceIdNo and
        // priceInfo.finalTotalPrice.
        rqGenerateOrder = new JsonRequestProxy(URL.addNewPrivateDoctorOrder(mUserManager.getToken()));
        rqGenerateOrder.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                hideProgressDialog();
                JSONObject result = JsonUtil.getSuccess(getActivity(), response);
                if (result != null) {
                    try {
                        JSONObject data = result.getJSONObject("data");
                        String orderId = data.getString("serviceIdNo");
                        JSONObject priceInfo = data.getJSONObject("priceInfo");
                        double finalPrice = priceInfo.getDouble("finalTotalPrice");
                        // A non-positive final price skips payment: doctor-data subscribers are
                        // notified and the success screen opens. Otherwise the payment screen gets
                        // the order id and amount. Either way the activity finishes; a missing key
                        // instead shows a failure toast and keeps the screen open.
                        if (finalPrice <= 0) {
                            // 0元支付
                            EventBus.getDefault().post(new UpdateDoctorData());
                            Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
                            intent.putExtra("type", 3);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), CommonPayActivity.class);
                            intent.putExtra("orderIdNo", orderId);
                            intent.putExtra("finalTotalPrice", finalPrice);
                            intent.putExtra("hint", true);
                            intent.putExtra("type", 3);
                            startActivity(intent);
                        }
                        getActivity().finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "订单生成失败");
                    }
                }
            }

            @Override
            public void onResponseError(String response) {
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String response) {

            }
        });


        // Cloud-info query. Its reply is parsed in onResult, while onResponseSuccess only hides
        // the dialog.
        rq_query = new JsonRequestProxy(URL.queryCloudInfo(1, mUserManager.getToken()));
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                queryResponse(response);
            }

            // Enables the toggle only when the reply has a data object with a usable
            // virtualCurrencyValue, which becomes cloudPrice. If JsonUtil.getSuccess returns null,
            // the toggle is left as it was.
            private void queryResponse(String response) {
                hideProgressDialog();
                JSONObject result = JsonUtil.getSuccess(getActivity(), response);
                if (result != null) {
                    try {
                        JSONObject data = result.getJSONObject("data");
                        if (data != null) {
                            mCloudPayViewHolder.setTBEnable(true);
                            double virtualCurrencyValue = data.optDouble("virtualCurrencyValue");
                            cloudPrice = virtualCurrencyValue;
                            // 值缺失时为NaN，此处抛出异常并禁用彩云抵扣
                            BigDecimal bigDecimal = new BigDecimal(cloudPrice);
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
            public void onResponseSuccess(String response) {
                hideProgressDialog();
            }

            @Override
            public void onResponseError(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }
        });


        // Balance helper. A positive balance switches the toggle on; if that changes its state,
        // the toggle listener fills in the balance. It then sets the amount again and forces
        // cloudPrice to 1, so one cloud offsets one yuan, e.g. 20 clouds take 20.00 off. A zero
        // balance switches the toggle off.
        mGetCloudBusiness = new GetCloudBusiness((BaseActivity) getActivity());
        mGetCloudBusiness.setListener(new GetCloudBusiness.IGetCloudCount() {
            @Override
            public void getCloudCount(double count) {
                if (count < 0) return;
                mCouldCount = count;
                mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
                if (mCouldCount == 0) {
                    mCloudPayViewHolder.tb_colorcloud_checked.setChecked(false);
                } else {
                    mCloudPayViewHolder.tb_colorcloud_checked.setChecked(true);
                    mCloudPayViewHolder.addSubEditText.setValue(mCouldCount);
                    cloudPrice = 1;
                    mCloudPayViewHolder.updateCloudDes();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the member row and the pay button use this listener. A JSON error while building
        // the order is logged and nothing is sent.
        switch (v.getId()) {
            case R.id.lay_choose_user: {
                chooseUser();
                break;
            }
            case R.id.btn_pay: {
                try {
                    rqGenerateOrder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void chooseUser() {
        // Passes the current person, phone and doctor id to the member picker; its result returns
        // to onActivityResult under request code 1.
        Intent intent = new Intent(getActivity(), ChooseMemberActivity.class);
        intent.putExtra("memberIdNo", examPersonIdNo);
        intent.putExtra("mobilephone", examPersonPhone);
        intent.putExtra("key_buy_doctor_order", true);
        intent.putExtra("key_doctor_id", doctorBean.getDoctorIdNo());
        startActivityForResult(intent, 1);
    }

    /**
     * 总费用 = 单次服务费用*服务次数
     */
    public double getTotalFee() {

        // e.g. a fee of 30 per unit at quantity 3 gives 90; types "5" and "7" always count as 1
        // unit.
        return singleFee * getServiceNum();
    }

    private void updateTotalFee() {
        // Subtracts cloudPrice times the cloud amount from the total at two decimals, rounding
        // halves up, and shows zero instead of a negative figure. For example, a total of 90 with
        // 20 clouds at price 1 shows 70.00, while 100 clouds would show 0.00.
        double totalCount = getCloudUsedCount();
        totalCount = cloudPrice * totalCount;
        BigDecimal bigdecimal = BigDecimal.valueOf(getTotalFee()).subtract(BigDecimal.valueOf(totalCount)).setScale(2, BigDecimal.ROUND_HALF_UP);
        double needPay = bigdecimal.doubleValue();
        if (needPay < 0) {
            needPay = 0;
        }

        tv_total_cost.setText(NumberUtil.formatValue(needPay));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Used only to log the order period.
     */
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private void rqGenerateOrder() throws JSONException {
        // The period starts at midnight today and ends 1 ms before the midnight that follows the
        // day getMonthCount months later, e.g. 3 months from day D ends at 23:59:59.999 on D plus
        // three months. Both ends are sent as epoch milliseconds.
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        Date time = startCal.getTime();
        long startTime = time.getTime();
        Logger.e("开始时间 " + dateFormat2.format(time));
        Logger.e("购买月数 " + getMonthCount());
        startCal.add(Calendar.MONTH, getMonthCount());
        startCal.add(Calendar.DAY_OF_YEAR, 1);
        startCal.add(Calendar.MILLISECOND, -1);
        time = startCal.getTime();
        long endTime = time.getTime();
        Logger.e("结束时间 " + dateFormat2.format(time));
        JSONObject params = new JSONObject();
        params.put("doctorIdNo", doctorBean.doctorIdNo);
        params.put("hospitalIdNo", doctorBean.getHospital().hospitalIdNo);
        params.put("personIdNo", mUserManager.getPersonId());
        params.put("doctorName", doctorBean.getPersonName());
        params.put("hospitalName", doctorBean.getHospital().hospitalName);
        params.put("deptCode", doctorBean.deptCode);
        params.put("doctorServiceIdNo", service.getServiceIdNo());
        params.put("serviceStartDate", startTime);
        params.put("serviceEndDate", endTime);
        // serviceNum and cloudNum come from the same getters that drive the shown total, so the
        // server receives the quantity and cloud amount the user saw.
        params.put("serviceNum", getServiceNum());
        params.put("cloudNum", getCloudUsedCount());

        Logger.e("examPersonIdNo "+ examPersonIdNo);
        // Member fields are sent only for a known person. personIdNo is always the logged-in user,
        // even when another member is served.
        if (examPersonIdNo != -1) {
            params.put("serviceToPersonId", examPersonIdNo);
            params.put("personName", examPersonName);
            params.put("sex", examPersonSex);
            params.put("idNo", examIDCardNo);
            params.put("mobilephone", examPersonPhone);
        }
        sendRQ(rqGenerateOrder, params);
    }
    //设置服务次数
    private int getServiceNum() {
        // Types "5" and "7" use a fixed count of 1; every other type reads the quantity field,
        // which must hold an integer.
        int serviceNum = 1;
        if("5".equals(service.getServiceType()) || "7".equals(service.getServiceType())) {
            serviceNum = 1;
        }else{
            serviceNum = Integer.parseInt(et_value_time.getText().toString());
        }
        return serviceNum;
    }
    /**
     * Holds the cloud-deduction row: a toggle, an amount box capped at the lesser of the balance
     * and the full fee, and labels for the balance and the deduction. Its changes feed back into
     * updateTotalFee.
     */
    public class CloudPayViewHolder {
        boolean isChecked = false;
        double totalCount;
        TextView tv_colorcloud_des;
        TextView tv_colorcloud_count;
        ToggleButton tb_colorcloud_checked;
        AddSubEditText addSubEditText;

        /**
         * Updates the shown balance and re-caps the amount box, e.g. a balance of 50 with a fee of
         * 30×1 caps at 30.
         */
        public void setTotalCouldCount(double couldCount) {
            totalCount = couldCount;
            tv_colorcloud_count.setText("" + NumberUtil.formatValue(totalCount));
            addSubEditText.setMax(Math.min(totalCount, singleFee * getServiceNum()));
        }

        private void updateCloudDes() {
            // Caps the shown deduction at the total fee, then reprices the payable amount. Toggle,
            // amount and quantity changes all end up here.
            double cloudCount = cloudPrice * getCloudCount();
            if (cloudCount > getTotalFee()) {
                cloudCount = getTotalFee();
            }
            tv_colorcloud_des.setText("抵用" + NumberUtil.formatValue(cloudCount) + "元");
            updateTotalFee();
        }

        public void setTBEnable(boolean isEnable) {
            tb_colorcloud_checked.setEnabled(isEnable);
        }

        public boolean isEnable() {
            // Reports the toggle's checked state, not its enabled state.
            return tb_colorcloud_checked.isChecked();
        }

        public double getCloudCount() {
            return addSubEditText.getValue();
        }

        public void initViews(View view) {
            // Called once from initViews after singleFee is set. totalCount is still 0 at that
            // point, so the first cap is 0 until setTotalCouldCount runs.
            addSubEditText = (AddSubEditText) view.findViewById(R.id.add_sub_edittext);
            addSubEditText.setMax(Math.min(totalCount, singleFee * getServiceNum()));
            tv_colorcloud_des = (TextView) view.findViewById(R.id.tv_colorcloud_des);
            tv_colorcloud_count = (TextView) view.findViewById(R.id.tv_colorcloud_count);
            tb_colorcloud_checked = (ToggleButton) view.findViewById(R.id.tb_colorcloud_checked);
            setListener();
        }
        private void setListener() {
            tb_colorcloud_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switching on fills in the whole balance; switching off zeroes and locks the
                    // box. Both paths reprice.
                    if (isChecked) {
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
            // Each change to the amount reprices through updateCloudDes.
            addSubEditText.setOnValueChangedListener(new AddSubEditText.OnValueChangedListener() {
                @Override
                public void onValueChanged(double value) {
                    updateCloudDes();
                }
            });
        }
    }
}
