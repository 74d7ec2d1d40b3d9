/*
 * Static readers of device details: brand and model from Build, the SSAID from the ANDROID_ID
 * secure setting, and the advertising and app set IDs from PlayServices. The tests expect brand
 * and model in the login address and in the sign-out payload.
 */
package games.h365.sdk.util;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.PlayServices;

public class SystemInfo {
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSSAID(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getGAID() {
        return PlayServices.getAdvertisingId();
    }

    public static String getAppSetId() {
        return PlayServices.getAppSetId();
    }
}
