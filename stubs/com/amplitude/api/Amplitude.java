package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Amplitude analytics SDK: events go to the log under the tag "Amplitude";
 * nothing is sent anywhere.
 */
public class Amplitude {

    private static final Amplitude INSTANCE = new Amplitude();

    public static Amplitude getInstance() {
        return INSTANCE;
    }

    /**
     * The key is ignored; the real SDK uploads events under it.
     */
    public Amplitude initialize(Context context, String apiKey) {
        return this;
    }

    public Amplitude enableForegroundTracking(Application application) {
        return this;
    }

    public void trackSessionEvents(boolean enabled) {
    }

    public void logEvent(String event) {
        Log.i("Amplitude", event);
    }

    public void logEvent(String event, JSONObject properties) {
        Log.i("Amplitude", event + " " + properties);
    }
}
