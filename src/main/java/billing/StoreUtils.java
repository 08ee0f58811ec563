/*
 * Static helpers that read the billing cache and pick a store name from how the app was installed.
 */
package billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.beltelio.supercalcfree.R;

public abstract class StoreUtils {

    /**
     * Reads the same ANASOLUTE_BILLING file that PurchaseHelper writes, so a product that was
     * never recorded counts as not purchased.
     */
    public static boolean isPurchased(Context context, String skuId){
        SharedPreferences prefs = context.getSharedPreferences("ANASOLUTE_BILLING", Context.MODE_PRIVATE);
        boolean isPurchased = prefs.getBoolean(skuId, false);
        return isPurchased;
    }

    public static String getStoreName(Context context){
        // Chooses between two string resources by the result of isInstalledFromAmazon.
        return context.getString(isInstalledFromAmazon(context) ? R.string.b0 : R.string.c0);
    }

    public static boolean isInstalledFromAmazon(Context context){
        PackageManager packageManager = context.getPackageManager();
        String installerPackageName = packageManager.getInstallerPackageName(context.getPackageName());
        // When no installer is recorded, the device manufacturer decides; otherwise only the
        // installer package prefix does.
        return installerPackageName == null ? isAmazonDevice() : installerPackageName.startsWith("com.amazon");
    }

    public static boolean isAmazonDevice() {
        final String manufacturer = Build.MANUFACTURER;
        // Lowercasing first lets the manufacturer string match in any letter case.
        return manufacturer != null && manufacturer.toLowerCase().equals("amazon");
    }

}
