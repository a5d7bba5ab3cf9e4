// Stand-in for Google Play Billing Library 8 (not served here); only the members PurchaseManager calls.
// One price offer serves both product types: nothing calls subscription offers.
package com.android.billingclient.api;

public final class ProductDetails {
	private final String mProductId;
	private final String mProductType;
	private final String mTitle;
	private final String mDescription;
	private final OneTimePurchaseOfferDetails mOffer;

	ProductDetails(String productId, String productType, String title, String description, OneTimePurchaseOfferDetails offer) {
		mProductId = productId;
		mProductType = productType;
		mTitle = title;
		mDescription = description;
		mOffer = offer;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getProductType() {
		return mProductType;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * Here the stored offer is returned for any product type, unlike the library, which gives null
	 * for subscription products.
	 */
	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return mOffer;
	}

	public static final class OneTimePurchaseOfferDetails {
		private final String mFormattedPrice;
		private final long mPriceAmountMicros;
		private final String mPriceCurrencyCode;

		OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
			mFormattedPrice = formattedPrice;
			mPriceAmountMicros = priceAmountMicros;
			mPriceCurrencyCode = priceCurrencyCode;
		}

		public String getFormattedPrice() {
			return mFormattedPrice;
		}

		public long getPriceAmountMicros() {
			return mPriceAmountMicros;
		}

		public String getPriceCurrencyCode() {
			return mPriceCurrencyCode;
		}
	}
}
// end of file
