/*
 * Wraps one Play Billing client for the main screen. It connects at construction, restores owned
 * purchases once connected, and caches SkuDetails from price queries so purchases can be launched.
 * The connection is closed when the activity is destroyed. Order matters: purchase() does nothing
 * for a product until getPriceFromBilling has stored its details. Results from the store listener
 * and from the startup queries both pass through onPurchasesUpdated.
 */
package zenbevel.plamen.com.freeNumbers.billing;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenbevel.plamen.com.freeNumbers.activity.MainActivity;

/**
 * Talks to the store through Play Billing. Prices are answered by the local broadcast
 * "PRICE_RECEIVED" ("productId", "price"); a purchase, new or already owned at start, removes the
 * ads through MainActivity.removeAds().
 */
public class BillingHelper implements PurchasesUpdatedListener, BillingClientStateListener, LifecycleEventObserver {

    private final MainActivity activity;
    private final BillingClient billingClient;
    /**
     * Filled only by price queries and read only by purchase(), so a product that was never priced
     * cannot be bought.
     */
    private final Map<String, SkuDetails> skuDetailsById = new HashMap<>();

    public BillingHelper(MainActivity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The connection completes asynchronously in onBillingSetupFinished, and the
        // owned-purchase queries wait for that callback.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Both in-app products and subscriptions are checked, and each answer uses the same
            // handler, so an owned item of either kind removes the ads.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::onPurchasesUpdated);
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this::onPurchasesUpdated);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /** The store connection holds this helper, and so the activity: it ends with the activity. */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            billingClient.endConnection();
        }
    }

    public void getPriceFromBilling(String productId, boolean subscription) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(subscription ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // A failed query or a null list broadcasts nothing, so a price receiver may never hear
            // back.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                return;
            }
            for (SkuDetails skuDetails : skuDetailsList) {
                // The details are cached before broadcasting, so a receiver that buys as soon as
                // the price arrives finds them ready.
                skuDetailsById.put(skuDetails.getSku(), skuDetails);
                Intent intent = new Intent("PRICE_RECEIVED")
                        .putExtra("productId", skuDetails.getSku())
                        .putExtra("price", skuDetails.getPrice());
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });
    }

    public void purchase(String productId) {
        purchase(productId, false);
    }

    /**
     * Starts the store's purchase screen for a product whose price the store has given.
     */
    public void purchase(String productId, boolean subscription) {
        SkuDetails skuDetails = skuDetailsById.get(productId);
        // Without cached details this returns silently; the cached details already carry the
        // product's type.
        if (skuDetails != null) {
            billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending or otherwise unfinished purchases grant nothing.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Play Billing refunds purchases left unacknowledged for three days, so each new
            // purchase is acknowledged here.
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
                });
            }
            // The UI change is posted to the main thread because store callbacks may arrive
            // elsewhere. One qualifying purchase is enough, hence the early return.
            activity.runOnUiThread(activity::removeAds);
            return;
        }
    }
}
