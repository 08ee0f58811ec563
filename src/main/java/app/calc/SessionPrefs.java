package app.calc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session count in shared preferences.
 */
public abstract class SessionPrefs {

    private static final String SESSION_COUNT = "session_count";


    public static int getSessionCount(Context context) {
        // A missing count reads as 0, so the first increment stores 1.
        return getPrefs(context).getInt(SESSION_COUNT, 0);
    }


    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SWASH", Context.MODE_PRIVATE);
    }


    public static void incrementSessionCount(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SESSION_COUNT, getSessionCount(context) + 1);
        // apply() updates memory at once and writes to disk in the background, so a following read
        // already sees the new count.
        editor.apply();
    }
}
