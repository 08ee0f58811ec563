package promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The About dialog: title, icon, developer and message, and an action for each listener that is
 * not null; the purchase action only while nothing is purchased.
 */
public abstract class PromoHelper {

    public static void show(Activity activity, String title, String developerName, String packageName,
                            String message, int iconResource, boolean installedFromAmazon, boolean purchased,
                            View.OnClickListener iap, View.OnClickListener privacy, View.OnClickListener help) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setIcon(iconResource)
                .setMessage(message.isEmpty() ? "By " + developerName : "By " + developerName + "\n\n" + message);
        // Help takes the positive slot, Remove ads the negative and Privacy the neutral. JobsTest
        // buys through the negative button.
        if (help != null) {
            builder.setPositiveButton("Help", onClick(help));
        }
        if (iap != null && !purchased) {
            builder.setNegativeButton("Remove ads", onClick(iap));
        }
        if (privacy != null) {
            builder.setNeutralButton("Privacy", onClick(privacy));
        }
        builder.show();
    }

    private static DialogInterface.OnClickListener onClick(View.OnClickListener listener) {
        // Hands the pressed button to the View listener, so the same listeners can be reused
        // outside a dialog.
        return (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which));
    }
}
