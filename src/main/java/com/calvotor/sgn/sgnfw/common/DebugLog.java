/*
 * Wraps android.util.Log in static methods that drop every message unless a single static flag is
 * set. The flag starts false. Setup sets it from a boolean meta-data entry in the app's manifest,
 * and SetEnable sets it directly, so all i, d, e, v and w calls stay silent until one of them
 * enables logging. Each level also has an overload that passes a Throwable on to Log.
 */
package com.calvotor.sgn.sgnfw.common;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class DebugLog
{
	static boolean smEnableDisp = false;
	public DebugLog()
	{
	}
	
	public static void Setup(Activity r_activity)
	{
		PackageManager manager = r_activity.getPackageManager();
		try{
			ApplicationInfo info = manager.getApplicationInfo(
					r_activity.getPackageName(), PackageManager.GET_META_DATA);
			// If the manifest has no meta-data bundle, the flag is left as it was rather than
			// reset. If the bundle lacks the key, the default false is applied.
			if (info != null && info.metaData != null) {
				Bundle metaData = info.metaData;
				DebugLog.SetEnable(metaData.getBoolean(
						"jp.co.sega.sgn.common.enable_debug_log", false));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Calling this after Setup overrides the manifest value for all later calls in the process.
	 */
	public static void SetEnable(boolean r_enable)
	{
		smEnableDisp = r_enable;
	}
	
	// ================================================================
	// Log

	public static void i(String r_tag, String r_msg){
		if(DebugLog.smEnableDisp){
			Log.i(r_tag, r_msg);
		}
	}

	public static void i(String r_tag, String r_msg, Throwable r_tr){
		if(DebugLog.smEnableDisp){
			Log.i(r_tag, r_msg, r_tr);
		}
	}

	public static void d(String r_tag, String r_msg){
		if(DebugLog.smEnableDisp){
			Log.d(r_tag, r_msg);
		}
	}
	
	public static void d(String r_tag, String r_msg, Throwable r_tr){
		if(DebugLog.smEnableDisp){
			Log.d(r_tag, r_msg, r_tr);
		}
	}
	
	public static void e(String r_tag, String r_msg){
		if(DebugLog.smEnableDisp){
			Log.e(r_tag, r_msg);
		}
	}
	
	public static void e(String r_tag, String r_msg, Throwable r_tr){
		if(DebugLog.smEnableDisp){
			Log.e(r_tag, r_msg, r_tr);
		}
	}

	public static void v(String r_tag, String r_msg){
		if(DebugLog.smEnableDisp){
			Log.v(r_tag, r_msg);
		}
	}
	
	public static void v(String r_tag, String r_msg, Throwable r_tr){
		if(DebugLog.smEnableDisp){
			Log.v(r_tag, r_msg, r_tr);
		}
	}
	
	public static void w(String r_tag, String r_msg){
		if(DebugLog.smEnableDisp){
			Log.w(r_tag, r_msg);
		}
	}
	
	public static void w(String r_tag, String r_msg, Throwable r_tr){
		if(DebugLog.smEnableDisp){
			Log.w(r_tag, r_msg, r_tr);
		}
	}
}
