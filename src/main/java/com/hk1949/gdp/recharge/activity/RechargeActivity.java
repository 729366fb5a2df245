/*
 * Screen where the user types a recharge card number and password to look the card up. The confirm
 * view is enabled only while both fields hold text. Tapping it sends the number and the MD5 hash
 * of the password through RechargeCardRequester, with a progress dialog shown meanwhile. On
 * success the returned card opens RechargeCardInfoActivity; on failure the exception message is
 * toasted. The requester made in initRequest is the one onDestroy cancels.
 */
package com.hk1949.gdp.recharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.recharge.business.request.RechargeCardRequester;
import com.hk1949.gdp.recharge.business.response.OnQueryRechargeCardListener;
import com.hk1949.gdp.recharge.data.model.RechargeCard;
import com.hk1949.gdp.utils.MD5;
import com.hk1949.gdp.widget.CommonTitle;

public class RechargeActivity extends NewBaseActivity {

    private EditText etCardNo;
    private EditText etCardPwd;
    private TextView tvSure;

    private CommonTitle ctTitle;

    private RechargeCardRequester rechargeCardRequester;

    /**
     * One watcher is shared by both fields, so any edit to either one re-evaluates whether confirm
     * is allowed.
     */
    private TextWatcher inputWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so clearing either field disables confirm again.
            tvSure.setEnabled(alreadyInputNecessaryData());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // initView has to run before initEvent, because the listeners are attached to the views it
        // finds.
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still outstanding through the requester when the screen is torn
        // down; the requester is always created in onCreate, so it is non-null here.
        rechargeCardRequester.cancelAllRequest();
    }

    @Override
    protected void initView() {
        ctTitle = findViewById(R.id.ct_title);
        tvSure = findViewById(R.id.tv_sure);
        etCardNo = findViewById(R.id.et_card_no);
        etCardPwd = findViewById(R.id.et_card_pwd);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestQueryCardInfo();
            }
        });
        etCardNo.addTextChangedListener(inputWatcher);
        etCardPwd.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void initRequest() {
        rechargeCardRequester = new RechargeCardRequester();
    }

    /**
     * Checks emptiness only, so whitespace counts as input: a password of two spaces has length 2
     * and enables confirm.
     */
    private boolean alreadyInputNecessaryData() {
        if (etCardNo.getText().toString().length() == 0) {
            return false;
        } else if (etCardPwd.getText().toString().length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    private void requestQueryCardInfo() {
        RechargeCard rechargeCard = new RechargeCard();
        rechargeCard.setCardId(etCardNo.getText().toString());
        // The password field's text is never sent as typed, only its MD5 hash.
        rechargeCard.setCardKey(MD5.encodeByMD5(etCardPwd.getText().toString()));
        showProgressDialog("加载中...");
        rechargeCardRequester.queryCard(rechargeCard, new OnQueryRechargeCardListener() {
            @Override
            public void onQuerySuccess(RechargeCard rechargeCard) {
                hideProgressDialog();
                startDetailInfoActivity(rechargeCard);
            }

            @Override
            public void onQueryFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(RechargeActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startDetailInfoActivity(RechargeCard rechargeCard) {
        Intent intent=new Intent(this, RechargeCardInfoActivity.class);
        // Sets the key on the card returned by the query to the hash of the password field as it
        // reads now. The card data handed to the info screen then carries the key needed for
        // binding.
        rechargeCard.setCardKey(MD5.encodeByMD5(etCardPwd.getText().toString()));
        // Passed as a Serializable extra under the key the info screen reads back.
        intent.putExtra(RechargeCardInfoActivity.KEY_DISPLAY_RECHARGE_CARD, rechargeCard);
        startActivity(intent);
    }

}
