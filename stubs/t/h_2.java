package t;

import com.android.billingclient.api.BillingResult;

/**
 * Stand-in for the Play Billing connection listener: a() when set up, b() when disconnected.
 */
public interface h_2 {
    void a(BillingResult billingResult);

    void b();
}
