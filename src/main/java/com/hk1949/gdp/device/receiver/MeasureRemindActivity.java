/*
 * Displays a measurement reminder as a small dialog-sized activity. The remind bean and alarm id
 * come from the starting intent. The alarm row is loaded from the database so its type can name
 * the measurement in the title. The "知道了" button just closes the screen. The remind-again button
 * schedules the same alarm id for five minutes after the screen was built, through
 * MeasureAlarmManager.saveRemindAgain, and then closes.
 */
package com.hk1949.gdp.device.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.MeasureAlarmBean;
import com.hk1949.gdp.bean.MeasureRemindBean;
import com.hk1949.gdp.db.MeasureRemindDBManager;
import com.hk1949.gdp.device.alarm.MeasureAlarmManager;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MeasureRemindActivity extends Activity {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private TextView tvRemindTitle, tvToEat, tvRemindAgain, tvRemindContent;
	private MeasureRemindBean remindBean;
	private MeasureAlarmBean alarmBean;
	private int alarmId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which runs later in
		// setAlarm.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		remindBean = (MeasureRemindBean) getIntent().getSerializableExtra("remind");
		alarmId = getIntent().getIntExtra("alarmId", -1);
		// alarmId is -1 when the extra is absent; setAlarm reads the type without a null check, so
		// the row must exist.
		alarmBean = MeasureRemindDBManager.getInstance().queryAlarmId(alarmId);
		setAlarm();
		
	}

	private void setAlarm() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.medic_remind_content_dialog, null);

		setContentView(layout);

		WindowManager.LayoutParams layoutParams = getWindow()
				.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The window takes three quarters of the screen width and half its height, so a 1080x1920
		// screen gives 810x960.
		layoutParams.width = dm.widthPixels * 3 / 4;
		layoutParams.height = dm.heightPixels / 2;
		getWindow().setAttributes(layoutParams);

		tvRemindTitle = (TextView) layout.findViewById(R.id.tv_remind_title);
		tvToEat = (TextView) layout.findViewById(R.id.tv_toEat);
		tvRemindAgain = (TextView) layout.findViewById(R.id.tv_remindAgain);
		tvRemindContent = (TextView) layout.findViewById(R.id.tv_medic_content);
		
		String measureName = "";
		// Type 1 is blood pressure, 2 blood glucose, 3 body fat, 4 blood fat, 5 uric acid; any
		// other value leaves the title without a name.
		switch (alarmBean.getType()) {
		case 1:
			measureName = "血压";
			break;
		case 2:
			measureName = "血糖";
			break;
		case 3:
			measureName = "体脂";
			break;
		case 4:
			measureName = "血脂";
			break;
		case 5:
			measureName = "尿酸";
			break;
		default:
			break;
		}
		tvRemindTitle.setText(measureName + "测量提醒");
		tvToEat.setText("知道了");
		// The remind bean from the intent is read without a check, so the starting intent must
		// carry it.
		tvRemindContent.setText(remindBean.getRemindText());

		tvToEat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Calendar temp = Calendar.getInstance();
		
		// beforeTime and now are used only for logging.
		long beforeTime = temp.getTimeInMillis();
		long now = System.currentTimeMillis();
		Logger.e("beforeTime", " beforeTime value " + sdf.format(now) + " temp value " + sdf.format(beforeTime));
		// The snooze time is fixed when the dialog is built. If the dialog stays open three
		// minutes before the tap, the reminder returns two minutes after the tap.
		temp.add(Calendar.MINUTE, 5);
		final long timeAgain = temp.getTimeInMillis();
		
		Logger.e("timeAgain", " timeAgain value " + sdf.format(timeAgain));
		
		tvRemindAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastFactory.showToast(MeasureRemindActivity.this, "五分钟后再提醒");
				Logger.e("tvRemindAgain", " alarmId value " + alarmId);
				// Passing the same alarm id lets the snoozed firing resolve to the same alarm row
				// and remind record.
				MeasureAlarmManager.saveRemindAgain(MeasureRemindActivity.this, alarmId, timeAgain);
				finish();
			}
		});
	}
}
