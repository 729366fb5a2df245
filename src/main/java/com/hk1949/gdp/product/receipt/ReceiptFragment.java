/*
 * Lets the user pick an invoice kind (paper, electronic or value-added tax) and one invoice
 * content item, then hands the entered data back to the calling activity. onCreate reads the
 * starting values from the host activity's intent. initViews builds the content rows, pre-fills
 * one of three child fragments (from the order's billing record or from plain extras) and selects
 * the starting tab. Tab taps go through chooseType, which restyles the tabs and swaps the child
 * fragment shown in lay_fragment. Confirming reads the chosen row and the current child fragment
 * into a string map and finishes the activity with it as the result; curType and mItemViewHolders
 * carry the selection between these steps.
 */
package com.hk1949.gdp.product.receipt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.AddressEntity;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.OrderBilling;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for the three tabs and the confirm button, and keeps one instance of
 * each child fragment for the whole screen.
 */
public class ReceiptFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Extra keys read from the host activity's intent in onCreate; callers must start the activity
     * with these exact keys.
     */
    public static final String KEY_RECEIPT_TYPE = "key_receipt_type";
    public static final String KEY_ORDER = "key_order";
    public static final String KEY_CONTENT = "key_content";
    public static final String KEY_RECEIPT_HEAD = "key_receipt_head";
    public static final String KEY_SEND_WAY = "key_send_way";
    public static final String KEY_TAX_NUMBER = "key_tax_number";
    public static final String KEY_MAIL = "key_mail";
    public static final String KEY_ADDRESS = "key_address";
    public static final String KEY_TYPE = "type";
    public static final String KEY_IS_PHYSICAL = "key_is_physical";

    /**
     * 1 offers a single content option; any other value offers three.
     */
    private int receiptType = 0;//用来控制发票内容
    /**
     * 1 paper, 2 electronic, 3 value-added tax; starts at 2 to match the electric tab that
     * initViews highlights.
     */
    private int curType = 2;
    private String[] contents;
    private TextView tv_choose_paper;
    private TextView tv_choose_electric;
    private TextView tv_choose_addedtax;
    private TextView tvReceiptNotice;
    private TextView tvReceiptIntroduce;
    private Button btn_ok;
    LinearLayout lay_receipt_content;

    /**
     * Created once and reused, so values set on them before they are attached, and anything
     * entered on one tab, stay on that instance when tabs are switched.
     */
    PaperReceiptFragment mPaperReceiptFragment = new PaperReceiptFragment();
    ElectricReceiptFragment mElectricReceiptFragment = new ElectricReceiptFragment();
    AddedTaxReceiptFragment mAddedTaxReceiptFragment = new AddedTaxReceiptFragment();

    private String receiptHead;
    private String type;
    private String sendWay;
    private String taxNumber;
    private String address;
    private String mail;
    private String content;

    /**
     * Filled from the billing record in physical mode; getPaperData may overwrite them before
     * sending them.
     */
    private String receiptAddress;
    private String receiptName;
    private String receiptPhone;

    private NewPhysicalExamOrder order = new NewPhysicalExamOrder();
    private boolean isPhysical = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values come from the activity's intent, not from fragment arguments.
        Intent intent = getActivity().getIntent();
        receiptType = intent.getIntExtra(KEY_RECEIPT_TYPE, 0);
        order = (NewPhysicalExamOrder) intent.getSerializableExtra(KEY_ORDER);
        mail = intent.getStringExtra(KEY_MAIL);
        address = intent.getStringExtra(KEY_ADDRESS);
        type = intent.getStringExtra(KEY_TYPE);
        content = intent.getStringExtra(KEY_CONTENT);
        receiptHead = intent.getStringExtra(KEY_RECEIPT_HEAD);
        sendWay = intent.getStringExtra(KEY_SEND_WAY);
        taxNumber = intent.getStringExtra(KEY_TAX_NUMBER);
        isPhysical = intent.getBooleanExtra(KEY_IS_PHYSICAL, false);
        if (isPhysical) {
            if (order == null && receiptType == 0) {
                ToastFactory.showToast(getActivity(), "传入的参数不正确");
                return;
            }
        } else {
            if (receiptType == 0) {
                if (StringUtil.isNull(mail) && StringUtil.isNull(address)
                        && !StringUtil.isNull(type) && !StringUtil.isNull(content) && !StringUtil.isNull(receiptHead)) {
                    ToastFactory.showToast(getActivity(), "传入的参数不正确");
                }
            }
        }

    }

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.fragment_receipt));

        tv_choose_paper = (TextView) findViewById(R.id.tv_choose_paper);
        tv_choose_electric = (TextView) findViewById(R.id.tv_choose_electric);
        tv_choose_addedtax = (TextView) findViewById(R.id.tv_choose_addedtax);
        tvReceiptNotice = (TextView) findViewById(R.id.tv_receipt_notice);
        tvReceiptIntroduce = (TextView) findViewById(R.id.tv_receipt_introduce);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        tv_choose_paper.setOnClickListener(this);
        tv_choose_electric.setOnClickListener(this);
        tv_choose_addedtax.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        // Highlighted directly because chooseType(2) would return early while curType is already 2
        // and leave every tab in its default layout style.
        setChosenTextView(tv_choose_electric);

        initReceiptContents();
        if (isPhysical) {
            OrderBilling orderBilling = order.getOrderBilling();
            // An email on file selects electronic pre-fill; otherwise the paper fragment is filled
            // if any of address, name or phone is set.
            if (!StringUtil.isNull(orderBilling.getGetInvoiceEmail())) {
                mElectricReceiptFragment.setMail(orderBilling.getGetInvoiceEmail());
                mElectricReceiptFragment.setReceiptHead(orderBilling.getInvoicePayee());
                mElectricReceiptFragment.setReceiptObject(orderBilling.getReceiptObjectType());
                mElectricReceiptFragment.setTaxNumber(orderBilling.getInvoviceTaxNumber());
            } else {
                if (!StringUtil.isNull(orderBilling.getRegisteredAddress()) || !StringUtil.isNull(orderBilling.getRegisteredPersonName()) || !StringUtil.isNull(orderBilling.getRegisteredPhone())) {
                    // Joined as name, address, phone with single spaces, the same order
                    // getPaperData splits a passed-in address back into.
                    mPaperReceiptFragment.setAddress(orderBilling.getRegisteredPersonName() + " " + orderBilling.getRegisteredAddress() + " " + orderBilling.getRegisteredPhone());
                    mPaperReceiptFragment.setTaxNumber(orderBilling.getInvoviceTaxNumber());
                    mPaperReceiptFragment.setTaxWayNo(orderBilling.getSendWay());
                    mPaperReceiptFragment.setReceiptObject(orderBilling.getReceiptObjectType());
                    mPaperReceiptFragment.setReceiptHead(orderBilling.getInvoicePayee());
                }
            }
            // setFragment follows chooseType because chooseType returns without attaching anything
            // when the type equals curType, as with 2 on first display.
            if (!StringUtil.isNull(orderBilling.getInvoiceType())) {
                // A non-numeric value throws NumberFormatException; a number outside 1 to 3, for
                // example 5, clears every tab highlight, attaches no fragment and later makes
                // confirm stop at the unknown-error toast because type stays null.
                chooseType(Integer.parseInt(orderBilling.getInvoiceType()));
                setFragment(Integer.parseInt(orderBilling.getInvoiceType()));
            } else {
                chooseType(2);
                setFragment(2);
            }
            receiptPhone = orderBilling.getRegisteredPhone();
            receiptAddress = orderBilling.getRegisteredAddress();
            receiptName = orderBilling.getRegisteredPersonName();
        } else {
            if (!StringUtil.isNull(mail)) {
                mElectricReceiptFragment.setMail(mail);
            } else if (!StringUtil.isNull(address) && !StringUtil.isNull(receiptHead)) {
                mPaperReceiptFragment.setAddress(address);
                mPaperReceiptFragment.setReceiptHead(receiptHead);
                mPaperReceiptFragment.setTaxNumber(taxNumber);
                mPaperReceiptFragment.setTaxWayNo(sendWay);
            }

            // Both type and content must be present to restore the saved tab; otherwise the
            // electronic tab is used.
            if (!StringUtil.isNull(type) && !StringUtil.isNull(content)) {
                chooseType(Integer.parseInt(type));
                setFragment(Integer.parseInt(type));
            } else {
                chooseType(2);
                setFragment(2);
            }
        }
        initValue();
    }

    private void initValue() {

        // Fixed text, set once after the tabs and child fragment are chosen.
        tvReceiptNotice.setText("发票开具仅限在线支付金额，彩云卡及优惠折扣无法开具发票");
        tvReceiptIntroduce.setText("仅提供示例公司发票");

    }

    private void initReceiptContents() {
        lay_receipt_content = (LinearLayout) findViewById(R.id.lay_receipt_content);
        // Example: receiptType 1 yields one row; 0 or any other value yields the three rows below.
        if (receiptType == 1) {
            contents = new String[]{"健康管理服务"};
        } else {
            //否则为商品明细（默认）、健康食品、生活用品
            contents = new String[]{"商品明细", "健康食品", "生活用品"};
        }
        for (int i = 0; i < contents.length; i++) {
            ItemViewHolder holder = getItemViewHolder(getContentItem(), contents[i]);

            // With a passed-in content only the row whose text equals it exactly is checked; if
            // none matches, no row starts checked and confirm asks the user to choose.
            if (!(StringUtil.isNull(content))) {
                if (contents[i].equals(content)) {
                    holder.isChosen = true;
                    holder.ivChoose.setImageResource(R.drawable.gouxuan_on);
                }

            } else {
                if (i == 0) {
                    holder.isChosen = true;
                    holder.ivChoose.setImageResource(R.drawable.gouxuan_on);
                }
            }
            // Rows are added in array order, the same order in which mItemViewHolders holds them.
            lay_receipt_content.addView(holder.itemView);
        }
    }


    private View getContentItem() {
        return inflate(R.layout.item_receipt_content);
    }

    /**
     * Filled by getItemViewHolder; resetAllReceiptContent and the confirm step both walk it.
     */
    ArrayList<ItemViewHolder> mItemViewHolders = new ArrayList<>();

    /**
     * The row click clears every row first and then checks this one, so at most one row is chosen
     * at a time.
     */
    private ItemViewHolder getItemViewHolder(View itemView, String name) {

        final ItemViewHolder holder = new ItemViewHolder();
        holder.itemView = itemView;
        holder.ivChoose = (ImageView) itemView.findViewById(R.id.iv_choose);
        holder.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        holder.tv_name.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAllReceiptContent();
                holder.isChosen = true;
                holder.ivChoose.setImageResource(R.drawable.gouxuan_on);
            }
        });
        mItemViewHolders.add(holder);
        return holder;
    }

    /**
     * Clears both the flag and the icon so the visible check mark and isChosen stay in step.
     */
    protected void resetAllReceiptContent() {
        for (ItemViewHolder holder : mItemViewHolders) {
            holder.isChosen = false;
            holder.ivChoose.setImageResource(R.drawable.gouxuan);
        }
    }

    private class ItemViewHolder {
        View itemView;
        ImageView ivChoose;
        TextView tv_name;
        boolean isChosen = false;
    }

    @Override
    public void initRQs() {

    }


    @Override
    public void onClick(View v) {
        // Tab taps only change curType and the visible child fragment; nothing is sent back until
        // btn_ok is pressed.
        switch (v.getId()) {

            case R.id.tv_choose_paper:
                chooseType(1);
                break;

            case R.id.tv_choose_electric:
                chooseType(2);
                break;

            case R.id.tv_choose_addedtax:
                chooseType(3);
                break;
            case R.id.btn_ok:
                generateReceitDataAndFinish();
                break;

            default:
                break;
        }

    }

    private void generateReceitDataAndFinish() {
        HashMap<String, String> params = new HashMap<>();

        // Takes the first checked row in list order; with single selection that is the only one.
        String content = null;
        for (ItemViewHolder holder : mItemViewHolders) {
            if (holder.isChosen) {
                content = holder.tv_name.getText().toString();
                break;
            }
        }
        if (TextUtils.isEmpty(content)) {
            ToastFactory.showToast(getActivity(), "请选择发票内容");
            return;
        } else {
            params.put("recepitContent", content);
        }

        String type = null;
        // The child fragment getters are declared to throw IllegalStateException; its message is
        // shown and the activity stays open so the user can correct the input.
        try {
            switch (curType) {
                case 1:
                    // The type name sent back is the tab's visible text, paired with the numeric
                    // receiptType the helper adds.
                    type = tv_choose_paper.getText().toString();
                    getPaperData(params);
                    break;
                case 2:
                    type = tv_choose_electric.getText().toString();
                    getElectricData(params);
                    break;
                case 3:
                    type = tv_choose_addedtax.getText().toString();
                    getAddTaxData(params);
                    break;
            }
        } catch (IllegalStateException e) {
            ToastFactory.showToast(getActivity(), e.getMessage());
            return;
        }

        if (TextUtils.isEmpty(type)) {
            ToastFactory.showToast(getActivity(), "未知错误1");
            return;
        } else {
            params.put("receiptTypeName", type);
        }


        Logger.e("params " + params.toString());
        Intent intent = new Intent();
        // HashMap is Serializable, so the whole map travels as one extra under receipt_params for
        // the caller to read.
        intent.putExtra("receipt_params", params);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void getAddTaxData(HashMap<String, String> params) throws IllegalStateException {
        // The organisation name fills both the header and orgName entries.
        params.put("receiptHeader", mAddedTaxReceiptFragment.getOrgName());
        params.put("orgName", mAddedTaxReceiptFragment.getOrgName());
        params.put("taxCode", mAddedTaxReceiptFragment.getTaxCode());
        params.put("regAddress", mAddedTaxReceiptFragment.getRegAddress());
        params.put("regPhone", mAddedTaxReceiptFragment.getRegPhone());
        params.put("bankName", mAddedTaxReceiptFragment.getBankName());
        params.put("bankAccount", mAddedTaxReceiptFragment.getBankAccount());
        params.put("receiptType", "3");// request code 1:纸质 2:电子 3:增值税
    }


    private void getElectricData(HashMap<String, String> params) throws IllegalStateException {
        String receiptHead = mElectricReceiptFragment.getReceiptHeader();
        int objType = mElectricReceiptFragment.getReceiptObject();
        // Stays an empty string unless the object type is 2, so the tax number key is always
        // present in the map.
        String taxNum = "";
        // 仅开票对象为 2 时带税号
        if (objType == 2) {
            taxNum = mElectricReceiptFragment.getTaxNumber();
        }

        params.put("receiptHeader", receiptHead);
        params.put("getInvoiceEmail", mElectricReceiptFragment.getMail());
        params.put("invoviceTaxNumber", taxNum);
        params.put("receiptType", "2");// request code 1:纸质 2:电子 3:增值税
        // The int is turned into its decimal string, for example 2 becomes "2".
        params.put("receiptObjType", objType + "");
    }

    private void getPaperData(HashMap<String, String> params) throws IllegalStateException {
        String receiptHead = mPaperReceiptFragment.getReceiptHeader();
        int objType = mPaperReceiptFragment.getReceiptObject();
        String taxNum = "";
        // 仅开票对象为 2 时带税号
        if (objType == 2) {
            taxNum = mPaperReceiptFragment.getTaxNumber();
        }

        AddressEntity addressObj = mPaperReceiptFragment.getReceiptAddressObj();
        // Without an address object the intent's address string is used, and it needs at least
        // three space-separated parts with no spaces inside them, for example "Wang Road5 13800"
        // gives name Wang, address Road5 and phone 13800.
        if (addressObj == null) {
            // 传入地址格式为 "姓名 地址 电话"
            if (!StringUtil.isNull(address)) {
                String[] addressArray = address.split(" ");
                AddressEntity entity = new AddressEntity();
                receiptAddress = addressArray[1];
                receiptName = addressArray[0];
                receiptPhone = addressArray[2];
            }
        } else {
            // Province, city, county and street address are joined with no separator.
            receiptAddress = addressObj.getProvince() + addressObj.getCity() + addressObj.getCounty() + addressObj.getAddress();
            receiptName = addressObj.getName();
            receiptPhone = addressObj.getPhone();
        }
        params.put("sendWay", mPaperReceiptFragment.getTaxWayNo());
        params.put("invoviceTaxNumber", taxNum);
        params.put("registeredAddress", receiptAddress);
        params.put("registeredPhone", receiptPhone);
        params.put("registeredPersonName", receiptName);

        params.put("receiptHeader", receiptHead);
        params.put("receiptType", "1");// request code 1:纸质 2:电子 3:增值税
        params.put("receiptObjType", objType + "");
    }

    private void chooseType(int type) {
        // Repeated taps on the current tab do nothing, so the child fragment is not replaced
        // again.
        if (type == curType) {
            return;

        }
        curType = type;
        // All three tabs are reset first so that exactly one ends up highlighted for types 1 to 3.
        resetTextView(tv_choose_addedtax);
        resetTextView(tv_choose_electric);
        resetTextView(tv_choose_paper);
        switch (type) {
            case 1:
                setChosenTextView(tv_choose_paper);
                break;
            case 2:
                setChosenTextView(tv_choose_electric);
                break;
            case 3:
                setChosenTextView(tv_choose_addedtax);
                break;
        }
        setFragment(curType);
    }

    private void resetTextView(TextView view) {
        // Default style: input background, gray text and no left icon.
        view.setBackgroundResource(R.drawable.shape_input_edittext_bg);
        view.setTextColor(getResources().getColor(R.color.gray_text));
        view.setCompoundDrawables(null, null, null, null);
    }

    private void setChosenTextView(TextView view) {
        view.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, DensityUtil.fromDpToPx(5.0F), 1, getResources().getColor(R.color.blue_1)));
        view.setTextColor(getResources().getColor(R.color.blue_1));
        Drawable icon = getResources().getDrawable(R.drawable.icon_fapiao_xuanzhong);
        // Bounds are required because setCompoundDrawables draws the icon at the drawable's own
        // bounds rather than sizing it.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        view.setCompoundDrawables(icon, null, null, null);
    }

    private void setFragment(int type) {
        Fragment fragment = null;
        switch (type) {
            case 1:
                fragment = mPaperReceiptFragment;
                break;
            case 2:
                fragment = mElectricReceiptFragment;
                break;
            case 3:
                fragment = mAddedTaxReceiptFragment;
                break;
        }
        // A type outside 1 to 3 leaves the container unchanged.
        if (fragment != null) {
            replaceFragment(fragment);
        }
    }

    private void replaceFragment(Fragment fragment) {
        // The child fragment manager swaps whatever sits in lay_fragment; commit schedules the
        // change rather than running it at once.
        getChildFragmentManager().beginTransaction().replace(R.id.lay_fragment, fragment).commit();
    }
}
