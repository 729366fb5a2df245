/*
 * Collects the six fields of a VAT invoice: organization name, taxpayer code, registered address,
 * registered phone, bank name and bank account. initViews binds each EditText, and each getter
 * returns its field's text or throws IllegalStateException carrying a Chinese prompt when the
 * field is empty. A caller can therefore read the fields one by one and show the first exception
 * message to the user. The getters read views, so they work only after initViews has run.
 */
package com.hk1949.gdp.product.receipt;

import android.text.TextUtils;
import android.widget.EditText;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;

/**
 * AddedTaxReceiptFragment
 * 增值税发票
 */
public class AddedTaxReceiptFragment extends BaseFragment{

    EditText et_org_name;//单位名称
    EditText et_tax_code;//纳税人识别码
    EditText et_reg_address;//注册地址
    EditText et_reg_phone;//注册电话
    EditText et_bank_name;//开户银行
    EditText et_bank_account;//银行账号

    @Override
    public void initViews() {
        // The six EditTexts are looked up in this inflated layout; any getter called before this
        // line would find its field null.
        setRootView(inflate(R.layout.fragment_receipt_addtax));
        et_org_name = (EditText) findViewById(R.id.et_org_name);
        et_tax_code = (EditText) findViewById(R.id.et_tax_code);
        et_reg_address = (EditText) findViewById(R.id.et_reg_address);
        et_reg_phone = (EditText) findViewById(R.id.et_reg_phone);
        et_bank_name = (EditText) findViewById(R.id.et_bank_name);
        et_bank_account = (EditText) findViewById(R.id.et_bank_account);
    }

    /**
     * This form sends no requests of its own; the caller reads the values through the getters.
     */
    @Override
    public void initRQs() {

    }

    /**
     * 获取单位名称
     * @return 单位名称
     * @throws IllegalStateException
     */
    public String getOrgName() throws IllegalStateException{
        // TextUtils.isEmpty treats only a zero-length string as empty, so text of just spaces
        // passes this check.
        if(TextUtils.isEmpty(et_org_name.getText().toString())){
            throw new IllegalStateException("请填写单位名称");
        }
        return et_org_name.getText().toString();
    }

    /**
     * 获取纳税人识别码
     * @return 纳税人识别码
     * @throws IllegalStateException
     */
    public String getTaxCode() throws IllegalStateException{
        // The same check as the organization name, with its own prompt so the user knows which
        // field is missing.
        if(TextUtils.isEmpty(et_tax_code.getText().toString())){
            throw new IllegalStateException("请填写纳税人识别码");
        }
        return et_tax_code.getText().toString();
    }

    /**
     * 获取注册地址
     * @return 注册地址
     * @throws IllegalStateException
     */
    public String getRegAddress() throws IllegalStateException{
        // Only empty input is rejected; the content of the address is not checked.
        if(TextUtils.isEmpty(et_reg_address.getText().toString())){
            throw new IllegalStateException("请填写注册地址");
        }
        return et_reg_address.getText().toString();
    }

    /**
     * 获取注册电话
     * @return 注册电话
     * @throws IllegalStateException
     */
    public String getRegPhone() throws IllegalStateException{
        // Any non-empty text is accepted as the phone; no number format is checked.
        if(TextUtils.isEmpty(et_reg_phone.getText().toString())){
            throw new IllegalStateException("请填写注册电话");
        }
        return et_reg_phone.getText().toString();
    }

    /**
     * 获取开户银行
     * @return 开户银行
     * @throws IllegalStateException
     */
    public String getBankName() throws IllegalStateException{
        // Throws with the bank-name prompt when the field is empty.
        if(TextUtils.isEmpty(et_bank_name.getText().toString())){
            throw new IllegalStateException("请填写开户银行");
        }
        return et_bank_name.getText().toString();
    }

    /**
     * 获取银行账户
     * @return 银行账户
     * @throws IllegalStateException
     */
    public String getBankAccount() throws IllegalStateException{
        // Any non-empty text is accepted as the account number; no digit or length check is made.
        if(TextUtils.isEmpty(et_bank_account.getText().toString())){
            throw new IllegalStateException("请填写银行账号");
        }
        return et_bank_account.getText().toString();
    }
}
