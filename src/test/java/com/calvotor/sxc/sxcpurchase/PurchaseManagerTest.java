/*
 * Drives PurchaseManager against PlayStore through the game's activity. Before each test the store
 * is emptied and stocked with two in-app products and two subscriptions. The activity is then set
 * up, which connects billing before Initialize is called. Tests call Initialize, request product
 * details and buy, and then check the messages sent to Unity and the getters. Product details must
 * be requested before a purchase can succeed. Purchases left unconsumed in the store are reported
 * again on the next setup and, when asked for, on resume.
 */
package com.calvotor.sxc.sxcpurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.calvotor.sakatsukurtw.world.MainActivity;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
	/**
	 * The status getters return ints, so expected values are compared by ordinal.
	 */
	private static final int SUCCESS = PurchaseManager.Status.Success.ordinal();
	private static final int FAILED = PurchaseManager.Status.Failed.ordinal();
	private ActivityController<MainActivity> mController;
	private PurchaseManager mManager;

	@Before
	public void start() {
		// Clearing the store first removes purchases that earlier tests left owned. Prices are
		// given in micros.
		PlayStore.clear();
		PlayStore.addProduct("coin_pack_100", BillingClient.ProductType.INAPP, "100 coins", "A pack of 100 coins", "¥120", 120000000L, "JPY");
		PlayStore.addProduct("coin_pack_500", BillingClient.ProductType.INAPP, "500 coins", "A pack of 500 coins", "¥490", 490000000L, "JPY");
		PlayStore.addProduct("season_pass", BillingClient.ProductType.SUBS, "Season pass", "Monthly pass", "¥480", 480000000L, "JPY");
		PlayStore.addProduct("season_pass_plus", BillingClient.ProductType.SUBS, "Season pass+", "Monthly pass+", "¥980", 980000000L, "JPY");
		launch();
	}

	@After
	public void close() {
		// The teardown is skipped when no hook remains, meaning the activity is already gone.
		if (ActivityPluginHook.Instance() != null) {
			mController.pause().stop().destroy();
		}
	}

	/**
	 * Idling lets the billing connection finish. The message list is then cleared, so setup
	 * traffic is not counted in the test's assertions.
	 */
	private void launch() {
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		mManager = PurchaseManager.getInstance();
		UnityPlayer.sentMessages.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The first argument is the receiver name and the next eight are its method names. The flag
	 * controls whether purchases are queried again on resume.
	 */
	private void initialize(boolean queryPurchaseOnResume) {
		mManager.Initialize("IAP", "SetupFailed", "SetupFinished", "PurchaseDetected", "PurchaseSuccess", "PurchaseFailure",
				"UpdatedProductList", "RestoreCompleted", "PurchaseDeferred", queryPurchaseOnResume);
		idle();
	}

	/**
	 * Details are requested for all four products, because buying a product that was not requested
	 * fails. The replies are cleared so only the purchase messages remain.
	 */
	private void requestAll() {
		mManager.addRequestInAppProductInfo("coin_pack_100");
		mManager.addRequestInAppProductInfo("coin_pack_500");
		mManager.requestInAppProductInfo();
		mManager.addRequestSubsProductInfo("season_pass");
		mManager.addRequestSubsProductInfo("season_pass_plus");
		mManager.requestSubsProductInfo();
		idle();
		UnityPlayer.sentMessages.clear();
	}

	// Buys with the store answering in the given state; gives the transaction id that Unity receives.
	private String buy(int state, String productId, String oldSku, String purchaseToken) throws Exception {
		PlayStore.setNextPurchaseState(state);
		mManager.buy(productId, "account-1", "profile-1", oldSku, purchaseToken);
		idle();
		String last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
		assertTrue(last, last.startsWith("IAP.PurchaseSuccess("));
		return new JSONObject(last.substring(20, last.length() - 1)).getString("transaction_id");
	}

	@Test
	public void setupConnectsAndReportsOwnedPurchases() throws Exception {
		// The manager is already connected and initialized by the activity's setup, before
		// Initialize is called.
		assertEquals(PurchaseManager.ServiceConnectionStatus.Connected.ordinal(), mManager.getServiceConnectionStatus());
		assertEquals(SUCCESS, mManager.getInitializeStatus());
		assertTrue(mManager.canMakePayments());
		initialize(false);
		assertEquals("[IAP.SetupFinished()]", UnityPlayer.sentMessages.toString());
		requestAll();
		String tid = buy(Purchase.PurchaseState.PURCHASED, "coin_pack_100", null, null);

		// the game starts again with the purchase not consumed
		mController.pause().stop().destroy();
		launch();
		initialize(true);
		String detected = "IAP.PurchaseDetected({\"product_id\":\"coin_pack_100\",\"transaction_id\":\"" + tid + "\",\"developerPayload\":\"\"})";
		assertEquals("[IAP.SetupFinished(), " + detected + "]", UnityPlayer.sentMessages.toString());
		UnityPlayer.sentMessages.clear();
		// Since queryPurchaseOnResume is true, a pause and resume report the purchase again.
		mController.pause().resume();
		idle();
		assertEquals("[" + detected + "]", UnityPlayer.sentMessages.toString());

		// onDestroy ends the connection: the next request connects anew
		mManager.onDestroy();
		UnityPlayer.sentMessages.clear();
		mManager.requestInAppProductInfo();
		idle();
		assertEquals("IAP.SetupFinished()", UnityPlayer.sentMessages.get(0));
	}

	@Test
	public void productInfoGoesToUnityAndToTheGetters() throws Exception {
		initialize(false);
		UnityPlayer.sentMessages.clear();
		mManager.addRequestInAppProductInfo("coin_pack_100");
		// Unknown ids are dropped from the reply, which leaves one detail.
		mManager.addRequestInAppProductInfo("not_in_store");
		mManager.requestInAppProductInfo();
		idle();
		assertEquals(SUCCESS, mManager.getRequestProductInfoStatus());
		String message = UnityPlayer.sentMessages.get(0);
		assertTrue(message.startsWith("IAP.UpdatedProductList(%7B"));
		// The payload is URL-encoded JSON, so it starts "%7B". substring(23) skips
		// "IAP.UpdatedProductList(", which is 4 + 18 + 1 characters.
		JSONArray detail = new JSONObject(URLDecoder.decode(message.substring(23, message.length() - 1), "UTF-8")).getJSONArray("detail");
		assertEquals(1, detail.length());
		// amount is 120000000 micros divided by 1,000,000, which gives "120.0".
		assertEquals("{\"product_id\":\"coin_pack_100\",\"name\":\"100 coins\",\"price\":\"¥120\",\"amount\":\"120.0\",\"currency_code\":\"JPY\"}",
				detail.get(0).toString());

		mManager.addRequestSubsProductInfo("season_pass");
		mManager.requestSubsProductInfo();
		idle();
		assertEquals("¥120", mManager.getPrice("coin_pack_100"));
		assertEquals("Season pass", mManager.getTitle("season_pass"));
		assertEquals("Monthly pass", mManager.getContent("season_pass"));
		assertEquals("JPY", mManager.getPriceCurrencyCode("season_pass"));
		assertEquals("subs", mManager.getProductType("season_pass"));
		assertEquals(480000000L, mManager.getPriceAmountMicros("season_pass"));
		// Unknown, empty and null ids give null, or 0 for the micros.
		assertNull(mManager.getPrice("not_in_store"));
		assertNull(mManager.getTitle(""));
		assertEquals(0, mManager.getPriceAmountMicros(null));

		// Clearing the requests also drops the stored details.
		mManager.clearRequestProductInfo();
		assertNull(mManager.getPrice("coin_pack_100"));
	}

	@Test
	public void paidPurchaseGivesTheTransaction() throws Exception {
		initialize(false);
		requestAll();
		String tid = buy(Purchase.PurchaseState.PURCHASED, "coin_pack_100", null, null);
		assertEquals("[IAP.PurchaseSuccess({\"product_id\":\"coin_pack_100\",\"transaction_id\":\"" + tid + "\",\"developerPayload\":\"\"})]",
				UnityPlayer.sentMessages.toString());
		assertEquals(PurchaseManager.PurchaseStatus.Success.ordinal(), mManager.getPurchaseStatus());
		assertEquals(1, mManager.getTransactionNum());
		assertEquals(tid, mManager.getTransactionId(0));
		// An index at or past the count gives null.
		assertNull(mManager.getTransactionId(1));
		assertEquals("coin_pack_100", mManager.getProductId(tid));
		JSONObject receipt = new JSONObject(mManager.getReceipt(tid));
		assertEquals("coin_pack_100", receipt.getString("productId"));
		assertEquals(tid, receipt.getString("orderId"));
		assertEquals("account-1", mManager.getObfuscatedAccountId(tid));
		assertEquals("profile-1", mManager.getObfuscatedProfileId(tid));
		assertFalse(mManager.isPromotionCode(tid));

		JSONObject transaction = new JSONObject(mManager.getTransactionString(tid));
		// data and signature in the transaction string are the Base64 forms of the receipt and the
		// signature.
		assertEquals(mManager.getReceipt(tid), new String(Base64.getDecoder().decode(transaction.getString("data"))));
		assertEquals(mManager.getSignature(tid), new String(Base64.getDecoder().decode(transaction.getString("signature"))));
		assertEquals("coin_pack_100", transaction.getString("product_id"));
		assertEquals(tid, transaction.getString("transaction_id"));
		assertEquals("8.0.0", transaction.getString("gpblVersion"));
		assertNull(mManager.getTransactionString("GPA.unknown"));
	}

	@Test
	public void unpaidPendingAndUnknownPurchases() throws Exception {
		initialize(false);
		requestAll();
		// No purchase state is set on the store here, and the flow ends Canceled with empty
		// fields. A cancel leaves isError false.
		mManager.buy("coin_pack_100", null, null, null, null);
		idle();
		assertEquals(PurchaseManager.PurchaseStatus.Canceled.ordinal(), mManager.getPurchaseStatus());
		assertEquals("[IAP.PurchaseFailure({\"product_id\":\"\",\"transaction_id\":\"\",\"developerPayload\":\"\"})]",
				UnityPlayer.sentMessages.toString());
		assertEquals(0, mManager.getTransactionNum());
		assertFalse(mManager.isError());

		// The returned id is the key for the pending list. Pending purchases are kept out of the
		// transaction count.
		String token = buy(Purchase.PurchaseState.PENDING, "coin_pack_500", null, null);
		assertTrue(mManager.hasPendingPurchase());
		assertEquals(1, mManager.getPendingTransactionNum());
		assertEquals(0, mManager.getTransactionNum());
		JSONObject pending = new JSONObject(mManager.getPendingTransactionString(token));
		assertEquals("coin_pack_500", pending.getString("product_id"));
		assertEquals(token, pending.getString("transaction_id"));
		assertEquals("", pending.getString("data"));
		assertFalse(pending.getBoolean("isPurchaseStatePurchased"));

		// A product whose details were never requested fails at once, with no idle needed.
		mManager.buy("not_requested", null, null, null, null);
		assertEquals(PurchaseManager.PurchaseStatus.Failed.ordinal(), mManager.getPurchaseStatus());
	}

	@Test
	public void consumeRemovesThePurchase() throws Exception {
		initialize(false);
		requestAll();
		String tid = buy(Purchase.PurchaseState.PURCHASED, "coin_pack_100", null, null);
		mManager.consumePurchase(tid);
		idle();
		assertEquals(SUCCESS, mManager.getConsumeStatus());
		assertEquals(0, mManager.getTransactionNum());
		// The transaction was removed by the first consume, so the second fails without reaching
		// the store.
		mManager.consumePurchase(tid);
		assertEquals(FAILED, mManager.getConsumeStatus());

		// the store no longer holds it
		UnityPlayer.sentMessages.clear();
		// Initializing again finds nothing owned, so only SetupFinished arrives.
		initialize(false);
		assertEquals("[IAP.SetupFinished()]", UnityPlayer.sentMessages.toString());
	}

	@Test
	public void errorsFollowTheLastErrorCode() throws Exception {
		initialize(false);
		requestAll();
		String old = buy(Purchase.PurchaseState.PURCHASED, "season_pass", null, null);
		String oldToken = new JSONObject(mManager.getReceipt(old)).getString("purchaseToken");
		// The old SKU and its purchase token are passed so the store replaces season_pass with
		// season_pass_plus.
		buy(Purchase.PurchaseState.PURCHASED, "season_pass_plus", "season_pass", oldToken);
		assertFalse(mManager.isError());

		// the store replaced the old subscription, so it can't be consumed
		mManager.consumePurchase(old);
		idle();
		assertEquals(FAILED, mManager.getConsumeStatus());
		// isError follows the last error code, and clearError resets the code to OK.
		assertTrue(mManager.isError());
		assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, mManager.getErrorCode());
		mManager.clearError();
		assertFalse(mManager.isError());
		assertEquals(BillingClient.BillingResponseCode.OK, mManager.getErrorCode());
	}
}
