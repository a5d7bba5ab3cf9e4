// Stand-in for Google Play Billing Library 8 (not served here); only the members PurchaseManager calls.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
	List<ProductDetailsParams> mProductDetailsParamsList;
	String mObfuscatedAccountId;
	String mObfuscatedProfileId;
	SubscriptionUpdateParams mSubscriptionUpdateParams;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private final BillingFlowParams mParams = new BillingFlowParams();

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
			mParams.mProductDetailsParamsList = productDetailsParamsList;
			return this;
		}

		public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
			mParams.mObfuscatedAccountId = obfuscatedAccountId;
			return this;
		}

		public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
			mParams.mObfuscatedProfileId = obfuscatedProfileId;
			return this;
		}

		public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
			mParams.mSubscriptionUpdateParams = subscriptionUpdateParams;
			return this;
		}

		/**
		 * Returns the single object this builder fills, without checks, whereas the library's
		 * build throws IllegalArgumentException when no product details are given.
		 */
		public BillingFlowParams build() {
			return mParams;
		}
	}

	public static final class ProductDetailsParams {
		final ProductDetails mProductDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			mProductDetails = productDetails;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails mProductDetails;

			public Builder setProductDetails(ProductDetails productDetails) {
				mProductDetails = productDetails;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(mProductDetails);
			}
		}
	}

	public static final class SubscriptionUpdateParams {
		final String mOldPurchaseToken;

		private SubscriptionUpdateParams(String oldPurchaseToken) {
			mOldPurchaseToken = oldPurchaseToken;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String mOldPurchaseToken;

			public Builder setOldPurchaseToken(String oldPurchaseToken) {
				mOldPurchaseToken = oldPurchaseToken;
				return this;
			}

			public SubscriptionUpdateParams build() {
				return new SubscriptionUpdateParams(mOldPurchaseToken);
			}
		}
	}
}
// end of file
