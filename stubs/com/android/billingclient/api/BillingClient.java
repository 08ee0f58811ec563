package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import t.a_2;
import t.b_2;
import t.h_2;
import t.l_2;
import t.m_2;

/**
 * Stand-in for the Play Billing client, answering later on the main thread like the real one. It
 * connects and answers unpaid: it knows no product and no purchase, and its purchase flow ends
 * USER_CANCELED, until a test's own call adds a product (addProduct) or lets purchases go through
 * (allowPurchases). Purchases made are remembered, as the store remembers them.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final List<ProductDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean purchasesAllowed;

    private final l_2 purchasesListener;
    private boolean ready;

    private BillingClient(l_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** For tests only: the store offers this one-time product. */
    public static void addProduct(String productId, String title, String price, String description) {
        products.add(new ProductDetails(productId, title, price, description));
    }

    /** For tests only: whether the purchase flow completes instead of being cancelled. */
    public static void allowPurchases(boolean allowed) {
        purchasesAllowed = allowed;
    }

    /** For tests only: back to a store that knows no product and no purchase. */
    public static void reset() {
        products.clear();
        purchases.clear();
        purchasesAllowed = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private l_2 listener;

        public Builder setListener(l_2 listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener set or pending purchases not enabled; the Play Billing
         * client throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public void startConnection(h_2 listener) {
        later(() -> {
            ready = true;
            listener.a(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String productId = params.productDetails.getProductId();
        // The flow ends with no purchase screen shown, as if the user answered at once; the real
        // client opens Google Play's purchase screen.
        later(() -> {
            if (purchasesAllowed) {
                Purchase purchase = new Purchase(productId, "token-" + (purchases.size() + 1), System.currentTimeMillis());
                purchases.add(purchase);
                List<Purchase> bought = new ArrayList<>();
                bought.add(purchase);
                purchasesListener.a(result(BillingResponseCode.OK), bought);
            } else {
                purchasesListener.a(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(a_2 params, b_2 listener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        later(() -> listener.a(result(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails details : products) {
            for (QueryProductDetailsParams.Product product : params.products) {
                if (details.getProductId().equals(product.productId)) {
                    found.add(details);
                }
            }
        }
        later(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(m_2 params, PurchasesResponseListener listener) {
        // Every product here is a one-time product.
        List<Purchase> found = ProductType.INAPP.equals(params.productType) ? new ArrayList<>(purchases) : new ArrayList<>();
        later(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }
}
