/*
 * Wraps one Play Billing client bound to an activity. The constructor starts the connection,
 * purchase looks the SKU up and launches the purchase flow, and each outcome comes back through
 * onPurchasesUpdated, which hands the purchases to the listener and then consumes each one. A
 * failure at setup, lookup, launch or update goes through onError as a response code and debug
 * message. The listener is optional, and every call site checks it for null.
 */
package app.sdk.core.billing;

import android.app.Activity;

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

import java.util.Collections;
import java.util.List;

/**
 * One billing client for the app. Results go to listener, which MF and GPBridgeActivity set.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    public static BillingHelper helper;

    public interface BillingListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onConsumeFinished(String token, int responseCode);

        void onError(int status, String msg);
    }

    /**
     * Read when each callback fires rather than captured, so it can be set or replaced after
     * construction.
     */
    public BillingListener listener;
    public final Activity activity;
    public final BillingClient billingClient;

    public BillingHelper(Activity activity) {
        this.activity = activity;
        // setListener(this) routes every purchase outcome, including the outcome of
        // launchBillingFlow, to onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // The connection is asynchronous. A successful setup only notifies the listener, and a
        // failed one goes out through onError.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        listener.onBillingClientSetupFinished();
                    }
                } else {
                    onError(billingResult);
                }
            }

            // Nothing in this class reconnects after a disconnect.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void querySkuDetails(String type, List<String> skus, SkuDetailsResponseListener responseListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        billingClient.querySkuDetailsAsync(params, responseListener);
    }

    /**
     * Looks the SKU up, then launches the purchase flow with the order id as extraData.
     */
    public void purchase(String sku, final String extraData) {
        querySkuDetails(BillingClient.SkuType.INAPP, Collections.singletonList(sku), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    onError(billingResult);
                } else if (list == null || list.isEmpty()) {
                    // An OK answer with no details becomes an ITEM_UNAVAILABLE error with the
                    // message Product not found.
                    onError(new BillingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Product not found"));
                } else {
                    // Only the first detail is used; since one SKU was queried, it is that SKU.
                    // extraData is attached to the flow params.
                    BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(list.get(0))
                            .setObfuscatedAccountId(extraData).build();
                    BillingResult result = billingClient.launchBillingFlow(activity, params);
                    // This result only says whether the flow could start; the purchase itself is
                    // reported later to onPurchasesUpdated.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        onError(result);
                    }
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any code other than OK, such as a user cancel, reaches onError. An OK answer with a null
        // list also reaches onError, carrying the OK code.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            onError(billingResult);
            return;
        }
        // The listener sees the purchases before consumption starts; consume results follow later,
        // one call per token.
        if (listener != null) {
            listener.onPurchasesUpdated(purchases);
        }
        for (Purchase purchase : purchases) {
            // Every purchase is consumed, so each SKU is treated as consumable and can be bought
            // again.
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    if (listener != null) {
                        listener.onConsumeFinished(purchaseToken, result.getResponseCode());
                    }
                }
            });
        }
    }

    private void onError(BillingResult billingResult) {
        if (listener != null) {
            listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }
}
