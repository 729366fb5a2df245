/*
 * Collects a phone number and an SMS verification code, then opens PhysicalExamReportListActivity
 * with both once the code verifies. Requesting and checking the code both go through one
 * VerifyCodeRequester created in onCreate. After a code is sent, a Timer posts message 291 to
 * mhandler every second, and mhandler counts the resend button down from 60 before re-enabling it.
 * onDestroy stops the timer, drops queued countdown messages and cancels pending requests.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.process.MobilePhoneProcessor;
import com.hk1949.gdp.account.business.request.VerifyCodeRequester;
import com.hk1949.gdp.account.business.response.OnVerifyListener;
import com.hk1949.gdp.account.data.model.VerifyCode;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.business.response.OnGetCodeListener;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamReportListActivity;
import com.hk1949.gdp.utils.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc:体检档案
 */
public class FileGetReportFragment extends BaseFragment implements View.OnClickListener {

	private EditText etCode;
	private EditText etPhone;

	private Button btnNext;
	private Button btnVertify;

	/**
	 * Receives the timer's ticks so the button label is changed on the thread that created this
	 * handler, not on the Timer's background thread.
	 */
	private Handler mhandler;
	private Timer time;
	/**
	 * Seconds left before another code may be requested; it drops by one per tick and goes back to
	 * 60 when the countdown ends.
	 */
	private int TIMECOUNT = 60;
	
	private VerifyCodeRequester verifyCodeRequester;
	
	@Override
	public void initRQs() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initRequest();
	}
	
	@Override
	public void initViews() {
		setRootView(inflate(R.layout.fragment_file_get_report2_1));

		etCode = (EditText) findViewById(R.id.etCode);
		etPhone = (EditText) findViewById(R.id.etPhone);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnVertify = (Button) findViewById(R.id.btn_vertify);
		mhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					// Post-decrement: the first tick shows "60秒后重发" and leaves 59. On the tick
					// that shows 1 the count reaches 0, and the else branch overwrites that label
					// at once.
					btnVertify.setText((TIMECOUNT--) + "秒后重发");
					if (TIMECOUNT > 0) {
						// Keeps the button disabled while counting, so no second code request can
						// start.
						btnVertify.setEnabled(false);
					} else {
						// Without cancel the Timer would keep posting ticks, and the count would
						// run below zero on the next cycle.
						time.cancel();
						TIMECOUNT = 60;
						btnVertify.setEnabled(true);
						btnVertify.setText("重新获取验证码");
					}
				}
			}
		};
		setListeners();

	}
	
	private void initRequest() {
		verifyCodeRequester = new VerifyCodeRequester();
	}
	
	private void requestPhoneCode() {
		showProgressDialog();
		VerifyCode code = new VerifyCode();
		code.setMobilephone(etPhone.getText().toString());
		code.setType("6");
		verifyCodeRequester.getCode(code, new OnGetCodeListener() {
			
			@Override
			public void onGetCodeSuccess() {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), "已发送验证码");
				// A new Timer per successful send: its first tick fires at once (delay 0), then
				// every 1000 ms.
				time = new Timer();
				time.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mhandler.sendEmptyMessage(291);
					}
				}, 0, 1000);
			}
			
			@Override
			public void onGetCodeFail(Exception ex) {
				hideProgressDialog();
				Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void requestConfirmVerifyCode() {
		showProgressDialog();
		VerifyCode code = new VerifyCode();
		code.setMobilephone(etPhone.getText().toString());
		code.setVerifyCode(etCode.getText().toString());
		verifyCodeRequester.verify(code, new OnVerifyListener() {
			
			@Override
			public void onVerifySuccess() {
				hideProgressDialog();
				startReportListActivity();
			}
			
			@Override
			public void onVerifyFail(Exception ex) {
				hideProgressDialog();
				Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void startReportListActivity() {
		Intent intent = new Intent(getActivity(), PhysicalExamReportListActivity.class);
		// The report list screen receives the same phone and code that were just verified.
		intent.putExtra("key_bind_mobile_phone", etPhone.getText().toString());
		intent.putExtra("key_verify_code", etCode.getText().toString());
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_next:
			// Only checks that both fields are non-empty; the server decides whether the code is
			// right.
			if (VertifyInfo()) {
				requestConfirmVerifyCode();
			}
			break;
		case R.id.btn_vertify:
			// A code is requested only when the phone passes the MobilePhoneProcessor format
			// check.
			if (!MobilePhoneProcessor.isMobilePhone(etPhone.getText().toString())) {
				ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
				return;
			}
			requestPhoneCode();
			break;
		}

	}

	private boolean VertifyInfo() {
		String phone = etPhone.getText().toString();
		String code = etCode.getText().toString();
		if (StringUtil.isEmpty(phone)) {
			ToastFactory.showToast(getActivity(), "请填写在医院预留的手机号");
			return false;
		}
		if (StringUtil.isEmpty(code)) {
			ToastFactory.showToast(getActivity(), "请填写验证码");
			return false;
		}
		return true;
	}

	/**
	 * 设置监听器
	 */

	private void setListeners() {
		btnNext.setOnClickListener(this);
		btnVertify.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each may still be null: time exists only after a successful send, and mhandler and the
		// requester only after their setup runs.
		if (time != null) {
			time.cancel();
		}
		if (mhandler != null) {
			mhandler.removeMessages(291);
		}
		if (verifyCodeRequester != null) {
			verifyCodeRequester.cancelAllRequest();
		}
	}

}
