// Stand-in for Singular's Android SDK (an ad attribution service, not served by Maven Central, not rebuilt):
// sends nothing and logs under the tag "Singular" what it is handed, each event with its user and key.
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Singular {
    private static final String TAG = "Singular";
    private static SingularConfig config;
    private static String customUserId;

    public static boolean init(Context context, SingularConfig config) {
        Singular.config = config;
        Log.i(TAG, "init apiKey=" + config.apiKey);
        return true;
    }

    public static void setCustomUserId(String customUserId) {
        Singular.customUserId = customUserId;
        Log.i(TAG, "setCustomUserId " + customUserId);
    }

    public static boolean event(String name, Object... attributes) {
        Log.i(TAG, "event " + name + " " + Arrays.toString(attributes) + " user=" + customUserId + " apiKey=" + config.apiKey);
        return true;
    }
}
