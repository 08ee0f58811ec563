package t;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Stand-in for the Play Billing listener of purchase updates.
 */
public interface l_2 {
    void a(BillingResult billingResult, List<Purchase> purchases);
}
