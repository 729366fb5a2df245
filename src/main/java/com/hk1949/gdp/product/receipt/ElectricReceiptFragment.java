/*
 * Builds the electronic invoice form, which switches between an individual (type 1) and an
 * organization (type 2). The setters only store the mail, header, tax number and type, and
 * initViews copies those values into the views, so they must be called before the views are built.
 * Tapping either option row sets the type and shows the matching header field, plus the tax-number
 * field for organizations. The getters validate the current input and throw IllegalStateException
 * with a prompt the caller can show to the user.
 */
package com.hk1949.gdp.product.receipt;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;

/**
 * 电子发票
 */
public class ElectricReceiptFragment extends BaseFragment {

    private EditText etReceitPersonHead;//个人抬头
    private EditText etReceitCompanyHead;//公司抬头
    private EditText et_mail;//发票邮箱
    private EditText etTaxNumber;//单位纳税识别码
    private ImageView ivCompany;//单位check_button
    private ImageView ivPerson;//个人 check_button
    private RelativeLayout layoutPerson;
    private RelativeLayout layoutCompany;


    /**
     * Preset values from the setters, copied into the EditTexts only once, during initViews.
     */
    private String taxNumber;//纳税识别码
    private String receiptHeadStr;//抬头值
    private String mail;//邮箱

    /**
     * Defaults to individual; any value other than 1 or 2 leaves visibility unchanged in
     * setReceiptOwnerInfo, and getReceiptHeader treats it as an organization.
     */
    private int receiptObject = 1;// 发票对象 - 1.个人;2.单位

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.fragment_receipt_electric));

        etReceitPersonHead = (EditText) findViewById(R.id.et_receit_person_head);
        etReceitCompanyHead = (EditText) findViewById(R.id.et_receit_company_head);
        etTaxNumber = (EditText) findViewById(R.id.et_receipt_no);

        ivCompany = (ImageView) findViewById(R.id.iv_company);
        ivPerson = (ImageView) findViewById(R.id.iv_person);

        layoutPerson = (RelativeLayout) findViewById(R.id.layout_person);
        layoutCompany = (RelativeLayout) findViewById(R.id.layout_company);

        et_mail = (EditText) findViewById(R.id.et_receipt_mail);
        // The preset mail is copied once here, so calling setMail after the views exist does not
        // change the field.
        et_mail.setText(mail);

        initValue();
        initEvent();
    }

    private void initValue() {
        // A default selection that the branch below always overwrites.
        ivPerson.setSelected(true);
        ivCompany.setSelected(false);

        //个人
        if(getReceiptObject() == 1){
            ivPerson.setSelected(true);
            ivCompany.setSelected(false);
            setReceiptOwnerInfo();
            etReceitPersonHead.setText(receiptHeadStr);
        }else {//单位
            ivPerson.setSelected(false);
            ivCompany.setSelected(true);
            setReceiptOwnerInfo();
            //抬头
            etReceitCompanyHead.setText(receiptHeadStr);
            //纳税人识别号
            etTaxNumber.setText(taxNumber);
        }
    }

    private void initEvent() {

        // Switching type only changes which fields are visible; text already typed in the hidden
        // fields is kept.
        layoutPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivPerson.setSelected(true);
                ivCompany.setSelected(false);
                setReceiptObject(1);
                setReceiptOwnerInfo();
            }
        });

        // Selecting the organization option sets type 2, which shows the company header and
        // tax-number fields.
        layoutCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivCompany.setSelected(true);
                ivPerson.setSelected(false);
                setReceiptObject(2);
                setReceiptOwnerInfo();
            }
        });
    }

    public String getMail() throws IllegalStateException {
        // The mail must contain "@" and be at least 3 characters long, e.g. "a@b" passes while
        // "ab" and "@b" fail.
        if(!et_mail.getText().toString().contains("@") || TextUtils.isEmpty(et_mail.getText().toString()) || et_mail.getText().toString().length()<3){
            throw new IllegalStateException("请输入正确的电子邮箱");
        }
        return et_mail.getText().toString();
    }

    public void setMail(String mail) {
        // Logs the preset mail; it reaches the screen only if the views are created after this
        // call.
        Logger.e("receipt mail"," txt= "+ mail);
        this.mail = mail;
    }

    private void setReceiptOwnerInfo() {
        // Only types 1 and 2 change the fields; both keep the same mail hint.
        if (receiptObject == 1) {
            etReceitPersonHead.setVisibility(View.VISIBLE);
            etReceitPersonHead.setHint("请填写个人姓名");
            et_mail.setHint("发票邮箱");
            etReceitCompanyHead.setVisibility(View.GONE);
            etTaxNumber.setVisibility(View.GONE);
        } else if (receiptObject == 2) {
            etReceitPersonHead.setVisibility(View.GONE);
            etReceitCompanyHead.setVisibility(View.VISIBLE);
            etReceitCompanyHead.setHint("请填写单位名称");
            etTaxNumber.setVisibility(View.VISIBLE);
            et_mail.setHint("发票邮箱");
        }
    }

    @Override
    public void initRQs() {

    }

    /**
     * 获取发票抬头
     * @return 发票抬头
     * @throws IllegalStateException
     */
    public String getReceiptHeader() throws IllegalStateException {
        // The header comes from the field that matches the current type, even if the user typed
        // into the other one before switching.
        if(receiptObject == 1){
            if(TextUtils.isEmpty(etReceitPersonHead.getText().toString())){
                throw new IllegalStateException("请填写个人姓名");
            }
            return etReceitPersonHead.getText().toString();
        } else {
            if(TextUtils.isEmpty(etReceitCompanyHead.getText().toString())){
                throw new IllegalStateException("请填写单位名称");
            }
            return etReceitCompanyHead.getText().toString();
        }
    }

    /**
     * 获取纳税人识别号
     * @return 纳税人识别号
     * @throws IllegalStateException
     */
    public String getTaxNumber() throws IllegalStateException {
        // Does not look at receiptObject, so the caller decides whether to ask for the tax number
        // only for organizations.
        if(StringUtil.isNull(etTaxNumber.getText().toString())){
            throw new IllegalStateException("请填写纳税人识别号");
        }
        return etTaxNumber.getText().toString();
    }

    /**
     * Stored for initValue, which puts it on screen only when the preset type is not 1.
     */
    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    /**
     * 获取发票对象
     * @return 发票对象 - 1.个人;2.单位
     */
    public int getReceiptObject() {
        return receiptObject;
    }

    /**
     * Changes only the stored type; the visible fields follow only when initValue or a row click
     * calls setReceiptOwnerInfo.
     */
    public void setReceiptObject(int receiptObject) {
        this.receiptObject = receiptObject;
    }

    /**
     * Copied by initValue into the person or company header field, whichever matches the preset
     * type.
     */
    public void setReceiptHead(String receiptHeadStr) {
        this.receiptHeadStr = receiptHeadStr;
    }
}
