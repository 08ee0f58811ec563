package com.anasolute.adnetwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ads.AdCallback;

/**
 * Stand-in for the house-ad manager: there is no house ad to show, which it tells the callback,
 * later on the main thread.
 */
public class AdManager {

    public AdManager(Activity activity) {
    }

    public void configure(boolean showBanner, boolean showInterstitial) {
    }

    public void setCallback(AdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailed("No house ad"));
    }
}
