// Stand-in for the Play billing library (a billing service, not served here): only what
// GoogleBillingUtil calls. The store it talks to lives in this class: the catalogue in
// products.json beside this file, and the purchases made since the process started. It answers
// unpaid unless a test's own call to setPaid(true) switches it to paid. Listeners are called on
// the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<SkuDetails> catalogue = readCatalogue();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static boolean paid = false;
    private static int orderCount = 0;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests only: whether the next billing flows are paid. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * The context is ignored here; the library uses it to reach the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Sets ready and reports OK at once; the library binds to the Play Store service and may later
     * call onBillingServiceDisconnected, which this stub never does.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails skuDetails : catalogue) {
            if (skuDetails.getType().equals(params.getType()) && params.getSkusList().contains(skuDetails.getSku())) {
                found.add(skuDetails);
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * The activity is ignored and no dialog opens; the library shows Google Play's purchase screen
     * and sends the outcome to the listener once the user finishes.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase;
        synchronized (BillingClient.class) {
            if (!paid) {
                BillingResult result = new BillingResult(BillingResponseCode.ERROR, "no payment was made");
                purchasesUpdatedListener.onPurchasesUpdated(result, null);
                return result;
            }
            SkuDetails skuDetails = params.getSkuDetails();
            orderCount++;
            purchase = new Purchase(String.format("GPA.%08d", orderCount),
                    skuDetails.getSku(), skuDetails.getType(), System.currentTimeMillis(), UUID.randomUUID().toString());
            owned.add(purchase);
            history.add(purchase);
        }
        BillingResult result = new BillingResult(BillingResponseCode.OK, "");
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponseCode.OK, ofType(owned, skuType));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : ofType(history, skuType)) {
            records.add(new PurchaseHistoryRecord(purchase));
        }
        listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = ownedPurchase(params.getPurchaseToken());
        synchronized (BillingClient.class) {
            owned.remove(purchase);
        }
        listener.onConsumeResponse(resultFor(purchase), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ownedPurchase(params.getPurchaseToken());
        if (purchase != null) {
            purchase.acknowledge();
        }
        listener.onAcknowledgePurchaseResponse(resultFor(purchase));
    }

    private static BillingResult resultFor(Purchase ownedPurchase) {
        return ownedPurchase == null
                ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "the purchase is not owned")
                : new BillingResult(BillingResponseCode.OK, "");
    }

    private static synchronized Purchase ownedPurchase(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static synchronized List<Purchase> ofType(List<Purchase> purchases, String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getType().equals(skuType)) {
                found.add(purchase);
            }
        }
        return found;
    }

    private static List<SkuDetails> readCatalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json");
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            JSONArray products = new JSONArray(scanner.next());
            List<SkuDetails> found = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                found.add(new SkuDetails(product.getString("productId"), product.getString("type"),
                        product.getString("price"), product.getString("subscriptionPeriod"),
                        product.getString("freeTrialPeriod")));
            }
            return found;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the stand-in's catalogue products.json", e);
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * A no-op here; the library's build() throws unless pending purchases were enabled and a
         * listener was set, while this build() accepts a null listener.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
