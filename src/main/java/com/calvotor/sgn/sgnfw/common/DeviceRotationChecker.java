/*
 * Reads the system auto-rotate setting and locks the activity to portrait. When the setting is 1,
 * the sensor may still switch between normal and upside-down portrait. The raw setting is returned
 * to the caller.
 */
package com.calvotor.sgn.sgnfw.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.util.Log;

public class DeviceRotationChecker {

	public static int GetAutorotateSetting(Activity activity) {
		Log.w("NativePlugin", "UserRotation:user_rotation");
		int res = 0;
		try {
			res = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
			if (res == 1) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
			// If reading the setting throws, no orientation is requested and 0 is returned.
			Log.i("RotationLockUtil", "Couldn't retrieve auto rotation setting: " + e.getMessage());
		}
		return res;
	}
}
