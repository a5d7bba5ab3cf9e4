// Stand-in for Google Play Billing Library 8 (not served here); only the members PurchaseManager calls.
package com.android.billingclient.api;

public final class ConsumeParams {
	final String mPurchaseToken;

	private ConsumeParams(String purchaseToken) {
		mPurchaseToken = purchaseToken;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String mPurchaseToken;

		public Builder setPurchaseToken(String purchaseToken) {
			mPurchaseToken = purchaseToken;
			return this;
		}

		/**
		 * Unset token does not throw, unlike the library.
		 */
		public ConsumeParams build() {
			return new ConsumeParams(mPurchaseToken);
		}
	}
}
// end of file
