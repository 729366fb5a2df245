/*
 * Handles the alarm broadcast for a health plan reminder. It reads the plan id from the intent and
 * loads the matching reminder through HealthPlanDBManager. It then posts an auto-cancelling
 * notification whose custom layout shows the reminder text, the app logo and the time the
 * notification was built. Broadcasts with no id, no stored reminder or a mismatched plan id end
 * without posting anything.
 */
package com.hk1949.gdp.device.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.HealthSettingBean;
import com.hk1949.gdp.bean.PlanRemindBean;
import com.hk1949.gdp.db.HealthPlanDBManager;
import com.hk1949.gdp.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

//健康计划的闹钟提醒
public class DailyEventReveiver extends BroadcastReceiver {
	HealthSettingBean bean;
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	private HealthPlanDBManager mHealthPlanDBManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The database manager is fetched on every broadcast from the context passed in.
		mHealthPlanDBManager = HealthPlanDBManager.getInstance(context);
		// -1 is the default when the intent carries no id, so such a broadcast is dropped.
		int id = intent.getIntExtra("id", -1);
		Logger.e(" onReceive ", " onReceive id value " + id);
		if (id == -1) {
			return;
		}

		PlanRemindBean temp = mHealthPlanDBManager.queryPlanId(id);
		if (temp == null) {
			return;
		}

		// Only a stored row whose plan id equals the requested id is shown.
		if (temp.planIdNo != id) {
			return;
		}

		Logger.e("tag", "--hour--" + temp.hour + " minus " + temp.minus
				+ " sText " + temp.remindText + " state " + temp.remindState);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = R.drawable.logo_1;
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_SOUND;// 声音添加默认系统声音
		notification.tickerText = temp.remindText;
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.item_remind_notification);
		notification.contentView.setTextViewText(R.id.alarmNotificationName,
				notification.tickerText);
		// The time shown is when this notification is built, formatted HH:mm, not the reminder's
		// stored hour and minute.
		notification.contentView.setTextViewText(R.id.tv_time,
				sdf.format(new Date(notification.when)));
		notification.contentView.setImageViewResource(
				R.id.alarmNotificationImageView, notification.icon);

		// This assignment replaces any earlier flags; auto-cancel removes the notification when
		// the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		// The notification id is the plan id plus 10000, so plan 7 posts as 10007 and a later
		// alarm for the same plan replaces its notification.
		id += 10000;
		notificationManager.notify(id, notification);
	}
}
