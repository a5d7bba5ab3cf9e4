/*
 * Reports memory figures for the current process and the device through ActivityManager, with one
 * cached instance per activity.
 */
package com.calvotor.sgn.sgnfw.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

public class MemoryChecker{
	static private MemoryChecker m_instance = null;
	private Activity mActivity;
	private ActivityManager mAm;
	private int[] pids = new int[1];
	private Debug.MemoryInfo[] dmi = new Debug.MemoryInfo[1];
	private ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

	public MemoryChecker(Activity activity){
		mActivity = activity;
		mAm = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		pids[0] = android.os.Process.myPid();
	}

	static public MemoryChecker instance(Activity activity){
		// A new checker is built whenever a different activity is passed, so the cached instance
		// follows the latest activity.
		if (m_instance == null || m_instance.mActivity != activity)
			m_instance = new MemoryChecker(activity);
		return m_instance;
	}

	public int _getProcessMemory(){
		dmi = mAm.getProcessMemoryInfo(pids);
		// Total PSS of this process in kilobytes, taken from the single pid queried.
		return dmi[0].getTotalPss();
	}
	public long _getFreeMemory(){
		// Both getters refill the shared mi; availMem and totalMem are in bytes.
		mAm.getMemoryInfo(mi);
		return mi.availMem;
	}
	public long _getTotalMemory(){
		mAm.getMemoryInfo(mi);
		return mi.totalMem;
	}
}
