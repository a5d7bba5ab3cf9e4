/*
 * Reads the current Unity activity's version code, version name and package name from
 * PackageManager once, at construction, and the getters return that snapshot. The Android ID is
 * instead read fresh from secure settings on each getAndroidID call.
 */
package com.calvotor.sgn.sgnfw.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class BundleVersion {
	private static String TAG = "Unity:BundleVersion";
	private int m_VersionCode;
	private String m_VersionName;
	private String m_PackageName;
	
	public BundleVersion() {
		// UnityPlayer.currentActivity must already be set, because a null activity throws on the
		// next line.
		Activity activity = UnityPlayer.currentActivity;
		PackageManager pkgManager = activity.getPackageManager();
		try {
			PackageInfo packageInfo = pkgManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
			m_VersionCode = packageInfo.versionCode;
			m_VersionName = packageInfo.versionName;
			m_PackageName = packageInfo.packageName;
			
		} catch (PackageManager.NameNotFoundException e) {
			// After a failed lookup the fields keep their defaults: 0 for the version code and
			// null for both strings.
			e.printStackTrace();
		}

		DebugLog.d(TAG, "BundleVersion constructor end");
	}

	public int getVersionCode() {
		return m_VersionCode;
	}
	public String getVersionName() {
		return m_VersionName;
	}
	public String getPackageName() {
		return m_PackageName;
	}	
	public String getAndroidID() {
		Activity activity = UnityPlayer.currentActivity;
		String androidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidID;
	}
}
