// Stand-in for Google Play Billing Library 8 (not served here); only the members PurchaseManager calls.
package com.android.billingclient.api;

public final class BillingResult {
	private final int mResponseCode;
	private final String mDebugMessage;

	BillingResult(int responseCode, String debugMessage) {
		mResponseCode = responseCode;
		mDebugMessage = debugMessage;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public String getDebugMessage() {
		return mDebugMessage;
	}
}
// end of file
