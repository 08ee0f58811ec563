package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the listener of a Play Billing product query.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
