/*
 * Delegates to the JDK encoder, so a null array throws NullPointerException.
 */
package com.calvotor.sgn.appmodulekit.iap.billing.util;

/**
 * 標準Base64エンコード（パディングあり、改行なし）
 */
public class Base64 {
	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
// end of file
