// Stand-in for Google Play Billing Library 8 (not served here); only the members PurchaseManager calls.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
	final List<Product> mProductList;

	private QueryProductDetailsParams(List<Product> productList) {
		mProductList = productList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<Product> mProductList;

		public Builder setProductList(List<Product> productList) {
			mProductList = productList;
			return this;
		}

		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(mProductList);
		}
	}

	public static final class Product {
		final String mProductId;
		final String mProductType;

		private Product(String productId, String productType) {
			mProductId = productId;
			mProductType = productType;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String mProductId;
			private String mProductType;

			public Builder setProductId(String productId) {
				mProductId = productId;
				return this;
			}

			public Builder setProductType(String productType) {
				mProductType = productType;
				return this;
			}

			/**
			 * Unset id or type stays null here, unlike the library, where building a Product
			 * without an id or type throws IllegalArgumentException.
			 */
			public Product build() {
				return new Product(mProductId, mProductType);
			}
		}
	}
}
// end of file
