package com.beltelio.supercalcfree;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.anasolute.apputils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts Master as the program does and drives it through the buttons of its real layouts. */
@RunWith(RobolectricTestRunner.class)
public abstract class MasterTestBase {

    protected ActivityController<Master> controller;
    protected Master master;

    @Before
    public void freshStore() {
        // Both stubs keep static state, so each test starts with no product, no purchase and ads
        // shown; without this, one test's store leaks into the next.
        BillingClient.reset();
        AppUtils.setAdsRemoved(false);
    }

    protected Master start() {
        // setup() runs create, start, postCreate, resume and visible, as the system does.
        controller = Robolectric.buildActivity(Master.class).setup();
        master = controller.get();
        idle();
        return master;
    }

    /** Stops the running Master and starts a new one, as after the app was closed. */
    protected Master restart() {
        // Goes down in the activity's own order before a new instance starts.
        controller.pause().stop().destroy();
        return start();
    }

    protected static void idle() {
        // Runs the work posted to the main looper, such as the stubs' delayed billing answers;
        // press and start call it after each step so tests see the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the keypad button with this label, on either page. */
    protected void press(String... labels) {
        for (String label : labels) {
            // Matches by visible label over both pages; the first in layout order wins, so of two
            // buttons with one label only the first can be pressed.
            View button = find(master.findViewById(R.id.r), label);
            assertNotNull("no button " + label, button);
            button.performClick();
            idle();
        }
    }

    /** The views within root, root included, that pass the test, in layout order. */
    protected static List<View> views(View root, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        if (test.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), test));
            }
        }
        return found;
    }

    /** The view, within root, whose text is the given text. */
    protected static View find(View root, String text) {
        List<View> found = views(root, view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first view of this type within root. */
    protected static <T extends View> T first(View root, Class<T> type) {
        List<View> found = views(root, type::isInstance);
        return found.isEmpty() ? null : type.cast(found.get(0));
    }

    protected String text(int id) {
        return ((TextView) master.findViewById(id)).getText().toString();
    }

    protected String expression() {
        return text(R.id.k);
    }

    protected String answer() {
        return text(R.id.e);
    }

    protected String status() {
        return text(R.id.t);
    }

    protected String string(int id) {
        return master.getString(id);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View content(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    protected static ListView list(Dialog dialog) {
        return first(content(dialog), ListView.class);
    }

    /** The messages logged under the tag. */
    protected static String log(String tag) {
        StringBuilder messages = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.append(item.msg).append('\n');
        }
        return messages.toString();
    }
}
