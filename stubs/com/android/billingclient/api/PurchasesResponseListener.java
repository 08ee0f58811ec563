package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the listener of a Play Billing purchases query.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
