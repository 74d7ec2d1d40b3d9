package games.h365.sdk.util;

import android.app.Activity;

public class DeepLinkHelper {
    // The app's own deep link, <package>://<host>, which AuthenticationActivity's intent filter takes
    public static String getDeepLinkURL(Activity activity, String host) {
        return activity.getPackageName() + "://" + host;
    }
}
