/*
 * Delivers in-app purchase events to a Unity GameObject through UnitySendMessage, with each event
 * routed to the C# method name registered for it. setRecieverClass must run before any event is
 * sent, and isReady tells whether it has. The three purchase events share the JSON built by
 * purchaseJson. A setup failure sends its error code and message as JSON, and the product list
 * string goes through unchanged.
 */
package com.calvotor.sgn.appmodulekit.iap;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金結果をUnityへ通知する。
 * 受信オブジェクト名とC#側のメソッド名はsetRecieverClassで設定する
 */
public class IAPCallbackUnity {
	private String mRecieverClass;
	private String mSetupFailed;
	private String mSetupFinished;
	private String mPurchaseDetected;
	private String mPurchaseSuccess;
	private String mPurchaseFailure;
	private String mUpdatedProductList;

	public void setRecieverClass(String recieverClass, String setupFailed, String setupFinished, String purchaseDetected, String purchaseSuccess, String purchaseFailure, String updatedProductList, String restoreCompleted, String purchaseDeferred) {
		mRecieverClass = recieverClass;
		mSetupFailed = setupFailed;
		mSetupFinished = setupFinished;
		mPurchaseDetected = purchaseDetected;
		mPurchaseSuccess = purchaseSuccess;
		mPurchaseFailure = purchaseFailure;
		mUpdatedProductList = updatedProductList;
	}

	public boolean isReady() {
		return mRecieverClass != null;
	}

	public void onSetupFailed(int errorCode, String message) {
		JSONObject json = new JSONObject();
		// A null message leaves the message key out, because Android's JSONObject.put removes the
		// entry for a null value; the keys are fixed strings, so the ignored exception is not
		// expected here.
		try {
			json.put("errorCode", errorCode);
			json.put("message", message);
		} catch (JSONException ignore) {
		}
		send(mSetupFailed, json.toString());
	}

	public void onSetupFinished() {
		// Setup success sends an empty string as its message.
		send(mSetupFinished, "");
	}

	public void onPurchaseDetected(String productId, String transactionId, String developerPayload) {
		send(mPurchaseDetected, purchaseJson(productId, transactionId, developerPayload));
	}

	public void onPurchaseSuccess(String productId, String transactionId, String developerPayload) {
		send(mPurchaseSuccess, purchaseJson(productId, transactionId, developerPayload));
	}

	public void onPurchaseFailure(String productId, String transactionId, String developerPayload) {
		send(mPurchaseFailure, purchaseJson(productId, transactionId, developerPayload));
	}

	public void onUpdatedProductList(String productList) {
		send(mUpdatedProductList, productList);
	}

	/**
	 * For productId p1, transactionId t1 and payload x this gives
	 * {"product_id":"p1","transaction_id":"t1","developerPayload":"x"}, and the C# side must read
	 * these exact mixed-style keys.
	 */
	private String purchaseJson(String productId, String transactionId, String developerPayload) {
		JSONObject json = new JSONObject();
		try {
			json.put("product_id", productId);
			json.put("transaction_id", transactionId);
			json.put("developerPayload", developerPayload);
		} catch (JSONException ignore) {
		}
		return json.toString();
	}

	private void send(String method, String message) {
		UnityPlayer.UnitySendMessage(mRecieverClass, method, message);
	}
}
// end of file
