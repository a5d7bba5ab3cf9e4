/*
 * Connects the app to the billing library through one BillingClient and reports results to a
 * game-side callback object. Registering callback names starts setup, which connects and reloads
 * owned purchases, then reports them. Callers then request product details, launch purchases and
 * consume them by transaction id. Each of these waits on startConnectionIfNeeded() before doing
 * its work, with both steps subscribed on the main thread through RxJava. Each outcome goes into a
 * status field that callers poll as an enum ordinal. Purchased and pending purchases are cached in
 * two insertion-ordered maps keyed by transaction id, and the last non-OK response code stays in
 * mLastErrorCode until clearError().
 */
package com.calvotor.sxc.sxcpurchase;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.calvotor.sgn.appmodulekit.iap.IAPCallbackUnity;
import com.calvotor.sgn.appmodulekit.iap.billing.util.Base64;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPlugin;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackOnCreate;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackOnDestroy;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackOnResume;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackOnStart;
import com.calvotor.sxc.sxccommon.DebugUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the BillingClient's purchase-update listener and as the listener for owned-purchase
 * queries. The most recently constructed instance is published in the static instance field, which
 * is what gets passed to the client builder.
 */
public class PurchaseManager extends ActivityPlugin implements PurchasesUpdatedListener, PurchasesResponseListener, CallbackOnCreate, CallbackOnStart, CallbackOnResume, CallbackOnDestroy {
    private static final String TAG = "Purchase";
    /**
     * Static and set by the constructor; it supplies the Activity used both to build the
     * BillingClient and to launch the purchase flow.
     */
    static ActivityPluginHook mPluginHook;
    /**
     * Product ids added by addRequestInAppProductInfo; read when building the INAPP query and when
     * filtering the reported JSON. As a list it keeps duplicates.
     */
    private List<String> mProductInAppList = new ArrayList<String>();
    /**
     * Subscription counterpart of mProductInAppList, filled by addRequestSubsProductInfo and read
     * the same two ways.
     */
    private List<String> mProductSubsList = new ArrayList<String>();
    /**
     * Lock object guarding mServiceConnectionStatus, which is written both from main-thread
     * subscriptions and from BillingClientStateListener callbacks.
     */
    private Object mLockServiceConnectionStatus = new Object();
    /**
     * Moves Disconnected to InProcessing when a connection starts, to Connected on an OK setup,
     * and back to Disconnected on setup failure or service disconnect.
     */
    private ServiceConnectionStatus mServiceConnectionStatus = ServiceConnectionStatus.Disconnected;
    private BillingClient mBillingClient;
    /**
     * Details cache keyed by product id; it accumulates across requests until
     * clearRequestProductInfo() and is guarded by synchronizing on the map itself.
     */
    private Map<String, ProductDetails> mProductDetailsMap = new HashMap<String, ProductDetails>();
    /**
     * Starts at 0, which is BillingResponseCode.OK, so isError() is false until some call stores a
     * non-OK code.
     */
    private int mLastErrorCode; //最後にエラーが発生した時のエラーコード
    /**
     * Status ordinals read by callers: 0 None (reset or still running), 1 Success, 2 Failed. The
     * same scale applies to mDownloadStatus and mConsumeStatus.
     */
    private Status mInitializeStatus = Status.None;
    private Status mDownloadStatus = Status.None;
    /**
     * PurchaseStatus ordinals: 0 None, 1 Success, 2 Canceled, 3 Failed; written by buy() and by
     * onPurchasesUpdated().
     */
    private PurchaseStatus mPurchaseStatus = PurchaseStatus.None;
    private Status mConsumeStatus = Status.None;
    /**
     * Purchases in PURCHASED state keyed by getTransactionId(Purchase). A LinkedHashMap is used so
     * that getTransactionId(int) indexes in insertion order.
     */
    private Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();
    /**
     * Purchases in PENDING state, keyed the same way; an entry leaves when the same id is later
     * handled as PURCHASED.
     */
    private Map<String, Purchase> mPendingPurchases = new LinkedHashMap<String, Purchase>();
    private IAPCallbackUnity mCallback;
    /**
     * Set by Initialize(); onResume() repeats setup only when this is true.
     */
    private boolean                           mQueryPurchaseOnResume;
    /**
     * Static version string copied into the transaction JSON under "gpblVersion".
     */
    static String                       mGPBLVersion;

    static PurchaseManager instance = null;

    /**
     * Ends the current instance's connection; it leaves the static instance field pointing at that
     * object.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance.dispose();
        }
    }

    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * Registers this object as the static instance before anything else, because
     * startConnectionIfNeeded() passes getInstance() to the client builder as the purchase
     * listener.
     */
    public PurchaseManager(ActivityPluginHook pluginHook) {
        super(pluginHook);
        mPluginHook = pluginHook;
        DebugUtil.Log.d(TAG, "===========PurchaseManager()");
        instance = this;
        mCallback = new IAPCallbackUnity();
        try {
            mGPBLVersion = "8.0.0";
        } catch (Exception ignore) {
        }
        // Looks in the classpath resource billing.properties, using "version" first and then
        // "billing_client", only while no version string has been set.
        if (mGPBLVersion == null) {
            Properties props = new Properties();
            InputStream in = null;
            try {
                in = this.getClass().getClassLoader().getResourceAsStream("billing.properties");
                if (in != null)
                    props.load(in);
            } catch (Exception ignore) {
            } finally {
                // Closes the stream in finally so it is released even when load() throws; close
                // errors are ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignore) {
                    }
                    in = null;
                }
            }
            try {
                if (mGPBLVersion == null) {
                    String gpblVersion = props.getProperty("version", null);
                    if (gpblVersion != null && !gpblVersion.isEmpty())
                        mGPBLVersion = gpblVersion;
                }
                if (mGPBLVersion == null) {
                    String gpblVersion = props.getProperty("billing_client", null);
                    if (gpblVersion != null && !gpblVersion.isEmpty())
                        mGPBLVersion = gpblVersion;
                }

            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Runs the full setup path: connect, reload owned purchases, then report them.
     */
    public void initialize() {
        setupBillingClient();
    }

    /**
     * Setting the field to null makes the next startConnectionIfNeeded() build and connect a fresh
     * client.
     */
    private void dispose() {
        if (mBillingClient != null) {
            //BillingClient は終了時に endConnection() を呼び出す
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    //初期化ステータス取得用
    public int getInitializeStatus() {
        // Returns the Status ordinal, for example 1 once owned purchases were queried with no
        // stored error.
        return mInitializeStatus.ordinal();
    }

    //情報リクエスト結果ステータス取得用
    public int getRequestProductInfoStatus() {
        // Ordinal of the latest product-details request: 0 while it runs, 1 when details arrived,
        // 2 on a non-OK response or connection failure.
        return mDownloadStatus.ordinal();
    }


    //購入結果ステータス取得用
    public int getPurchaseStatus() {
        // Ordinal of the latest purchase attempt; it stays 0 after a successful launch until
        // onPurchasesUpdated() delivers the result.
        return mPurchaseStatus.ordinal();
    }

    //購入消化結果ステータス取得用
    public int getConsumeStatus() {
        // Ordinal of the latest consume request; Success is set only after the library confirms
        // the consume.
        return mConsumeStatus.ordinal();
    }

    /**
     * Ordinal of ServiceConnectionStatus: 0 Disconnected, 1 Connected, 2 InProcessing.
     */
    public int getServiceConnectionStatus() {
        synchronized (mLockServiceConnectionStatus) {
            return mServiceConnectionStatus.ordinal();
        }
    }

    /**
     * True while at least one PENDING purchase is cached.
     */
    public boolean hasPendingPurchase() {
        synchronized (mPendingPurchases) {
            return mPendingPurchases.size() > 0;
        }
    }

    /**
     * Clears both purchase caches and asks for owned INAPP and SUBS purchases, which flow back
     * through onQueryPurchasesResponse() into handlePurchase(). It then sets mInitializeStatus
     * and, if the callback is ready, reports each cached purchase through onPurchaseDetected.
     */
    private void setupBillingClient() {
        DebugUtil.Log.d(TAG, "setupBillingClient");
        synchronized (mLockServiceConnectionStatus) {
            // Skips the call while a connection attempt is already running, so two
            // startConnection() calls are not issued at once.
            if (ServiceConnectionStatus.InProcessing == mServiceConnectionStatus)
                return;
        }
        // Reset so canMakePayments() returns false until this setup finishes.
        mInitializeStatus = Status.None;
        startConnectionIfNeeded()
                .andThen(Completable.create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter e) {
                        synchronized (mLockServiceConnectionStatus) {
                            if (ServiceConnectionStatus.InProcessing == mServiceConnectionStatus)
                                return;
                        }
                        // Caches are emptied first so purchases no longer owned, such as ones
                        // consumed elsewhere, are not reported again.
                        synchronized (mPurchases) {
                            mPurchases.clear();
                        }
                        synchronized (mPendingPurchases) {
                            mPendingPurchases.clear();
                        }
                        queryOwned(BillingClient.ProductType.INAPP);
                        queryOwned(BillingClient.ProductType.SUBS);
                        // isError() reads mLastErrorCode, which only clearError() resets, so an
                        // error left from any earlier call also marks initialization Failed.
                        if (isError()) {
                            mInitializeStatus = Status.Failed;
                        } else {
                            mInitializeStatus = Status.Success;
                        }

                        synchronized (mPurchases) {
                            // Each cached purchase is reported with only its first product id. An
                            // exception for one entry is swallowed so the remaining entries are
                            // still reported.
                            if (mPurchases.size() > 0 && mCallback != null) {
                                if (mCallback.isReady()) {
                                    for (Map.Entry<String, Purchase> entry : mPurchases.entrySet()) {
                                        Purchase purchase = entry.getValue();
                                        try {
                                            String tranId = getTransactionId(purchase);
                                            mCallback.onPurchaseDetected(purchase.getProducts().get(0), tranId, purchase.getDeveloperPayload());
                                        }
                                        catch(Exception ignore){
                                        }
                                    }
                                }

                            }
                        }
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()))
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when the connection step errors, that is on setup failure or
                        // service disconnect.
                        mInitializeStatus = Status.Failed;
                    }
                });
    }

    /**
     * Returns a Completable that completes once a connected client exists. If the stored client is
     * not ready it is ended and replaced by a new one, whose startConnection result completes or
     * errors the emitter. If the stored client is ready, it completes at once.
     */
    private Completable startConnectionIfNeeded() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                synchronized (mLockServiceConnectionStatus) {
                    if (ServiceConnectionStatus.InProcessing == mServiceConnectionStatus) {
                        e.onComplete();
                        return;
                    } else if (ServiceConnectionStatus.Disconnected == mServiceConnectionStatus) {
                        // Only a Disconnected status is moved to InProcessing; Connected is left
                        // as is, so a ready client skips the rebuild below.
                        mServiceConnectionStatus = ServiceConnectionStatus.InProcessing;
                    }
                }

                // A client that exists but is not ready, for example after a service disconnect,
                // is ended and dropped so a new one is built.
                if (mBillingClient != null && !mBillingClient.isReady()) {
                    mBillingClient.endConnection();
                    mBillingClient = null;
                }
                if (mBillingClient == null) {
                    Activity activity = mPluginHook.getActivity();
                    // Enables pending purchases for one-time products, which is how PENDING
                    // purchases reach handlePurchase().
                    mBillingClient = BillingClient.newBuilder(activity)
                            .setListener(PurchaseManager.getInstance()) // 購入後のコールバックを処理するのに必要です。
                            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                            .build();
                    DebugUtil.Log.d(TAG, "mBillingClient=" + mBillingClient);
                    //BillingClient の接続には startConnection() を呼び出す
                    mBillingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult res) {
                            DebugUtil.Log.d(TAG, "onBillingSetupFinished. res=" + res.getResponseCode() + " msg=" + res.getDebugMessage());
                            int responseCode = res.getResponseCode();
                            if (BillingClient.BillingResponseCode.OK == responseCode) {
                                synchronized (mLockServiceConnectionStatus) {
                                    mServiceConnectionStatus = ServiceConnectionStatus.Connected;
                                }
                                // Completing the emitter lets the andThen work that waits for the
                                // connection run.
                                e.onComplete();
                                if (mCallback != null && mCallback.isReady()) {
                                    mCallback.onSetupFinished();
                                }
                            } else {
                                // Records the code, notifies onSetupFailed, and sets Disconnected
                                // so the next call tries to connect again.
                                mLastErrorCode = responseCode;
                                //エラー処理
                                if (mCallback != null && mCallback.isReady()) {
                                    mCallback.onSetupFailed(responseCode, res.getDebugMessage());
                                }
                                synchronized (mLockServiceConnectionStatus) {
                                    mServiceConnectionStatus = ServiceConnectionStatus.Disconnected;
                                }
                                // tryOnError is used because this emitter may already be
                                // terminated or disposed; in that case RxJava drops the error
                                // instead of sending it to the global error handler.
                                e.tryOnError(new RuntimeException("billing setup failed. responseCode = " + responseCode));
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            DebugUtil.Log.d(TAG, "onBillingServiceDisconnected.");
                            // 通信に失敗したり、バックグランドで通信が切れた場合
                            synchronized (mLockServiceConnectionStatus) {
                                // This can arrive long after setup completed. The Disconnected
                                // status and a client that is no longer ready make the next
                                // startConnectionIfNeeded() rebuild the connection.
                                mServiceConnectionStatus = ServiceConnectionStatus.Disconnected;
                            }
                            e.tryOnError(new RuntimeException("billing service disconnected"));
                        }
                    });
                } else {
                    // A client that is already ready needs no new connection, so the chained work
                    // runs straight away.
                    e.onComplete();
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Empties both id lists and the details cache, so getPrice() and the related getters return
     * null until details are requested again.
     */
    public void clearRequestProductInfo() {
        DebugUtil.Log.d(TAG, "clearRequestProductInfo.");
        mProductInAppList.clear();
        mProductSubsList.clear();
        synchronized (mProductDetailsMap) {
            mProductDetailsMap.clear();
        }
    }

    /**
     * Only queues the id; nothing is sent until requestInAppProductInfo().
     */
    public void addRequestInAppProductInfo(String productId_) {
        mProductInAppList.add(productId_);
    }

    /**
     * Only queues the id; nothing is sent until requestSubsProductInfo().
     */
    public void addRequestSubsProductInfo(String productId_) {
        mProductSubsList.add(productId_);
    }

    public void requestInAppProductInfo() {
        requestProductInfo(BillingClient.ProductType.INAPP);
    }

    public void requestSubsProductInfo() {
        requestProductInfo(BillingClient.ProductType.SUBS);
    }

    /**
     * Builds the query from the id list chosen by type, connects, and calls
     * queryProductDetailsAsync. On OK it merges the results into mProductDetailsMap and sends a
     * URL-encoded JSON of the cached products through onUpdatedProductList. Otherwise it sets
     * Failed and reports through onSetupFailed.
     */
    private void requestProductInfo(String productType) {
        DebugUtil.Log.d(TAG, "requestInAppProductInfo");
        mDownloadStatus = Status.None;
        List<String> productList;
        if (productType == BillingClient.ProductType.INAPP) {
            productList = mProductInAppList;
        } else {
            productList = mProductSubsList;
        }
        // The product parameters are built at call time, so ids added after this call are not part
        // of this request.
        List<QueryProductDetailsParams.Product> productParamsList = new ArrayList<QueryProductDetailsParams.Product>();
        for (int i = 0; i < productList.size(); i++) {
            productParamsList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productList.get(i))
                            .setProductType(productType)
                            .build());
        }
        startConnectionIfNeeded()
                .andThen(Completable.create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter e) {
                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productParamsList)
                                        .build();
                        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
                                List<ProductDetails> skuDetailsList = result.getProductDetailsList();
                                int responseCode = billingResult.getResponseCode();
                                // On a non-OK response, details cached by earlier requests are
                                // kept and no product list is sent to the callback.
                                if (responseCode != BillingClient.BillingResponseCode.OK) {
                                    mDownloadStatus = Status.Failed;
                                    mLastErrorCode = responseCode;
                                    if (mCallback != null && mCallback.isReady()) {
                                        mCallback.onSetupFailed(responseCode, billingResult.getDebugMessage());
                                    }
                                    return;
                                }
                                // put() replaces any earlier details for the same product id.
                                synchronized (mProductDetailsMap) {
                                    for (ProductDetails details : skuDetailsList) {
                                        mProductDetailsMap.put(details.getProductId(), details);
                                    }
                                }
                                mDownloadStatus = Status.Success;
                                // Sent as is if building the JSON throws.
                                String lastProductInfo = "{}";
                                synchronized (mProductDetailsMap) {
                                    try {
                                        JSONArray detailsArray = new JSONArray();
                                        for (Map.Entry<String, ProductDetails> entry : mProductDetailsMap.entrySet()) {
                                            if (entry == null)
                                                continue;
                                            String productId = entry.getKey();
                                            // The map can still hold products from earlier
                                            // requests, so only ids found in either current list
                                            // are reported.
                                            if (!(mProductInAppList.contains(productId) ||
                                                    mProductSubsList.contains(productId))) {
                                                DebugUtil.Log.d(TAG, "Not in list" + productId + "\n" + entry.getValue());
                                                continue;
                                            }
                                            ProductDetails details = entry.getValue();
                                            if (details == null)
                                                continue;
                                            DebugUtil.Log.d(TAG, String.format("%s:%s:%s", details.getProductId(), details.getTitle(),
                                                    details.getOneTimePurchaseOfferDetails().getFormattedPrice()));
                                            JSONObject object = new JSONObject();

                                            object.put("product_id", details.getProductId());
                                            object.put("name", details.getTitle());
                                            object.put("price", details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                            // Micros are divided by one million, for example
                                            // 1990000 becomes 1.99 and is stored as the string
                                            // "1.99"; 990000000 becomes "990.0".
                                            object.put("amount", Double.valueOf(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0).toString());
                                            object.put("currency_code", details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                            detailsArray.put(object);
                                        }
                                        JSONObject list = new JSONObject();
                                        list.put("detail", detailsArray);
                                        // Form URL encoding in UTF-8; an empty result
                                        // {"detail":[]} is sent as %7B%22detail%22%3A%5B%5D%7D.
                                        lastProductInfo = URLEncoder.encode(list.toString(), "UTF-8");
                                    } catch (Exception ex) {
                                        DebugUtil.Log.d(TAG, "", ex);
                                    }
                                }
                                if (mCallback != null && mCallback.isReady()) {
                                    mCallback.onUpdatedProductList(lastProductInfo);
                                }
                            }
                        });
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()))
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Connection failure before the query could be sent.
                        mDownloadStatus = Status.Failed;
                    }
                });
    }

    /**
     * Returns null for a null or empty id and for any id whose details have not been cached by
     * requestProductInfo().
     */
    private ProductDetails getProductDetails(String productId_) {
        if (productId_ == null || productId_.isEmpty())
            return null;
        synchronized (mProductDetailsMap) {
            return mProductDetailsMap.get(productId_);
        }
    }

    /**
     * Formatted price from the one-time offer of the cached details, or null when the id is empty
     * or not cached.
     */
    public String getPrice(String productId_) {
        if (productId_ == null || productId_.isEmpty())
            return null;

        ProductDetails skuDetail = getProductDetails(productId_);
        if (skuDetail != null) {
            return skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return null;
    }

    /**
     * Title from the cached details, or null when the id is empty or not cached.
     */
    public String getTitle(String productId_) {
        if (productId_ == null || productId_.isEmpty())
            return null;

        ProductDetails skuDetail = getProductDetails(productId_);
        if (skuDetail != null) {
            return skuDetail.getTitle();
        }
        return null;
    }

    /**
     * Description from the cached details, or null when the id is empty or not cached.
     */
    public String getContent(String productId_) {
        if (productId_ == null || productId_.isEmpty())
            return null;

        ProductDetails skuDetail = getProductDetails(productId_);
        if (skuDetail != null) {
            return skuDetail.getDescription();
        }
        return null;
    }

    /**
     * Currency code from the one-time offer of the cached details, or null when the id is empty or
     * not cached.
     */
    public String getPriceCurrencyCode(String productId_) {
        if (productId_ == null || productId_.isEmpty())
            return null;

        ProductDetails skuDetail = getProductDetails(productId_);
        if (skuDetail != null) {
            return skuDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
        return null;
    }

    /**
     * Product type string stored in the cached details, or null when the id is empty or not
     * cached.
     */
    public String getProductType(String productId_) {
        if (productId_ == null || productId_.isEmpty())
            return null;

        ProductDetails skuDetail = getProductDetails(productId_);
        if (skuDetail != null) {
            return skuDetail.getProductType();
        }
        return null;
    }

    /**
     * Returns 0 for an empty or uncached id, so a 0 result also means the details are unknown.
     */
    public long getPriceAmountMicros(String productId_) {
        if (productId_ == null || productId_.isEmpty())
            return 0;

        ProductDetails skuDetail = getProductDetails(productId_);
        if (skuDetail != null) {
            return skuDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        }
        return 0;
    }

    /**
     * Details must already be cached, so product info has to be requested before buying. An OK
     * launch only means the purchase screen opened; the result arrives later in
     * onPurchasesUpdated(), which sets the final status.
     */
    public void buy(String productId_, String obfuscatedAccountId_, String obfuscatedProfileId_, String oldSku_, String purchaseToken_) {
        mPurchaseStatus = PurchaseStatus.None;

        final ProductDetails details = getProductDetails(productId_);
        if (details == null) {
            DebugUtil.Log.d(TAG, "buy: " + productId_ + " SkuDetails null");
            // Failing here needs no connection and leaves mLastErrorCode unchanged.
            mPurchaseStatus = PurchaseStatus.Failed;
            return;
        }

        startConnectionIfNeeded()
                .andThen(Completable.create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter e) {
                        Activity activity = mPluginHook.getActivity();
                        List<BillingFlowParams.ProductDetailsParams> skuDetailsParamList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
                        skuDetailsParamList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(skuDetailsParamList);

                        // The account and profile ids are attached only when non-empty, and
                        // Purchase.getAccountIdentifiers() returns them later.
                        if (obfuscatedAccountId_ != null && !obfuscatedAccountId_.isEmpty()) {
                            builder.setObfuscatedAccountId(obfuscatedAccountId_);
                        }
                        if (obfuscatedProfileId_ != null && !obfuscatedProfileId_.isEmpty()) {
                            builder.setObfuscatedProfileId(obfuscatedProfileId_);
                        }
                        // Subscription update parameters are added only when both oldSku_ and
                        // purchaseToken_ are non-empty; only the token is passed to the builder.
                        if (oldSku_ != null && !oldSku_.isEmpty() && purchaseToken_ != null && !purchaseToken_.isEmpty()) {
                            builder.setSubscriptionUpdateParams(
                                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                            .setOldPurchaseToken(purchaseToken_).build());
                        }
                        BillingFlowParams billingFlowParams = builder.build();

                        // launchBillingFlow returns at once with whether the flow could start; a
                        // non-OK code marks the purchase Failed.
                        int responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            mPurchaseStatus = PurchaseStatus.Failed;
                            mLastErrorCode = responseCode;
                        }
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()))
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mPurchaseStatus = PurchaseStatus.Failed;
                    }
                });
    }

    /**
     * 購入後のコールバックを処理します。
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult_, List<Purchase> purchases_) {
        // Maps OK to Success and caches each purchase, USER_CANCELED to Canceled, and any other
        // code to Failed with the code stored. Callbacks are sent after the status is set.
        int responseCode = billingResult_.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            mPurchaseStatus = PurchaseStatus.Success;
            // Purchases are cached before the callbacks so the ids passed to onPurchaseSuccess can
            // be used at once with getTransactionString() and consumePurchase().
            if (purchases_ != null && !purchases_.isEmpty()) {
                for (Purchase purchase : purchases_) {
                    handlePurchase(purchase);
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            mPurchaseStatus = PurchaseStatus.Canceled;
        } else {
            mPurchaseStatus = PurchaseStatus.Failed;
            mLastErrorCode = responseCode;
        }

        //購入結果コールバック呼び出し
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (mCallback != null && mCallback.isReady()) {
                // An OK result with a null list is reported as a failure with three empty strings.
                if (purchases_ == null) {
                    mCallback.onPurchaseFailure("", "", "");
                } else {
                    for (Purchase purchase : purchases_) {
                        if(purchase != null) {
                            String tranId = getTransactionId(purchase);
                            // Each non-null purchase is reported with its first product id. This
                            // includes PENDING purchases, which handlePurchase() placed in the
                            // pending map.
                            mCallback.onPurchaseSuccess(purchase.getProducts().get(0), tranId, purchase.getDeveloperPayload());
                        }
                    }
                }
            }
        } else {
            if (mCallback != null && mCallback.isReady()) {
                if (purchases_ != null) {
                    for (Purchase purchase : purchases_) {
                        if(purchase != null) {
                            String tranId = getTransactionId(purchase);
                            mCallback.onPurchaseFailure(purchase.getProducts().get(0), tranId, purchase.getDeveloperPayload());
                        }
                    }
                } else {
                    mCallback.onPurchaseFailure("", "", "");
                }
            }
        }
    }

    /**
     * Purchases with neither order id nor token are dropped. PURCHASED goes into mPurchases and
     * leaves the pending map; PENDING goes into mPendingPurchases; other states are not cached.
     */
    private void handlePurchase(Purchase purchase) {
        String Id = getTransactionId(purchase);
        if (Id == null || Id.isEmpty()) {
            return;
        }
        int state = purchase.getPurchaseState();
        if (state == Purchase.PurchaseState.PURCHASED) {
            synchronized (mPurchases) {
                mPurchases.put(Id, purchase);
            }
            synchronized (mPendingPurchases) {
                mPendingPurchases.remove(Id);
            }
        } else if (state == Purchase.PurchaseState.PENDING) {
            synchronized (mPendingPurchases) {
                mPendingPurchases.put(Id, purchase);
            }
        }
    }

    /**
     * Results come back through onQueryPurchasesResponse() because this object is passed as the
     * listener.
     */
    private void queryOwned(String productType) {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), this);
    }


    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        processPurchases(billingResult, list);
    }

    /**
     * A non-OK response only records the code and leaves the caches as they are; an empty or null
     * list changes nothing.
     */
    private void processPurchases(BillingResult billingResult, List<Purchase> purchases_) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            mLastErrorCode = responseCode;
            return;
        }
        if (purchases_ == null || purchases_.isEmpty()) {
            return;
        }
        for (Purchase purchase : purchases_) {
            handlePurchase(purchase);
        }
    }

    /**
     * Prefers the order id and falls back to the purchase token, for example a purchase with an
     * empty order id is keyed by its token. Returns null when both are empty.
     */
    private String getTransactionId(Purchase purchase_) {
        String transactionId = purchase_.getOrderId();
        if (transactionId != null && !transactionId.isEmpty()) {
            return transactionId;
        }
        transactionId = purchase_.getPurchaseToken();
        if (transactionId != null && !transactionId.isEmpty()) {
            return transactionId;
        }

        return null;
    }

    /**
     * Count of PURCHASED entries; valid indexes for getTransactionId(int) run from 0 to this value
     * minus one.
     */
    public int getTransactionNum() {
        synchronized (mPurchases) {
            return mPurchases.size();
        }
    }

    public int getPendingTransactionNum() {
        synchronized (mPendingPurchases) {
            return mPendingPurchases.size();
        }
    }

    /**
     * Copies the values in insertion order on each call; an index at or past the size returns
     * null.
     */
    public String getTransactionId(int index_) {
        synchronized (mPurchases) {
            List<Purchase> purchases = new ArrayList<Purchase>(mPurchases.values());
            if (index_ < purchases.size()) {
                return getTransactionId(purchases.get(index_));
            }
        }
        return null;
    }

    /**
     * First product id of the cached purchase, or null when the id is not in mPurchases.
     */
    public String getProductId(String transactionId_) {
        synchronized (mPurchases) {
            Purchase purchase = mPurchases.get(transactionId_);
            if (purchase != null) {
                return purchase.getProducts().get(0);
            }
        }
        return null;
    }

    /**
     * Original purchase JSON for a cached PURCHASED entry, or null when the id is not in
     * mPurchases.
     */
    public String getReceipt(String transactionId_) {
        synchronized (mPurchases) {
            Purchase purchase = mPurchases.get(transactionId_);
            if (purchase != null) {
                return purchase.getOriginalJson();
            }
        }
        return null;
    }

    /**
     * Unlike the other getters, an unknown id returns an empty string rather than null.
     */
    public String getSignature(String transactionId_) {
        synchronized (mPurchases) {
            Purchase purchase = mPurchases.get(transactionId_);
            if (purchase != null) {
                return purchase.getSignature();
            }
        }
        return "";
    }

    /**
     * Null both when the purchase is not cached and when it carries no account identifiers.
     */
    public String getObfuscatedAccountId(String transactionId_) {
        synchronized (mPurchases) {
            Purchase purchase = mPurchases.get(transactionId_);
            if (purchase != null) {
                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                if (accountIdentifiers != null) {
                    return accountIdentifiers.getObfuscatedAccountId();
                }
            }
        }
        return null;
    }

    /**
     * Null both when the purchase is not cached and when it carries no account identifiers.
     */
    public String getObfuscatedProfileId(String transactionId_) {
        synchronized (mPurchases) {
            Purchase purchase = mPurchases.get(transactionId_);
            if (purchase != null) {
                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                if (accountIdentifiers != null) {
                    return accountIdentifiers.getObfuscatedProfileId();
                }
            }
        }
        return null;
    }

    /**
     * True only for a cached purchase with no order id, which is then keyed by its purchase token;
     * unknown ids give false.
     */
    public Boolean isPromotionCode(String transactionId_) {
        synchronized (mPurchases) {
            Purchase purchase = mPurchases.get(transactionId_);
            if (purchase != null) {
                String orderId = purchase.getOrderId();
                if (orderId == null || orderId.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up the token under the lock, then connects and calls consumeAsync. An unknown id or
     * null token fails at once without connecting. On an OK response the entry is removed from
     * mPurchases, so getTransactionNum() drops by one.
     */
    public void consumePurchase(String transactionId_) {
        mConsumeStatus = Status.None;
        final String token;
        synchronized (mPurchases) {
            Purchase purchase = mPurchases.get(transactionId_);
            if (purchase == null) {
                mConsumeStatus = Status.Failed;
                return;
            }
            token = purchase.getPurchaseToken();
            if (token == null) {
                mConsumeStatus = Status.Failed;
                return;
            }
        }
        startConnectionIfNeeded()
                .andThen(Completable.create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter e) {
                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                int responseCode = billingResult.getResponseCode();
                                if (responseCode != BillingClient.BillingResponseCode.OK) {
                                    mLastErrorCode = responseCode;
                                    mConsumeStatus = Status.Failed;
                                    return;
                                }
                                synchronized (mPurchases) {
                                    // Removed by the same transaction id that was looked up, so
                                    // later getters for it return null or the empty signature.
                                    mPurchases.remove(transactionId_);
                                }
                                mConsumeStatus = Status.Success;
                            }
                        };

                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(token)
                                        .build();
                        mBillingClient.consumeAsync(consumeParams, listener);
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()))
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mConsumeStatus = Status.Failed;
                    }
                });
    }

    /**
     * True for any non-OK code stored since the last clearError(), whichever call stored it.
     */
    public boolean isError() {
        return mLastErrorCode != BillingClient.BillingResponseCode.OK;
    }

    public int getErrorCode() {
        return mLastErrorCode;
    }

    /**
     * Resets to OK so a later isError() check in setupBillingClient() is not failed by an old
     * code.
     */
    public void clearError() {
        mLastErrorCode = BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        // Ends the billing connection when the hosting activity is destroyed.
        destroyInstance();
    }

    @Override
    public void onStart() {
        // Reconnects and reloads owned purchases on every start.
        setupBillingClient();
    }

    @Override
    public void onResume() {
        // Repeats setup on resume only when opted in and the last setup succeeded with the service
        // connected.
        if (mQueryPurchaseOnResume && canMakePayments()) {
            setupBillingClient();
        }
    }

    /**
     * True only when the service is Connected and the last initialization finished with Success.
     */
    public boolean canMakePayments() {
        DebugUtil.Log.d(TAG, "canMakePayments: ");

        boolean isInitializeSuccess = Status.Success == mInitializeStatus;
        synchronized (mLockServiceConnectionStatus) {
            return ServiceConnectionStatus.Connected == mServiceConnectionStatus && isInitializeSuccess;
        }
    }

    public void Initialize(String RecieverClass, String SetupFailed, String SetupFinished, String PurchaseDetected, String PurchaseSuccess, String PurchaseFailure, String UpdatedProductList, String RestoreCompleted, String PurchaseDeferred, boolean queryPurchaseOnResume_) {
        // Ends any existing client first so the setup started by SetRecieverClass() builds a fresh
        // connection. mQueryPurchaseOnResume is stored after that setup has begun.
        dispose();
        SetRecieverClass(RecieverClass, SetupFailed, SetupFinished, PurchaseDetected, PurchaseSuccess, PurchaseFailure, UpdatedProductList, RestoreCompleted, PurchaseDeferred);
        mQueryPurchaseOnResume = queryPurchaseOnResume_;
    }

    //コールバックを受け取るクラスをC#で設定します。
    public void SetRecieverClass(String RecieverClass, String SetupFailed, String SetupFinished, String PurchaseDetected, String PurchaseSuccess, String PurchaseFailure, String UpdatedProductList, String RestoreCompleted, String PurchaseDeferred) {
        // Receiver names are stored before initialize(), because the setup and detection callbacks
        // check mCallback.isReady() before firing.
        mCallback.setRecieverClass(RecieverClass, SetupFailed, SetupFinished, PurchaseDetected, PurchaseSuccess, PurchaseFailure, UpdatedProductList, RestoreCompleted, PurchaseDeferred);
        //ここで初めて初期化を行う
        initialize();
    }

    /**
     * Builds JSON for a cached PURCHASED entry, with the receipt and signature Base64-encoded from
     * their default-charset bytes, plus product id, transaction id, payload and version. Returns
     * null for an unknown id or when encoding throws.
     */
    public String getTransactionString(String transactionId_) {
        synchronized (mPurchases) {
            Purchase purchase = mPurchases.get(transactionId_);
            if (purchase != null) {
                JSONObject json = new JSONObject();


                try {
                    String receipt = purchase.getOriginalJson();
                    String signature = purchase.getSignature();

                    String edata = Base64.encode(receipt.getBytes());
                    String esignature = Base64.encode(signature.getBytes());

                    json.put("data", edata);
                    json.put("signature", esignature);
                    json.put("product_id", purchase.getProducts().get(0));
                    json.put("transaction_id", transactionId_);
                    json.put("developerPayload", purchase.getDeveloperPayload());
                    json.put("gpblVersion", mGPBLVersion);

                    String finishData = json.toString();
                    return finishData;

                } catch (Exception ex) {
                    DebugUtil.Log.w(TAG, "", ex);
                }
            }
            return null;
        }
    }

    /**
     * Same JSON shape as getTransactionString() but read from the pending map, with an extra
     * isPurchaseStatePurchased flag. Returns null for an unknown id or when encoding throws.
     */
    public String getPendingTransactionString(String transactionId_) {
        synchronized (mPendingPurchases){
            Purchase purchase = mPendingPurchases.get(transactionId_);
            if (purchase != null) {
                JSONObject json = new JSONObject();
                try {
                    purchase.getOriginalJson();
                    String signature = purchase.getSignature();

                    String edata = Base64.encode("".getBytes());
                    String esignature = Base64.encode(signature.getBytes());

                    json.put("data", edata);
                    json.put("signature", esignature);
                    json.put("product_id", purchase.getProducts().get(0));
                    json.put("transaction_id", transactionId_);
                    json.put("developerPayload", purchase.getDeveloperPayload());
                    json.put("gpblVersion", mGPBLVersion);
                    // Entries in this map were stored while PENDING, so the flag is true only if
                    // the same Purchase object now reports PURCHASED.
                    json.put("isPurchaseStatePurchased", Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState());

                    String finishData = json.toString();
                    return finishData;
                } catch (Exception ex) {
                    DebugUtil.Log.w(TAG, "", ex);
                }
            }
            return null;
        }
    }

    /**
     * Shared result scale for initialization, product-details download and consume; callers see
     * the ordinal.
     */
    public enum Status{
        None,
        Success,
        Failed,
    }

    /**
     * Connection state guarded by mLockServiceConnectionStatus; callers see the ordinal.
     */
    public enum ServiceConnectionStatus{
        Disconnected,
        Connected,
        InProcessing,
    }
    /**
     * Purchase result scale, in which Canceled is kept apart from Failed so a user cancel is not
     * treated as an error.
     */
    public enum PurchaseStatus {
        None,
        Success,
        Canceled,
        Failed,
    }
}
