// Stand-in for the device's Google Play services (a device service, not rebuilt): its advertising ID and
// app set ID, each a random UUID made once, as the device makes them.
package com.google.android.gms;

import java.util.UUID;

public class PlayServices {
    private static final String ADVERTISING_ID = UUID.randomUUID().toString();
    private static final String APP_SET_ID = UUID.randomUUID().toString();

    public static String getAdvertisingId() {
        return ADVERTISING_ID;
    }

    public static String getAppSetId() {
        return APP_SET_ID;
    }
}
