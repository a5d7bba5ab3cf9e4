// Stand-in for Google Play Billing Library 8 (not served here); only the members PurchaseManager calls.
// Listeners are called at once on the caller's thread; the store behind it is PlayStore.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public final class BillingClient {
	private final PurchasesUpdatedListener mListener;
	private boolean mReady = false;

	public static final class ProductType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_NOT_OWNED = 8;
	}

	private BillingClient(PurchasesUpdatedListener listener) {
		mListener = listener;
	}

	/**
	 * The context is ignored.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener mListener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * The params are ignored.
		 */
		public Builder enablePendingPurchases(PendingPurchasesParams params) {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(mListener);
		}
	}

	public boolean isReady() {
		return mReady;
	}

	public void startConnection(BillingClientStateListener listener) {
		// Always succeeds, whereas the library can report a setup error such as
		// BILLING_UNAVAILABLE.
		mReady = true;
		listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
	}

	public void endConnection() {
		mReady = false;
	}

	/**
	 * Answers OK even when not connected, where the library answers SERVICE_DISCONNECTED.
	 */
	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
		listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), PlayStore.queryOwned(params.mProductType));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
		listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
				new QueryProductDetailsResult(PlayStore.queryProductDetails(params.mProductList)));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		Purchase purchase = PlayStore.purchase(activity.getPackageName(), params);
		if (purchase == null) {
			mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
		} else {
			mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
		}
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		if (PlayStore.consume(params.mPurchaseToken)) {
			listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.mPurchaseToken);
		} else {
			listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.mPurchaseToken);
		}
	}
}
// end of file
