/*
 * Each broadcast builds a notification through Notification.Builder and posts it via
 * NotificationManager; tapping it launches AppStart in a new task and dismisses it.
 */
package com.melviro.maydiary.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melviro.maydiary.AppStart;
import com.melviro.maydiary.R;
import com.melviro.maydiary.common.PreferencesUtils;

/**
 * Daily reminder ("ELITOR_CLOCK"): posts a notification opening AppStart while "tixingFlag" is "Y".
 */
public class TixingReceiver extends BroadcastReceiver {
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		// An unset flag reads as "Y", so reminders stay on until something stores another value.
		if (!PreferencesUtils.getString(context, "tixingFlag", "Y").equals("Y")) {
			return;
		}
		Intent startIntent = new Intent(context, AppStart.class);
		// A receiver has no activity task of its own, so the launch needs FLAG_ACTIVITY_NEW_TASK.
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, startIntent, 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.logo)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.tixing_title))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.getNotification();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id 1: each new reminder replaces the previous one rather than stacking.
		nm.notify(1, notification);
	}
}
