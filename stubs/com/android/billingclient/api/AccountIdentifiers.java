// Stand-in for Google Play Billing Library 8 (not served here); only the members PurchaseManager calls.
package com.android.billingclient.api;

public final class AccountIdentifiers {
	private final String mObfuscatedAccountId;
	private final String mObfuscatedProfileId;

	AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
		mObfuscatedAccountId = obfuscatedAccountId;
		mObfuscatedProfileId = obfuscatedProfileId;
	}

	public String getObfuscatedAccountId() {
		return mObfuscatedAccountId;
	}

	public String getObfuscatedProfileId() {
		return mObfuscatedProfileId;
	}
}
// end of file
