/*
 * Reacts to measurement alarm broadcasts. The alarm id from the intent is resolved to a
 * MeasureAlarmBean, and its alarmMeasureId is resolved to a MeasureRemindBean.
 * MeasureRemindActivity is then opened in a new task and given the remind bean and the alarm id. A
 * normal firing is shown only on days listed in the reminder's weekly cycle. When timeAgain is
 * set, the day check is skipped. A missing record or a disabled alarm produces only log output.
 */
package com.hk1949.gdp.device.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hk1949.gdp.bean.MeasureAlarmBean;
import com.hk1949.gdp.bean.MeasureRemindBean;
import com.hk1949.gdp.db.MeasureRemindDBManager;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

//血糖，体脂，血压的闹钟提醒
public class MeasureDailyReveiver extends BroadcastReceiver {
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	private UserManager mUserManager;
	MeasureRemindDBManager mMeasureRemindDBManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("id", -1);
		// When true, the weekly-day check below is skipped and the reminder is shown straight
		// away.
		boolean timeAgain = intent.getBooleanExtra("timeAgain", false);
		Logger.e("onReceive","MeasureDailyReveiver onReceive id value " + id + " timeAgain value " + timeAgain);
		mUserManager = UserManager.getInstance(context);
		mMeasureRemindDBManager = MeasureRemindDBManager.getInstance();
		if (id == -1) {
			return;
		}

		MeasureAlarmBean alarmTemp = mMeasureRemindDBManager.queryAlarmId(id);
		if (alarmTemp == null) {
			Logger.e("未找到 id " + id + " 的测量提醒");
			return;
		}

		int measureId = alarmTemp.alarmMeasureId;
		// An alarm whose measure id is 0 is ignored.
		if (measureId == 0) {
			return;
		}

		Logger.e("BFMeasureDailyReveiver", " measureId value " + measureId
				+ " alarmId value " + id);
		MeasureRemindBean measureTemp = mMeasureRemindDBManager
				.queryRemindId(measureId);
		
		// This only logs the disabled case; the check below is what prevents the reminder.
		if (alarmTemp.getAlarmEnable() != 1) {
			Logger.e("闹钟 " + alarmTemp.getAlarmTimeStr() + " 已关闭");
		}

		// The reminder is shown only when a linked remind record exists and the alarm is enabled;
		// otherwise nothing happens.
		if (measureTemp != null && alarmTemp.getAlarmEnable() == 1) {
			if (!timeAgain) {
				Calendar temp = Calendar.getInstance();
				Logger.e("BFMeasureDailyReveiver", " sdf timeNow " + sdf.format(temp.getTimeInMillis()));
				// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; the cycle stores Monday=1 to
				// Sunday=7, so Sunday becomes 7. Matched as text against the cycle entries.
				int dayOfWeekToday = temp.get(Calendar.DAY_OF_WEEK) - 1;
				if (dayOfWeekToday == 0) {
					dayOfWeekToday = 7;
				}
				Logger.e("dayOfWeekToday " + dayOfWeekToday);
				String dayOfWeekCycle = measureTemp.getRemindCycle();
				Logger.e("dayOfWeekCycle " + dayOfWeekCycle);
				
				// With no cycle stored, a regular firing never shows the reminder.
				if(TextUtils.isEmpty(dayOfWeekCycle))
					return;
				
				String[] dayofweekStr = dayOfWeekCycle.split("|");

				boolean isIn = false;
				// The reminder matches if any cycle entry equals today's number as text; on a
				// Wednesday that text is "3".
				for (int i = 0; i < dayofweekStr.length; i++) {
					if(String.valueOf(dayOfWeekToday).equals(dayofweekStr[i])){
						isIn = true;
						break;
					}
				}
				if(isIn){
					Intent mIntent = new Intent(context, MeasureRemindActivity.class);
					mIntent.putExtra("remind", measureTemp);
					mIntent.putExtra("alarmId", id);
					// NEW_TASK is required because the activity is started from a receiver
					// context, not from an activity.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				}
				
			} else {
				// The snooze path opens the same screen with the same extras, but without the day
				// check.
				Intent mIntent = new Intent(context,
						MeasureRemindActivity.class);
				mIntent.putExtra("remind", measureTemp);
				Logger.e("timeAgain", " alarmId value " + id);
				mIntent.putExtra("alarmId", id);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}

		}
	}
}
