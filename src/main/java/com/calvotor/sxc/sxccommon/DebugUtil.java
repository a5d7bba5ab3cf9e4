/*
 * Exposes a nested Log class so callers write DebugUtil.Log.d or DebugUtil.Log.w. Only debug and
 * warning-with-throwable levels exist, and every call logs without any flag check.
 */
package com.calvotor.sxc.sxccommon;

/**
 * ログ出力ユーティリティ。android.util.Log へそのまま渡す
 */
public class DebugUtil {
	public static class Log {
		public static void d(String tag, String msg) {
			android.util.Log.d(tag, msg);
		}

		public static void d(String tag, String msg, Throwable tr) {
			android.util.Log.d(tag, msg, tr);
		}

		public static void w(String tag, String msg, Throwable tr) {
			android.util.Log.w(tag, msg, tr);
		}
	}
}
// end of file
