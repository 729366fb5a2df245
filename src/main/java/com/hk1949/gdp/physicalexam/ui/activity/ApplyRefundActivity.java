/*
 * Shows a physical exam order's details and lets the user choose or type a refund reason, then
 * submit a refund request. onCreate reads the order from the launch intent. Only when it is
 * present does it build the views, fill them from the order, wire the listeners, create two
 * requesters, and fetch the per-cloud price and the reason list. Both fetches return in callbacks
 * that update fields and the reason list, which is shared with the adapter. Submitting builds an
 * ApplyRefund from the chosen reason; on success it posts a RefreshExamOrder event and closes.
 * onDestroy cancels any pending requests.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.event.RefreshExamOrder;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.fragment.MessageFragment;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.mine.activity.CustomerServiceActivity;
import com.hk1949.gdp.physicalexam.business.request.ColorfulCloudRequester;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.gdp.physicalexam.business.response.OnApplyRefundListener;
import com.hk1949.gdp.physicalexam.business.response.OnCancelOrderReasonListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetCloudPriceListener;
import com.hk1949.gdp.physicalexam.data.model.ApplyRefund;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.OrderCancelReason;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.physicalexam.ui.adapter.CancelOrderAdapter;
import com.hk1949.gdp.utils.AgeUtil;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ApplyRefundActivity extends NewBaseActivity {

    /**
     * Intent extra key. Its value must be a NewPhysicalExamOrder; if it is missing, onCreate
     * toasts and finishes.
     */
    public static final String KEY_EXAM_ORDER = "key_exam_order";

    /**
     * Rebuilt by displayApplyRefundInfo on every submit and stays null until the first one.
     */
    private ApplyRefund applyRefund;

    /**
     * Price of one cloud from the server, 0 until onGetCloudSuccess. getTotalCloudPrice multiplies
     * it by the order's cloud count.
     */
    private double perCloudPrice;

    private CommonTitle commonTitle;

    private View layoutPackageInfo;//体检套餐信息 展开
    private View layoutServiceAgency;//服务机构 展开
    /**
     * Holds the free-text reason box. It is visible only while the last, locally added "其他原因"
     * entry is selected.
     */
    private View layoutPrint;//其他原因出现

    private TextView tvPackageName;//体检套餐名称
    private TextView tvPersonInfo;//体检人信息
    private TextView tvLeaveMessage;//留言
    private TextView tvPackagePrice;//体检套餐价格
    private TextView tvPostage;//邮费
    private TextView tvCloudPrice;//彩云
    private TextView tvRecommendProgram;//推荐项目
    private TextView tvPayPrice;//实际支付
    private TextView tvServiceAgency;//服务机构电话和地址
    private TextView tvHospitalName;//机构名字

    private TextView tvCommit;//提交
    private TextView tvContact;//联系客服
    private TextView tvExplain;

    private EditText etOtherReason;

    private ImageView ivPackage;//体检套餐展开
    private ImageView ivAgency;//服务机构展开

    private ListView lvCancelReason;

    private CancelOrderAdapter mCancelOrderAdapter;

    /**
     * Name, sex and phone line, built in displayOrderDetailInfo.
     */
    private String examPersonInfo;

    /**
     * True means the package section is collapsed and the next tap expands it. initImgStatus sets
     * the matching collapsed UI.
     */
    private boolean expandPackageFlag = true;

    /**
     * Same meaning as expandPackageFlag, for the service agency section.
     */
    private boolean expandAgency = true;

    private String physicalTypeName;

    /**
     * Label of the selected preset reason. On submit it is replaced by the typed text whenever
     * fromBackstageGet is false.
     */
    private String cancelReason;

    private PhysicalExamOrderRequester phyExamOrderRequester;

    private ColorfulCloudRequester colorfulCloudRequester;

    private NewPhysicalExamOrder physicalExamOrder;

    /**
     * The same list instance is handed to the adapter. Update it in place (clear/add) and then
     * call notifyDataSetChanged; replacing the reference would detach the adapter.
     */
    private List<OrderCancelReason> cancelReasons = new ArrayList<OrderCancelReason>();

    /**
     * True only while a server-supplied reason is selected. It starts false, so a submit before
     * any selection sends the text box content.
     */
    private boolean fromBackstageGet;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the CALL_PHONE request.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);
        // The order matters. initValue creates the adapter that initEvent registers its select
        // callback on, and initRequest creates the requesters the two fetches use.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestCloudPrice();
            requestCancelReasons();
        } else {
            ToastFactory.showToast(this, "启动参数错误");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // A missing extra yields null, which makes onCreate abort. Any other Serializable type
        // fails the cast.
        physicalExamOrder = (NewPhysicalExamOrder) getIntent().getSerializableExtra(KEY_EXAM_ORDER);
        return physicalExamOrder != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutPackageInfo = findViewById(R.id.layout_package_info);
        layoutServiceAgency = findViewById(R.id.layout_service_agency);
        layoutPrint = findViewById(R.id.layout_print);

        tvPackageName = (TextView) findViewById(R.id.tv_package_name);
        tvPersonInfo = (TextView) findViewById(R.id.tv_person_info);
        tvLeaveMessage = (TextView) findViewById(R.id.tv_leave_message);
        tvPackagePrice = (TextView) findViewById(R.id.tv_package_price);
        tvPostage = (TextView) findViewById(R.id.tv_postage);
        tvCloudPrice = (TextView) findViewById(R.id.tv_cloud_price);
        tvRecommendProgram = (TextView) findViewById(R.id.tv_recommend_program);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        tvServiceAgency = (TextView) findViewById(R.id.tv_service_agency);
        tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvContact = (TextView) findViewById(R.id.tv_contact);
        tvExplain = (TextView) findViewById(R.id.tv_explain);

        etOtherReason = (EditText) findViewById(R.id.et_other_reason);

        ivPackage = (ImageView) findViewById(R.id.iv_package);
        ivAgency = (ImageView) findViewById(R.id.iv_agency);

        lvCancelReason = (ListView) findViewById(R.id.lv_cancel_reason);
    }

    @Override
    protected void initValue() {
        tvExplain.setText("请说明退款原因，以便我们核实处理");
        // Collapse both sections first so the UI agrees with the flags' initial true values.
        initImgStatus();
        displayOrderDetailInfo();
        // The adapter wraps the still-empty shared list; requestCancelReasons fills it later.
        mCancelOrderAdapter = new CancelOrderAdapter(getActivity(), cancelReasons);
        lvCancelReason.setAdapter(mCancelOrderAdapter);
    }

    @Override
    protected void initEvent() {
        // One Intent is reused by every contact click, with its target class set again on each
        // tap.
        final Intent intent = new Intent();
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                jumpToMsgCustomer();
            }
        });

        ivPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on the first tap the flag is true, so the section appears with the
                // upward icon and the flag becomes false; the next tap reverses this.
                if (expandPackageFlag) {
                    expandPackageFlag = false;
                    ivPackage.setImageResource(R.drawable.icon_upward);
                    layoutPackageInfo.setVisibility(View.VISIBLE);
                } else {
                    expandPackageFlag = true;
                    ivPackage.setImageResource(R.drawable.icon_downward);
                    layoutPackageInfo.setVisibility(View.GONE);
                }
            }
        });

        ivAgency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandAgency) {
                    expandAgency = false;
                    ivAgency.setImageResource(R.drawable.icon_upward);
                    layoutServiceAgency.setVisibility(View.VISIBLE);
                } else {
                    expandAgency = true;
                    ivAgency.setImageResource(R.drawable.icon_downward);
                    layoutServiceAgency.setVisibility(View.GONE);
                }
            }
        });

        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestApplyRefund();
            }
        });

        tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), CustomerServiceActivity.class);
                startActivity(intent);
            }
        });
        mCancelOrderAdapter.setCallBack(new CancelOrderAdapter.OnSelectReason() {
            @Override
            public void select(int p) {
                // Single choice: the loop leaves exactly index p checked and clears every other
                // entry.
                cancelReasons.get(p).setChecked(true);
                for (int i = 0; i < cancelReasons.size(); i++) {
                    if (p == i) {
                        cancelReasons.get(i).setChecked(true);
                    } else {
                        cancelReasons.get(i).setChecked(false);
                    }
                }
                // The last index is always the locally appended "其他原因". With 3 server reasons,
                // tapping index 3 shows the text box and leaves cancelReason untouched;
                // displayApplyRefundInfo reads the typed text at submit time instead.
                if (p == cancelReasons.size() - 1) {
                    fromBackstageGet = false;
                    layoutPrint.setVisibility(View.VISIBLE);
                } else {
                    fromBackstageGet = true;
                    layoutPrint.setVisibility(View.GONE);
                    cancelReason = cancelReasons.get(p).getLabel();
                }
                mCancelOrderAdapter.notifyDataSetChanged();
            }
        });

        tvPackageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplyRefundActivity.this, PhysicalExamDetailActivity.class);
                // The detail screen receives the package info and, only when the order has
                // hospital info, that hospital's postage.
                intent.putExtra("phyHosInfo", physicalExamOrder.getPhysicalInfo());
                if (physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo() != null) {
                    intent.putExtra("postAge", physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo().getPostage());
                }
                startActivity(intent);
            }
        });

        tvHospitalName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplyRefundActivity.this, PhysicalHospitalDetailActivity.class);
                intent.putExtra("key_hospital", physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        phyExamOrderRequester = new PhysicalExamOrderRequester();
        colorfulCloudRequester = new ColorfulCloudRequester();
    }

    /**
     * If CALL_PHONE is already granted, it dials straight away. If the system asks for a
     * rationale, which happens after a previous denial, it opens this app's settings page.
     * Otherwise it asks for the permission, and the answer arrives in onRequestPermissionsResult.
     */
    private void phonePermmission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                Toast.makeText(this, "请授权！", Toast.LENGTH_LONG).show();
                //跳转到应用设置界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                // The result arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            CallPhone();
        }
    }

    private void jumpToMsgCustomer() {
        // Takes the first entry of MessageFragment's customer-service list. Its doctor info
        // supplies the chat partner's display details, and the IMFactoryProxy ID convertor
        // supplies the service id.
        PrivateDoctorOrderBean privateDoctorOrderBean
                = MessageFragment.getCustomerServices().get(0);
        IMFactoryProxy.getInstance().getIMProxy(getActivity()).startCustomerServiceTextSingleChat(IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId(), IMUtil.getChatPersonInfo(privateDoctorOrderBean.getDoctorInfo()));
    }

    /**
     * Sets both sections to collapsed with downward icons, the state that matches the flags' true
     * values.
     */
    private void initImgStatus() {
        ivPackage.setImageResource(R.drawable.icon_downward);
        layoutPackageInfo.setVisibility(View.GONE);
        ivAgency.setImageResource(R.drawable.icon_downward);
        layoutServiceAgency.setVisibility(View.GONE);
    }

    //显示订单详情
    private void displayOrderDetailInfo() {
        tvPackageName.setText(physicalExamOrder.getPackageName());
        String ageString = "";
        String sex = "";
        // A null person means the order is for the account holder, so name, sex and phone come
        // from the order itself. Otherwise they come from the Person, but sex is still read from
        // the order.
        Person person = physicalExamOrder.getPersonInfo();
        if (person == null) { //为自己体检
            if (physicalExamOrder.getDateOfBirth()!= null) {
                String age = String.valueOf(AgeUtil.getAge(physicalExamOrder.getDateOfBirth()));
                ageString = age + "岁";
            }
            sex = StringUtil.isNull(physicalExamOrder.getSex()) ? "" :physicalExamOrder.getSex() + " ";
            examPersonInfo = physicalExamOrder.getPersonName()+" " + sex +" " + physicalExamOrder.getMobilephone();
        }else {
            sex = StringUtil.isNull(physicalExamOrder.getSex()) ? "" :physicalExamOrder.getSex() + " ";
            if (person.getDateOfBirth() != null) {
                examPersonInfo = person.getPersonName()+" "  + sex +" "  + person.getMobilephone();
            }else {
                examPersonInfo = person.getPersonName()+" "  + sex +" "  + person.getMobilephone();
            }
        }

        String schoolInfo;
        // The school line is added only for the young physical type with a non-empty school.
        // Example: "<school> 3年级 2班\n".
        if (physicalExamOrder.getPhysicalInfo().getPhysicalType().equals(PhysicalExamService.PHYSICAL_TYPE_YOUNG) && !StringUtil.isNull(physicalExamOrder.getSchool())) {
            //SCHOOL_PHYSICAL
            schoolInfo = physicalExamOrder.getSchool() + " " + physicalExamOrder.getGrade() + "年级 " + physicalExamOrder.getClassInSchool() + "班\n";
        } else {
            schoolInfo = "";
        }
        String preDate = "预约日期:" + DateUtil.getFormatDate(physicalExamOrder.getAppointPhysicalDate(), "yyyy-MM-dd");
        // Label for the service type, self-arranged or at-home, ending in a newline; any other
        // type gives an empty string.
        if (NewPhysicalExamOrder.PHYSICAL_TYPE_SELF.equals(physicalExamOrder.getServiceType())) {
            physicalTypeName = "自行体检\n";
        } else if (NewPhysicalExamOrder.PHYSICAL_TYPE_DOOR.equals(physicalExamOrder.getServiceType())) {
            physicalTypeName = "上门体检\n";
        } else {
            physicalTypeName = "";
        }
        // Order: person line, school line, "-" divider, appointment date, service type, another
        // divider, then the package item names.
        String personInfo = examPersonInfo + "\n" + schoolInfo + "-\n" + preDate + "\n" + physicalTypeName + "-\n" + getPhysicalItemsInfo();
        tvPersonInfo.setText(personInfo);

        if (StringUtil.isNull(physicalExamOrder.getMessage())) {
            tvLeaveMessage.setText("留言:无");
        } else {
            tvLeaveMessage.setText("留言:" + physicalExamOrder.getMessage());
        }

        // Package price is the order charge; the paid price is the actual charge.
        tvPackagePrice.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getCharge()));
        tvPayPrice.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getFactCharge()));

        // Postage is shown only when the report is posted; otherwise the field shows ¥0.00.
        if (physicalExamOrder.isPostReportSign()) {
            tvPostage.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getPostage()));
        }else {
            tvPostage.setText("¥0.00");
        }

        // Needs the order's hospital info here, because its phone, address and name are read
        // directly.
        Hospital hospitalBasicInfo = physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo();
        String serviceAgency = "电话:" + hospitalBasicInfo.getPhone() + "\n" + "地址:" + hospitalBasicInfo.getAddress();
        tvServiceAgency.setText(serviceAgency);
        tvHospitalName.setText(hospitalBasicInfo.getHospitalName());
    }

    /**
     * Splits the order's items. Package items go into the returned string: those not marked
     * recommended, or every item when the order has a group id. Recommended items are appended
     * straight to tvRecommendProgram with a price, so a second call would duplicate them; only
     * displayOrderDetailInfo calls it.
     */
    private String getPhysicalItemsInfo() {
        StringBuilder sb = new StringBuilder("");
        List<PhysicalItem> physicalItems = physicalExamOrder.getPhysicalOrderDetailList();
        if (physicalItems.isEmpty()) {
            sb.append("");
        } else {
            for (int i = 0; i < physicalItems.size(); i++) {
                //套餐
                if (!physicalItems.get(i).isRecommendSign() || physicalExamOrder.getGroupIdNo() != null) {
                    sb.append(physicalItems.get(i).getItemGroupName() + "\n");
                } else {
                    //推荐的
                    double discount = 0;
                    // The promotional price wins when present. For origin 120 and promote 99, the
                    // item shows 99 formatted, followed by 元.
                    if (physicalItems.get(i).getPricePromote() == null) {
                        discount = physicalItems.get(i).getPriceOrigin();
                    } else {
                        discount = physicalItems.get(i).getPricePromote();
                    }
                    tvRecommendProgram.append(physicalItems.get(i).getItemGroupName() + " " + NumberUtil.formatValue(discount) + "元" + "\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Fills the request: person id from the logged-in user, service id from the order id, and the
     * reason from the preset label or the text box.
     */
    private void displayApplyRefundInfo() {
        applyRefund = new ApplyRefund();
        applyRefund.setPersonIdNo(mUserManager.getPersonId());
        applyRefund.setServiceIdNo(physicalExamOrder.getOrderIdNo());
        // With no selection, or "其他原因" selected, the typed text is sent as is, even when it is
        // empty.
        if (!fromBackstageGet) {
            cancelReason = etOtherReason.getText().toString();
        }
        applyRefund.setRefundReason(cancelReason);
    }

    private void setTotalCloudPrice() {
        // The leading minus marks the clouds' value as a deduction from the price.
        tvCloudPrice.setText("-¥" + getTotalCloudPrice());
    }

    private String getTotalCloudPrice() {
        Logger.e("dev test ###1", " 每朵彩云价格 perCloudPrice value " + perCloudPrice + " 总的彩云个数值：" + physicalExamOrder.getCloudNum());
        // Example: a per-cloud price of 0.1 and 50 clouds give 5.0 before NumberUtil formatting.
        String totalCloudPrice = NumberUtil.formatValue(perCloudPrice * physicalExamOrder.getCloudNum());
        Logger.e("dev test test", " totalCloudPrice value == " + totalCloudPrice);
        return totalCloudPrice;
    }

    private void requestCloudPrice() {
        // Token-based request. Success stores the price and fills the cloud field; failure toasts
        // the exception message.
        colorfulCloudRequester.pricePerCloud(mUserManager.getToken(), new OnGetCloudPriceListener() {
            @Override
            public void onGetCloudSuccess(double price) {
                hideProgressDialog();
                Logger.e("dev test test ### <<<<", " price value == " + price);
                perCloudPrice = price;
                setTotalCloudPrice();
            }

            @Override
            public void onGetCloudFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    private void requestApplyRefund() {
        // The dialog is shown before the request is built and is hidden in both callbacks.
        showProgressDialog("申请退款");
        displayApplyRefundInfo();
        phyExamOrderRequester.applyRefund(mUserManager.getToken(), applyRefund, new OnApplyRefundListener() {
            @Override
            public void onApplyRefundSuccess() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "申请退款");
                // Lets subscribers of RefreshExamOrder reload their order lists before this screen
                // closes.
                EventBus.getDefault().post(new RefreshExamOrder());
                finish();
            }

            @Override
            public void onApplyRefundFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    private void requestCancelReasons() {
        // Fetched without a token. The result is copied into the shared list rather than replacing
        // it.
        phyExamOrderRequester.cancelApplyRefundReasons(new OnCancelOrderReasonListener() {
            @Override
            public void onCancelOrderReasonSuccess(List<OrderCancelReason> cancelReasonList) {
                hideProgressDialog();
                // Clear and refill the adapter's own list instance, then append "其他原因" last;
                // select() relies on that last position.
                cancelReasons.clear();
                for (int i = 0; i < cancelReasonList.size(); i++) {
                    cancelReasons.add(cancelReasonList.get(i));
                }
                OrderCancelReason orderCancelReason = new OrderCancelReason();
                orderCancelReason.setLabel("其他原因");
                cancelReasons.add(orderCancelReason);
                mCancelOrderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelOrderReasonFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    /**
     * Dials the fixed service number with ACTION_CALL, which needs CALL_PHONE granted. It is
     * reached from phonePermmission or the permission result.
     */
    private void CallPhone() {
        if (!StringUtil.isNull("400-000-0000")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:400-000-0000"));
            startActivity(intent);
        } else {
            ToastFactory.showToast(getActivity(), "号码不能为空！");
        }
    }

    /**
     * Only the CALL_PHONE request code is handled; any other code falls through without action.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CallPhone();
                } else {
                    ToastFactory.showToast(getActivity(), "授权失败！");
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the path where launch parameters failed and initRequest never ran.
        if (phyExamOrderRequester != null) {
            phyExamOrderRequester.cancelAllRequest();
        }
        if (colorfulCloudRequester != null) {
            colorfulCloudRequester.cancelAllRequest();
        }
    }
}
