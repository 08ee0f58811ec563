package t;

import com.android.billingclient.api.BillingResult;

/**
 * Stand-in for the Play Billing listener of an acknowledgement.
 */
public interface b_2 {
    void a(BillingResult billingResult);
}
