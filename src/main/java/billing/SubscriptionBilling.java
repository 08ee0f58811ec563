package billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store path taken for an Amazon install: one PurchaseHelper on the billing client for each
 * product, reporting to the same listener; a purchase sets the same flag that
 * StoreUtils.isPurchased reads.
 */
public class SubscriptionBilling {

    private final Activity activity;
    private final List<String> productIds;
    private final PurchaseListener listener;
    /**
     * Keyed by product id in insertion order, so reconnect restores products in the order of
     * productIds. A duplicate id keeps only the last helper.
     */
    private final Map<String, PurchaseHelper> helpers = new LinkedHashMap<>();

    public SubscriptionBilling(Activity activity, List<String> productIds, PurchaseListener listener) {
        this.activity = activity;
        this.productIds = productIds;
        this.listener = listener;
    }

    /** Each helper connects, restores the product's purchase and loads its details. */
    public void connectBilling() {
        // Calling this again replaces every helper with a new one.
        for (String productId : productIds) {
            helpers.put(productId, new PurchaseHelper(activity, productId, listener));
        }
    }

    /** Asks the store again for purchases made elsewhere. */
    public void reconnect() {
        for (Map.Entry<String, PurchaseHelper> entry : helpers.entrySet()) {
            // Every product is restored as an in-app product.
            entry.getValue().restorePurchases(BillingClient.ProductType.INAPP, entry.getKey());
        }
    }

    public SkuDetail getSkuDetail(String productId) {
        // An id not passed to the constructor, or a call before connectBilling, finds no helper
        // and throws a NullPointerException.
        return helpers.get(productId).getCachedSkuDetail(productId);
    }

    public void launchPurchase(Activity activity, SkuDetail skuDetail) {
        helpers.get(skuDetail.getSkuId()).startPurchase(activity, skuDetail.getSkuId(), BillingClient.ProductType.INAPP);
    }

    public void startPurchase(String productId) {
        helpers.get(productId).startPurchase(activity, productId, BillingClient.ProductType.INAPP);
    }
}
