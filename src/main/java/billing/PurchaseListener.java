/*
 * Callbacks through which PurchaseHelper reports product details, restored purchases and
 * purchase-flow results with their response code.
 */
package billing;

import java.util.List;

public interface PurchaseListener {
    void onSkuDetailsLoaded(List<SkuDetail> skuDetails);
    void onPurchasedItemsLoaded(List<PurchasedItem> purchasedItems);
    void onPurchaseResult(int serverResponse, List<PurchasedItem> purchasedItems);
}
