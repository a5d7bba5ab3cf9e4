// Stand-in for the Play Store behind Google Play Billing (not here): a catalog that addProduct fills,
// and the purchases it keeps as owned. A purchase answers unpaid (the listener gets USER_CANCELED)
// unless a test's own setNextPurchaseState call makes the next one PURCHASED or PENDING.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {
	private static final Map<String, ProductDetails> sCatalog = new LinkedHashMap<String, ProductDetails>();
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
	private static int sNextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
	private static int sOrderCount = 0;

	public static synchronized void addProduct(String productId, String productType, String title, String description,
			String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
		sCatalog.put(productId, new ProductDetails(productId, productType, title, description,
				new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, priceCurrencyCode)));
	}

	public static synchronized void setNextPurchaseState(int purchaseState) {
		sNextPurchaseState = purchaseState;
	}

	public static synchronized void clear() {
		sCatalog.clear();
		sOwned.clear();
		sNextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
	}

	static synchronized List<ProductDetails> queryProductDetails(List<QueryProductDetailsParams.Product> products) {
		List<ProductDetails> list = new ArrayList<ProductDetails>();
		for (QueryProductDetailsParams.Product product : products) {
			ProductDetails details = sCatalog.get(product.mProductId);
			if (details != null && details.getProductType().equals(product.mProductType)) {
				list.add(details);
			}
		}
		return list;
	}

	static synchronized List<Purchase> queryOwned(String productType) {
		List<Purchase> list = new ArrayList<Purchase>();
		for (Purchase purchase : sOwned.values()) {
			ProductDetails details = sCatalog.get(purchase.getProducts().get(0));
			if (details != null && details.getProductType().equals(productType)) {
				list.add(purchase);
			}
		}
		return list;
	}

	// The purchase that the flow makes, or null when it is not paid.
	static synchronized Purchase purchase(String packageName, BillingFlowParams params) {
		int state = sNextPurchaseState;
		sNextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
		if (state != Purchase.PurchaseState.PURCHASED && state != Purchase.PurchaseState.PENDING) {
			return null;
		}
		try {
			return newPurchase(packageName, params, state);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Purchase newPurchase(String packageName, BillingFlowParams params, int state) throws JSONException {
		JSONObject json = new JSONObject();
		if (state == Purchase.PurchaseState.PURCHASED) {
			json.put("orderId", String.format("GPA.0000-0000-0000-%05d", ++sOrderCount));
		}
		json.put("packageName", packageName);
		json.put("productId", params.mProductDetailsParamsList.get(0).mProductDetails.getProductId());
		json.put("purchaseTime", System.currentTimeMillis());
		json.put("purchaseState", state);
		json.put("purchaseToken", UUID.randomUUID().toString());
		json.put("obfuscatedAccountId", params.mObfuscatedAccountId);
		json.put("obfuscatedProfileId", params.mObfuscatedProfileId);
		String originalJson = json.toString();
		Purchase purchase = new Purchase(originalJson, sign(originalJson));
		if (params.mSubscriptionUpdateParams != null) {
			sOwned.remove(params.mSubscriptionUpdateParams.mOldPurchaseToken);
		}
		sOwned.put(purchase.getPurchaseToken(), purchase);
		return purchase;
	}

	static synchronized boolean consume(String purchaseToken) {
		return sOwned.remove(purchaseToken) != null;
	}

	// The store's signature: Base64 of the SHA-256 digest of the purchase's JSON.
	private static String sign(String originalJson) {
		// Google Play instead signs the purchase JSON with an RSA key, and apps check it with
		// their public key; this digest needs no key.
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
// end of file
