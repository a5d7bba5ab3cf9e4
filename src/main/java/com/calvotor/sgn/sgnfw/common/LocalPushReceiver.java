/*
 * Turns a fired local-push alarm into a status-bar notification and, when the alarm named a sound,
 * plays the matching raw resource. The message, push id and sound name arrive as extras under
 * LocalPush's keys. The push id becomes the notification id, so a later alarm with the same id
 * replaces the notification already shown. Display settings come from
 * LocalPush.InitForNotification, and any failure while building the notification is only logged.
 */
package com.calvotor.sgn.sgnfw.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

public class LocalPushReceiver extends BroadcastReceiver {
	private static final String TAG = "LocalPushBroadRcv";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		analyzeIntent(context, intent);
	}
	
	protected void analyzeIntent(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String message = bundle.getString(LocalPush.KEY_MESSAGE);
		String sound = bundle.getString(LocalPush.KEY_SOUND);

		// A missing push id falls back to 0.
		generateNotification(context, bundle.getInt(LocalPush.KEY_PUSH_ID, 0), message);

		// sound treatment
		if (sound != null) {
			// The extension is dropped because resource names carry none: "chime.ogg" looks up the
			// raw resource "chime".
			int soundIndex = sound.lastIndexOf(".");
			String soundBaseName = sound;
			if(soundIndex != -1)
				soundBaseName = sound.substring(0, soundIndex);
			int soundID = context.getResources().getIdentifier(soundBaseName, "raw", context.getPackageName());
			// getIdentifier returns 0 when no raw resource has that name, and then no sound is
			// played.
			if (soundID != 0) {
				MediaPlayer player = MediaPlayer.create(context, soundID);
				// The player is released once playback ends, because no other code keeps a
				// reference to it.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		}
	}

	private static void generateNotification(Context context, int pushID, String message) {
		
		try {
			LocalPush.ForNotification forNotification = LocalPush.InitForNotification(context);
			String appName = "";
			int appIcon = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());

			final Resources r = context.getResources();
			Bitmap bm = BitmapFactory.decodeResource(r, appIcon);
			// A notification is posted only if the drawable app_icon decodes to a bitmap; it is
			// used as the large icon and as the small-icon fallback.
			if(bm != null) {
				String packageName = context.getPackageName();

				// specify resource ids
				int app_name_id = r.getIdentifier("app_name", "string", packageName);
				int small_icon = forNotification.getSmallIconResource();
				if (small_icon == 0) { small_icon = appIcon; }
				
				// get a string resource
				appName = context.getString(app_name_id);
				// set up an intent to launch the configured activity
				Intent actIntent = new Intent(context, forNotification.getActivityClass());
				actIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 0 is shared by every notification, so all of them open the same
				// launch intent.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				long when = System.currentTimeMillis();
				Notification.Builder builder = new Notification.Builder(context)
						.setContentTitle(appName)
						.setContentText(message)
						.setContentIntent(pendingIntent)
						.setWhen(when)
						.setLargeIcon(bm)
						.setSmallIcon(small_icon)
						.setAutoCancel(true);
				NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify(pushID, builder.build());

			} else {
				Log.e(TAG, "Bitmap for @drawable/app_icon not found.");
			}
		} catch(Exception e) {
			Log.e(TAG, "Exception:" + e.toString());
		}
	}
}
