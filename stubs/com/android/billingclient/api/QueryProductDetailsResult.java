// Stand-in for Google Play Billing Library 8 (not served here); only the members PurchaseManager calls.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
	private final List<ProductDetails> mProductDetailsList;

	QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
		mProductDetailsList = productDetailsList;
	}

	public List<ProductDetails> getProductDetailsList() {
		return mProductDetailsList;
	}
}
// end of file
