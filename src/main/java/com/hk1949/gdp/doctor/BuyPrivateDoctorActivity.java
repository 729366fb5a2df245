/*
 * Shows a doctor's private-service offer and drives its purchase flow, plus favouriting and a cart
 * badge. onCreate reads the doctor and service from the Intent, binds the views, builds the
 * request proxies and then fills the screen, fetching the shared department map only when it is
 * still empty. A bottom popup collects a number of months and posts an order spanning that many
 * months from today's midnight; on success it opens the payment screen, and a successful payment
 * result closes this screen. The favourite checkbox is driven by collectedStat and dataId, which
 * the is-collected, collect and cancel callbacks update before redrawing the box through
 * updateCollected.
 */
package com.hk1949.gdp.doctor;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.Department;
import com.hk1949.gdp.bean.DepartmentMap;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.DoctorServicePrivates;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper;
import com.hk1949.gdp.pay.PayPrivateDoctor;
import com.hk1949.gdp.product.ProductCount;
import com.hk1949.gdp.product.ShoppingCartActivity;
import com.hk1949.gdp.pub.Drawable;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.mall.ShoppingCart;
import com.hk1949.request.JsonRequestProxy;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyPrivateDoctorActivity extends BaseActivity implements View.OnClickListener {
    private DoctorBean doctorBean;
    private DoctorServicePrivates service;

    private ImageView ivIcon;
    private TextView tvHosName;
    private TextView tvDocName;
    private TextView tvTechnical;
    private TextView tvIntroduce;
    ShoppingCart shoppingCart;

    private TextView tvServiceName;

    private TextView tv_fee;
    private TextView tv_dep;//科室
    private TextView tv_service_intro;
    private Button btn_buy;
    /**
     * Number of months ordered, 1 until the popup's buy button stores the chosen count; rqAddOrder
     * uses it for the end date and the success callback uses it for the total charge.
     */
    private int temp_length = 1;
    private String singleFee = "0";

    JsonRequestProxy request;
    private JsonRequestProxy rq_deps;

    /**
     * Set by rqAddOrder and read again in the order success callback, so the payment screen gets
     * exactly the range that was sent to the server.
     */
    long startTime;
    long endTime;

    ProductCount productCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doctorBean = (DoctorBean) getIntent().getSerializableExtra("bean");//医生实体
        service = (DoctorServicePrivates) getIntent().getSerializableExtra("service");//服务
        setContentView(R.layout.activity_buy_private_doctor);
        // The order matters: initViews needs service for the title, and initRQs must build rq_deps
        // before initDatas may post it.
        initViews();
        initRQs();
        initDatas();
    }

    private void initDatas() {
        tvDocName.setText(doctorBean.getPersonName());//姓名
        tvHosName.setText(doctorBean.getHospital().hospitalName);//医院
        tvTechnical.setText(doctorBean.technicalTitle);//职称
        tvIntroduce.setText(doctorBean.selfIntroduction);//简介
        ImageLoader.displayImage(doctorBean.picPath, ivIcon, ImageLoader.getCommon(R.drawable.default_touxiang, R.drawable.default_touxiang, R.drawable.default_touxiang));

        // DepartmentMap.departmentMap is a static map shared across screens, so once any screen
        // has filled it the department name is shown without a request.
        if (!DepartmentMap.departmentMap.isEmpty()) {
            setDep();
        } else {
            rqDeps();
        }

        // Shows fee and unit as they are, with no zero case, unlike the popup, which shows a bare
        // ¥0 for a free service.
        tv_fee.setText("¥" + service.getServiceFee() + "/" + service.getServiceUnits());//服务费用
        tv_service_intro.setText(service.getServiceDescribe());//服务简介
    }

    /**
     * Posts the new order for the whole service period; the payment step continues in the
     * request's success listener built in initRQs.
     */
    private void rqAddOrder() throws JSONException {
        showProgressDialog();
        // Drops any order request still in flight, so only the latest one reaches the listener.
        request.cancel();
        // Start is today at 00:00:00.000 local time. The end adds temp_length months, one day,
        // then minus 1 ms: ordered on the 10th with temp_length 1, it is the 10th of next month at
        // 23:59:59.999, so that last day is included.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startDate = calendar.getTime();
        startTime = startDate.getTime();
        Logger.e("开始时间 " + dateFormat2.format(startDate));
        calendar.add(Calendar.MONTH, temp_length);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        Date endDate = calendar.getTime();
        endTime = endDate.getTime();
        Logger.e("结束时间 " + dateFormat2.format(endDate));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("doctorIdNo", doctorBean.doctorIdNo);
        jsonObject.put("hospitalIdNo", doctorBean.getHospital().hospitalIdNo);
        jsonObject.put("personIdNo", mUserManager.getPersonId());
        jsonObject.put("doctorName", doctorBean.getPersonName());
        jsonObject.put("hospitalName", doctorBean.getHospital().hospitalName);
        jsonObject.put("deptCode", doctorBean.deptCode);
        jsonObject.put("serviceStartDate", startTime);
        jsonObject.put("serviceEndDate", endTime);

        request.post(jsonObject);
    }

    @Override
    public void onResume() {
        super.onResume();
        // In guide mode the favourite state and cart count are not requested; otherwise both are
        // refreshed on every resume, so changes made on other screens show up here.
        if (!AppConfig.isGuideMode()) {
            rqIsCollected();
            productCount.sendDefaultRQ();
        }
    }

    private void initRQs() {
        // The cart badge on shoppingCart is updated each time the count request reports back.
        productCount = new ProductCount(getActivity());
        productCount.setProductCountListener(new ProductCount.IProductCount() {
            @Override
            public void getCount(int count) {
                shoppingCart.setCartCount(count);
            }
        });

        // The order URL carries the user's token as it was when the activity was created.
        request = new JsonRequestProxy(URL.addNewPrivateDoctorOrder(mUserManager.getToken()));
        request.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                hideProgressDialog();
                JSONObject data = JsonUtil.getSuccess(getActivity(), response);
                if (data != null) {
                    try {
                        // Expects data.serviceIdNo in the reply; if it is missing a parse-failure
                        // toast is shown and the payment screen does not open.
                        String serviceId = data.getJSONObject("data").getString("serviceIdNo");
                        Intent intent = new Intent(getActivity(), PayPrivateDoctor.class);
                        intent.putExtra("serviceIdNo", serviceId);
                        intent.putExtra("doctorBean", doctorBean);
                        intent.putExtra("startTime", startTime);
                        intent.putExtra("endTime", endTime);
                        // Total is fee times months in BigDecimal built from the doubles' decimal
                        // text, so 0.1 for 3 months gives 0.3 rather than the 0.30000000000000004
                        // of plain double math.
                        intent.putExtra("totalCharge", BigDecimal.valueOf(service.getServiceFee()).multiply(BigDecimal.valueOf(temp_length)).doubleValue());
                        // Request code 1 is matched in onActivityResult, which closes this screen
                        // after a successful payment.
                        startActivityForResult(intent, 1);
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error, "网络异常");
            }

            @Override
            public void onResponseLocal(String data) {

            }

            @Override
            public void onResult(String data) {

            }
        });


        // Department list is cached under the given name for one week, so replies may arrive
        // through onResponseLocal as well as over the network.
        rq_deps = new JsonRequestProxy(getActivity(), URL.queryDeps());
        rq_deps.setCache(true);//开启缓存
        rq_deps.setCacheTime(604800000L);//一周时间过期
        rq_deps.setCacheName("cache_departments");//缓存json的key
        rq_deps.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                onResponse(response);
            }

            // Shared by the network and cached paths, so both rebuild the map and refresh the
            // label the same way.
            private void onResponse(String response) {
                hideProgressDialog();
                JSONObject data = JsonUtil.getSuccess(getActivity(), response);
                if (data != null) {
                    JSONArray department = null;
                    try {
                        department = data.getJSONArray("data");
                        // The map is cleared before refilling; a row missing any of the four keys
                        // throws and stops the loop, leaving only the rows put so far.
                        DepartmentMap.departmentMap.clear();
                        for (int i = 0; i < department.length(); i++) {
                            JSONObject object = department.getJSONObject(i);
                            String deptCode = object.getString("deptCode");
                            String deptName = object.getString("deptName");
                            String parentCode = object.getString("parentCode");
                            int codeLevel = object.getInt("codeLevel");
                            Department department1 = new Department();
                            department1.deptCode = deptCode;
                            department1.deptName = deptName;
                            department1.parentCode = parentCode;
                            department1.codeLevel = codeLevel;
                            // Only the code-to-name pair is kept; parentCode and codeLevel go into
                            // the Department object but not into the map.
                            DepartmentMap.departmentMap.put(department1.deptCode, department1.deptName);
                        }

                        setDep();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析失败");
                    }

                }
            }

            @Override
            public void onResponseLocal(String response) {
                onResponse(response);
            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResult(String result) {

            }
        });

        initCollectRQs();
    }


    /**
     * 收藏相关网络请求
     */
    JsonRequestProxy rq_collect;//收藏
    JsonRequestProxy rq_cancel_collect;//取消收藏
    JsonRequestProxy rq_is_collected;//是否收藏
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    CheckBox cb_collection;
    int collectedStat = 0;//收藏状态 0,未知 1,已收藏 2,未收藏
    /**
     * Favourite record id from the server, -1 when there is none; set by the collect and
     * is-collected replies and reset by a successful cancel.
     */
    int dataId = -1;

    private void initCollectRQs() {
        rq_collect = new JsonRequestProxy(URL.collect(CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Doctor), mUserManager.getToken()));
        rq_collect.setJsonResponseListener(commonCollectResponse);

        // Created with an empty URL because the cancel URL is set in rqCancelCollect just before
        // each post.
        rq_cancel_collect = new JsonRequestProxy("");
        rq_cancel_collect.setJsonResponseListener(commonCancelCollectResponse);
        // The is-collected URL is fixed here from the person id, the doctor id and the token.
        rq_is_collected = new JsonRequestProxy(URL.isDoctorCollected("" + mUserManager.getPersonId(), "" + doctorBean.getDoctorIdNo(), mUserManager.getToken()));
        rq_is_collected.setJsonResponseListener(commonIsCollectedResponse);
    }

    /**
     * Leaves the department label untouched when the doctor's deptCode has no name, or an empty
     * one, in the map.
     */
    private void setDep() {

        //解析科室编码
        if (!TextUtils.isEmpty(DepartmentMap.departmentMap.get(doctorBean.deptCode))) {
            tv_dep.setText(DepartmentMap.departmentMap.get(doctorBean.deptCode));
        }

    }

    /**
     * Posts an empty body; the reply lands in onResponse, either from the cache or from the
     * network.
     */
    private void rqDeps() {
        JSONObject jsonObject = new JSONObject();
        rq_deps.post(jsonObject);
    }

    /**
     * The title and the service-name label both use the service type label.
     */
    private void initViews() {
        setTitle(service.getServiceTypeLable());
        setLeftImageButtonListener(finishActivity);

        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_dep = (TextView) findViewById(R.id.tv_dep);
        tvDocName = (TextView) findViewById(R.id.tv_doctorname);
        tvHosName = (TextView) findViewById(R.id.tv_hospital_name);
        tvTechnical = (TextView) findViewById(R.id.tv_technical);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        tv_service_intro = (TextView) findViewById(R.id.tv_service_intro);
        ivIcon = (ImageView) findViewById(R.id.img_doctor);
        tvServiceName = (TextView) findViewById(R.id.tv_service_name);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);
        cb_collection = (CheckBox) findViewById(R.id.cb_collection);
        shoppingCart = (ShoppingCart) findViewById(R.id.shoppingCart);
        shoppingCart.setOnClickListener(this);
        tvServiceName.setText(service.getServiceTypeLable());
    }


    /**
     * 从底部弹出购买详情弹窗
     */
    protected void showDetailPopupWindow() {
        // Inflated with no parent, so the popup's own width and height settings decide its size.
        View popupWindowView = getActivity().getLayoutInflater().inflate(
                R.layout.popwindow_buy_private_doctor, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        final PopupWindow mPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setContentView(popupWindowView);

        initPopupWindow(mPopupWindow, popupWindowView);

        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // With a background set and outside touch enabled, a tap outside the popup dismisses it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        // Anchored to the root layout at the bottom edge with no offset.
        mPopupWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);
    }


    /**
     * 初始化弹窗内容，购买时长可增减，确认后下单
     */
    private void initPopupWindow(final PopupWindow mPopupWindow, View contentView) {
        // Only the second soft-input mode takes effect, since it replaces the first.
        mPopupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        //解决弹出键盘遮挡输入框的问题
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        TextView tv_doctor_name = (TextView) contentView.findViewById(R.id.tv_doctor_name);
        TextView tv_hospital = (TextView) contentView.findViewById(R.id.tv_hospital);
        TextView tv_service_intro = (TextView) contentView.findViewById(R.id.tv_service_intro);
        TextView tv_fee = (TextView) contentView.findViewById(R.id.tv_fee);
        Button btn_close = (Button) contentView.findViewById(R.id.btn_close);
        Button btn_add = (Button) contentView.findViewById(R.id.btn_add);
        Button btn_substract = (Button) contentView.findViewById(R.id.btn_substract);
        Button btn_buy = (Button) contentView.findViewById(R.id.btn_buy);
        final EditText et_value = (EditText) contentView.findViewById(R.id.et_value);
        // Starts from the last confirmed month count, so reopening the popup shows the previous
        // choice.
        et_value.setText("" + temp_length);
        et_value.setSelection(et_value.getText().length());

        tv_doctor_name.setText(doctorBean.getPersonName());//姓名
        tv_hospital.setText(doctorBean.getHospital().hospitalName);//医院
        tv_service_intro.setText(service.getServiceDescribe());//服务简介


        // A free service shows ¥0 without a unit; any other fee shows amount per unit.
        if (service.getServiceFee() == 0) {
            tv_fee.setText("¥0");//服务费用
        } else {
            tv_fee.setText("¥" + service.getServiceFee() + "/" + service.getServiceUnits());//服务费用
        }
        btn_buy.setBackgroundDrawable(Drawable.getButtonBlue(getActivity()));
        btn_buy.setTextColor(Drawable.getButtonBlueText(getActivity()));
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });


        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that does not parse counts as 0, so pressing + on an empty field gives 1.
                int number = parseCount(et_value.getText().toString());
                number++;
                // The cap applies only to this button: at 9999 a further press is ignored, while a
                // typed value is not capped.
                if (number < 10000)//限制数字的大小
                    et_value.setText("" + number);
                et_value.setSelection(et_value.getText().length());

            }
        });

        btn_substract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = parseCount(et_value.getText().toString());
                number--;
                // Never steps below 1; from 1 the field keeps 1, and from unparsable text (0) it
                // stays as it is.
                if (number >= 1)
                    et_value.setText("" + number);
                et_value.setSelection(et_value.getText().length());
            }
        });

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = parseCount(et_value.getText().toString());
                // Rejects 0, negatives and unparsable text with a toast, leaving the popup open.
                if (number < 1) {
                    ToastFactory.showToast(getActivity(), "参数错误");
                    return;
                }
                mPopupWindow.dismiss();
                // temp_length is stored before the delayed call because rqAddOrder and the success
                // callback both read it.
                temp_length = number;
                new BigDecimal(singleFee);
                // The order request runs 300 ms after the popup is dismissed, on the activity's
                // mHandler; a JSON error there only shows a toast.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rqAddOrder();
                        } catch (JSONException e) {
                            ToastFactory.showToast(getActivity(), "请求失败");
                            e.printStackTrace();
                        }
                    }
                }, 300);

            }
        });
    }

    /**
     * Returns 0 for empty, non-numeric or out-of-range text, so callers treat 0 as invalid.
     */
    private int parseCount(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request code 1 (the payment screen) closes this screen;
        // cancelling payment leaves it open.
        if (requestCode == 1 && RESULT_OK == resultCode) {
            finish();//支付界面成功了，结束掉当前页面
        }
    }

    private View.OnClickListener showDetailPop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDetailPopupWindow();
        }
    };

    @Override
    public void onClick(View v) {
        // The main buy button opens the order detail screen with the same doctor and service; the
        // popup's own buy button uses a separate listener.
        switch (v.getId()) {
            case R.id.btn_buy://进入订单详情
                // When refuseGuide() returns true the tap does nothing more.
                if (refuseGuide()) {
                    return;
                }
                enterOrderDetail();
                break;
            case R.id.shoppingCart:
                if (refuseGuide()) {
                    return;
                }
                startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                break;
            default:
                break;
        }
    }

    private void enterOrderDetail() {
        Intent intent = new Intent(getActivity(), PrivateDoctorOrderDetailActivity.class);
        intent.putExtra("bean", doctorBean);
        intent.putExtra("service", service);
        startActivity(intent);
    }

    /**
     * 收藏相关请求的回调
     */
    JsonRequestProxy.JsonResponseListener commonCollectResponse = new JsonRequestProxy.JsonResponseListener() {
        // These collect callbacks act only in onResult; onResponseSuccess and onResponseLocal are
        // empty.
        @Override
        public void onResponseSuccess(String data) {
        }

        @Override
        public void onResponseLocal(String data) {
        }

        // On success stores the new favourite id and marks the state collected; a missing field or
        // a failed reply asks the server again, which resets the checkbox to the real state.
        @Override
        public void onResult(String data) {
            hideProgressDialog();
            JSONObject responseObj = JsonUtil.getSuccess(getActivity(), data);
            if (responseObj != null) {
                try {
                    JSONObject object = responseObj.getJSONObject("data");
                    dataId = object.getInt("favroriteIdNo");
                    collectedStat = 1;
                    ToastFactory.showToast(getActivity(), "收藏成功");
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    e.printStackTrace();
                    rqIsCollected();
                }
            } else
                rqIsCollected();
        }

        // After a network error the state is queried again, so the checkbox, whose listener was
        // removed on the tap, gets its listener back.
        @Override
        public void onResponseError(String error) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), error, "网络异常");
        }
    };
    private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseSuccess(String data) {
        }

        @Override
        public void onResponseLocal(String data) {
        }

        // Success needs no fields from the reply: it clears dataId and marks the doctor as not
        // collected.
        @Override
        public void onResult(String data) {
            hideProgressDialog();
            JSONObject responseObj = JsonUtil.getSuccess(getActivity(), data);
            if (responseObj != null) {
                dataId = -1;
                collectedStat = 2;
                updateCollected(collectedStat);
                ToastFactory.showToast(getActivity(), "已取消收藏");
            } else
                rqIsCollected();
        }

        @Override
        public void onResponseError(String error) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), error, "网络异常");
        }
    };
    private JsonRequestProxy.JsonResponseListener commonIsCollectedResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseSuccess(String data) {
        }

        @Override
        public void onResponseLocal(String data) {
        }

        // A numeric data field means collected, and it becomes dataId; if getInt throws, the
        // doctor is treated as not collected.
        @Override
        public void onResult(String data) {
            hideProgressDialog();
            JSONObject responseObj = JsonUtil.getSuccess(getActivity(), data);
            if (responseObj != null) {
                try {
                    dataId = responseObj.getInt("data");
                    collectedStat = 1;
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    collectedStat = 2;
                    updateCollected(collectedStat);
                }
            } else {
                // A failed reply sets the unknown state, which hides the checkbox.
                collectedStat = 0;
                updateCollected(collectedStat);
            }
        }

        @Override
        public void onResponseError(String error) {
            hideProgressDialog();
            // A network error also sets the unknown state, so the checkbox is hidden until the
            // next successful query.
            collectedStat = 0;
            updateCollected(collectedStat);
            ToastFactory.showToast(getActivity(), error, "网络异常");
        }
    };

    /**
     * 是否收藏过
     */
    private void rqIsCollected() {
        // Cancels any earlier check so only the newest reply updates the state.
        showProgressDialog();
        rq_is_collected.cancel();
        JSONObject jsonRequest = new JSONObject();
        rq_is_collected.post(jsonRequest);
    }

    /**
     * 根据收藏状态更新UI
     */
    private void updateCollected(int collectedStat) {
        // Removing the listener first keeps the setChecked calls below from sending a collect or
        // cancel request.
        cb_collection.setOnCheckedChangeListener(null);
        cb_collection.setVisibility(View.VISIBLE);
        if (collectedStat == 1) {
            cb_collection.setChecked(true);
            // A collected box waits for one toggle, which sends a cancel request.
            cb_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener removes itself on the first toggle, so further taps before the
                    // reply send no more requests; updateCollected attaches a new one when the
                    // reply comes back.
                    cb_collection.setOnCheckedChangeListener(null);
                    rqCancelCollect();
                }
            });
        } else if (collectedStat == 2) {
            cb_collection.setChecked(false);
            cb_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_collection.setOnCheckedChangeListener(null);
                    rqCollect();
                }
            });
        } else {
            // State 0, or any value other than 1 and 2, hides the box and shows an error toast.
            cb_collection.setVisibility(View.GONE);
            ToastFactory.showToast(getActivity(), "未知错误");
        }
    }

    /**
     * 请求收藏
     */
    private void rqCollect() {
        showProgressDialog();
        rq_collect.cancel();
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("doctorIdNo", doctorBean.getDoctorIdNo());
            // Sends the current device time in milliseconds as the change time.
            jsonRequest.put("modifyDateTime", System.currentTimeMillis());
            jsonRequest.put("personIdNo", mUserManager.getPersonId());
            rq_collect.post(jsonRequest);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the cancel URL on each call from the current person id, doctor id and token, then
     * posts an empty body.
     */
    private void rqCancelCollect() {
        showProgressDialog();
        rq_cancel_collect.setURL(URL.cancelCollectDoctor("" + mUserManager.getPersonId(), "" + doctorBean.getDoctorIdNo(), mUserManager.getToken()));
        rq_cancel_collect.cancel();
        JSONObject jsonRequest = new JSONObject();
        rq_cancel_collect.post(jsonRequest);
    }
}
