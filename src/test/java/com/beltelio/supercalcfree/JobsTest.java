package com.beltelio.supercalcfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.anasolute.adnetwork.allapps.AllAppsActivity;
import com.beltelio.utils.ScientificConstant;
import com.beltelio.utils.TutorialContent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import alert.MessageDialog;
import billing.StoreUtils;
import feedback.FeedbackDialog;

/** One test a job of ../shared/JOBS.md, each through Master and its real buttons. */
public class JobsTest extends MasterTestBase {

    /**
     * Returns the first FeedbackDialog shown, or null if none was shown.
     */
    private static FeedbackDialog feedbackDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof FeedbackDialog) {
                return (FeedbackDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void startShowsBothKeypadPagesAndTheFirstLaunchDialogs() {
        start();
        ViewPager pager = master.findViewById(R.id.r);
        // One page holds the basic keys and the other the scientific keys.
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(find(pager, "7"));
        assertNotNull(find(pager, "sin"));
        assertEquals("DEG", text(R.id.d));
        assertEquals(string(R.string.Z0), status());
        assertNotNull(feedbackDialog());
        // The first launch shows the feedback dialog and a help list with one row per
        // TutorialContent.
        assertEquals(TutorialContent.values().length, list(latestDialog()).getAdapter().getCount());
    }

    @Test
    public void typingAndEqualsEvaluatesAndRecordsHistory() {
        start();
        // Multiplication comes first: 12 + 3×2 = 18. After = the expression is cleared and Prev
        // brings it back.
        press("1", "2", "+", "3", "×", "2", "=");
        assertEquals("18", answer());
        assertEquals("", expression());
        assertEquals(string(R.string.h0), status());
        press("Prev");
        assertEquals("12+3×2", expression());

        press("AC", "5", "÷", "0", "=");
        assertEquals("Error", answer());
        assertEquals("ERROR: Expression encountered divide by zero.", status());

        // The second + is refused; the expression stays "5+" and status B is shown.
        press("AC", "5", "+", "+");
        assertEquals("5+", expression());
        assertEquals(string(R.string.B), status());
    }

    @Test
    public void bracketsAndPowersEvaluateAndUnbalancedBracketsAreRefused() {
        start();
        // The single "( )" key opens or closes a bracket depending on context: (2+3)^2 = 25.
        press("( )", "2", "+", "3", "( )", "xʸ", "2", "=");
        assertEquals("25", answer());
        // With a bracket left open, = gives status h and the answer Error.
        press("( )", "2", "=");
        assertEquals(string(R.string.h), status());
        assertEquals("Error", answer());
        // This builds 1E((1+1)×2) = 1E4.
        press("AC", "1", "EXP", "( )", "( )", "1", "+", "1", "( )", "×", "2", "( )", "=");
        assertEquals("10000", answer());
        // ± then ∛ gives the cube root of -8.
        press("8", "±", "∛", "=");
        assertEquals("-2", answer());
    }

    @Test
    public void angleModesHyperbolicKeysAndInverseDomainErrors() {
        start();
        // DRG cycles DEG, RAD, GRAD and back to DEG. HYP adds the "HYP | " prefix.
        press("DRG");
        assertEquals("RAD", text(R.id.d));
        press("DRG");
        assertEquals("GRAD", text(R.id.d));
        press("DRG", "HYP");
        assertEquals("HYP | DEG", text(R.id.d));
        press("1", "sin", "=");
        // This is sinh(1). Pressing HYP again turns it off, so sin of 90 degrees gives 1.
        assertEquals("1.1752011936438016", answer());
        press("HYP", "9", "0", "sin", "=");
        assertEquals("1", answer());
        // 2 lies outside the domain of the inverse sine.
        press("2", "sin⁻¹", "=");
        assertEquals("ERROR: 'sin⁻¹' function not defined for encountered value.", status());
    }

    @Test
    public void editingKeys() {
        start();
        // CE drops the last number, "34"; DEL then drops the last character, "+".
        press("1", "2", "+", "3", "4", "CE");
        assertEquals("12+", expression());
        press("DEL");
        assertEquals("12", expression());
        press("±");
        // ± wraps the whole number in brackets.
        assertEquals("[-12]", expression());
        press("=", "ANS");
        // After = the expression is empty, and ANS inserts the previous answer in the same
        // bracketed form.
        assertEquals("[-12]", expression());
        press("AC");
        assertEquals("", expression());
        assertEquals("0", answer());
        press("π", "=");
        assertEquals("3.141592653589793", answer());
        press("Dice");
        int dice = Integer.parseInt(answer());
        assertTrue(dice >= 1 && dice <= 6);
        press("AC", "Rnd");
        assertTrue(expression(), expression().matches("[01]\\.\\d{3}"));
    }

    @Test
    public void memoryKeysAndTheirRefusalAfterAnError() {
        start();
        // M+ and M- add or subtract the answer (5, 8, then 6). MS overwrites with 4 and MR appends
        // it.
        press("5", "=", "M+");
        assertEquals("M = 5", text(R.id.q));
        press("3", "=", "M+");
        assertEquals("M = 8", text(R.id.q));
        press("2", "=", "M-");
        assertEquals("M = 6", text(R.id.q));
        press("4", "=", "MS", "MR");
        assertEquals("M = 4", text(R.id.q));
        assertEquals("4", expression());
        press("MC");
        assertEquals("", text(R.id.q));
        // After an error MS is refused with status g0, and memory stays clear.
        press("AC", "1", "÷", "0", "=", "MS");
        assertEquals(string(R.string.g0), status());
        assertEquals("", text(R.id.q));
    }

    @Test
    public void historyCyclesAndItsDialogRestoresAPick() {
        start();
        press("History");
        // With no history yet, History only sets status w.
        assertEquals(string(R.string.w), status());
        press("1", "+", "1", "=", "2", "+", "2", "=");
        // Prev cycles newest first and wraps back to the newest.
        press("Prev");
        assertEquals("2+2", expression());
        press("Prev");
        assertEquals("1+1", expression());
        press("Prev");
        assertEquals("2+2", expression());
        press("x²", "History");
        ListView history = list(latestDialog());
        assertEquals(2, history.getAdapter().getCount());
        // Picking row 1, the older entry, replaces the edited expression and sets status S0.
        // Typing then continues from it.
        history.performItemClick(null, 1, 0);
        assertEquals("1+1", expression());
        assertEquals(string(R.string.S0), status());
        press(".", "5");
        assertEquals("1+1.5", expression());
        // Prev replaces the whole expression, here with "1+1", before ×2 is typed.
        press("+", "Prev", "×", "2");
        assertEquals("1+1×2", expression());
    }

    @Test
    public void pickedConstantIsAppendedAndNamed() {
        start();
        press("Const");
        ListView constants = list(latestDialog());
        assertEquals(ScientificConstant.values().length, constants.getAdapter().getCount());
        // Index 5 is STANDARD_GRAVITY. The status shows its display value rendered, so
        // m/s<sup>2</sup> reads as m/s2.
        constants.performItemClick(null, 5, 0);
        assertEquals("9.80665", expression());
        assertEquals("Using: Standard gravity = 9.80665 m/s2", status());
        press("×", "2", "=");
        // 9.80665 × 2 = 19.6133.
        assertEquals("19.6133", answer());
    }

    @Test
    public void helpKeyAndStatusTapOpenTheirDialogs() {
        start();
        press("Help");
        assertEquals(TutorialContent.values().length, list(latestDialog()).getAdapter().getCount());

        // Without a pending message, clicking t opens an alert titled e. After a refused key it
        // opens a MessageDialog holding B.
        master.findViewById(R.id.t).performClick();
        assertEquals(string(R.string.e), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        press("5", "+", "+");
        master.findViewById(R.id.t).performClick();
        assertTrue(latestDialog() instanceof MessageDialog);
        assertNotNull(find(content(latestDialog()), string(R.string.B)));
    }

    @Test
    public void longPressCopiesAnswerAndExpression() {
        start();
        ClipboardManager clipboard = (ClipboardManager) master.getSystemService(Context.CLIPBOARD_SERVICE);
        // With an empty expression, a long press on k only sets status S.
        master.findViewById(R.id.k).performLongClick();
        assertEquals(string(R.string.S), status());
        press("2", "+", "3", "=");
        master.findViewById(R.id.e).performLongClick();
        assertEquals("5", clipboard.getText().toString());
        press("7");
        master.findViewById(R.id.k).performLongClick();
        assertEquals("7", clipboard.getText().toString());
    }

    @Test
    public void stateSurvivesARestart() {
        start();
        press("DRG", "HYP", "2", "+", "3", "=", "MS", "1", "+", "2");
        restart();
        // Only the feedback dialog returns. Expression, answer, memory, angle mode and history are
        // all restored, and DEL works on the restored text.
        assertTrue("no help dialog after the first launch", latestDialog() instanceof FeedbackDialog);
        assertEquals("1+2", expression());
        assertEquals("5", answer());
        assertEquals("M = 5", text(R.id.q));
        assertEquals("HYP | RAD", text(R.id.d));
        press("DEL");
        assertEquals("1+", expression());
        press("Prev");
        assertEquals("2+3", expression());
    }

    @Test
    public void purchaseRemovesTheAdsAndIsRemembered() {
        // Registers the c0 product and lets purchases succeed.
        BillingClient.addProduct(RuntimeEnvironment.getApplication().getString(R.string.c0), "Remove ads", "$1.99", "No more ads");
        BillingClient.allowPurchases(true);
        start();
        assertEquals(View.VISIBLE, master.findViewById(R.id.b).getVisibility());
        // Pausing and resuming makes billing reconnect and load the product; idle runs the queued
        // work.
        controller.pause().resume();
        idle();
        master.findViewById(R.id.t).performClick();
        // In the About dialog the negative button is "Remove ads".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        find(content(latestDialog()), string(R.string.a0)).performClick();
        idle();
        assertEquals(View.GONE, master.findViewById(R.id.b).getVisibility());
        // The purchase flag persists, so b stays hidden after a restart.
        assertTrue(StoreUtils.isPurchased(master, string(R.string.c0)));
        restart();
        assertEquals(View.GONE, master.findViewById(R.id.b).getVisibility());
    }

    @Test
    public void unpaidAppShowsAdsAndAnInterstitialEveryFewResults() {
        start();
        assertEquals(View.VISIBLE, master.findViewById(R.id.b).getVisibility());
        assertEquals(View.VISIBLE, master.findViewById(R.id.c).getVisibility());
        assertTrue(log("MobileAds").contains("initialize"));
        assertTrue(log("MaxAdView").contains("loadAd banner"));
        // One interstitial is loaded at start. Ten results load none; the eleventh loads the next
        // one.
        assertEquals(1, log("MaxInterstitialAd").split("\n").length);
        for (int i = 0; i < 10; i++) {
            press("1", "=");
        }
        assertEquals(1, log("MaxInterstitialAd").split("\n").length);
        press("1", "=");
        assertEquals(2, log("MaxInterstitialAd").split("\n").length);
    }

    @Test
    public void storeKeysOpenTheStorePagesOrTheDevelopersApps() {
        start();
        press("Pro");
        Intent intent = shadowOf(master).getNextStartedActivity();
        // Pro opens the store page of the paid package.
        assertEquals("market://details?id=com.beltelio.supercalc", intent.getDataString());
        // From here on, starting an intent that no activity resolves throws, so Apps has to target
        // AllAppsActivity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        press("Apps");
        intent = shadowOf(master).getNextStartedActivity();
        assertEquals(AllAppsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Example Apps", intent.getStringExtra("DEVELOPER_NAME"));
    }

    @Test
    public void submittedFeedbackIsLogged() {
        start();
        FeedbackDialog dialog = feedbackDialog();
        first(content(dialog), EditText.class).setText("Great app");
        find(content(dialog), "Submit").performClick();
        // The typed text is logged as a UserFeedback event, and the dialog closes afterwards.
        assertTrue(log("Amplitude").contains("UserFeedback {\"FeedbackMessage\":\"Great app\"}"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void optionsMenuShowsItsItemAndHandlesIt() {
        start();
        assertNotNull(master.getSupportActionBar());
        RoboMenu menu = new RoboMenu(master);
        assertTrue(master.onCreateOptionsMenu(menu));
        // The menu has the single item a, and selecting it is handled.
        assertEquals(1, menu.size());
        assertTrue(master.onOptionsItemSelected(menu.findItem(R.id.a)));
    }
}
