/*
 * Holds one static Play Billing client, the fetched subscription details, and two boolean flags
 * kept in default shared preferences. The intended order is: initBilling builds the client with a
 * purchase listener, then startConnection connects it. On an OK setup, startConnection checks
 * subscription support and then requests details for two subscription ids. The reply is stored in
 * items, and the caller's runnable runs. launchFlow then starts a purchase for a chosen index.
 * Purchases reported to the listener pass through handlePurchase, which sets the subscribed flag
 * and acknowledges them.
 */
package com.test.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingHandler {
    private static final String TAG = "[BILLING]";

    /**
     * Shared static state. Every method except the preference helpers expects initBilling to have
     * run. getItems and launchFlow also expect the details callback to have filled items.
     */
    private static BillingClient      billing;
    private static List<SkuDetails> items;

    public static void accept(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("BILLING_ACCEPTED", true);
        // commit writes synchronously, so a hasAccepted call made right after already reads true.
        editor.commit();
    }

    public static boolean hasAccepted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("BILLING_ACCEPTED", false);
    }

    public static void subscribe(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("BILLING_SUBSCRIBED", true);
        editor.commit();
    }

    /**
     * Both flags read false until their setter has run once.
     */
    public static boolean isSubscribed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("BILLING_SUBSCRIBED", false);
    }

    public static void showBilling(Context context) {
        Intent intent = new Intent(context, BillingActivity.class);
        context.startActivity(intent);
    }

    public static boolean isSubscriptionSupported() {
        // Needs a connected client. Here it is only reached from onBillingSetupFinished after an
        // OK response.
        BillingResult res = billing.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int           response = res.getResponseCode();
        return response == BillingClient.BillingResponseCode.OK;
    }

    public static void handlePurchase(Context context, Purchase purchase) {
        // Only the PURCHASED state sets the subscribed flag. Purchases in any other state pass
        // through unchanged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            subscribe(context);
            // Already acknowledged purchases are left alone. The acknowledge listener takes the
            // result and does nothing with it.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                AcknowledgePurchaseResponseListener ackPurchaseResult = (BillingResult billingResult) -> {
                };
                billing.acknowledgePurchase(acknowledgePurchaseParams, ackPurchaseResult);
            }
        }
    }

    public static void initBilling(Activity activity) {
        // Ending the previous connection before the static field is replaced leaves a single live
        // client per process.
        if (billing != null) {
            billing.endConnection();
        }

        PurchasesUpdatedListener purchaseListener = (BillingResult res, List<Purchase> purchases) -> {
            int response = res.getResponseCode();

            // On OK with a non-null list, every purchase is handled and then the activity given to
            // initBilling closes. Any other response code leaves it open.
            if ((response == BillingClient.BillingResponseCode.OK) && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(activity, purchase);
                }
                activity.finish();
            }
        };
        // The billing library requires enablePendingPurchases before build.
        billing = BillingClient.newBuilder(activity).setListener(purchaseListener).enablePendingPurchases().build();
    }

    public static void showPaymentScreen(Context context) {
        Intent intent = new Intent(context, PaymentActivity.class);
        context.startActivity(intent);
    }

    public static void startConnection(Activity paymentActivity, Runnable runnable) {
        // Does nothing when no client exists or it is already ready, and then the runnable is not
        // run either.
        if (billing == null || billing.isReady()) return;
        BillingClientStateListener stateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int response = billingResult.getResponseCode();
                if (response == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing setup finished!");
                    // When the device lacks subscription support, the user is marked subscribed
                    // and the payment screen closes without showing offers.
                    if (!isSubscriptionSupported()) {
                        Log.d(TAG, "Subscriptions not supported!");
                        subscribe(paymentActivity);
                        paymentActivity.finish();
                        return;
                    }
                    requestInfo(runnable);
                } else {
                    // Any non-OK setup result closes the payment activity before it shows content.
                    paymentActivity.finish();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected!");
                // Reconnect with the same listener
                billing.startConnection(this);
            }
        };
        billing.startConnection(stateListener);
    }

    private static void requestInfo(Runnable runnable) {
        // Both ids are queried as SUBS. PaymentActivity reads the first two returned entries as
        // sub1 and sub2.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("sub1");
        skuList.add("sub2");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        SkuDetailsResponseListener skuDetailResponse = (BillingResult billingResult, List<SkuDetails> skuDetailsList) -> {

            // Logs each returned item's raw JSON, then replaces items with the whole list before
            // running the caller's runnable.
            for (SkuDetails item : skuDetailsList) {
                Log.e("MYTAG", item.getOriginalJson());
            }
            items = skuDetailsList;
            runnable.run();
        };
        billing.querySkuDetailsAsync(params.build(), skuDetailResponse);
    }

    public static List<SkuDetails> getItems() {
        return items;
    }

    public static void launchFlow(Activity activity, int index) {
        // An empty list makes this a no-op. index must lie within items, and PaymentActivity
        // passes only 0 or 1 after checking there are two.
        if (items.isEmpty()) return;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(items.get(index)).build();
        billing.launchBillingFlow(activity, flowParams);
    }
}
