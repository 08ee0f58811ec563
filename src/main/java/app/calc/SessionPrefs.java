/*
 * Keeps two integers in one private shared-preferences file: a session count and the last seen app
 * version code. Every method reopens that file through getPrefs, so all of them read and write the
 * same keys.
 */
package app.calc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Keeps the session count in shared preferences.
 */
public abstract class SessionPrefs {

    private static final String SESSION_COUNT = "session_count";
    private static final String VERSION_CODE = "version_code";


    public static int getSessionCount(Context context) {
        return getPrefs(context).getInt(SESSION_COUNT, 0);
    }


    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SWASH", Context.MODE_PRIVATE);
    }


    public static void incrementSessionCount(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The new value is the stored count plus one, counting a missing key as 0, so the first
        // call stores 1.
        editor.putInt(SESSION_COUNT, getSessionCount(context) + 1);
        editor.apply();
    }


    public static int getStoredVersion(Context context) {
        return getPrefs(context).getInt(VERSION_CODE, 0);
    }


    /**
     * Stores the installed app's version code when it differs from the stored one.
     */
    public static void upgrade(Context context) {
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the stored version is left unchanged.
            return;
        }
        if (installed != getStoredVersion(context)) {
            getPrefs(context).edit().putInt(VERSION_CODE, installed).apply();
        }
    }
}
