/*
 * Shows a recharge card received as an intent extra and lets the user bind it to their account. If
 * the card extra is missing, onCreate toasts and finishes without running any init step. The
 * display fills in the number, an optional deadline, the value, the picture and a tip. Tapping
 * recharge sends the user's token and the card through RechargeCardRequester.
 * RechargeResultActivity is then opened with the success flag and any failure message; this screen
 * stays in the back stack.
 */
package com.hk1949.gdp.recharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.recharge.business.request.RechargeCardRequester;
import com.hk1949.gdp.recharge.business.response.OnBindCardListener;
import com.hk1949.gdp.recharge.data.model.RechargeCard;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.widget.CommonTitle;

public class RechargeCardInfoActivity extends NewBaseActivity {

    /**
     * RechargeActivity puts the card under this key.
     */
    public static final String KEY_DISPLAY_RECHARGE_CARD="key_display_recharge_card";

    private CommonTitle ctTitle;
    private RelativeLayout rlCardInfo;
    private ImageView ivCard;
    private TextView tvRecharge;
    private TextView tvTip;
    private TextView tvCardNumber;
    private TextView tvExpiresDate;
    private TextView tvValue;

    private RechargeCard rechargeCard;

    private RechargeCardRequester rechargeCardRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_card_info);
        // When this is false, the views and the requester stay null, which is why onDestroy checks
        // the requester.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(this,"缺失启动参数",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // not created when the launch parameters were missing
        if (rechargeCardRequester != null) {
            rechargeCardRequester.cancelAllRequest();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent=getIntent();
        rechargeCard= (RechargeCard) intent.getSerializableExtra(KEY_DISPLAY_RECHARGE_CARD);
        // Only presence is verified; getSerializableExtra yields null when the extra is absent.
        return rechargeCard!=null;
    }

    @Override
    protected void initView() {
        ctTitle = findViewById(R.id.ct_title);
        rlCardInfo = findViewById(R.id.rl_card_info);
        ivCard = findViewById(R.id.iv_card);
        tvRecharge = findViewById(R.id.tv_recharge);
        tvTip = findViewById(R.id.tv_tip);
        tvCardNumber = findViewById(R.id.tv_card_number);
        tvExpiresDate = findViewById(R.id.tv_expires_date);
        tvValue = findViewById(R.id.tv_value);
    }

    @Override
    protected void initValue() {
        displayRechargeCardInfo();
    }

    private void displayRechargeCardInfo() {
        tvCardNumber.setText("NO."+rechargeCard.getCardId());
        // A card without a deadline shows an empty expiry line instead of a formatted date.
        if(rechargeCard.getCardDeadline()!=null){
            tvExpiresDate.setText("有效期："+DateUtil.getFormatDate(rechargeCard.getCardDeadline(),
                    "yyyy年MM月dd日"));
        }else {
            tvExpiresDate.setText("");
        }
        // The same value also feeds the tip text below, so both always show one number.
        tvValue.setText(String.valueOf(rechargeCard.getCardValue()));
        ImageLoader.displayImage(rechargeCard.getCardPicURL(), ivCard, ImageLoader.getCommon(0, 0, 0));
        tvTip.setText("充值成功后，您将获得"+rechargeCard.getCardValue()+"朵彩云");
    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBindCard();
            }
        });
    }

    @Override
    protected void initRequest() {
        rechargeCardRequester = new RechargeCardRequester();
    }

    private void requestBindCard() {
        showProgressDialog("加载中...");
        // mUserManager comes from NewBaseActivity. The card's key is the password hash set by
        // RechargeActivity.
        rechargeCardRequester.bindCard(mUserManager.getToken(), rechargeCard, new OnBindCardListener() {
            @Override
            public void onBindSuccess() {
                hideProgressDialog();
                startResultActivity(true,null);
            }

            @Override
            public void onBindFail(Exception e) {
                hideProgressDialog();
                // The exception message becomes the detail text on the result screen; it may be
                // null if the exception carries no message.
                startResultActivity(false,e.getMessage());
            }
        });
    }

    /**
     * On success the detail is null; the result screen shows its own fixed text in that case.
     */
    private void startResultActivity(boolean success,String resultDetail){
        Intent intent=new Intent(this, RechargeResultActivity.class);
        intent.putExtra(RechargeResultActivity.KEY_BIND_RESULT,success);
        intent.putExtra(RechargeResultActivity.KEY_RESULT_DETAIL,resultDetail);
        startActivity(intent);
    }

}
