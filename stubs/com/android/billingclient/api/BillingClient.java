/* Stand-in for the billing client: not served by any registry. The real client talks to the
 * store's billing service, which is not here, so this answers in its place: the connection is OK,
 * subscriptions are supported, SKU details come from catalogue.json next to this class, and a
 * billing flow is cancelled by the user unless a test's own call set a purchase. Callbacks run at
 * once on the caller's thread. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 2;
        public static final int FEATURE_NOT_SUPPORTED = 3;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    // Test-only state, kept across clients; tests that change it should put it back.
    private static int setupResponseCode = BillingResponseCode.OK;
    private static boolean subscriptionsSupported = true;
    private static Purchase purchase = null;

    public static void setSetupResponseCodeForTest(int responseCode) {
        setupResponseCode = responseCode;
    }

    public static void setSubscriptionsSupportedForTest(boolean supported) {
        subscriptionsSupported = supported;
    }

    /**
     * The purchase a billing flow answers with; null (the default) means the user cancels.
     */
    public static void setPurchaseForTest(Purchase testPurchase) {
        purchase = testPurchase;
    }

    public final Context context;
    public final PurchasesUpdatedListener listener;
    private boolean ready = false;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public BillingResult isFeatureSupported(String feature) {
        boolean supported = FeatureType.SUBSCRIPTIONS.equals(feature) && subscriptionsSupported;
        return new BillingResult(supported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = setupResponseCode == BillingResponseCode.OK;
        stateListener.onBillingSetupFinished(new BillingResult(setupResponseCode));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers with the requested ids of the requested type found in the catalogue, in the
     * order they were asked for.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR), Collections.emptyList());
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        try {
            JSONArray catalogue = new JSONArray(readCatalogue());
            for (String sku : params.skusList) {
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject item = catalogue.getJSONObject(i);
                    if (sku.equals(item.optString("productId")) && params.type.equals(item.optString("type"))) {
                        found.add(new SkuDetails(item.toString()));
                    }
                }
            }
        } catch (IOException | JSONException e) {
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR), Collections.emptyList());
            return;
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.ERROR);
        if (purchase != null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (purchase != null && purchase.getPurchaseToken().equals(params.purchaseToken)) {
            purchase.acknowledged = true;
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
        } else {
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ERROR));
        }
    }

    private static String readCatalogue() throws IOException {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            if (in == null) throw new IOException("catalogue.json not found");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static class Builder {
        public final Context context;
        public PurchasesUpdatedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
