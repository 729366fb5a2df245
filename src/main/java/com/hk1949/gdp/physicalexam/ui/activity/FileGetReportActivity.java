/*
 * Binds a phone number to the user's exam reports through an SMS verify code. The code button
 * checks the number format and requests a code; on success a Timer ticks once a second and posts
 * to mhandler, which counts the button down on the main thread. The next button checks that both
 * fields are filled, then asks the server to bind and list reports: an empty list leads to the
 * failure screen, a non-empty one returns the phone and code to the caller. onDestroy cancels both
 * requesters, the timer and any queued tick.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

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
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.business.request.ReportRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetCodeListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportListListener;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FileGetReportActivity extends NewBaseActivity {

	/**
	 * Result extra key under which jumpToAcitivity returns the entered phone and code as a
	 * VerifyCode.
	 */
	public static final String KEY_VERIFY_CODE = "key_verifycode";

	private VerifyCodeRequester verifyCodeRequester;

	private CommonTitle title;
	private View btnNext;
	private EditText etCode, etPhone;
	private Button btnVertify;
	private Timer time;
	/**
	 * Seconds left in the resend countdown; set back to 60 when it runs out.
	 */
	private int TIMECOUNT = 60;
	private List<HealthReport> recordLists = new ArrayList<HealthReport>();
	private ReportRequester reportRequester;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_file_get_report2);
		initView();
		initValue();
		initEvent();
		initRequest();
		// Created in onCreate on the main thread, so its messages run there, while the Timer's own
		// thread only posts messages and never touches views. Assigning it after initEvent works
		// because ticks start only after a code request succeeds.
		mhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 291:
					// The label shows the value before the decrement. Trace: the first tick shows
					// 60 and leaves 59; the tick that shows 1 leaves 0, which stops the timer,
					// resets the count to 60 and re-enables the button, 60 ticks in all.
					btnVertify.setText(String.valueOf(TIMECOUNT--) + "秒后重发");
					if (TIMECOUNT > 0) {
						btnVertify.setEnabled(false);
					} else {
						time.cancel();
						TIMECOUNT = 60;
						btnVertify.setEnabled(true);
						btnVertify.setText("重新获取验证码");
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void initView() {
		title = (CommonTitle) findViewById(R.id.ct_title);
		etCode = (EditText) findViewById(R.id.etCode);
		etPhone = (EditText) findViewById(R.id.etPhone);
		btnNext = findViewById(R.id.btn_next);
		btnVertify = (Button) findViewById(R.id.btn_vertify);
	}

	@Override
	protected void initValue() {

	}

	@Override
	protected void initEvent() {
		title.setOnTitleClickListener(defaultOnTitleClickListener);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// VertifyInfo checks only that both fields are non-empty; the phone format is
				// checked only on the code button.
				if (VertifyInfo()) {
					requestReport();
				}
			}
		});
		btnVertify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MobilePhoneProcessor.isMobilePhone(etPhone.getText().toString())) {
					ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
				} else {

					requestPhoneCode();

				}
			}
		});

	}

	@Override
	protected void initRequest() {
		verifyCodeRequester = new VerifyCodeRequester();
		reportRequester =new ReportRequester();
	}

	private void requestReport(){
		VerifyCode verifyCode = new VerifyCode();
		verifyCode.setMobilephone(etPhone.getText().toString());
		verifyCode.setVerifyCode(etCode.getText().toString());
		reportRequester.bindAndQueryReportList(mUserManager.getToken(), verifyCode, new OnGetReportListListener() {

			@Override
			public void onGetReportListSuccess(List<HealthReport> healthReports) {
				hideProgressDialog();
				recordLists.clear();
				recordLists.addAll(healthReports);
				jumpToAcitivity();
			}

			@Override
			public void onGetReportListFail(Exception e) {
				// Every failure of the bind-and-query call shows the wrong-code toast, whatever
				// the exception says.
				Toast.makeText(FileGetReportActivity.this.getActivity(), "验证码错误",
						Toast.LENGTH_SHORT).show();
				hideProgressDialog();
			}
		});
	}
	private void jumpToAcitivity(){
		Intent intent = new Intent();
		// An empty report list opens the screen of possible reasons and closes this one without
		// calling setResult, so the caller receives RESULT_CANCELED.
		if (recordLists.isEmpty()) {
			intent.setClass(getActivity(), GetReportFailedActivity.class);
			startActivity(intent);
		}else{
			// The type "6" matches the type sent with the code request in requestPhoneCode.
			intent.putExtra(KEY_VERIFY_CODE,new VerifyCode(etPhone.getText().toString(), etCode.getText().toString(), "6"));
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (verifyCodeRequester != null) {
			verifyCodeRequester.cancelAllRequest();
		}
		if (reportRequester !=null) {
			reportRequester.cancelAllRequest();
		}
		if (time != null) {
			time.cancel();
		}
		if (mhandler != null) {
			// Drops a tick already queued so the handler does not update the button after the
			// activity is destroyed.
			mhandler.removeMessages(291);
		}
	}

	private Handler mhandler;

	private void requestPhoneCode() {
		showProgressDialog("加载中");
		VerifyCode verifyCode = new VerifyCode();
		verifyCode.setMobilephone(etPhone.getText().toString());
		verifyCode.setType("6");
		verifyCodeRequester.getCode(verifyCode, new OnGetCodeListener() {
			@Override
			public void onGetCodeSuccess() {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), "已发送验证码");
				// A new Timer is created for each successful code request; its first tick runs at
				// once, then every 1000 ms.
				time = new Timer();
				time.schedule(new TimerTask() {
					@Override
					public void run() {
						mhandler.sendEmptyMessage(291);
					}
				}, 0, 1000);
			}

			@Override
			public void onGetCodeFail(Exception e) {
				hideProgressDialog();
				Toast.makeText(FileGetReportActivity.this.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Checks the entered code with the verify-code service and, on success, opens the report list
	 * screen with the phone and code as extras.
	 */
	private void requestConfirmVerifyCode() {
		showProgressDialog("加载中");
		VerifyCode verifyCode = new VerifyCode();
		verifyCode.setMobilephone(etPhone.getText().toString());
		verifyCode.setVerifyCode(etCode.getText().toString());
		verifyCodeRequester.verify(verifyCode, new OnVerifyListener() {

			@Override
			public void onVerifySuccess() {
				hideProgressDialog();
				startReportListActivity();
			}

			@Override
			public void onVerifyFail(Exception e) {
				hideProgressDialog();
				Toast.makeText(FileGetReportActivity.this.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void startReportListActivity() {
		Intent intent = new Intent(getActivity(), PhysicalExamReportListActivity.class);
		intent.putExtra("key_bind_mobile_phone", etPhone.getText().toString());
		intent.putExtra("key_verify_code", etCode.getText().toString());
		startActivity(intent);
	}

	/**
	 * Toasts and returns false for the first empty field, phone before code; returns true only
	 * when both have text.
	 */
	private boolean VertifyInfo() {
		String phone = etPhone.getText().toString();
		String code = etCode.getText().toString();
		if (StringUtil.isEmpty(phone)) {
			ToastFactory.showToast(getActivity(), "请填写在医院预留的手机号");
			return false;
		} else if (StringUtil.isEmpty(code)) {
			ToastFactory.showToast(getActivity(), "请填写验证码");
			return false;
		}
		return true;
	}
}
