/*
 * First step of adding a bank card: the screen shows a card-number field and a Next button styled
 * with blue_1. Tapping Next trims the field and shows a prompt toast when nothing is left;
 * otherwise it opens CardInfoActivity.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;

public class AddCardActivity extends BaseActivity{
    private Button btnNext;
    private EditText etCardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        initView();
    }

    /**
     * Must run after setContentView in onCreate, since every view here is looked up by id in that
     * layout.
     */
    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("添加银行卡");

        btnNext=(Button)findViewById(R.id.btn_next);
        etCardNo=(EditText)findViewById(R.id.et_card_no);

        btnNext.setTextColor(DrawableFactory.makeColorStateList(getResources().getColor(R.color.blue_1),-1));
        btnNext.setBackgroundDrawable(DrawableFactory.makeReserveBackground(-1,getResources().getColor(R.color.blue_1)));

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sNo=etCardNo.getText().toString().trim();
                Logger.e("rose", " sNo== " + sNo);
                // Trimming first means input of only spaces counts as empty and gets the prompt
                // instead of moving on.
                if (StringUtil.isEmpty(sNo)){
                    ToastFactory.showToast(getActivity(), "请填写您的卡号");
                    return;
                }

                // The intent carries no extras; the typed number is only written to the log.
                Intent intent = new Intent(getActivity(), CardInfoActivity.class);
                startActivity(intent);
            }
        });
    }
}
