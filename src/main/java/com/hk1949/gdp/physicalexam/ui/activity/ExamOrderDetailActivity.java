/*
 * Shows the details of one physical-exam order, laying the screen out according to the order's
 * status code and wiring only the action buttons that status allows. The order either arrives
 * whole in the launch intent or is fetched by id. In both cases the per-cloud price is fetched
 * next, and only then does displayOrder build the screen. displayOrder inflates the status layout,
 * binds views, fills text and codes, and attaches listeners, always in that order. Cancelling an
 * order, or any RefreshExamOrder event on the EventBus, resets the requesters and fetches the
 * order again, which repeats the price fetch and re-inflates the screen.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.event.RefreshExamOrder;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.fragment.MessageFragment;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.physicalexam.business.request.ColorfulCloudRequester;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.gdp.physicalexam.business.response.OnCancelExamOrderListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetCloudPriceListener;
import com.hk1949.gdp.physicalexam.business.response.OnQueryPhysicalOrderListener;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.OrderBilling;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.PictureHelper;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTipDialog;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.GenerateCode;
import com.hk1949.gdp.widget.NormalDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every flow reads and replaces the shared physicalExamOrder field; after the first successful
 * display, code here assumes that field, its physical info and its hospital info are non-null.
 */
public class ExamOrderDetailActivity extends NewBaseActivity {

    /**
     * 拨打电话权限的请求码
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * This requester and colorfulCloudRequester are rebuilt by initRequest before each new round
     * of requests, so their identity changes during the activity's life.
     */
    private PhysicalExamOrderRequester physicalExamOrderRequester;
    /**
     * Intent extra holding only an order id string; used when no serialized order is passed.
     */
    public static final String KEY_EXAM_ORDER_ID = "key_exam_order_id_no";
    public static final String KEY_EXAM_ORDER = "key_exam_order";
    /**
     * Intent extra holding a cloud count as a double; read with a default of 0 when absent.
     */
    public static final String KEY_CLOUD_NUM = "key_cloud_num";
    private TextView tvOrderConditon, tvPackageName, tvPersonInfo, tvLeaveMessage, tvPayPrice;
    private View layoutPackageInfo, layoutServiceAgency, layoutDeliveryInfo;
    private TextView tvCancelOrder, tvPayOrder;
    private TextView tvRecommendProgram;
    private TextView tvHospitalName, tvServiceId;
    private TextView tvPackagePrice, tvServiceAgency;
    private TextView tvPostage, tvCloudPrice, tvRefundOrder;
    private ImageView ivPackage, ivAgency;
    private TextView tvDeliveryCondition, tvDeliveryInfo;
    private ImageView oneDimensionalCode;
    private ImageView twoDimensionalCode, ivDelivery;
    private TextView tvBuyAgain, tvToEvaluate;
    private ColorfulCloudRequester colorfulCloudRequester;

    private String billName = "";
    private String billAddress = "";

    /**
     * For each collapsible section, true means it is currently hidden, because a tap from false
     * hides the section and shows the downward icon; displayOrder resets all three to false.
     */
    private boolean expandPackage = false;
    private boolean expandAgency = false;
    private boolean expandDelivery = false;

    /**
     * Price of one cloud, set only from the price request; the deduction shown is this times the
     * order's cloud count.
     */
    private double perCloudPrice;
    private int pageNo = 1;
    private int pageCount = 10000;
    private NewPhysicalExamOrder physicalExamOrder;
    private String orderIdNo;
    private double cloudNum;
    private String examPersonInfo;
    private String appointDate;
    private CommonTitle commonTitle;
    private String physicalTypeName;
    private CommonTipDialog customerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EventBus registration happens before the launch check, and onDestroy unregisters even
        // when finish() is called early, so both paths stay balanced.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Requesters must exist before requestOrder or requestCloudPrice can run below.
        initRequest();
        if (!getAndVerifyLaunchParams()) {
            ToastFactory.showToast(this, "缺失启动参数");
            finish();
            return;
        }
        // A full order still needs the cloud price before it can be shown, because the deduction
        // line multiplies by perCloudPrice; a fresh activity has it at 0, so the price request
        // runs first.
        if (physicalExamOrder != null) {
            if (perCloudPrice == 0) {
                requestCloudPrice();
            } else {
                displayOrder();
            }
        } else {
            // With only an id, a placeholder order carries the id for the query; onQuerySuccess
            // then replaces the whole object, including the cloud count copied here.
            if (orderIdNo != null) {
                physicalExamOrder = new NewPhysicalExamOrder();
                physicalExamOrder.setOrderIdNo(orderIdNo);
                physicalExamOrder.setCloudNum(cloudNum);
                requestOrder();
            }
        }
    }

    private void displayOrder() {
        // Every status layout must contain each view that initValue, initEvent and
        // displayOrderDetailInfo use whatever the status, or those calls throw
        // NullPointerException. The layout is re-inflated on every refresh, so views, listeners
        // and the expand flags are all reset.
        expandPackage = expandAgency = expandDelivery = false;
        setContentView(getOrderInfoByStatus(physicalExamOrder.getCurrentStatus()));
        initView();
        initValue();
        initEvent();
        textListener();
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        physicalExamOrder = (NewPhysicalExamOrder) intent.getSerializableExtra(KEY_EXAM_ORDER);
        orderIdNo = intent.getStringExtra(KEY_EXAM_ORDER_ID);
        cloudNum = intent.getDoubleExtra(KEY_CLOUD_NUM, 0);
        if (physicalExamOrder != null || orderIdNo != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutPackageInfo = findViewById(R.id.layout_package_info);
        layoutServiceAgency = findViewById(R.id.layout_service_agency);
        layoutDeliveryInfo = findViewById(R.id.layout_delivery_info);
        tvOrderConditon = (TextView) findViewById(R.id.tv_order_conditon);
        tvPackageName = (TextView) findViewById(R.id.tv_package_name);
        tvPersonInfo = (TextView) findViewById(R.id.tv_person_info);
        tvLeaveMessage = (TextView) findViewById(R.id.tv_leave_message);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        tvServiceAgency = (TextView) findViewById(R.id.tv_service_agency);
        tvDeliveryInfo = (TextView) findViewById(R.id.tv_delivery_info);

        tvCancelOrder = (TextView) findViewById(R.id.tv_cancel_order);
        tvPayOrder = (TextView) findViewById(R.id.tv_pay_order);
        tvRefundOrder = (TextView) findViewById(R.id.tv_refund_order);
        tvToEvaluate = (TextView) findViewById(R.id.tv_to_evaluate);
        tvBuyAgain = (TextView) findViewById(R.id.tv_buy_again);

        tvDeliveryCondition = (TextView) findViewById(R.id.tv_delivery_condition);
        tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        tvServiceId = (TextView) findViewById(R.id.tv_serviceId);
        tvRecommendProgram = (TextView) findViewById(R.id.tv_recommend_program);

        tvPackagePrice = (TextView) findViewById(R.id.tv_package_price);
        tvPostage = (TextView) findViewById(R.id.tv_postage);
        tvCloudPrice = (TextView) findViewById(R.id.tv_cloud_price);

        ivPackage = (ImageView) findViewById(R.id.iv_package);
        ivAgency = (ImageView) findViewById(R.id.iv_agency);
        ivDelivery = (ImageView) findViewById(R.id.iv_delivery);
        oneDimensionalCode = (ImageView) findViewById(R.id.one_dimensional_code);
        twoDimensionalCode = (ImageView) findViewById(R.id.two_dimensional_code);
    }

    @Override
    protected void initValue() {
        // Statuses 2 and 4 show the order id together with a barcode and a QR code, and both codes
        // encode the same text, "physical_" followed by the order id.
        if (physicalExamOrder.getCurrentStatus() == 2 || physicalExamOrder.getCurrentStatus() == 4) {
            tvServiceId.setText(physicalExamOrder.getOrderIdNo());
            oneDimensionalCode.setImageBitmap(generateOneDimensionCode());
            try {
                twoDimensionalCode.setImageBitmap(generateTwoDimensionCode());
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        // Only status 10 marks the delivery item as generated; every other status shows it as not
        // generated.
        if (physicalExamOrder.getCurrentStatus() == 10) {
            tvDeliveryCondition.setText("已生成");
        } else {
            tvDeliveryCondition.setText("未生成");
        }
        // Filling the detail text last lets it rely on the views bound by initView.
        displayOrderDetailInfo();
    }

    @Override
    protected void initEvent() {
        //标题栏按钮监听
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
        // The three toggles share one pattern: a tap flips the flag, then swaps the arrow icon and
        // shows or hides the matching layout.
        ivPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandPackage) {
                    expandPackage = false;
                    ivPackage.setImageResource(R.drawable.icon_upward);
                    layoutPackageInfo.setVisibility(View.VISIBLE);
                } else {
                    expandPackage = true;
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
        ivDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandDelivery) {
                    expandDelivery = false;
                    ivDelivery.setImageResource(R.drawable.icon_upward);
                    layoutDeliveryInfo.setVisibility(View.VISIBLE);
                } else {
                    expandDelivery = true;
                    ivDelivery.setImageResource(R.drawable.icon_downward);
                    layoutDeliveryInfo.setVisibility(View.GONE);
                }
            }
        });
        tvPackageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the package detail with the order's physical info; postage is added only
                // when hospital info exists, so the receiving screen must allow for its absence.
                Intent intent = new Intent(ExamOrderDetailActivity.this, PhysicalExamDetailActivity.class);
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
                Intent intent = new Intent(ExamOrderDetailActivity.this, PhysicalHospitalDetailActivity.class);
                intent.putExtra("key_hospital",
                        physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo());
                startActivity(intent);
            }
        });
    }


    @Override
    protected void initRequest() {
        // Asks any previous requesters to cancel their outstanding calls before new ones replace
        // them, so responses meant for an older request are cancelled rather than left to update
        // this screen after a newer one starts.
        if (physicalExamOrderRequester != null) {
            physicalExamOrderRequester.cancelAllRequest();
        }
        if (colorfulCloudRequester != null) {
            colorfulCloudRequester.cancelAllRequest();
        }
        physicalExamOrderRequester = new PhysicalExamOrderRequester();
        colorfulCloudRequester = new ColorfulCloudRequester();
    }

    /**
     * 点击右上角按钮，跳转到消息中的私人助理
     */
    private void jumpToMsgCustomer() {
        // Uses the first entry of the customer service list held by MessageFragment, so that list
        // must be non-empty when the title's right button is tapped; get(0) on an empty list
        // throws.
        final PrivateDoctorOrderBean privateDoctorOrderBean = MessageFragment.getCustomerServices().get(0);
        // Opens a single text chat addressed to the customer service id from the IM id converter,
        // with the display info taken from that first entry's doctor info.
        IMFactoryProxy.getInstance()
                .getIMProxy(getActivity())
                .startCustomerServiceTextSingleChat(
                        IMFactoryProxy.getInstance().getIDConvertor().
                                getCustomerServiceId(),
                        IMUtil.getChatPersonInfo(privateDoctorOrderBean.getDoctorInfo()));
    }


    private Bitmap generateOneDimensionCode() {
        // The barcode is 300 by 100 dp, converted to pixels so it keeps its size across screen
        // densities.
        return GenerateCode.getBarcode("physical_" + physicalExamOrder.getOrderIdNo(), (int) DensityUtil.fromDpToPx(300), (int) DensityUtil.fromDpToPx(100));
    }

    private Bitmap generateTwoDimensionCode() throws WriterException {
        // The app logo is scaled to a square whose side is twice GenerateCode.IMAGE_HALFWIDTH,
        // then embedded in the QR code generated below.
        Bitmap btp = PictureHelper.zoomImage(
                ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.logo_1)).getBitmap(),
                GenerateCode.IMAGE_HALFWIDTH * 2,
                GenerateCode.IMAGE_HALFWIDTH * 2);
        Logger.test("logo 宽 " + btp.getWidth() + " 高 " + btp.getHeight());
        return GenerateCode.createTwoDimenCodeBitmap("physical_" + physicalExamOrder.getOrderIdNo(), btp);
    }

    /**
     * 显示订单详情：体检人信息、预约日期、套餐名称、留言、费用、服务机构信息、发票及寄送信息
     */
    private void displayOrderDetailInfo() {
        String sex = "";
        String schoolInfo = "";
        String address = "";
        // A non-empty sex gets a trailing space so it sits between name and phone; for example
        // name A, sex 男 and phone P give "A 男 P", while an empty sex gives "A P".
        if (StringUtil.isNull(physicalExamOrder.getSex())) {
            sex = "";
        } else
            sex = physicalExamOrder.getSex() + " ";
        tvPackageName.setText(physicalExamOrder.getPackageName());
        examPersonInfo = physicalExamOrder.getPersonName() + " " + sex + physicalExamOrder.getMobilephone();
        // School, grade and class appear only for the young exam type with a non-empty school,
        // giving a line such as "S 3年级 2班"; otherwise the line is left out.
        if (physicalExamOrder.getPhysicalInfo().getPhysicalType().equals(PhysicalExamService.PHYSICAL_TYPE_YOUNG) && !StringUtil.isNull(physicalExamOrder.getSchool()))
            schoolInfo = physicalExamOrder.getSchool() + " " + physicalExamOrder.getGrade() + "年级 "
                    + physicalExamOrder.getClassInSchool() + "班" + "\n";
        // A missing appointment date still shows the label, just with nothing after it.
        if (physicalExamOrder.getAppointPhysicalDate() == null) {
            appointDate = "预约日期:";
        } else {
            appointDate = "预约日期:" + DateUtil.getFormatDate(physicalExamOrder.getAppointPhysicalDate(), "yyyy-MM-dd");
        }

        // Service types other than self-service or home visit add no line to the person info.
        if (NewPhysicalExamOrder.PHYSICAL_TYPE_SELF.equals(physicalExamOrder.getServiceType())) {
            this.physicalTypeName = "自行体检" + "\n";
        } else if (NewPhysicalExamOrder.PHYSICAL_TYPE_DOOR.equals(physicalExamOrder.getServiceType())) {
            this.physicalTypeName = "上门体检" + "\n";
        } else {
            physicalTypeName = "";
        }
        // The dash lines divide person info, date and service type, and the item names appended
        // last; getPhysicalItemsInfo also fills the recommended-program view as it runs.
        tvPersonInfo.setText(examPersonInfo + "\n"
                + schoolInfo + "-\n"
                + appointDate + "\n"
                + physicalTypeName + "-\n"
                + getPhysicalItemsInfo());
        if (StringUtil.isNull(physicalExamOrder.getMessage())) {
            tvLeaveMessage.setText("留言:无");
        } else {
            tvLeaveMessage.setText("留言:" + physicalExamOrder.getMessage());
        }
        setTotalCloudPrice();
        // The package price is the order's charge and the paid price is its fact charge; the cloud
        // deduction set just above is shown separately and not subtracted here.
        tvPackagePrice.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getCharge()));
        tvPayPrice.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getFactCharge()));
        // Postage is shown only when the report is to be mailed; otherwise it shows as zero.
        if (physicalExamOrder.isPostReportSign())
            tvPostage.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getPostage()));
        else
            tvPostage.setText("¥0.00");
        // The hospital info must be non-null here, as its name, phone and address are read without
        // a check.
        Hospital hospital = physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo();
        tvHospitalName.setText(hospital.getHospitalName());
        //生成服务机构电话地址
        String phoneNum = "电话:" + hospital.getPhone();
        String hospitalAddress = "地址:" + hospital.getAddress();
        String agencyInfo = phoneNum + "\n" + hospitalAddress;
        tvServiceAgency.setText(agencyInfo);

        String billInfo = billInfo();
        String delivery = "";
        // Without report mailing, both the delivery label and the address stay empty, leaving
        // blank lines after the invoice text.
        if (physicalExamOrder.isPostReportSign()) {
            delivery = "寄送报告";
            address = "地址:" + physicalExamOrder.getExpressPersonName() + physicalExamOrder.getExpressMobilephone() + physicalExamOrder.getExpressAddress();
        }

        String deliveryInfo = billInfo + "\n" + delivery + "\n" + address;
        tvDeliveryInfo.setText(deliveryInfo);
    }

    /**
     * Splits the order's items into two groups. Recommended items on an order without a group id
     * go to the recommended-program view with a price, and all other items are returned as one
     * name per line.
     */
    private String getPhysicalItemsInfo() {
        List<PhysicalItem> physicalOrderDetailList;
        double itemPrice;
        StringBuilder physicalItemsInfo = new StringBuilder();
        physicalOrderDetailList = physicalExamOrder.getPhysicalOrderDetailList();
        // The detail list must be non-null; an empty list yields an empty string and leaves the
        // recommended view unchanged.
        if (physicalOrderDetailList.isEmpty())
            physicalItemsInfo.append("");
        else {
            for (int i = 0; i < physicalOrderDetailList.size(); i++) {
                if (physicalOrderDetailList.get(i).isRecommendSign() && physicalExamOrder.getGroupIdNo() == null) {
                    // The promotional price wins when present; for example a null promotional
                    // price with an original price of 120 shows 120 formatted by NumberUtil,
                    // followed by 元.
                    itemPrice = physicalOrderDetailList.get(i).getPricePromote() == null ? physicalOrderDetailList.get(i).getPriceOrigin() : physicalOrderDetailList.get(i).getPricePromote();
                    // append adds to the view's current text, so repeated lines do not pile up
                    // only because displayOrder inflates a fresh view before each fill.
                    tvRecommendProgram.append(
                            physicalOrderDetailList.get(i).getItemGroupName() + " "
                                    + NumberUtil.formatValue(itemPrice) + "元" + "\n");
                } else {
                    physicalItemsInfo.append(physicalOrderDetailList.get(i).getItemGroupName() + "\n");
                }
            }
        }
        return physicalItemsInfo.toString();
    }

    /**
     * @return 发票类型及邮箱或邮寄地址
     */
    private String billInfo() {
        // billName and billAddress are fields that are not cleared here, so a null billing object,
        // or an invoice type other than the two named ones, returns whatever they held before; on
        // the first call that is "" and "", giving just a newline.
        OrderBilling orderBilling = physicalExamOrder.getOrderBilling();
        if (orderBilling != null) {
            if (StringUtil.isNull(orderBilling.getInvoiceType())) {
                billName = "无发票";
            } else if (orderBilling.getInvoiceType().equals("电子发票")) {
                billName = "电子发票";
                // An e-invoice with no email still shows the email label, followed by nothing.
                String getEmail = StringUtil.isNull(orderBilling.getGetInvoiceEmail()) ? "" : orderBilling.getGetInvoiceEmail();
                billAddress = "邮箱:" + getEmail;
            } else if (orderBilling.getInvoiceType().equals("纸质发票")) {
                billName = "纸质发票";
                billAddress = "地址:"
                        + orderBilling.getRegisteredPersonName() + " "
                        + orderBilling.getRegisteredPhone() + " "
                        + orderBilling.getRegisteredAddress();
            }
        }
        return billName + "\n" + billAddress;
    }

    /**
     * 每种状态对应不同按钮
     */
    private void textListener() {
        //未支付
        if (physicalExamOrder.getCurrentStatus() == 1) {
            tvCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelDialog(physicalExamOrder.getOrderIdNo());
                }
            });
            tvPayOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay();
                }
            });
        } else if (physicalExamOrder.getCurrentStatus() == 2) {
            tvRefundOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showApplyRefundDialog();
                }
            });
        } else if (physicalExamOrder.getCurrentStatus() == 5) {
            tvToEvaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    evaluateOrder();
                }
            });
        } else if (physicalExamOrder.getCurrentStatus() == 6
                || physicalExamOrder.getCurrentStatus() == 7
                || physicalExamOrder.getCurrentStatus() == 10) {
            tvBuyAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyAgain();
                }
            });
        }
    }

    private void showCancelDialog(final String orderId) {
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认取消该预约订单？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Pending requests are dropped before the cancel call, so an earlier query cannot
                // finish after the cancel and show stale data.
                initRequest();
                requestCancelOrder(orderId);
            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showApplyRefundDialog() {
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认提交申请退款？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                applyRefund();
            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void pay() {
        Intent intent = new Intent(this, PhysicalOrderPayActivity.class);
        intent.putExtra("orderIdNo", physicalExamOrder.getOrderIdNo());
        // The payment screen gets the order id, the fact charge as the final price, a fixed type
        // of 2 and the hint flag, plus the whole order under the same key this activity reads.
        intent.putExtra("type", 2);
        intent.putExtra("finalTotalPrice", physicalExamOrder.getFactCharge());
        intent.putExtra("hint", true);
        intent.putExtra("key_exam_order", physicalExamOrder);
        startActivity(intent);
    }

    private void buyAgain() {
        Intent intent = new Intent(this, PhysicalHospitalDetailActivity.class);
        intent.putExtra("key_hospital",
                physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo());
        startActivity(intent);
    }

    private void applyRefund() {
        // The refund itself is handled by the next screen; this only passes the order, after the
        // user confirms in the dialog.
        Intent intent = new Intent(getActivity(), ApplyRefundActivity.class);
        intent.putExtra("key_exam_order", physicalExamOrder);
        startActivity(intent);
    }

    private void evaluateOrder() {
        Intent intent = new Intent(getActivity(), OrderServiceEvaluateActivity.class);
        intent.putExtra("key_exam_order",
                physicalExamOrder);
        startActivity(intent);
    }

    private void requestOrder() {
        // Queries by the id of the current order object, so physicalExamOrder must be non-null
        // here, whether it is the placeholder or an earlier result.
        physicalExamOrderRequester.queryOrderDetail(
                UserManager.getInstance().getToken(getActivity()),
                physicalExamOrder.getOrderIdNo(),
                new OnQueryPhysicalOrderListener() {
                    @Override
                    public void onQuerySuccess(NewPhysicalExamOrder newPhysicalExamOrder) {
                        hideProgressDialog();
                        // The fetched order replaces the current one, then the price request
                        // follows, so the screen is rebuilt only after both calls succeed.
                        ExamOrderDetailActivity.this.physicalExamOrder = newPhysicalExamOrder;
                        requestCloudPrice();
                    }

                    @Override
                    public void onQueryFail(Exception e) {
                        hideProgressDialog();
                        // A failed load shows the error and closes the screen, since there is no
                        // order to display.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
        );
    }

    private void requestCancelOrder(final String orderId) {
        physicalExamOrderRequester.cancelOrder(orderId,
                mUserManager.getToken(),
                new OnCancelExamOrderListener() {
                    @Override
                    public void onCancelExamOrderSuccess() {
                        hideProgressDialog();
                        // On success the cancel screen opens with the order id, and this screen
                        // reloads in the background so its layout switches to the cancelled
                        // status.
                        Intent intent = new Intent(ExamOrderDetailActivity.this,
                                OrderCancelActivity.class);
                        intent.putExtra("key_exam_order_id", orderId);
                        startActivity(intent);
                        initRequest();
                        //重新请求接口，更新已取消信息
                        requestOrder();
                    }

                    @Override
                    public void onCancelExamOrderFail(Exception e) {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), e.getMessage());
                    }
                });
    }

    private String getTotalCloudPrice() {
        // Multiplies the unit price by the order's cloud count; for example 0.5 per cloud times 20
        // clouds gives 10, formatted by NumberUtil.
        return NumberUtil.formatValue(perCloudPrice * physicalExamOrder.getCloudNum());
    }

    private void setTotalCloudPrice() {
        // The total is shown with a leading minus sign as a deduction.
        this.tvCloudPrice.setText("-" + "¥" + getTotalCloudPrice());
    }

    private void requestCloudPrice() {
        // On failure only a toast appears and displayOrder is not called, so the screen keeps
        // whatever content it last had.
        colorfulCloudRequester.pricePerCloud(mUserManager.getToken(),
                new OnGetCloudPriceListener() {
                    @Override
                    public void onGetCloudSuccess(double cloudPrice) {
                        hideProgressDialog();
                        perCloudPrice = cloudPrice;
                        displayOrder();
                    }

                    @Override
                    public void onGetCloudFail(Exception e) {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), e.getMessage());
                    }
                });
    }

    /**
     * Delivered on the main thread, so the reload and later view changes run where the UI allows
     * them; any RefreshExamOrder event restarts both requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderManager(RefreshExamOrder refreshExamOrder) {
        initRequest();
        requestOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops refresh events from reaching a destroyed activity, and cancelling
        // the requesters stops their callbacks from touching views that are gone.
        EventBus.getDefault().unregister(this);
        if (physicalExamOrderRequester != null) {
            physicalExamOrderRequester.cancelAllRequest();
        }
        if (colorfulCloudRequester != null) {
            colorfulCloudRequester.cancelAllRequest();
        }
    }

    /**
     * @Title: 拨打电话 方法
     */
    private void phonePermmission() {
        // If permission is already granted, the call starts at once; otherwise the code either
        // sends the user to the app's settings page or asks the system for the permission.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // When the system suggests a rationale, which happens after an earlier denial, the
            // user goes to the app's settings page instead of seeing the permission prompt again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {

                // 跳转到权限管理页面
                Toast.makeText(this, "请授权！", Toast.LENGTH_LONG).show();
                Intent mIntent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri mUri = Uri.fromParts("package", getPackageName(), null);
                mIntent.setData(mUri);
                startActivity(mIntent);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            CallPhone();
        }
    }

    /**
     * 打电话
     */
    private void CallPhone() {
        String customerServicesNumber = "400-555-0100";
        if (StringUtil.isNull(customerServicesNumber)) {
            ToastFactory.showToast(getActivity(), "号码不能为空！");
        } else {
            Intent intent = new Intent();
            // ACTION_CALL starts the call without a dialer step, which is why the CALL_PHONE
            // permission is checked first.
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + customerServicesNumber));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the call-permission request code is handled; a grant goes straight to the call and
        // a denial shows a toast.
        if (requestCode == PERMISSIONS_REQUEST_CALL_PHONE) {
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

    private int getOrderInfoByStatus(int status) {
        // Any status not listed, such as 8, leaves 0, which names no layout resource, so
        // displayOrder should only see the listed statuses.
        int orderInfoId = 0;
        switch (status) {
            case 1:
                orderInfoId = R.layout.activity_exam_order_detail_status1;
                break;
            case 2:
                orderInfoId = R.layout.activity_exam_order_detail_status2;
                break;
            case 3:
                orderInfoId = R.layout.activity_exam_order_detail_status3;
                break;
            case 4:
                orderInfoId = R.layout.activity_exam_order_detail_status4;
                break;
            case 5:
                orderInfoId = R.layout.activity_exam_order_detail_status5;
                break;
            case 6:
                orderInfoId = R.layout.activity_exam_order_detail_status6;
                break;
            case 7:
                orderInfoId = R.layout.activity_exam_order_detail_status7;
                break;
            case 9:
                orderInfoId = R.layout.activity_exam_order_detail_status9;
                break;
            case 10:
                orderInfoId = R.layout.activity_exam_order_detail_status10;
                break;
        }
        return orderInfoId;
    }

}
