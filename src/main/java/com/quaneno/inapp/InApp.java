/*
 * Connects native game code to the Google Play Billing client. Native code calls the static
 * native* entry points, which find the most recently built instance and move the work onto the UI
 * thread. Results go back to native code through the native callbacks, always posted with
 * AgeHelper.runOnGameThread. Calls must come in order: build the instance, register products with
 * addSku, then call start. start records owned purchases and loads product details, and buying
 * only works once those details have arrived. mOwnedList and mSkuDetailsList are the shared state
 * that the query, purchase and consume paths read and change.
 */
package com.quaneno.inapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quaneno.age.AgeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InApp implements PurchasesUpdatedListener {
  /**
   * Set by the constructor, so it always points to the last instance built; when it is null the
   * static entry points quietly do nothing.
   */
  static private InApp mInstance;

  private Activity mActivity;
  private String mPackageName;
  private boolean mEnableLog;
  /**
   * Products registered through addSku, in order and with duplicates kept; querySkuDetails reads
   * it when it runs, so SKUs added later are not queried until start runs again.
   */
  private List<AppSku> mAppSkuList;
  /**
   * Filled only by the asynchronous details response, so startPurchaseFlow reports failure for any
   * SKU bought before that response arrives.
   */
  private List<SkuDetails> mSkuDetailsList;
  /**
   * Owned purchases from queryPurchases and from finished purchase flows, removed one at a time by
   * consumeSku; it is never cleared, so a second start appends the same purchases again, and
   * lookups return the first match.
   */
  private List<AppPurchase> mOwnedList;
  private BillingClient mBillingClient;
  private AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener;
  private ConsumeResponseListener mConsumeResponseListener;

  /**
   * Builds the billing client with pending purchases enabled and this object as its purchase
   * listener, but does not connect; the first startServiceConnectionIfNeeded call opens the
   * connection.
   */
  public InApp(Activity activity, String packageName) {
    mEnableLog = false;
    mAppSkuList = new ArrayList<AppSku>();
    mSkuDetailsList = new ArrayList<SkuDetails>();
    mOwnedList = new ArrayList<AppPurchase>();
    mAcknowledgePurchaseResponseListener = null;
    mConsumeResponseListener = null;

    // Replaces any earlier instance, and static calls go to the new one from then on.
    mInstance = this;
    mActivity = activity;
    mPackageName = packageName;
    mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();

    // One listener shared by the query path and the purchase path, so each acknowledgement result
    // ends up here no matter which path sent it.
    mAcknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
      @Override
      public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        logBillingResult("onAcknowledgePurchaseResponse", billingResult);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          handleAcknowledgedPurchases();
        }
      }
    };

    // Only logs the result, because native code was already told about the consumption in
    // consumeSku before this request was sent.
    mConsumeResponseListener = new ConsumeResponseListener() {
      @Override
      public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        logBillingResult("onConsumeResponse", billingResult);
      }
    };
  }

  static private InApp getInstance() {
    return mInstance;
  }

  /**
   * Each static entry point is called from native code and hands its work to the UI thread with
   * runOnUiThread, so the instance methods run on that thread.
   */
  static public void nativeAddSku(final String sku) {
    final InApp instance = getInstance();
    if (instance != null) instance.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() { instance.addSku(sku); }
    });
  }

  static public void nativeStart() {
    final InApp instance = getInstance();
    if (instance != null) instance.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String publicKey = StaticConstants.getPublicKey();
        instance.start(publicKey);
      }
    });
  }

  static public void nativeBuySku(final String sku, final String uuid) {
    final InApp instance = getInstance();
    if (instance != null) instance.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() { instance.startPurchaseFlow(sku, uuid); }
    });
  }

  static public void nativeConsumeSku(final String sku) {
    final InApp instance = getInstance();
    if (instance != null) instance.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() { instance.consumeSku(sku); }
    });
  }

  public void enableLog(boolean enableLog) {
    mEnableLog = enableLog;
  }

  /**
   * Every product is registered as consumable; adding a SKU twice puts it in the query list twice.
   */
  public void addSku(String sku) {
    logMessage("addSku: " + sku);
    AppSku appSku = new AppSku(sku, true);
    mAppSkuList.add(appSku);
  }

  /**
   * Starts the whole setup: the product query also records owned purchases and acknowledges them.
   */
  public void start(String publicKey) {
    logMessage("start");
    querySkuDetails();
  }

  public void startPurchaseFlow(final String sku, final String obfuscatedAccountId) {
    logMessage("startPurchaseFlow: " + sku);
    // Looks the SKU up among the loaded details; a miss sends nativePurchaseFailed with isCanceled
    // false on the game thread instead of starting a billing flow.
    final SkuDetails skuDetails = getSkuDetails(sku);
    if (skuDetails != null) {
      startServiceConnectionIfNeeded(new Runnable() {
        @Override
        public void run() {
          BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
              .setSkuDetails(skuDetails)
              .build();
          // Only the launch itself is checked here; whether the purchase succeeded or was
          // cancelled arrives later through onPurchasesUpdated.
          BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
          logBillingResult("launchBillingFlow", billingResult);
        }
      });
    } else {
      logMessage("SKU not found: " + sku);
      AgeHelper.runOnGameThread(new Runnable() {
        @Override
        public void run() { nativePurchaseFailed(sku, false); }
      });
    }
  }

  /**
   * Tells native code that consumption finished right away, even when no owned purchase matches
   * the SKU, then consumes and removes only the first matching owned entry.
   */
  public void consumeSku(final String sku) {
    logMessage("consumeSku: " + sku);
    AgeHelper.runOnGameThread(new Runnable() {
      @Override
      public void run() { nativeConsumeFinished(sku); }
    });

    Iterator<AppPurchase> iterator = mOwnedList.iterator();
    while (iterator.hasNext()) {
      AppPurchase appPurchase = iterator.next();
      if (appPurchase.getSku().equals(sku)) {
        // Kept in a final local because the consume may run later from the connection callback.
        final String purchaseToken = appPurchase.getPurchaseToken();
        startServiceConnectionIfNeeded(new Runnable() {
          @Override
          public void run() { consumeByToken(purchaseToken); }
        });
        // Removed through the iterator so the list can change during the loop; the entry is
        // dropped whatever the consume result turns out to be.
        iterator.remove();
        break;
      }
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  /**
   * Ends the connection and clears the client only when it is ready, so a client that is not yet
   * connected is kept.
   */
  public void destroy() {
    if (mBillingClient != null && mBillingClient.isReady()) {
      mBillingClient.endConnection();
      mBillingClient = null;
    }
  }

  /**
   * When the client is ready the action runs at once on this thread; otherwise it runs only in the
   * setup callback with an OK result. If setup fails or the service disconnects, the action is
   * dropped and nothing retries it.
   */
  private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
    if (mBillingClient.isReady()) {
      if (executeOnSuccess != null) executeOnSuccess.run();
    } else {
      logMessage("Reconnecting service...");
      mBillingClient.startConnection(new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
          logBillingResult("onBillingSetupFinished", billingResult);
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (executeOnSuccess != null) executeOnSuccess.run();
          }
        }

        @Override
        public void onBillingServiceDisconnected() {
          logMessage("onBillingServiceDisconnected");
        }
      });
    }
  }

  private List<String> getSkuList() {
    List<String> skuList = new ArrayList<String>();
    for (AppSku appSKU : mAppSkuList) {
      skuList.add(appSKU.getSku());
    }
    return skuList;
  }

  /**
   * Returns the flag of the first matching registration; an unknown SKU counts as consumable.
   */
  private boolean isConsumable(String sku) {
    for (AppSku appSKU : mAppSkuList) {
      if (appSKU.getSku().equals(sku)) {
        return appSKU.isConsumable();
      }
    }
    return true;
  }

  /**
   * Clears the old details but not mOwnedList, then inside a connection loads purchases and asks
   * for details for every registered SKU.
   */
  private void querySkuDetails() {
    logMessage("querySkuDetails");
    mSkuDetailsList.clear();
    startServiceConnectionIfNeeded(new Runnable() {
      @Override
      public void run() {
        // Runs synchronously, so mOwnedList is complete before the details request goes out, and
        // isItemOwned in the details callback sees these purchases.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        logMessage("--- Purchased Items ---");
        List<Purchase> purchaseList = result.getPurchasesList();
        if (purchaseList != null) {
          for (Purchase purchase : purchaseList) {
            // Pending purchases are skipped, so they are not counted as owned until a later query
            // finds them PURCHASED.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
              String purchaseSku = purchase.getSku();
              String purchaseToken = purchase.getPurchaseToken();
              String purchaseOrderId = purchase.getOrderId();
              String purchaseOriginalJson = purchase.getOriginalJson();
              mOwnedList.add(new AppPurchase(purchaseSku, purchaseToken, purchaseOrderId, purchaseOriginalJson));
              logMessage("sku: " + purchaseSku);
              logMessage("token: " + purchaseToken);

              if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                  .setPurchaseToken(purchaseToken)
                  .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
              }
            }
          }
        }
        logMessage("-----------------------");

        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(getSkuList()).setType(BillingClient.SkuType.INAPP);
        // For each returned product, the values are copied into finals so the game-thread task can
        // read them after this callback returns.
        mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
          @Override
          public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            logBillingResult("onSkuDetailsResponse", billingResult);
            logMessage("--- SKU Details ---");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
              if (skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                  mSkuDetailsList.add(skuDetails);
                  final String sku = skuDetails.getSku();
                  logMessage(sku + ": " + skuDetails);
                  final String price = skuDetails.getPrice();
                  final long priceMicros = skuDetails.getPriceAmountMicros();
                  final String priceCurrencyCode = skuDetails.getPriceCurrencyCode();
                  final String title = skuDetails.getTitle();
                  final String description = skuDetails.getDescription();
                  final String type = skuDetails.getType();
                  final boolean isOwned = isItemOwned(sku);
                  logMessage("SKU " + ((isOwned) ? "owned" : "available"));
                  final AppPurchase purchase = getPurchaseBySku(sku);
                  // Falls back to empty strings when the product is not owned, so the comparison
                  // and the native calls never receive null.
                  final String purchaseOrderId = (purchase != null) ? purchase.getOrderId() : "";
                  final String purchaseOriginalJson = (purchase != null) ? purchase.getOriginalJson() : "";
                  AgeHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                      // Example: an owned product with order id A and a stored value of A gives
                      // isPurchased true and no finish call. A different stored value gives
                      // isPurchased false, so native code sees the product as not purchased and
                      // then gets nativePurchaseFinished with order A. An unowned product gives
                      // false and false, so only the update is sent.
                      boolean isPurchased = false;
                      if (isOwned) {
                        String uuid = AgeHelper.getStringForKey(sku, "none_423");
                        isPurchased = purchaseOrderId.equals(uuid);
                      }
                      nativeUpdated(sku, price, priceMicros, priceCurrencyCode, title, description, isPurchased);
                      // isPurchased can only be true when the product is owned, so a mismatch
                      // always means owned but not recorded, and the purchase is delivered again.
                      if (isOwned != isPurchased) {
                        nativePurchaseFinished(sku, purchaseOrderId, purchaseOriginalJson);
                      }
                    }
                  });
                }
              }
            }
            logMessage("-------------------");
          }
        });
      }
    });
  }

  /**
   * Linear search that returns null when details are not loaded yet or the store did not return
   * this SKU.
   */
  private SkuDetails getSkuDetails(String sku) {
    logMessage("getSkuDetails: " + sku);
    for (SkuDetails skuDetails : mSkuDetailsList) {
      if (skuDetails.getSku().equals(sku)) return skuDetails;
    }
    return null;
  }

  /**
   * True when any owned entry has this SKU, duplicates included.
   */
  private boolean isItemOwned(String sku) {
    for (AppPurchase purchase : mOwnedList) {
      if (purchase.getSku().equals(sku)) return true;
    }
    return false;
  }

  private AppPurchase getPurchaseBySku(String sku) {
    for (AppPurchase purchase : mOwnedList) {
      if (purchase.getSku().equals(sku)) return purchase;
    }
    return null;
  }

  private AppPurchase getPurchaseByToken(String token) {
    for (AppPurchase purchase : mOwnedList) {
      if (purchase.getPurchaseToken().equals(token)) return purchase;
    }
    return null;
  }

  /**
   * The consume result goes to mConsumeResponseListener and is only logged.
   */
  private void consumeByToken(String token) {
    logMessage("consumeByToken: " + token);
    ConsumeParams consumeParams = ConsumeParams.newBuilder()
        .setPurchaseToken(token)
        .build();
    mBillingClient.consumeAsync(consumeParams, mConsumeResponseListener);
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
    logBillingResult("onPurchasesUpdated", billingResult);
    // An OK result with a null list falls through to the final branch and is reported as a failure
    // that was not cancelled.
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
      handlePurchasesFinished(purchaseList);
    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
      handlePurchasesFailed(purchaseList, true);
    } else {
      handlePurchasesFailed(purchaseList, false);
    }
  }

  /**
   * Each PURCHASED item is recorded as owned, reported to native code and acknowledged if needed;
   * a PENDING item gets no callback here.
   */
  private void handlePurchasesFinished(List<Purchase> purchases) {
    for (Purchase purchase : purchases) {
      logMessage("Purchase finished: " + purchase.getOriginalJson());
      if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
        final String sku = purchase.getSku();
        final String orderId = purchase.getOrderId();
        String purchaseToken = purchase.getPurchaseToken();
        final String originalJson = purchase.getOriginalJson();
        mOwnedList.add(new AppPurchase(sku, purchaseToken, orderId, originalJson));

        AgeHelper.runOnGameThread(new Runnable() {
          @Override
          public void run() { nativePurchaseFinished(sku, orderId, originalJson); }
        });

        if (!purchase.isAcknowledged()) {
          AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
              .setPurchaseToken(purchaseToken)
              .build();
          mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
        }
      } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
      }
    }
  }

  /**
   * Sends one failure per purchase in the list, or a single failure with SKU "unknown" when the
   * list is null, carrying the same isCanceled flag each time.
   */
  private void handlePurchasesFailed(List<Purchase> purchases, final boolean isCanceled) {
    logMessage("handlePurchase");
    if (purchases != null) {
      logMessage("handlePurchase: iterate");
      for(Purchase purchase : purchases) {
        logMessage("Purchase: " + purchase.getOriginalJson());
        final String sku = purchase.getSku();
        AgeHelper.runOnGameThread(new Runnable() {
          @Override
          public void run() { nativePurchaseFailed(sku, isCanceled); }
        });
      }
    } else {
      logMessage("handlePurchase: failed");
      AgeHelper.runOnGameThread(new Runnable() {
        @Override
        public void run() { nativePurchaseFailed("unknown", isCanceled); }
      });
    }
  }

  private void logMessage(String message) {
    // Uses the package name as the log tag, and logs nothing unless enableLog turned logging on.
    if (mEnableLog) Log.i(mPackageName, "(InApp) " + message);
  }

  private void logBillingResult(String func, BillingResult result) {
    // Example: code 7 with message "x" from func "f" logs "f: (7) x".
    if (mEnableLog) logMessage(func + ": (" + result.getResponseCode() + ") " + result.getDebugMessage());
  }
  private void handleAcknowledgedPurchases() {}

  /**
   * Callbacks into native code; in this class each call is posted with AgeHelper.runOnGameThread,
   * and nativePurchaseFinished receives the purchase's original JSON as its receipt.
   */
  static public native void nativeUpdated(String sku, String price, long priceMicros, String priceCurrencyCode, String title, String description, boolean isPurchased);
  static public native void nativePurchaseFinished(String sku, String orderId, String receipt);
  static public native void nativePurchaseFailed(String sku, boolean isCanceled);
  static public native void nativeConsumeFinished(String sku);

  /**
   * A registered product: its SKU plus a consumable flag, which addSku always sets to true.
   */
  private class AppSku {
    private String mSku;
    private boolean mIsConsumable;

    public AppSku(String sku, boolean isConsumable) {
      mSku = sku;
      mIsConsumable = isConsumable;
    }

    public String getSku() { return mSku; }
    public boolean isConsumable() { return mIsConsumable; }
  }

  /**
   * A snapshot of an owned purchase, holding the token used for consuming and the order id and
   * JSON passed to native code.
   */
  private class AppPurchase {
    private String mSku;
    private String mPurchaseToken;
    private String mOrderId;
    private String mOriginalJson;

    public AppPurchase(String sku, String purchaseToken, String orderId, String originalJson) {
      mSku = sku;
      mPurchaseToken = purchaseToken;
      mOrderId = orderId;
      mOriginalJson = originalJson;
    }

    public String getSku() { return mSku; }
    public String getPurchaseToken() { return mPurchaseToken; }
    public String getOrderId() { return mOrderId; }
    public String getOriginalJson() { return mOriginalJson; }
  }
}
