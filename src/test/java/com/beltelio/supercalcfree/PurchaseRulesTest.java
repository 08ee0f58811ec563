package com.beltelio.supercalcfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import alert.MessageDialog;
import billing.StoreUtils;

/** PurchaseHelper and SubscriptionBilling through the billing stand-in, as Master uses them. */
public class PurchaseRulesTest extends MasterTestBase {

    private static void offer(int productId) {
        BillingClient.addProduct(RuntimeEnvironment.getApplication().getString(productId), "Remove ads", "$1.99", "No more ads");
    }

    /** A new resume picks up the product that the store listed; then About offers the purchase. */
    private AlertDialog about() {
        controller.pause().resume();
        idle();
        // The status line opens About.
        master.findViewById(R.id.t).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void unpaidByDefaultWithNoProductToOffer() {
        start();
        assertFalse(StoreUtils.isPurchased(master, string(R.string.c0)));
        // With no product listed, About hides the purchase button.
        assertEquals(View.GONE, about().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Twelve results pass without a toast; the thirteenth shows the error toast, and the
        // banner R.id.b stays shown.
        for (int i = 0; i < 12; i++) {
            press("1", "=");
        }
        assertNull(ShadowToast.getLatestToast());
        press("1", "=");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An error occurred."));
        assertEquals(View.VISIBLE, master.findViewById(R.id.b).getVisibility());
    }

    @Test
    public void cancelledPurchaseFlowLeavesTheAds() {
        offer(R.string.c0);
        start();
        // BUTTON_NEGATIVE is About's purchase button; with the flow cancelled by the store, a
        // MessageDialog follows.
        about().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(latestDialog() instanceof MessageDialog);
        find(content(latestDialog()), string(R.string.a0)).performClick();
        idle();
        assertFalse(latestDialog().isShowing());
        assertFalse(StoreUtils.isPurchased(master, string(R.string.c0)));
        assertEquals(View.VISIBLE, master.findViewById(R.id.b).getVisibility());
    }

    @Test
    public void amazonInstallBuysItsOwnProductThroughSubscriptionBilling() {
        // The installer package decides the product: here b0 is bought and c0 stays unpaid.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.beltelio.supercalcfree", "com.amazon.venezia");
        offer(R.string.b0);
        BillingClient.allowPurchases(true);
        start();
        about().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(StoreUtils.isPurchased(master, string(R.string.b0)));
        assertFalse(StoreUtils.isPurchased(master, string(R.string.c0)));
        assertEquals(View.GONE, master.findViewById(R.id.b).getVisibility());
    }
}
