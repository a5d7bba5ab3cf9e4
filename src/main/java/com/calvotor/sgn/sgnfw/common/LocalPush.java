/*
 * Schedules and cancels local notifications as one-shot alarms that broadcast to
 * LocalPushReceiver. Each alarm is keyed by an integer push id, which is also the PendingIntent
 * request code. Registration and cancellation both run on the UI thread of the Unity player's
 * current activity. InitForNotification reads the application's manifest meta-data, which gives
 * the receiver the activity a tapped notification opens and the small icon to show.
 */
package com.calvotor.sgn.sgnfw.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class LocalPush {

	/**
	 * Extra keys shared with LocalPushReceiver, which reads the alarm's intent back with them.
	 */
	final static String KEY_MESSAGE = "message";
	final static String KEY_PUSH_ID = "push_id";
	final static String KEY_SOUND = "sound";

	public static void registerLocalPush(final int pushId, final String message, final long unixTime, final String sound) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
		    public void run() {
				Intent intent = new Intent(activity.getApplicationContext(), LocalPushReceiver.class);
				intent.putExtra(KEY_PUSH_ID, pushId);
				intent.putExtra(KEY_MESSAGE, message);
				if (sound != null)
					intent.putExtra(KEY_SOUND, sound);

				// Reusing a pushId updates the extras of the existing PendingIntent, and set()
				// then replaces that PendingIntent's earlier alarm, so each id has at most one
				// pending notification.
				PendingIntent sender = PendingIntent.getBroadcast(activity.getApplicationContext(), pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP takes wall-clock milliseconds since the epoch and wakes the device
				// when the alarm is due.
				am.set(AlarmManager.RTC_WAKEUP, unixTime, sender);
		    }
		}); 
	}

	public static void unregisterLocalPush(final int pushId) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
		    public void run() {
				Intent intent = new Intent(activity.getApplicationContext(), LocalPushReceiver.class);
				AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
				// PendingIntent matching ignores extras, so this bare intent with the same request
				// code finds the registered alarm's PendingIntent.
				PendingIntent sender = PendingIntent.getBroadcast(activity.getApplicationContext(), pushId, intent, 0);
				sender.cancel();
				am.cancel(sender);
			}
		}); 
	}


	// for notification

	public static class ForNotification
	{
		private Class<?> activityClass;
		private int smallIconResource;

		public Class<?> getActivityClass() {
			return activityClass;
		}
		public void setActivityClass(Class<?> activityClass) {
			this.activityClass = activityClass;
		}

		public int getSmallIconResource() {
			return smallIconResource;
		}
		public void setSmallIconResource(int smallIconResource) {
			this.smallIconResource = smallIconResource;
		}
	}

	public static ForNotification InitForNotification(Context context) throws ClassNotFoundException
	{
		ForNotification res = new ForNotification();
		PackageManager manager = context.getPackageManager();
		try{
			ApplicationInfo info = manager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null) {
				Bundle bundle = info.metaData;
				String className = bundle.getString("jp.co.sega.sgn.common.local_push.launch_activity");
				if (className != null)
				{
					res.setActivityClass(Class.forName(className));
				}
				else
				{
					// The catch below swallows this exception, so the result comes back with no
					// activity class and a zero small icon.
					throw new PackageManager.NameNotFoundException("Launch Activity name not found in meta-data");
				}
				res.setSmallIconResource(bundle.getInt("jp.co.sega.sgn.common.local_push.small_icon", 0));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}
}
