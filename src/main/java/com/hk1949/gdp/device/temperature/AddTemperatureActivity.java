/*
 * Lets the user pick a body temperature by hand and save it to the server. The record button opens
 * ChooseTemperatureDialog, and each choice updates the shared `value` field, the thermometer view
 * and the description panel. Save only sends when the app is not in guide mode and `value` is
 * nonzero. The request goes through rq_add, which initRQs builds after initViews in onCreate. A
 * successful reply closes the screen and posts RefreshTp on EventBus.
 */
package com.hk1949.gdp.device.temperature;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.event.RefreshTp;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.widget.ChooseTemperatureDialog;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.gdp.widget.Themometer;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTemperatureActivity extends BaseActivity {

	JsonRequestProxy rq_add;
	Themometer mThemometer;
	/**
	 * Zero means no reading has been chosen yet, so Save refuses while it stays 0.
	 */
	float value = 0;
	TextView tv_des;
	Button btn_record;
	ImageView iv_des_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_temperature);
		setLeftImageButtonListener(finishActivity);
		setTitle("添加体温数据");
		setRightText("保存", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In guide mode nothing is sent. The dialog offers only the login choice, which
				// opens login with REQ_CODE_LOGIN.
				if(AppConfig.isGuideMode()) {
					final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
					dialog.getBtn_choice1().setVisibility(View.GONE);
					
					dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.cancel();
							Intent intent = new Intent();
							intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
							startActivityForResult(intent, REQ_CODE_LOGIN);
						}
					});
					return;
				}
				// Guards against saving before the dialog has produced a reading; a genuine 0
				// would be rejected the same way.
				if (value != 0) {
					try {
						
						rqAdd();
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastFactory.showToast(getActivity(), "请录入体温");
				}

			}
		});
		initViews();
		initRQs();

	}

	private void initRQs() {
		// The token is read once here and baked into the URL, so every later save from this screen
		// uses it.
		rq_add = new JsonRequestProxy(URL.addTemperature(mUserManager
				.getToken()));
		rq_add.setJsonResponseListener(new CommonJsonResponseListener(
				getActivity()) {

			@Override
			public void onResponseSuccess(String response) {
				// Only a non-null result from getSussessJSON counts as success; otherwise the
				// screen stays open with nothing shown here.
				if (getSussessJSON(response) != null) {
					ToastFactory.showToast(getActivity(), "体温数据已添加");
					finish();
					// Posting after finish() still reaches subscribers, because finish only
					// schedules the activity's destruction.
					EventBus.getDefault().post(new RefreshTp());
				}
			}

			@Override
			public void onResponseLocal(String response) {
			}
		});
	}

	private void rqAdd() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("personIdNo", mUserManager.getPersonId());
		// Going through String gives the double of the float's shortest decimal text, so 36.6f is
		// sent as 36.6 rather than the widened 36.599998...
		jo.put("temperature", Double.parseDouble(String.valueOf(value)));
		jo.put("dataSource", 0);
		// The measurement time is the moment Save is pressed, in epoch milliseconds, not when the
		// value was picked.
		jo.put("measureDatetime", System.currentTimeMillis());
		jo.put("personIdNo", mUserManager.getPersonId());
		sendRQ(rq_add, jo);
	}

	private void initViews() {
		mThemometer = (Themometer) findViewById(R.id.themometer);
		iv_des_bg = (ImageView) findViewById(R.id.iv_des_bg);
		tv_des = (TextView) findViewById(R.id.tv_des);
		btn_record = (Button) findViewById(R.id.btn_record);
		btn_record.setBackgroundDrawable(DrawableFactory
				.makeNoStrokeGradientDrawable(Color.parseColor("#3AD168"),
						DensityUtil.fromDpToPx(5)));
		btn_record.setTextColor(Color.WHITE);
		// Starts the gauge at 0 to match the unset `value`.
		mThemometer.setTemperature(0);
		btn_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ChooseTemperatureDialog dialog = new ChooseTemperatureDialog(
						getActivity(), R.style.dialog_warn);
				dialog.setOnDataChangedListener(new ChooseTemperatureDialog.OnDataChangedListener() {

					@Override
					public void onDataChanged(String hour, String minto) {

						// The two parts are joined as text before parsing, e.g. "36" and ".5" give
						// 36.5; a joined string that is not a number throws NumberFormatException.
						String s1 = hour + minto;

						value = Float.parseFloat(s1);
						mThemometer.setTemperature(Float.parseFloat(s1));
						updateDes(Float.parseFloat(s1));
					}

					private void updateDes(float vale) {
						
						// The text is reset on every choice, then the status label is appended on
						// a second line.
						tv_des.setText(vale+"℃");
						
						// Bands: below 35.9 is low, 35.9 to 37.2 normal, above 37.2 and below 38.0
						// low fever, 38.0 and up high fever; e.g. 37.5 falls in low fever with
						// bg_tiwen_tishi2, while low and normal share one background.
						if (vale < 35.9f) {
							tv_des.append("\n体温低");
							iv_des_bg
									.setImageResource(R.drawable.bg_tiwen_tishi3);
						} else if (vale >= 35.9f && vale <= 37.2f) {
							tv_des.append("\n体温正常");
							iv_des_bg
							.setImageResource(R.drawable.bg_tiwen_tishi3);
						} else if (vale > 37.2f && vale < 38.0f) {
							tv_des.append("\n低热");
							iv_des_bg
									.setImageResource(R.drawable.bg_tiwen_tishi2);
						} else if (vale >= 38.0f) {
							tv_des.append("\n发高烧了");
							iv_des_bg
									.setImageResource(R.drawable.bg_tiwen_tishi1);
						}

					}

				});
				dialog.show();
			}
		});
	}

}
