// Stand-in for Google Play Billing Library 8 (not served here); only the members PurchaseManager calls.
// A purchase is its JSON, as the store wrote it, and the store's signature of that JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mJson;

	public Purchase(String originalJson, String signature) throws JSONException {
		mOriginalJson = originalJson;
		mSignature = signature;
		mJson = new JSONObject(originalJson);
	}

	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	/**
	 * Ignores a productIds array and always gives one element even without productId, unlike the
	 * library.
	 */
	public List<String> getProducts() {
		return Collections.singletonList(mJson.optString("productId"));
	}

	public String getOrderId() {
		return mJson.has("orderId") ? mJson.optString("orderId") : null;
	}

	public String getPurchaseToken() {
		return mJson.optString("purchaseToken");
	}

	public String getDeveloperPayload() {
		return mJson.optString("developerPayload");
	}

	public int getPurchaseState() {
		return mJson.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public AccountIdentifiers getAccountIdentifiers() {
		String accountId = mJson.optString("obfuscatedAccountId", null);
		String profileId = mJson.optString("obfuscatedProfileId", null);
		if (accountId == null && profileId == null) {
			return null;
		}
		return new AccountIdentifiers(accountId, profileId);
	}
}
// end of file
