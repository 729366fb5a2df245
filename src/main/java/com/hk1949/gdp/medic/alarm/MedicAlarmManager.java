/*
 * Schedules and cancels medicine reminder broadcasts to MedicEventReveiver through AlarmManager.
 * saveRemind sets a daily repeating wake-up alarm that carries the reminder id. saveRemindAgain
 * sets a one-shot alarm flagged with timeAgain. cancelRemind cancels pending intents for a block
 * of ten request codes derived from an id.
 */
package com.hk1949.gdp.medic.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hk1949.gdp.medic.receiver.MedicEventReveiver;
import com.hk1949.gdp.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MedicAlarmManager {
	/**
	 * 保存提醒事件，每天在指定时间提醒
	 * @param context 上下文对象
	 * @param id 提醒事件唯一id
	 * @param time 开始提醒时间
	 */
	public static void saveRemind(Context context, int id, long time) {
		Intent intent = new Intent(context, MedicEventReveiver.class);
		intent.putExtra("id", id);
		// The id doubles as the request code. With FLAG_UPDATE_CURRENT, saving the same id again
		// reuses the matching PendingIntent with the new extras, and AlarmManager replaces the
		// earlier repeating alarm for it instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// intervalMillis 时间间隔  （每天执行一次）
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				time,AlarmManager.INTERVAL_DAY
						, pendingIntent);
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Logger.e("MedicAlarmManager " + id + " " + "提醒将于 " + new Date(time).toString() + " format time "
				+ format.format(new Date(time)) + " 发生");
	}
	public static void saveRemindAgain(Context context, int id, long time) {

		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Intent intent = new Intent(context, MedicEventReveiver.class);
		intent.putExtra("id", id);
		intent.putExtra("timeAgain", true);
		// A unique action makes this intent differ from the one saveRemind builds for the same id.
		// The one-shot alarm therefore gets its own PendingIntent and does not replace the daily
		// repeating alarm.
		intent.setAction(String.valueOf(System.currentTimeMillis()));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				time
				, pendingIntent);
		Logger.e("remind", id + " " + "再提醒将于 " + new Date(time).toString() + " format time "
				+ format.format(new Date(time)) + " 发生");
	}


	public static void cancelRemind(Context context, int id){
		// Cancels the alarms saveRemind set for MedicEventReveiver with request codes id*10 to
		// id*10+9, e.g. id 4 covers 40 to 49.
		for (int i = 0; i < 10; i++) {
			int intId = id * 10 + i;
			Intent intent = new Intent(context, MedicEventReveiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intId, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);

			Logger.e("remind","提醒 " +intId+ " 已取消");

		}



	}

}
