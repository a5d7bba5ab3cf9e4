/*
 * Reports the JVM default locale in three forms: a language_country code, the bare country code,
 * or the country's display name. Each query and its result are logged through DebugLog.
 */
package com.calvotor.sgn.sgnfw.common;

import java.util.Locale;

public class DeviceInfo {
	private static String TAG = "DeviceInfo";

	public String GetDeviceLocale() {
		DebugLog.d(TAG, "GetDeviceLocale()");
		// Japanese in Japan gives "ja_JP", and a locale with no country gives "ja_", with the
		// underscore still present.
		String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		DebugLog.d(TAG, "GetDeviceLocale() => " + locale);
		return locale;
	}
	
	public String GetDeviceCountryCode() {
		DebugLog.d(TAG, "GetDeviceCountryCode()");
		String region = Locale.getDefault().getCountry();
		DebugLog.d(TAG, "GetDeviceCountryCode() => " + region);
		return region;
	}
	
	public String GetDeviceRegion() {
		DebugLog.d(TAG, "GetDeviceRegion()");
		// getDisplayCountry returns the name localized in the default locale, for example "Japan"
		// under an English locale.
		String region = Locale.getDefault().getDisplayCountry();
		DebugLog.d(TAG, "GetDeviceRegion() => " + region);
		return region;
	}
}
