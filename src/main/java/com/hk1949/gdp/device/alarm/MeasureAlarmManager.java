/*
 * Schedules and cancels measurement reminders delivered as broadcasts to MeasureDailyReveiver.
 * Each reminder is keyed by an integer id that serves as both the PendingIntent request code and
 * the "id" extra. saveRemind sets a daily repeating wake-up alarm. saveRemindAgain sets a one-shot
 * follow-up flagged with "timeAgain". cancelRemind removes the daily alarm for an id.
 */
package com.hk1949.gdp.device.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hk1949.gdp.device.receiver.MeasureDailyReveiver;
import com.hk1949.gdp.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MeasureAlarmManager {
    public static void saveRemind(Context context, int id, long timeInMillis) {
        Intent intent = new Intent(context, MeasureDailyReveiver.class);
        Logger.e("remind", " saveRemind alarmId value " + id);
        intent.putExtra("id", id);
        // The same id with FLAG_UPDATE_CURRENT reuses the existing PendingIntent and refreshes its
        // extras, so saving twice replaces the alarm rather than adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm repeats every 86,400,000 ms (24 hours), counted from timeInMillis.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, 24 * 60 * 60 * 1000, pendingIntent);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Logger.e("remind", +id + " 提醒将于 " + new Date(timeInMillis).toString() + " format time " + simpleDateFormat.format(new Date(timeInMillis)) + " 发生");
    }

    public static void saveRemindAgain(Context context, int id, long timeInMillis) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Intent intent = new Intent(context, MeasureDailyReveiver.class);
        intent.putExtra("id", id);
        intent.putExtra("timeAgain", true);
        // A timestamp action makes this intent distinct from the daily one and from earlier
        // follow-ups under the same id, so it does not replace them.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        Logger.e("remind", +id + " 再提醒将于 " + new Date(timeInMillis).toString() + " format time " + simpleDateFormat.format(new Date(timeInMillis)) + " 发生");

    }

    /**
     * Clears the alarm saved by saveRemind under this request code.
     */
    public static void cancelRemind(Context context, int alarmId) {
        // PendingIntents match on request code and intent filter, not extras, so this bare intent
        // matches saveRemind's. Follow-ups, which carry an action, do not match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, new Intent(context, MeasureDailyReveiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Logger.e("remind", "提醒 " + alarmId + " 已删除");
    }

}
