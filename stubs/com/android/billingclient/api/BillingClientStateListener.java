// Stand-in for Google Play Billing Library 8 (not served here); only the members PurchaseManager calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);
	void onBillingServiceDisconnected();
}
// end of file
