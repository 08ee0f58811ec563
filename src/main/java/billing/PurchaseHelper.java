/*
 * Wraps the Play Billing client for one in-app product whose id is fixed at construction. It
 * connects, restores owned purchases, fetches product details, launches the purchase flow and
 * acknowledges purchases. Ownership and the product's title, price and description are cached by
 * product id in the private preference file ANASOLUTE_BILLING, which StoreUtils.isPurchased also
 * reads. A successful first connection starts the restore and both detail queries, and
 * purchase-flow results come back through onPurchasesUpdated. Outcomes reach the PurchaseListener,
 * and purchases are launched with the ProductDetails kept in productDetails.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.beltelio.supercalcfree.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import alert.MessageDialog;
import t.b_2;
import t.h_2;

public class PurchaseHelper {

    private final String tag = "PurchaseHelper";
    private final Context context;
    Handler handler;
    /**
     * Only onProductDetailsResponse appends to this list. Purchases always launch with element 0,
     * so while it is empty startPurchase and launchFromDialog just show errorMessage.
     */
    List<ProductDetails> productDetails;
    private final PurchaseListener listener;
    private final t.l_2 purchaseListener;
    private final b_2 acknowledgeListener;
    /**
     * For each product id this holds an ownership boolean plus ANASOLUTE_TITLE_, ANASOLUTE_PRICE_
     * and ANASOLUTE_DESC_ strings, and StoreUtils.isPurchased reads the same file and keys.
     */
    private final SharedPreferences prefs;
    private final String productId;
    private SharedPreferences.Editor editor;
    private BillingClient billingClient;
    private final String errorMessage = "An error occurred. Make sure you are connected to the internet and logged in to Google Play Store and try again.";
    /**
     * This starts false and only startConnection2's callbacks set it, so connections opened by
     * connectBilling or startPurchase leave it unchanged.
     */
    private boolean isConnected;

    public PurchaseHelper(Context context, String productId, PurchaseListener listener) {
        this.context = context;
        this.productId = productId;
        prefs = context.getSharedPreferences("ANASOLUTE_BILLING", Context.MODE_PRIVATE);
        handler = new Handler();
        productDetails = new ArrayList<>();
        // This must be created before buildBillingClient, which registers it as the client's
        // purchase-update listener.
        purchaseListener = createPurchaseListener();
        billingClient = buildBillingClient();

        connectBilling();

        this.listener = listener;
        acknowledgeListener = createAcknowledgeListener();

    }

    private BillingClient buildBillingClient() {
        return BillingClient.newBuilder(context)
                .setListener(purchaseListener)
                .enablePendingPurchases().build();
    }

    /**
     * Opens the first connection. Only a result of OK triggers the restore and the two product
     * queries, and a disconnect is just logged, with no retry here.
     */
    private void connectBilling() {

        billingClient.startConnection(new h_2() {

            @Override
            public void a(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(tag, "onBillingSetupFinished: The BillingClient is ready. You can query purchases here.");
                    // INAPP goes in as the query and productId as skuType, so onQueryPurchases
                    // uses the product id both as its preference key and as the string it matches.
                    restorePurchases(BillingClient.ProductType.INAPP, productId);
                    queryProductDetails();
                    loadProductDetails();
                }
            }

            @Override
            public void b() {
                Log.d(tag, "onBillingServiceDisconnected: Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }

        });
    }

    /**
     * Connects the current client and records success in isConnected before running onReady. A
     * non-OK result leaves onReady unrun, and a disconnect clears the flag.
     */
    private void startConnection2(Runnable onReady) {
        billingClient.startConnection(new h_2() {
            @Override
            public void a(BillingResult billingResult) {
                Log.d(tag, "onBillingSetupFinished: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isConnected = true;
                    if (onReady != null){
                        onReady.run();
                    }
                }
            }

            @Override
            public void b() {
                isConnected = false;
                Log.d(tag, "onBillingServiceDisconnected: ");
            }
        });
    }

    /**
     * Because isConnected starts false, the first call, even one made from connectBilling's
     * callback, opens another connection and runs the task from its OK callback. Later calls run
     * at once until a disconnect clears the flag.
     */
    private void runWhenReady(Runnable runnable) {
        if (isConnected) {
            runnable.run();
        } else {
            startConnection2(runnable);
        }
    }

    private t.l_2 createPurchaseListener() {
        return (billingResult, list) -> onPurchasesUpdated(billingResult, list);
    }

    public b_2 createAcknowledgeListener() {
        return billingResult -> onAcknowledged(billingResult);

    }

    private void onAcknowledged(BillingResult billingResult) {
        Log.d(tag, "onAcknowledgePurchaseResponse: " + billingResult);
    }

    /**
     * Appends whatever list arrives, whatever the response code, so each call adds entries;
     * callers only ever read the first one.
     */
    private void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        Log.d(tag, "onProductDetailsResponse: " + billingResult.getDebugMessage());
        productDetails.addAll(list);
        Log.d(tag, "onProductDetailsResponse: " + list);
    }

    /**
     * Receives purchase updates from the client. Each purchase in state PURCHASED whose c() result
     * contains productId is stored as owned, acknowledged if needed and reported. The listener is
     * called every time with the response code, so a null or empty list yields that code with an
     * empty item list.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        List<PurchasedItem> purchasedItems = new ArrayList<>();
        if (list != null && list.size() > 0) {
            editor = prefs.edit();
            for (Purchase purchase : list) {
                // Pending purchases fail this state check, so they are neither stored as owned nor
                // acknowledged.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.c().contains(productId)) {
                    editor.putBoolean(productId, true).apply();
                    PurchasedItem purchasedItem = new PurchasedItem(purchase.a(), productId, 0, purchase.getPurchaseTime());
                    // Each unacknowledged purchase is acknowledged with its token, and
                    // onAcknowledged only logs the result.
                    if (!purchase.isAcknowledged()) {
                        t.a_2 params =
                                t.a_2.b()
                                        .b(purchase.getPurchaseToken())
                                        .a();
                        billingClient.acknowledgePurchase(params, acknowledgeListener);
                    }
                    purchasedItems.add(purchasedItem);
                }
            }
            if (list.size() == 0) {
                editor.putBoolean(productId, false).apply();
            }
            editor.apply();
        }
        PurchaseListener purchaseListener1 = listener;
        if (purchaseListener1 != null) {
            purchaseListener1.onPurchaseResult(billingResult.getResponseCode(), purchasedItems);
        }

    }

    /**
     * Handles the result of loadProductDetails. On OK with a non-empty list it builds a SkuDetail
     * for each product, caches its text in prefs and passes them all to onSkuDetailsLoaded. Any
     * other result is only logged.
     */
    private void handleSkuDetails(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        Log.d(tag, "getSkuDetails: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList.isEmpty()) {
            } else {
                List<SkuDetail> skuDetails = new ArrayList<>();
                for (ProductDetails skuDetail : skuDetailsList) {

                    String skuId = skuDetail.getProductId();
                    String skuTitle = skuDetail.getTitle();
                    // A product without one-time offer details makes requireNonNull throw, so only
                    // one-time products can be handled here.
                    String skuPrice = Objects.requireNonNull(skuDetail.getOneTimePurchaseOfferDetails()).a();
                    String skuDesc = skuDetail.a();

                    SkuDetail detail = new SkuDetail(skuId, skuTitle, skuPrice, skuDesc);
                    skuDetails.add(detail);
                    Log.d(tag, "getSkuDetails: " + detail);

                    editor = prefs.edit();
                    // Rewrites the current ownership value, or false if there is none, so the key
                    // exists for getCachedSkuDetail's contains test without changing ownership.
                    editor.putBoolean(skuDetail.getProductId(), context.getSharedPreferences("ANASOLUTE_BILLING", Context.MODE_PRIVATE).getBoolean(skuDetail.getProductId(), false));
                    editor.putString("ANASOLUTE_DESC_" + skuDetail.getProductId(), skuDetail.a());
                    // Keeps only the text before the first " (": a title "Pro (My App)" is cached
                    // as "Pro", and a title without " (" is kept whole.
                    editor.putString("ANASOLUTE_TITLE_" + skuDetail.getProductId(), skuDetail.getTitle().split(" \\(")[0]);
                    editor.putString("ANASOLUTE_PRICE_" + skuDetail.getProductId(), Objects.requireNonNull(skuDetail.getOneTimePurchaseOfferDetails()).a());
                    editor.apply();
                }

                if (skuDetailsList.isEmpty()) {
                    String storeName = StoreUtils.getStoreName(context);

                    if (!prefs.contains(StoreUtils.getStoreName(context))) {
                        editor = prefs.edit();
                        editor.putBoolean(storeName, false).apply();
                    }
                }

                if (listener != null) {
                    listener.onSkuDetailsLoaded(skuDetails);
                }

            }
        }
    }

    /**
     * Handles restored purchases, with skuType carrying the product id from connectBilling.
     * Nothing happens unless the code is OK, the list is non-empty and a listener is set. Then
     * each matching PURCHASED purchase marks the key true and is acknowledged if needed, and the
     * listener gets the matches.
     */
    private void onQueryPurchases(String skuType, BillingResult billingResult, List<Purchase> purchases) {
        Log.d(tag, "onQueryPurchasesResponse: " + billingResult + "; " + purchases);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases.isEmpty() || listener == null) {

            } else {
                editor = prefs.edit();
                // The key is seeded false only when it is absent, and a stored true is never reset
                // here, even if no purchase matches.
                if (!prefs.contains(skuType)){
                    editor.putBoolean(skuType, false).apply();
                }
                List<PurchasedItem> purchasedItems = new ArrayList<>();
                if (purchases.size() > 0) {

                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.c().contains(skuType)) {
                            editor.putBoolean(skuType, true).apply();
                            Log.d(tag, "getPurchasedItems: " + skuType);
                            purchasedItems.add(new PurchasedItem(purchase.a(), skuType, 0, purchase.getPurchaseTime()));

                            if (!purchase.isAcknowledged()) {
                                Log.d(tag, "onQueryPurchasesResponse: " + billingResult + "; " + purchases);
                                t.a_2 acknowledgePurchaseParams =
                                        t.a_2.b()
                                                .b(purchase.getPurchaseToken())
                                                .a();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                            }

                        }
                    }
                    editor.apply();
                }
                listener.onPurchasedItemsLoaded(purchasedItems);
            }
        }
    }

    /**
     * Queries the given products and routes the result to handleSkuDetails. It needs a connected
     * client, which loadProductDetails ensures through runWhenReady.
     */
    private void querySkuDetails(List<QueryProductDetailsParams.Product> skuList) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, skuDetailsList) -> handleSkuDetails(billingResult, skuDetailsList));
    }

    /**
     * Calls the client directly rather than through runWhenReady, relying on being run from
     * connectBilling's OK callback; results go to onProductDetailsResponse.
     */
    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId).setProductType(BillingClient.ProductType.INAPP)
                .build()
        );
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params,
                (billingResult, productDetailsList) -> onProductDetailsResponse(billingResult, productDetailsList)
        );

    }

    /**
     * query goes into the params built through t.m_2, and skuType is passed through to
     * onQueryPurchases as the key to match.
     */
    private void queryPurchases(String query, String skuType) {

        billingClient.queryPurchasesAsync(
                t.m_2
                        .a()
                        .b(query)
                        .a(),
                (billingResult, list) -> onQueryPurchases(skuType, billingResult, list)
        );
    }

    /**
     * Only reports whether the purchase screen opened; the purchase itself arrives later at
     * onPurchasesUpdated.
     */
    public void launchBillingFlow(Activity activity, ProductDetails productDetails) {

        List<BillingFlowParams.ProductDetailsParams> products = new ArrayList<>();
        products.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(products)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        // These are the library's BillingResponseCode values: 0 OK, 1 user cancelled, -1 service
        // disconnected, 3 billing unavailable and 7 item already owned. Every non-zero code shows
        // errorMessage, so code 7 is logged and still shows the error toast.
        if (responseCode == 0) {
            Log.d(tag, "Launch billing flow successful, awaiting response.");
        } else {
            if (responseCode == 1) {
                Log.d(tag, "PaymentCanceled: Purchase cancelled by user during launchBillingFlow");
            } else if (responseCode == -1) {
                Log.d(tag, "SERVICE_DISCONNECTED");
            } else if (responseCode == 3) {
                Log.d(tag, "BillingUnavailable: Play services are not available or no Google account is set up");
            } else if (responseCode == 7) {
                Log.d(tag, "Product " + productId + " already owned, launching restore flow");
            } else {
                Log.d(tag, "BillingFlowError: Error " + responseCode + " during launch billing flow: " + billingResult.getDebugMessage());
            }
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void launchFromDialog(Activity activity, MessageDialog dialog) {
        dialog.dismiss();
        if (productDetails != null && !productDetails.isEmpty()) {
            launchBillingFlow(activity, productDetails.get(0));
        } else {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows skuDetail's title and description, but the positive button launches the first cached
     * ProductDetails rather than one looked up from skuDetail. The negative button only dismisses
     * the dialog.
     */
    public void showPurchaseDialog(Activity activity, SkuDetail skuDetail) {
        MessageDialog alertDialog = new MessageDialog(
                context, 4
        ).setImage(R.drawable.a).setTitle(skuDetail.getSkuTitle())
                .setMessage(skuDetail.getSkuDesc()).setPositiveButton(context.getString(R.string.a0)).setOnPositive(dialog -> launchFromDialog(activity, dialog)).
                        setNegativeButton(context.getString(R.string.A0)).setOnNegative(MessageDialog::dismiss);
        alertDialog.show();
    }

    /**
     * Buys the first cached ProductDetails. With no cached details it only shows errorMessage. If
     * the client is not ready, it first builds and connects a new client, and launches only when
     * that connection reports OK.
     */
    public void startPurchase(Activity activity, String skuId, String skuType) {
        if (productDetails != null && !productDetails.isEmpty()) {
            if (billingClient.isReady()) {
                launchBillingFlow(activity, productDetails.get(0));
            } else {
                // Replaces the field, so later calls and queries use this new client, which is
                // built from the activity and wired to the same purchaseListener.
                billingClient = BillingClient.newBuilder(activity)
                        .enablePendingPurchases()
                        .setListener(purchaseListener).build();
                billingClient.startConnection(new h_2() {
                    @Override
                    public void a(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            launchBillingFlow(activity, productDetails.get(0));
                        } else {
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void b() {

                    }
                });
            }
        } else {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ends and clears the client only when it is ready; a client that is not ready is left in
     * place.
     */
    public void endConnection() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }

    public void restorePurchases(String query, String skuType) {
        runWhenReady(() -> queryPurchases(query, skuType));
    }

    /**
     * Builds the one-product INAPP request now and runs it through runWhenReady. Results reach
     * handleSkuDetails, which caches them and calls onSkuDetailsLoaded.
     */
    public void loadProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId).setProductType(BillingClient.ProductType.INAPP)
                .build()
        );
        runWhenReady(() -> querySkuDetails(products));

    }

    /**
     * Returns cached details only when the product id key exists and the cached title and price
     * are non-empty, with missing strings defaulting to "". If the key is absent it starts
     * loadProductDetails and returns null, so only a later call can see the filled cache.
     */
    public SkuDetail getCachedSkuDetail(String skuId) {
        if (prefs.contains(skuId)) {
            SkuDetail skuDetail = new SkuDetail(skuId, prefs.getString("ANASOLUTE_TITLE_" + skuId, ""), prefs.getString("ANASOLUTE_PRICE_" + skuId, ""), prefs.getString("ANASOLUTE_DESC_" + skuId, ""));
            if (skuDetail.isValid()) {
                return skuDetail;
            } else {
                return null;
            }
        } else {
            loadProductDetails();
        }
        return null;
    }


}
