package com.anasolute.apputils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Stand-in for the store utilities: it answers unpaid (nothing removed, unlocked or hidden) until
 * a test's own call says the ads are removed (setAdsRemoved), and opens the developer's store
 * page, handing on to the listener when no store app takes it.
 */
public class AppUtils {

    private static boolean adsRemoved;

    /** For tests only: whether the ads count as removed. */
    public static void setAdsRemoved(boolean removed) {
        adsRemoved = removed;
    }

    public static boolean isAdsRemoved(Context context) {
        return adsRemoved;
    }

    public static boolean isUnlocked(Context context) {
        return false;
    }

    public static boolean shouldHideAds(Context context) {
        return false;
    }

    public static void openStore(Activity activity, String packageName, String developerName, View.OnClickListener listener) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(developerName))));
        } catch (ActivityNotFoundException e) {
            listener.onClick(null);
        }
    }
}
