/*
 * Second step of adding a bank card: collects a name and an ID number and shows the account's
 * mobile number masked by getHidenPhoneNumber. Each input's hint is kept in its tag, so the focus
 * listener can clear the hint while the field is focused and put it back afterwards. Next checks
 * that both fields are non-empty and opens AddCardThreeActivity with the shown phone text as the
 * PHONE extra.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.StringUtil;

public class CardInfoActivity extends BaseActivity implements View.OnFocusChangeListener{
    private Button btnNext;
    private EditText etName,etID;
    private TextView tvPhone;
    private UserManager mUserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_info);
        mUserManager=UserManager.getInstance(getActivity());
        initView();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("添加银行卡");
        btnNext=(Button)findViewById(R.id.btn_next);
        tvPhone=(TextView)findViewById(R.id.tv_phone);
        etName=(EditText)findViewById(R.id.et_name);
        etID=(EditText)findViewById(R.id.et_id);
        // Tags are set before the focus listeners are attached because onFocusChange casts the tag
        // to String to restore the hint.
        etName.setTag(etName.getHint().toString());
        etID.setTag(etID.getHint().toString());
        etName.setOnFocusChangeListener(this);
        etID.setOnFocusChangeListener(this);

        btnNext.setBackgroundDrawable(DrawableFactory.makeReserveBackground(-1,getResources().getColor(R.color.blue_1)));
        btnNext.setTextColor(DrawableFactory.makeColorStateList(getResources().getColor(R.color.blue_1),-1));

        tvPhone.setText(StringUtil.getHidenPhoneNumber(mUserManager.getMobilePhone()));

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty does not trim, so a field holding only spaces passes these
                // checks.
                String sID=etID.getText().toString();
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastFactory.showToast(getActivity(), "请填写姓名");
                    return;
                }
                if (TextUtils.isEmpty(sID)) {
                    ToastFactory.showToast(getActivity(), "请填写证件号");
                    return;
                }

                Intent intent = new Intent(getActivity(), AddCardThreeActivity.class);
                // The extra is the text on screen, which is the masked form, not the raw
                // UserManager number; AddCardThreeActivity takes it as strPhone.
                intent.putExtra("PHONE",tvPhone.getText().toString());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because this listener is set only on the two EditTexts.
        EditText editText=(EditText)v;
        String value = (String)editText.getTag();
        if (hasFocus) {
            editText.setHint("");
        } else {
            editText.setHint(value);
        }
    }
}
