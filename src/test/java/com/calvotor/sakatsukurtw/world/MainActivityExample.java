/*
 * Runs one launch of MainActivity under Robolectric and asserts nothing. A product goes into
 * PlayStore, the activity is set up and sent a deep link, and the PurchaseManager singleton is
 * initialized and asked for that product. The main looper is idled after each step that posts
 * work, and the activity is then torn down in lifecycle order.
 */
package com.calvotor.sakatsukurtw.world;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.calvotor.sxc.sxcpurchase.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric, as the host, starts MainActivity, hands it a deep link, and Unity's
 * first calls go in. What Unity receives is printed by the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExample {
	@Test
	public void start() {
		// The price is in micros, so 120000000 / 1,000,000 gives the displayed 120 yen.
		PlayStore.addProduct("coin_pack_100", BillingClient.ProductType.INAPP, "100 coins", "A pack of 100 coins",
				"¥120", 120000000L, "JPY");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sakatsukurtw://open?stage=3")));

		PurchaseManager purchase = PurchaseManager.getInstance();
		purchase.Initialize("IAPReceiver", "OnSetupFailed", "OnSetupFinished", "OnPurchaseDetected", "OnPurchaseSuccess",
				"OnPurchaseFailure", "OnUpdatedProductList", "OnRestoreCompleted", "OnPurchaseDeferred", true);
		// Idling here runs the setup callbacks before the product request, so the request finds
		// the manager already initialized.
		shadowOf(Looper.getMainLooper()).idle();
		purchase.addRequestInAppProductInfo("coin_pack_100");
		purchase.requestInAppProductInfo();
		shadowOf(Looper.getMainLooper()).idle();

		// The activity is torn down in lifecycle order so its plugins get their pause, stop and
		// destroy callbacks.
		controller.pause().stop().destroy();
	}
}
