/*
 * Schedules a daily repeating wake-up alarm that broadcasts to DailyEventReveiver, and cancels it
 * by the same id. The id serves as both request code and "id" extra, and both operations log.
 */
package com.hk1949.gdp.device.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hk1949.gdp.device.receiver.DailyEventReveiver;
import com.hk1949.gdp.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyAlarmManager {

    public static void saveRemind(Context context,int id,long timeInMillis){

        Intent intent = new Intent(context,DailyEventReveiver.class);
        intent.putExtra("id", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm repeats every 24 hours from timeInMillis. If that moment has already passed,
        // the first delivery comes at once.
        alarmManager.setRepeating( AlarmManager.RTC_WAKEUP,timeInMillis ,24*60*60*1000, pendingIntent);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Logger.e("mars",+id + " 提醒将于 " + new Date(timeInMillis).toString()+" format time "+simpleDateFormat.format(new Date(timeInMillis))+" 发生");
    }
    public static void cancelRemind(Context context,int id){
        // Extras are ignored when matching, so a bare intent with the same id and target finds the
        // alarm set by saveRemind.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, DailyEventReveiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Logger.e("rose","提醒 " + id + " 已删除");
    }
}
