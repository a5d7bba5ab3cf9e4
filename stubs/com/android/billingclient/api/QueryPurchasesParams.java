// Stand-in for Google Play Billing Library 8 (not served here); only the members PurchaseManager calls.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
	final String mProductType;

	private QueryPurchasesParams(String productType) {
		mProductType = productType;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String mProductType;

		public Builder setProductType(String productType) {
			mProductType = productType;
			return this;
		}

		/**
		 * Unset type does not throw, unlike the library.
		 */
		public QueryPurchasesParams build() {
			return new QueryPurchasesParams(mProductType);
		}
	}
}
// end of file
