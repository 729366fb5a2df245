/*
 * Shows the payment confirmation for a physical exam order and lets the user pick report mailing,
 * an invoice, a bonus and a number of cloud coins before paying. The order and business type come
 * in through the launch intent. Coin balance, price per coin and default address load
 * asynchronously. Every choice is written into the shared order object, after which
 * refreshUIByOrder redraws all rows and amounts from that order using PhysicalOrderProcessor. Pay
 * commits the order once checkInput passes and then opens either the pay-success page or the
 * payment page. A local broadcast with the close action finishes this screen.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.AddressEntity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.address.activity.MyAddressActivity;
import com.hk1949.gdp.physicalexam.business.process.PhysicalOrderProcessor;
import com.hk1949.gdp.physicalexam.business.request.ColorfulCloudRequester;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.gdp.physicalexam.business.request.ReceiveAddressRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetCloudNumListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetCloudPriceListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetDefaultReceiveAddressListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetOrderListener;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.OrderBilling;
import com.hk1949.gdp.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.product.receipt.ReceiptActivity;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.wealth.data.model.Bonus;
import com.hk1949.gdp.wealth.ui.activity.ChooseBonusActivity;
import com.hk1949.gdp.widget.AddSubEditText;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *体检订单支付信息确认页面
 */

public class ExamAppointPayActivity extends NewBaseActivity {


    /**
     * Intent extra key for the NewPhysicalExamOrder being confirmed; getAndVerifyLaunchParams
     * reads it and the launch is rejected when it is absent.
     */
    public static final String KEY_EXAM_APPOINT="key_exam_appoint";

    /**
     * The three request codes tell onActivityResult which child screen returned (address picker,
     * ReceiptActivity or ChooseBonusActivity), so they must stay distinct.
     */
    private static final int REQ_CODE_CHOOSE_INVOICE=1002;
    private static final int REQ_CODE_CHOOSE_ADDRESS=1001;
    private static final int REQ_CODE_CHOOSE_BONUS=1003;
    /**
     * Read from the "key_physical_business_type" extra; initView hides the report row for
     * YOUNG_LYG and both the report and invoice rows for GROUP.
     */
    protected PhysicalBusinessType physicalBusinessType;

    /**
     * The order under construction: toggles, chosen address, bonus, coin count and billing are all
     * written into it, and refreshUIByOrder and the commit request both read from it.
     */
    private NewPhysicalExamOrder physicalExamAppoint;
    private PhysicalExamOrderRequester phyExamOrderRequester;

    //是否获取发票
    private ToggleButton tbInvoiceChecked;
    //体检费用
    private TextView tvExamFee;
    //实收价格
    private double finalExamPrice;
    private TextView tvActualPrice;
    //发票
    private TextView tvInvoice;
    //收件人地址
    private TextView tvAddress;
    private Button btnPay;
    //邮寄运费
    private TextView tvPostFee;
    //云币抵扣
    private TextView tvCloudFee;
    //红包総和
    private TextView tvBonousCount;
    //红包单价
    private TextView tvBonousPrice;
    //优惠价格
    private TextView tvReducePrice;
    //红包总额
    private TextView tvTotalBonousFee;

    private CommonTitle mCommonTitle;

    /**
     * Shows mCouldCount, the user's coin balance from requestCloudCount, not the number of coins
     * being spent.
     */
    public TextView tvCloudCount;
    //云币的价格
    private double cloudPrice=0;
    //运费
    private double postAge=0;
    //我的总共云币数
    private double mCouldCount=0 ;

    private int cloudFlag=0;
    //描述类型的标签（云币），在标签之下。
    public TextView tvColorCloudDes;
    //是否使用云币
    public ToggleButton tbCloudChecked;

    //发票参数
    private HashMap<String, String> receiptParams;

    //领取报告
    private ToggleButton tbReportChecked;

    private ColorfulCloudRequester colorfulCloudRequester;

    private ReceiveAddressRequester receiveAddressRequester;
    //发票的几个控件
    private View layoutInvoiceInfo;
    private View sendReportLayout;
    //活动红包
    private View layoutBonous;
    //发票标题
    private View layoutInvoiceTitle;
    //寄包地址标题
    private View layoutAddressTitle;
    //寄包地址
    private View layoutAddressInfo;
    //邮寄费用
    private View layoutPostFee;
    //云币
    private View layoutCloudFee;
    //云币统计
    public View layoutCloudInfo;
    //发票
    private View layoutRecipe;
    //送检报告信息
    private View layoutReport;
    /**
     * Invoice data filled by needReceipt and onActivityResult and attached to the order by
     * needReceipt; displayOrderInfo sets its invoice money to the committed fact charge.
     */
    private OrderBilling orderBilling;
    //红包
    private View layoutBonousFee;

    /**
     * Set by the default-address request or by the address picker; sendReport(true) copies it into
     * the order's express fields, and while it is null onResume asks for the default again.
     */
    private AddressEntity reciveAddress;

    /**
     * Stepper for how many coins to spend; getMaxUseCloudNumber sets its maximum and each change
     * writes the new value into the order.
     */
    private AddSubEditText addSubEditText;

    private IntentFilter closeReceiverFilter;

    private BroadcastReceiver closeReceiver;

    /**
     * Package items marked selected, gathered at commit time and handed to the order as its detail
     * list.
     */
    private List<PhysicalItem> orderDetailList=new ArrayList<>();

    /**
     * Sent as the "type" extra to both the pay-success screen and the payment screen.
     */
    private static final int PAY_TYPE=2;

    private static final int PHYSICAL_EXAM_TYPE =1;

    /**
     * Billing object, receiver and filter are built here so onCreate can register the receiver at
     * once; the filter matches only the pay-success close action, and the receiver finishes this
     * screen when that local broadcast arrives.
     */
    public ExamAppointPayActivity(){
        orderBilling = new OrderBilling();

        closeReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if("physical_order_pay_success.action_close".equals(action)){
                    ExamAppointPayActivity.this.finish();
                }
            }
        };
        closeReceiverFilter = new IntentFilter("physical_order_pay_success.action_close");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_appoint_pay);
        // Registration happens before the launch check, so it also happens when the screen
        // finishes at once; onDestroy unregisters it in either case.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,closeReceiverFilter);
        // The order of steps matters: views are bound before initValue hides rows and calls
        // refreshUIByOrder, and requesters are created before the three requests start; their
        // callbacks arrive later in any order.
        if(getAndVerifyLaunchParams()){
            initView();
            initValue();
            initEvent();
            initRequest();
            // 刷新我的云币数
            requestCloudCount();
            // 获取最新的每朵云的价格。
            requestCloudPrice();
            // 加载默认接收地址
            requestDefaultReceiveAddress();
        }else{
            ToastFactory.showToast(getActivity(),"传递的参数不合法");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent=getIntent();
        physicalExamAppoint =(NewPhysicalExamOrder)intent.getSerializableExtra(KEY_EXAM_APPOINT);
        physicalBusinessType = (PhysicalBusinessType) intent.getSerializableExtra("key_physical_business_type");
        // Both the order and the business type must be present; otherwise onCreate shows a toast
        // and finishes without building the page.
        return physicalExamAppoint != null&&physicalBusinessType!=null;
    }

    @Override
    protected void initView() {
        mCommonTitle=(CommonTitle)findViewById(R.id.ct_title);

        //报告，
        tbReportChecked = (ToggleButton) findViewById(R.id.tb_report_checked);

        tbInvoiceChecked = (ToggleButton) findViewById(R.id.tb_invoice_checked);
        tvExamFee = (TextView) findViewById(R.id.tv_exam_fee);
        tvInvoice = (TextView) findViewById(R.id.tv_invoice);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvActualPrice = (TextView) findViewById(R.id.tv_actual_price);
        tvPostFee = (TextView) findViewById(R.id.tv_post_fee);

        tvCloudFee = (TextView) findViewById(R.id.tv_cloud_fee);
        tvBonousCount = (TextView) findViewById(R.id.tv_bonous_count);
        tvBonousPrice = (TextView) findViewById(R.id.tv_bonous_price);
        tvReducePrice = (TextView) findViewById(R.id.tv_reduce_price);
        tvTotalBonousFee = (TextView) findViewById(R.id.tv_total_bonous_fee);
        layoutBonousFee = findViewById(R.id.layout_bonous_fee);
        layoutBonous = findViewById(R.id.layout_bonous);
        layoutAddressInfo = findViewById(R.id.layout_address_info);
        layoutPostFee = findViewById(R.id.layout_post_fee);
        layoutCloudFee = findViewById(R.id.layout_cloud_fee);
        layoutInvoiceTitle = findViewById(R.id.layout_invoice_title);
        // 寄件地址
        layoutAddressTitle = findViewById(R.id.layout_address_title);
        layoutInvoiceInfo = findViewById(R.id.layout_invoice_info);
        layoutReport = findViewById(R.id.layout_report);
        layoutRecipe = findViewById(R.id.layout_recipe);
        btnPay = (Button) findViewById(R.id.btn_pay);
        sendReportLayout=findViewById(R.id.layout_send_report);
        //获得云币描述的那一行。
        tvColorCloudDes = (TextView)findViewById(R.id.tv_colorcloud_des);

        //云币的数量
        tvCloudCount = (TextView)findViewById(R.id.tv_colorcloud_count);
        tbCloudChecked = (ToggleButton) findViewById(R.id.tb_colorcloud_checked);
        // toggle初始时不可用，等我查到价格以后，才可以点击。
        tbCloudChecked.setEnabled(false);
        layoutCloudInfo = findViewById(R.id.layout_cloud_info);
        addSubEditText = (AddSubEditText) findViewById(R.id.add_sub_edittext);

        // Rows hidden here by business type stay hidden; initValue may also hide the same rows
        // when the hospital lacks the service.
        if (physicalBusinessType == PhysicalBusinessType.YOUNG_LYG){
            setReportGone();
        }
        else if(physicalBusinessType ==  PhysicalBusinessType.GROUP){
            setReportGone();
            setReceiptGone();
        }
    }

    @Override
    protected void initValue() {
        // The report row and the invoice row are each hidden when the hospital does not offer
        // that service.
        if(!physicalExamAppoint.getPhysicalInfo().getHospitalBasicInfo().isSendReportSign()){
            layoutReport.setVisibility(View.GONE);
        }
        if(!physicalExamAppoint.getPhysicalInfo().getHospitalBasicInfo().isOpenInvoiceSign()){
            layoutRecipe.setVisibility(View.GONE);
        }
        // Default invoice is a personal electronic invoice, type "2", with no email key, so with
        // these defaults a requested invoice fails checkInput until ReceiptActivity returns
        // parameters carrying an email.
        receiptParams=new HashMap<>();
        receiptParams.put("receiptHeader","个人");
        receiptParams.put("receiptType","2");
        receiptParams.put("recepitContent","健康管理服务");
        receiptParams.put("receiptTypeName","电子发票");
        // refreshUIByOrder reads receiptParams, so the map must be created before this first
        // redraw.
        refreshUIByOrder();
    }

    @Override
    protected void initEvent() {
        mCommonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        layoutAddressTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReciveAddress();
            }
        });

        layoutInvoiceTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReceipt();
            }
        });


        // Report toggle goes through sendReport, which also re-caps the coin count and redraws.
        tbReportChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendReport(isChecked);
            }
        });

        tbInvoiceChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                needReceipt(isChecked);
            }
        });

        // The order is committed only after checkInput accepts the invoice settings.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    requestCommitOrder();
                }
            }

        });

        // Passes the package code when the order carries physical info; the chosen bonus comes
        // back under REQ_CODE_CHOOSE_BONUS and is applied by useBonus.
        layoutBonous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChooseBonusActivity.class);
                PhysicalExamService physicalExamService = physicalExamAppoint.getPhysicalInfo();
                if(physicalExamService != null){
                    intent.putExtra("key_physical_package_code", physicalExamService.getPackageCode());
                }
                startActivityForResult(intent, REQ_CODE_CHOOSE_BONUS);
            }
        });

        // refreshUIByOrder sets this toggle from isUseCloud; useCloud sets that flag to the new
        // state first, so the re-set matches and the listener does not fire again.
        tbCloudChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                useCloud(isChecked);
            }
        });
        // Each stepper change becomes the order's coin count, and the redraw updates the coin
        // deduction and totals.
        addSubEditText.setOnValueChangedListener(new AddSubEditText.OnValueChangedListener() {
            @Override
            public void onValueChanged(double newValue) {
                // 更新使用几朵云的数量。
                physicalExamAppoint.setCloudNum(newValue);
                refreshUIByOrder();
            }
        });
    }


    @Override
    protected void initRequest() {
        // Must run before any request method, since every request goes through one of these three
        // objects.
        colorfulCloudRequester = new ColorfulCloudRequester();
        phyExamOrderRequester = new PhysicalExamOrderRequester();
        receiveAddressRequester = new ReceiveAddressRequester();
    }

    private void setReportGone(){
        layoutReport.setVisibility(View.GONE);
    }

    private void setReceiptGone(){
        layoutRecipe.setVisibility(View.GONE);
    }

    /**
     * Blocks only an electronic invoice ("2") that has no getInvoiceEmail; no invoice or a paper
     * invoice passes. Example: needReceipt true, receiptType "2", email absent, so a toast appears
     * and false is returned.
     */
    private boolean checkInput(){
        //当需要发票的时候，如果选择的是电子发票就要求用户填写邮箱 若为纸质发票则跳过
        if (physicalExamAppoint.isNeedReceipt()&&"2".equals(receiptParams.get("receiptType"))) {
            String eletricEmail = receiptParams.get("getInvoiceEmail");
            if (StringUtil.isNull(eletricEmail)) {
                ToastFactory.showToast(getActivity(), "请填写电子发票收票人邮箱");
                return false;
            }
        }
        return true;
    }

    /**
     * 查询当前账户的云币数
     * */
    private void requestCloudCount(){
        // The balance is stored and the page redrawn; later the coin maximum is the lower of this
        // balance and what the price can absorb.
        colorfulCloudRequester.queryCloudCount(mUserManager.getToken(), mUserManager.getPersonId()+"", new OnGetCloudNumListener() {

            @Override
            public void onGetCloudSuccess(double cloudNumber) {
                hideProgressDialog();
                mCouldCount = cloudNumber;
                refreshUIByOrder();
            }

            @Override
            public void onGetCloudFail(Exception err) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), err.getMessage());
            }
        });
    }

    /**
     * 获取云币的每个单元价钱
     * */
    private void requestCloudPrice(){
        colorfulCloudRequester.pricePerCloud(mUserManager.getToken(), new OnGetCloudPriceListener() {
            @Override
            public void onGetCloudSuccess(double price) {
                hideProgressDialog();
                cloudPrice = price;
                physicalExamAppoint.setMoneyPerCloud(cloudPrice);
                // The coin toggle is enabled only after the price is stored in both this field and
                // the order, so useCloud is not reached from the toggle before a price is known.
                tbCloudChecked.setEnabled(true);
            }

            @Override
            public void onGetCloudFail(Exception err) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), err.getMessage());
            }
        });
    }

    /**
     * 查询当前人员在后台存储的默认收货地址
     * */
    private void requestDefaultReceiveAddress(){
        // A null result clears the order's express name, phone and address; a non-null one is only
        // stored and reaches the order when sendReport(true) runs. A failed request changes
        // nothing.
        receiveAddressRequester.getDefaultReceiveAddress(mUserManager.getToken(), mUserManager.getPersonId(), new OnGetDefaultReceiveAddressListener() {
            @Override
            public void onGetDefaultReceiveAddressSuccess(AddressEntity address) {
                reciveAddress = address;
                if(reciveAddress == null){
                    //地址为空
                    physicalExamAppoint.setExpressMobilephone("");
                    physicalExamAppoint.setExpressPersonName("");
                    physicalExamAppoint.setExpressAddress("");
                }
                refreshUIByOrder();
            }

            @Override
            public void onGetDefaultReceiveAddressFail(Exception err) {
            }
        });
    }

    /**
     * 填写完毕后提交订单
     * */
    private void requestCommitOrder(){
        showProgressDialog("提交订单");
        // Selected items are moved into the detail list and the package group list is then emptied
        // before the commit; onResume uses that empty list to pick the detail list back up from
        // the order.
        if(physicalExamAppoint.getPhysicalInfo().getPhysicalPackageGroupList()!= null){
            for(PhysicalItem item:physicalExamAppoint.getPhysicalInfo().getPhysicalPackageGroupList()){
                if(item.isSelected()){
                    orderDetailList.add(item);
                }
            }
        }
        physicalExamAppoint.setPhysicalOrderDetailList(orderDetailList);
        physicalExamAppoint.getPhysicalInfo().setPhysicalPackageGroupList(new ArrayList<PhysicalItem>());
        phyExamOrderRequester.commitOrder(mUserManager.getToken(), physicalExamAppoint, new OnGetOrderListener() {
            @Override
            public void onGetOrderSuccess(NewPhysicalExamOrder order) {
                hideProgressDialog();
                displayOrderInfo(order);
            }

            @Override
            public void onGetOrderFail(Exception err) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), err.getMessage());
            }
        });
    }

    /**
     * Copies the server's fact charge and service id into the local order and billing, then routes
     * by charge. Example: coins and bonus cover the whole price, factCharge is 0, so the
     * pay-success screen opens; factCharge 120 opens the payment screen with 120. This screen
     * stays open until the close broadcast arrives.
     */
    private void displayOrderInfo(NewPhysicalExamOrder order){
        physicalExamAppoint.setFactCharge(order.getFactCharge());
        orderBilling.setInvoiceMoney(order.getFactCharge());
        physicalExamAppoint.setServiceIdNo(""+ order.getServiceIdNo());
        double fc =  order.getFactCharge();
        // 0元购。 直接去支付完成页面。
        if(fc <= 0){
            // Zero-charge path passes the order id and the coin count actually used.
            Intent intent = new Intent(getActivity(), PhysicalOrderPaySuccessActivity.class);
            intent.putExtra("key_order_id", order.getOrderIdNo());
            intent.putExtra("key_cloud_num", order.getCloudNum());
            intent.putExtra("type", PAY_TYPE);
            startActivity(intent);
        }
        else{
            Intent intent = new Intent(getActivity(), PhysicalOrderPayActivity.class);
            intent.putExtra("type",PAY_TYPE);
            intent.putExtra("orderIdNo",physicalExamAppoint.getServiceIdNo());
            intent.putExtra("finalTotalPrice",fc);
            intent.putExtra("hint",true);
            intent.putExtra("key_exam_order_id",order.getOrderIdNo());
            startActivity(intent);
        }
    }

    /**
     * 选择收件地址
     */
    private void selectReciveAddress() {
        // Opens the address list in choose-and-use mode; the pick returns under
        // "key_choosed_address".
        Intent intent = new Intent(getActivity(), MyAddressActivity.class);
        intent.putExtra("choose", true);
        intent.putExtra("key_work_mode", MyAddressActivity.WorkMode.CHOOSE_AND_USE);
        startActivityForResult(intent,REQ_CODE_CHOOSE_ADDRESS);
    }

    /**
     * 选择发票
     */
    private void selectReceipt(){
        // ReceiptActivity receives the whole order and returns its choices as the "receipt_params"
        // map.
        Intent intent=new Intent(getActivity(), ReceiptActivity.class);
        intent.putExtra("key_receipt_type",1);
        intent.putExtra("key_order",physicalExamAppoint);
        intent.putExtra("key_is_physical",true);
        startActivityForResult(intent,REQ_CODE_CHOOSE_INVOICE);
    }

    /**
     * 获得发票类型
     */
    private String getReceiptType(){
        // Returns "1" or "2" as stored, or null for any other type or when no map exists.
        if(receiptParams!=null){
            if(receiptParams.get("receiptType").equals("1")){
                return "1";
            }
            if(receiptParams.get("receiptType").equals("2")){
                return "2";
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled child screen leaves the order as it was.
        if(resultCode== Activity.RESULT_OK){
            if(requestCode == REQ_CODE_CHOOSE_ADDRESS ){
                // Choosing an address switches report mailing on through sendReport(true), which
                // copies the address into the order.
                reciveAddress = (AddressEntity) data.getSerializableExtra("key_choosed_address");
                sendReport(true);
            }else if(requestCode==REQ_CODE_CHOOSE_INVOICE){
                // The returned map replaces the defaults entirely, so a key ReceiptActivity leaves
                // out is no longer present.
                receiptParams=(HashMap<String,String>)data.getSerializableExtra("receipt_params");
                String objType = receiptParams.get("receiptObjType");
                orderBilling.setInvoicePayee(receiptParams.get("receiptType"));

                Logger.e("dev 发票回调","发票名称：" + receiptParams.get("receiptTypeName") +
                                 " 发票类型：" + receiptParams.get("receiptType") +
                                 " 发票抬头：" + receiptParams.get("receiptHeader") +
                                " objType value:"+ objType);
                // 在this.recepitParam设置好了之后，调用它，对界面直接操作
                needReceipt(true);
            } else if(REQ_CODE_CHOOSE_BONUS == requestCode){
                // useBonus reads "key_bonus" from the result and re-caps the coin count.
                useBonus(data);
            }
        }
    }
    /**
     * 获取当前的最大云币使用数= 总价/每朵云的价钱
     * */
    private double getMaxUseCloudNumber(){
        // Coins that fit the total left after the bonus, capped by the user's balance, and also
        // set as the stepper maximum. Example: total 300, bonus 50, price 0.5 gives (300-50)/0.5 =
        // 500 coins; with a balance of 200 the result is 200.
        Bonus b = physicalExamAppoint.getLocUsedBonus();
        double bv = b == null ? 0 : b.getBonusMoney();
        double ableCloudNum = (PhysicalOrderProcessor.getTotalPrice(physicalExamAppoint) - bv)/cloudPrice;
        addSubEditText.setMax(Math.min(ableCloudNum, mCouldCount));
        return Math.min(ableCloudNum, mCouldCount);
    }
    /**
     * 更新发票信息
     * */
    private void needReceipt(boolean enable){
        Logger.e("dev needReceipt", " needReceipt= " + enable);

        // Turning on copies type, content and header into the billing, then fills the paper fields
        // and clears the email for "1", or sets the email and optional object type and tax number
        // and clears the registered fields for "2"; turning off clears registered fields and email
        // only.
        if (enable){
            physicalExamAppoint.setNeedReceipt(true);
            if(receiptParams != null) {
                Logger.e("dev receiptParams not null");
                orderBilling.setInvoiceType(receiptParams.get("receiptType"));
                orderBilling.setInvoiceDetail(receiptParams.get("recepitContent"));
                orderBilling.setInvoicePayee(receiptParams.get("receiptHeader"));
                if("1".equals(receiptParams.get("receiptType"))){ // 选择的是纸质发票。
                    Logger.e("dev paper");
                    orderBilling.setInvoiceType(receiptParams.get("receiptType"));
                    orderBilling.setGetInvoiceEmail(null);

                    orderBilling.setRegisteredAddress(receiptParams.get("registeredAddress"));
                    orderBilling.setRegisteredPersonName(receiptParams.get("registeredPersonName"));
                    orderBilling.setRegisteredPhone(receiptParams.get("registeredPhone"));

                    orderBilling.setSendWay(receiptParams.get("sendWay"));
                    orderBilling.setInvoviceTaxNumber(receiptParams.get("invoviceTaxNumber"));

                    orderBilling.setReceiptObjectType(Integer.valueOf(receiptParams.get("receiptObjType")));
                }
                else if("2".equals(receiptParams.get("receiptType"))) { // 选择的是电子发票。
                    Logger.e("dev eletric");
                    orderBilling.setInvoiceType(receiptParams.get("receiptType"));
                    // For electronic invoices the object type and tax number are set only when
                    // present, so an absent value leaves the earlier billing value in place.
                    if (!StringUtil.isNull(receiptParams.get("receiptObjType"))) {
                        orderBilling.setReceiptObjectType(Integer.valueOf(receiptParams.get("receiptObjType")));
                        if(!StringUtil.isNull(receiptParams.get("invoviceTaxNumber"))) {
                            orderBilling.setInvoviceTaxNumber(receiptParams.get("invoviceTaxNumber"));
                        }
                    }
                    orderBilling.setRegisteredAddress(null);
                    orderBilling.setRegisteredPhone(null);
                    orderBilling.setRegisteredPersonName(null);

                    orderBilling.setGetInvoiceEmail(receiptParams.get("getInvoiceEmail"));
                }
            }
        } else {
            physicalExamAppoint.setNeedReceipt(false);
            orderBilling.setRegisteredAddress(null);
            orderBilling.setRegisteredPhone(null);
            orderBilling.setRegisteredPersonName(null);
            orderBilling.setGetInvoiceEmail(null);
        }
        // Both paths attach the billing to the order before redrawing, so the commit sends the
        // latest invoice settings.
        physicalExamAppoint.setOrderBilling(orderBilling);
        refreshUIByOrder();
    }

    /**
     * 更新是否要寄快递的状态
     * */
    private void sendReport(boolean enable){
        // With mailing on and an address held, the order gets name, phone and province, city,
        // county and street joined without separators; with no address the express address is
        // blanked so the page prompts for one. Turning off clears only the flag and keeps the
        // express fields.
        if (enable){
            physicalExamAppoint.setPostReportSign(true);
            if (reciveAddress!=null){
                String address = reciveAddress.getProvince() + reciveAddress.getCity() + reciveAddress.getCounty() + reciveAddress.getAddress();
                physicalExamAppoint.setExpressPersonName(reciveAddress.getName());
                physicalExamAppoint.setExpressMobilephone(reciveAddress.getPhone());
                physicalExamAppoint.setExpressAddress(address);
            }else {
                physicalExamAppoint.setExpressAddress("");
            }
        }else{
            physicalExamAppoint.setPostReportSign(false);
        }
        // 按当前最大可用数重新限制云币数量
        double curCloudNum = physicalExamAppoint.getCloudNum();
        // The coin count is re-capped after the flag change, so getMaxUseCloudNumber works from
        // the updated order, and the stepper then shows the capped value.
        physicalExamAppoint.setCloudNum(Math.min(curCloudNum, getMaxUseCloudNumber()));
        addSubEditText.setValue(physicalExamAppoint.getCloudNum());

        refreshUIByOrder();
    }

    /**
     * 切换是否使用云币
     * */
    private void useCloud(boolean enable){
        // Enabling sets both stepper and order to the full maximum, e.g. a maximum of 200 gives
        // cloudNum 200; disabling zeroes the count and the per-coin money.
        if (enable){
            addSubEditText.setValue(getMaxUseCloudNumber());

            physicalExamAppoint.setUseCloud(true);
            physicalExamAppoint.setCloudNum(getMaxUseCloudNumber());
            physicalExamAppoint.setMoneyPerCloud(cloudPrice);
        }
        else{
            physicalExamAppoint.setUseCloud(false);
            physicalExamAppoint.setCloudNum(0);
            physicalExamAppoint.setMoneyPerCloud(0);
        }
        refreshUIByOrder();
    }

    private void useBonus(Intent data){
        Bonus bonus = (Bonus) data.getSerializableExtra("key_bonus");
        // A null bonus leaves the order unchanged apart from the redraw; otherwise the coin count
        // is re-capped so coins times price plus the bonus stay within the total.
        if(bonus != null){
            physicalExamAppoint.setBonusIdNo(bonus.getBonusIdNo());
            physicalExamAppoint.setLocUsedBonus(bonus);
            double curCloudNum = physicalExamAppoint.getCloudNum();
            physicalExamAppoint.setCloudNum(Math.min(curCloudNum, getMaxUseCloudNumber()));
        }
        refreshUIByOrder();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requesters are null when the launch check failed, hence the checks; pending requests are
        // cancelled once the screen is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        if (receiveAddressRequester != null){
            receiveAddressRequester.cancelAllRequest();
        }
        if (colorfulCloudRequester != null){
            colorfulCloudRequester.cancelAllRequest();
        }
        if (phyExamOrderRequester != null){
            phyExamOrderRequester.cancelAllRequest();
        }
    }

    /**
     * 根据订单刷新页面：
     * 体检价格
     * 快递邮费
     * 支付总价
     * 红包总额
     * 优惠总额
     * 邮寄地址/选择寄件地址/电子发票
     * 领取报告/可领取电子报告或者快递到指定地址/如果是纸质发票就显示发票数据
     * */
    private void refreshUIByOrder(){

        //红包
        if (physicalExamAppoint.getLocUsedBonus() != null) {
            // The bonus row is shown once a bonus is set; nothing in this method hides it again.
            tvBonousPrice.setText("¥" + NumberUtil.formatValue(physicalExamAppoint.getLocUsedBonus().getBonusMoney()));
            tvTotalBonousFee.setText("-¥" + NumberUtil.formatValue(physicalExamAppoint.getLocUsedBonus().getBonusMoney()));
            layoutBonousFee.setVisibility(View.VISIBLE);
        }
        //云币
        tbCloudChecked.setChecked(physicalExamAppoint.isUseCloud());
        // Coin info and coin fee rows follow isUseCloud, and the toggle is re-synced to the same
        // flag.
        layoutCloudInfo.setVisibility(physicalExamAppoint.isUseCloud()?View.VISIBLE:View.GONE);
        layoutCloudFee.setVisibility(physicalExamAppoint.isUseCloud()?View.VISIBLE:View.GONE);
        // Deduction is price times count, e.g. 0.5 × 200 gives 100, shown both as the fee and in
        // the description.
        tvCloudFee.setText("-¥"+NumberUtil.formatValue(cloudPrice * physicalExamAppoint.getCloudNum()));
        tvCloudCount.setText(NumberUtil.formatValue((mCouldCount)));
        tvColorCloudDes.setText("抵用"+NumberUtil.formatValue(cloudPrice * physicalExamAppoint.getCloudNum()) + "元");

        //邮寄地址
        layoutAddressInfo.setVisibility(physicalExamAppoint.isPostReportSign()?View.VISIBLE:View.GONE);
        //邮费
        layoutPostFee.setVisibility(physicalExamAppoint.isPostReportSign()?View.VISIBLE:View.GONE);
        // Postage text is updated whether or not the mailing rows are visible.
        tvPostFee.setText("(运费："+"¥"+NumberUtil.formatValue(physicalExamAppoint.getPostage().doubleValue())+")");
        //地址
        if(StringUtil.isNull(physicalExamAppoint.getExpressAddress())){
            tvAddress.setText("请选择寄送地址");
        }
        else{
            // Name and phone on the first line, full address on the second.
            tvAddress.setText(physicalExamAppoint.getExpressPersonName()+" "
                    +physicalExamAppoint.getExpressMobilephone()+"\n"+physicalExamAppoint.getExpressAddress());
        }

        //发票是否需要
        layoutInvoiceInfo.setVisibility(physicalExamAppoint.isNeedReceipt()?View.VISIBLE:View.GONE);
        // A paper invoice also re-copies the header into the billing payee; both known types
        // redraw the invoice text, and any other type leaves it unchanged.
        if("1".equals(receiptParams.get("receiptType"))){
            orderBilling.setInvoicePayee(receiptParams.get("receiptHeader"));
            receiptInfo();
        } else if ("2".equals(receiptParams.get("receiptType"))){
            receiptInfo();
        }
        //金额
        tvExamFee.setText("¥" + NumberUtil.formatValue(PhysicalOrderProcessor.getOriginTotalPrice(physicalExamAppoint)));

        // Actual and discount prices are computed by PhysicalOrderProcessor from the order's
        // current bonus, coins and flags.
        tvActualPrice.setText(NumberUtil.formatValue(PhysicalOrderProcessor.getActualPrice(physicalExamAppoint)));
        tvReducePrice.setText(NumberUtil.formatValue(PhysicalOrderProcessor.getDiscountPrice(physicalExamAppoint)));
    }

    private void receiptInfo(){
        // With receiptObjType, "1" is labelled personal and anything else as a company with a
        // tax-number line; without it only the header is shown.
        String receiptObjInfo = "", recepitTaxInfo="";
        if(!StringUtil.isNull(receiptParams.get("receiptObjType"))) {
            String objType = receiptParams.get("receiptObjType").equals("1") ? "个人" : "单位";
            receiptObjInfo = "发票抬头：" + objType + "\n" + objType + "名称：" + receiptParams.get("receiptHeader");
            if(!StringUtil.isNull(receiptParams.get("receiptObjType")) &&
                    !receiptParams.get("receiptObjType").equals("1"))
                recepitTaxInfo = "纳税人识别号：" + receiptParams.get("invoviceTaxNumber") + "\n";
        } else {
            receiptObjInfo = "发票抬头："+receiptParams.get("receiptHeader");
        }

        String postInfo = "";
        // Because && binds tighter than ||, mailing info is added when all three registered fields
        // are present or when an email is present.
        if(!StringUtil.isNull(receiptParams.get("registeredAddress")) && !StringUtil.isNull(receiptParams.get("registeredPersonName")) && !StringUtil.isNull(receiptParams.get("registeredPhone"))
                || !StringUtil.isNull(receiptParams.get("getInvoiceEmail"))){
            String addressInfo = "寄送地址："+receiptParams.get("registeredAddress") + " "+ receiptParams.get("registeredPersonName");
            String phoneInfo = "寄送电话："+ receiptParams.get("registeredPhone");
            String emailInfo = "邮箱地址："+ receiptParams.get("getInvoiceEmail");

            // Type "1" shows address and phone; any other type shows the email, e.g. type "2" with
            // email set shows only the email line.
            postInfo = receiptParams.get("receiptType").equals("1")?addressInfo + "\n" + phoneInfo+"\n":emailInfo+"\n";
        }
        // Lines are joined with newlines; the tax line already ends in one, so it adds nothing
        // when empty.
        tvInvoice.setText("发票类型："+receiptParams.get("receiptTypeName")+"\n"+
                receiptObjInfo+"\n"+recepitTaxInfo+
                postInfo+
                "发票内容："+receiptParams.get("recepitContent"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a commit the package group list is empty, so orderDetailList is taken back from
        // the order's detail list.
        if (physicalExamAppoint.getPhysicalInfo().getPhysicalPackageGroupList().isEmpty()) {
            orderDetailList = physicalExamAppoint.getPhysicalOrderDetailList();
        }
        // This runs on resume only while no address is held, so a chosen address is kept; on
        // launch it follows the request already made in onCreate.
        if (reciveAddress == null) {
            requestDefaultReceiveAddress();
        }

    }

}
