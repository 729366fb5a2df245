/*
 * Shows the user's cloud balance and leads to the buy, recharge, withdraw and detail screens.
 * GetCloudBusiness is built in onCreate and asked for the balance on every onResume. Its callback
 * stores the value in cloudNum and shows it in tvCount. The withdraw button checks cloudNum and
 * tvCount to choose between opening the withdraw screen and showing one of two toasts.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.recharge.activity.RechargeActivity;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.StringUtil;

/**
 * 我的彩云
 */
public class MyWalletActivity extends BaseActivity implements android.view.View.OnClickListener {
	private Button btnBuy, btnRecharge, btnWithdrawals;
	private TextView tvCount;
	
	 /**
	  * Last balance received; it stays 0 until a non-negative value arrives, and the withdraw
	  * check relies on that.
	  */
	 private double cloudNum ;
	 private GetCloudBusiness mGetCloudBusiness;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initView();
		setListeners();
		initRQs();
	}

	private void initView() {
		 setLeftImageButtonListener(finishActivity);
		 setTitle("我的彩云");
		
		btnBuy = (Button) findViewById(R.id.btn_buy);
		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		btnWithdrawals = (Button) findViewById(R.id.btn_withdrawals);
		tvCount = (TextView) findViewById(R.id.tv_count);
		// On a fresh layout the count text is empty, so the balance starts at 0 and the label
		// stays blank until the first response.
		if (TextUtils.isEmpty(tvCount.getText().toString())) {
			 cloudNum = 0;
			tvCount.setText("");
		}
		setRightText("明细", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyWalletActivity.this.getActivity(), MyCloudDetailActivity.class);
				startActivity(intent);
			}
		});
		
		initEvent();
		
	}

	private void initEvent() {
		btnRecharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(MyWalletActivity.this,
						RechargeActivity.class);
				startActivity(intent1);
			}
		});
	}

	private void initRQs() {
		mGetCloudBusiness = new GetCloudBusiness(getActivity());
		mGetCloudBusiness.setListener(new  GetCloudBusiness.IGetCloudCount() {
			
			@Override
			public void getCloudCount(double value) {
				// A negative value is ignored, leaving the previous balance and label in place.
				if (value < 0) {
					return;
				}
				cloudNum = value;
				Logger.e("tag", "get cloud count value " + value);
				tvCount.setText("共" + NumberUtil.formatValue(value) + "朵");
				
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_buy:
			intent.setClass(getActivity(), BuyCloudActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_recharge:
			intent.setClass(getActivity(), ReChargeActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_withdrawals:
			//获取不到云朵个数时点击提现
			if (cloudNum == 0) {
				btnWithdrawals.setFocusable(false);
				if (StringUtil.isEmpty(tvCount.getText().toString())) {
					Toast.makeText(getActivity(), "当前无网络连接，请检查您的网络",Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "您的彩云个数为0，请先购买", Toast.LENGTH_LONG).show();
				}
				
			} else {
				intent.setClass(getActivity(), WithDrawalsActivity.class);
				startActivity(intent);
			}
			
			break;
	
		default:
			break;
		}

	}

	public void setListeners() {
		btnWithdrawals.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen comes back to the front, so the balance is fetched again
		// after the user returns from another screen; mGetCloudBusiness already exists because
		// onCreate runs before onResume.
		mGetCloudBusiness.sendDefaultRQ();
	}
}
